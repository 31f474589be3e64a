/*
 * Authenticated request for a single profile within an event.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetEventProfileRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://event/profiles");

    private String eventId;
    private String profileId;

    public GetEventProfileRequest(String appNamespace, String token, String eventId, String profileId) {
        super(appNamespace, BASE_URI.buildUpon()
                .appendQueryParameter("eventId", eventId)
                .appendQueryParameter("id", profileId)
                .build(), token);
        this.eventId = eventId;
        this.profileId = profileId;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // Sends the event id and the profile id stored by the constructor.
        return webservice.getEventProfile(getAppNamespace(), "Token " + getToken(), eventId, profileId);
    }
}
