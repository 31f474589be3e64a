/*
 * Authenticated request for one news item, addressed by its id alone.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetNewsItemRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI =  Uri.parse("pelnolin://newsfeed");

    private String id;

    public GetNewsItemRequest(String appNamespace, String token, String id) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.getNewsItem(getAppNamespace(), "Token " + getToken(), id);
    }
}
