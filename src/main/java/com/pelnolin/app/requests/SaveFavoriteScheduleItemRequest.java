package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

/**
 * Marks a schedule item as a favorite by id, with no body, passing the id and the prefixed token
 * to saveFavoriteScheduleItem.
 */
public class SaveFavoriteScheduleItemRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://schedule/favorite");

    private String id;

    public SaveFavoriteScheduleItemRequest(String appNamespace, String token, String id) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {

        return webservice.saveFavoriteScheduleItem(getAppNamespace(), "Token " + getToken(), id);
    }
}
