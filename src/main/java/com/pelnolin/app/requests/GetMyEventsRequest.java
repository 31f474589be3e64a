/*
 * Authenticated request for the events tied to the current user, with one fixed uri.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetMyEventsRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://user/events");

    public GetMyEventsRequest(String appNamespace, String token) {
        super(appNamespace, BASE_URI, token);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // The token alone tells the server which user's events to return.
        return webservice.getMyEvents(getAppNamespace(), "Token " + getToken());
    }
}
