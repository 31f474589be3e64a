/*
 * Rates a schedule item within a specific event. The comment, the numeric rating and the anonymity
 * flag go into a JSON body, and both ids are passed to rateEventScheduleItem.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.google.gson.JsonObject;

import retrofit.client.Response;

public class RateEventScheduleItemRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://event/schedule/rate");

    private String eventId;
    private String scheduleItemId;
    private String comment;
    private int rating;
    private boolean isAnonymous;

    public RateEventScheduleItemRequest(String appNamespace, String token, String eventId, String scheduleItemId, String comment, int rating, boolean isAnonymous) {
        super(appNamespace, BASE_URI.buildUpon().appendQueryParameter("eventId",eventId).appendQueryParameter("id", scheduleItemId).build(), token);
        this.eventId = eventId;
        this.scheduleItemId = scheduleItemId;
        this.comment = comment;
        this.rating = rating;
        this.isAnonymous = isAnonymous;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        JsonObject rateScheduleJson = new JsonObject();
        // Gson's addProperty stores a null comment as JSON null instead of omitting the key.
        rateScheduleJson.addProperty("comment", comment);
        // The rating is sent under the key "value", not "rating".
        rateScheduleJson.addProperty("value", rating);
        rateScheduleJson.addProperty("is_anonymous", isAnonymous);

        return webservice.rateEventScheduleItem(getAppNamespace(), "Token " + getToken(), eventId, scheduleItemId, rateScheduleJson);
    }
}
