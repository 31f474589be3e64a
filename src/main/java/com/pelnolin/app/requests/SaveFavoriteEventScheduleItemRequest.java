/*
 * Marks a schedule item within an event as a favorite. No body is sent; both ids and the prefixed
 * token go to saveFavoriteEventScheduleItem.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class SaveFavoriteEventScheduleItemRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://event/schedule/favorite");

    private String eventId;
    private String scheduleItemId;

    public SaveFavoriteEventScheduleItemRequest(String appNamespace, String token, String eventId, String scheduleItemId) {
        super(appNamespace, BASE_URI.buildUpon().appendQueryParameter("eventId",eventId).appendQueryParameter("id", scheduleItemId).build(), token);
        this.eventId = eventId;
        this.scheduleItemId = scheduleItemId;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.saveFavoriteEventScheduleItem(getAppNamespace(), "Token " + getToken(), eventId, scheduleItemId);
    }
}
