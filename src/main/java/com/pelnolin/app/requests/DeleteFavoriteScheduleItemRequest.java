/*
 * Authenticated request that removes one schedule item from the user's favorites, by item id
 * alone.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class DeleteFavoriteScheduleItemRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI =  Uri.parse("pelnolin://schedule/unfavorite");

    private String id;

    public DeleteFavoriteScheduleItemRequest(String appNamespace, String token, String id) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.deleteFavoriteScheduleItem(getAppNamespace(), "Token " + getToken(), id);
    }
}
