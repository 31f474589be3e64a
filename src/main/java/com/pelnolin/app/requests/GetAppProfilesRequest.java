/*
 * Authenticated request for the app's profiles, optionally filtered by a list of roles.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetAppProfilesRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://profiles");

    private String[] roles;

    public GetAppProfilesRequest(String appNamespace, String token) {
        // Calling without roles is the same as passing an empty role list.
        this(appNamespace, token, null);
    }

    public GetAppProfilesRequest(String appNamespace, String token, String[] roles) {
        super(appNamespace, BASE_URI, token);
        // A null roles argument is replaced by an empty array, so the API method always receives
        // an array.
        this.roles = (roles == null ? new String[0] : roles);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.getAppProfilesByRoles(getAppNamespace(),
                        "Token " + getToken(),
                        roles);
    }
}
