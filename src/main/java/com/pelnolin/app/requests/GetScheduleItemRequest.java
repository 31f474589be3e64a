/*
 * Fetches one schedule item by id. The stored id is passed to getScheduleItem along with the
 * namespace and the prefixed token.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetScheduleItemRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://schedule");
    private String id;

    public GetScheduleItemRequest(String appNamespace, String token, String id) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.getScheduleItem(getAppNamespace(), "Token " + getToken(), id);
    }
}
