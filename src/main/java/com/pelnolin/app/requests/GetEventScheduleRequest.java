/*
 * Authenticated request for the full schedule of one event.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetEventScheduleRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://schedule/event");

    private String eventId;

    public GetEventScheduleRequest(String appNamespace, String token, String eventId) {
        // The event id is added as an eventId query parameter, so each event gets its own uri.
        super(appNamespace, BASE_URI.buildUpon().appendQueryParameter("eventId", eventId).build(), token);
        this.eventId = eventId;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // Sends the event id that was stored by the constructor.
        return webservice.getEventSchedule(getAppNamespace(), "Token " + getToken(), eventId);
    }
}
