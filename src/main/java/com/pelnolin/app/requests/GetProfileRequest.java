/*
 * Fetches one profile by id. The id goes into the request URI and is also kept in a field so
 * doWebServiceCall can pass it to getProfile.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetProfileRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://profiles");
    private String id;

    public GetProfileRequest(String appNamespace, String token, String id) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.getProfile(getAppNamespace(), "Token " + getToken(), id);
    }
}
