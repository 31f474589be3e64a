/*
 * Uploads a photo file for the user's profile. The class extends BaseAppWebbyRequest, not the
 * authenticated base, so it keeps its own token field and builds the "Token " value itself.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.pelnolin.app.models.db.entities.ProfileEntity;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SaveProfilePhotoRequest extends BaseAppWebbyRequest {
    private static final String TAG = "SaveProfilePhotoRequest";
    private static final Uri BASE_URI = Uri.parse("pelnolin://profile/photo");


    private ProfileEntity profile;
    private String token;
    private TypedFile photo;

    public SaveProfilePhotoRequest(String appNamespace, String token, ProfileEntity profile, TypedFile photo) {
        // profile must not be null, because getMyId() is called here to build the userId query
        // parameter.
        super(appNamespace, BASE_URI.buildUpon().appendQueryParameter("userId",profile.getMyId()).build());
        this.token = token;
        this.photo = photo;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // The photo goes to updateProfilePhoto as a Retrofit TypedFile.
        return webservice.updateProfilePhoto(getAppNamespace(), "Token " + token, photo);
    }
}
