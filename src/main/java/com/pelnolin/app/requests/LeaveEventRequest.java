/*
 * Removes the user from an event by id. The stored id is passed to leaveEvent with the namespace
 * and the prefixed token.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class LeaveEventRequest extends BaseAuthAppWebbyRequest {
    private static final Uri BASE_URI = Uri.parse("pelnolin://events/leave");

    private String id;

    public LeaveEventRequest(String appNamespace, String token, String id) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        return webservice.leaveEvent(getAppNamespace(), "Token " + getToken(), id);
    }
}
