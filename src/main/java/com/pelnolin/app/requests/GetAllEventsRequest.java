/*
 * Authenticated request for the full list of events, with one fixed uri.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetAllEventsRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://events");

    public GetAllEventsRequest(String appNamespace, String token) {
        super(appNamespace, BASE_URI, token);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // Sends only the namespace and the prefixed token; there are no other parameters.
        return webservice.getAllEvents(getAppNamespace(), "Token " + getToken());
    }
}
