/*
 * Authenticated request for the profiles of one event, optionally filtered by a list of roles.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetEventProfilesRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://profiles");

    private String eventId;
    private String[] roles;

    public GetEventProfilesRequest(String appNamespace, String token, String eventId) {
        // Calling without roles is the same as passing an empty role list.
        this(appNamespace, token, eventId, null);
    }

    public GetEventProfilesRequest(String appNamespace, String token, String eventId,
                                   String[] roles) {
        super(appNamespace, BASE_URI, token);
        this.eventId = eventId;
        // A null roles argument becomes an empty array, so the API method always gets an array.
        this.roles = (roles == null ? new String[0] : roles);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // The event id is passed to the API call here rather than added to the uri.
        return webservice.getEventProfilesByRoles(getAppNamespace(),
                        "Token " + getToken(),
                        eventId,
                        roles);
    }
}
