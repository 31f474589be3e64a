/*
 * Authenticated request for the newsfeed of one event, built on BaseEventWebbyRequest.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetEventNewsfeedRequest extends BaseEventWebbyRequest {

    private static final Uri BASE_URI =  Uri.parse("pelnolin://events/newsfeed");

    public GetEventNewsfeedRequest(String appNamespace, String token, String eventId) {
        // The base class appends the event id to BASE_URI as event_id.
        super(appNamespace, BASE_URI, token, eventId);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.getEventNewsfeed(getAppNamespace(), "Token " + getToken(), getEventId());
    }
}
