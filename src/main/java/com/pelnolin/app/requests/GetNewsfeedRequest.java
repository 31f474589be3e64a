package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetNewsfeedRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://newsfeed");

    public GetNewsfeedRequest(String appNamespace, String token) {
        super(appNamespace, BASE_URI, token);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // The token gets a "Token " prefix, so a token abc is sent as "Token abc".
        return webservice.getNewsfeed(getAppNamespace(), "Token " + getToken());
    }
}
