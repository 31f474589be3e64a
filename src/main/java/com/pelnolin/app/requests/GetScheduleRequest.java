package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetScheduleRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://schedule");

    public GetScheduleRequest(String appNamespace, String token) {
        super(appNamespace, BASE_URI, token);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // Uses the same "Token " prefix as the other authenticated requests in this package.
        return webservice.getSchedule(getAppNamespace(), "Token " + getToken());
    }

}
