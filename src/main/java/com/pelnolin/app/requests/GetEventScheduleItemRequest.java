/*
 * Authenticated request for a single schedule item of an event.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetEventScheduleItemRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI =  Uri.parse("pelnolin://event/schedule");

    private String eventId;
    private String scheduleItemId;

    public GetEventScheduleItemRequest(String appNamespace, String token, String eventId, String scheduleItemId) {
        super(appNamespace, BASE_URI.buildUpon()
                .appendQueryParameter("eventId", eventId)
                .appendQueryParameter("id", scheduleItemId)
                .build(), token);
        this.eventId = eventId;
        this.scheduleItemId = scheduleItemId;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // Sends the event id and the item id stored by the constructor.
        return webservice.getEventScheduleItem(getAppNamespace(), "Token " + getToken(),
                eventId, scheduleItemId);
    }
}
