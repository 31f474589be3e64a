/*
 * Fetches the app configuration at the bootstrap uri, using only the app namespace.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetAppConfigRequest extends BaseAppWebbyRequest {

    private static final Uri BASE_URI = Uri.parse("pelnolin://bootstrap");

    public GetAppConfigRequest(String appNamespace) {
        super(appNamespace, BASE_URI);
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // The only API call here that is made without a token.
        return webservice.getAppConfig(getAppNamespace());
    }
}
