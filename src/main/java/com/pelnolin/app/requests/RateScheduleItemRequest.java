/*
 * Rates a schedule item that has no event id. The body has the same shape as the event variant:
 * comment, value and is_anonymous.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.google.gson.JsonObject;

import retrofit.client.Response;

public class RateScheduleItemRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://schedule/rate");

    private String id;
    private String comment;
    private int rating;
    private boolean isAnonymous;

    public RateScheduleItemRequest(String appNamespace, String token, String id, String comment, int rating, boolean isAnonymous) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
        this.comment = comment;
        this.rating = rating;
        this.isAnonymous = isAnonymous;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        JsonObject rateScheduleJson = new JsonObject();
        rateScheduleJson.addProperty("comment", comment);
        rateScheduleJson.addProperty("value", rating);
        // A full body looks like {"comment":"Great","value":4,"is_anonymous":false}.
        rateScheduleJson.addProperty("is_anonymous", isAnonymous);

        return webservice.rateScheduleItem(getAppNamespace(), "Token " + getToken(), id, rateScheduleJson);
    }
}
