/*
 * Authenticated request that removes one schedule item of an event from the user's favorites. The
 * request uri carries both the event id and the item id.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class DeleteFavoriteEventScheduleItemRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://event/schedule/unfavorite");

    private String eventId;
    private String scheduleItemId;

    public DeleteFavoriteEventScheduleItemRequest(String appNamespace, String token, String eventId, String scheduleItemId) {
        super(appNamespace, BASE_URI.buildUpon()
                .appendQueryParameter("eventId", eventId)
                .appendQueryParameter("id", scheduleItemId)
                .build(), token);
        this.eventId = eventId;
        this.scheduleItemId = scheduleItemId;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // The namespace, the prefixed token and both ids are passed straight to the API method.
        return webservice.deleteFavoriteEventScheduleItem(getAppNamespace(), "Token " + getToken(),
                eventId, scheduleItemId);
    }
}
