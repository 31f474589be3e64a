/*
 * Serializes a profile entity to a JSON tree with Gson and sends it to saveProfile. Like the photo
 * upload, it keeps its own token.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import retrofit.client.Response;

public class SaveProfileRequest extends BaseAppWebbyRequest {
    private static final String TAG = "SaveProfileRequest";
    private static final Uri BASE_URI = Uri.parse("pelnolin://profile/save");

    private ProfileEntity profile;
    private String token;

    public SaveProfileRequest(String appNamespace, String token, ProfileEntity profile) {
        // profile must not be null, because getMyId() is read here to build the userId query
        // parameter.
        super(appNamespace, BASE_URI.buildUpon().appendQueryParameter("userId",profile.getMyId()).build());
        this.token = token;
        this.profile = profile;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // Only fields marked with Gson's @Expose annotation are serialized; all other fields of
        // the entity are left out of the JSON.
        Gson gson = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create();
        JsonElement profileJson = gson.toJsonTree(profile, ProfileEntity.class);

        FLog.d(TAG, "Serialized Profile:");
        // The whole serialized profile is logged at debug level.
        FLog.d(TAG, profileJson.toString());

        return webservice.saveProfile(getAppNamespace(), "Token " + token, profileJson);
    }
}
