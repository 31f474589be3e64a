/*
 * Joins an event by id using one of two joinEvent overloads. Without a password the call has no
 * body; with a password it carries a JSON password object. The three-argument constructor
 * delegates with a null password.
 */
package com.pelnolin.app.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnolin.app.apis.PelnolinApi;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonObject;

import retrofit.client.Response;

public class JoinEventRequest extends BaseAuthAppWebbyRequest {
    private static final String TAG = "JoinEventRequest";

    private static final Uri BASE_URI = Uri.parse("pelnolin://events/join");

    private String id;
    private String password;

    public JoinEventRequest(String appNamespace, String token, String id) {
        this(appNamespace, token, id, null);
    }

    public JoinEventRequest(String appNamespace, String token, String id, String password) {
        super(appNamespace, BASE_URI.buildUpon().appendPath(id).build(), token);
        this.id = id;
        this.password = password;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        Response pelnolinResponse;

        // Both null and "" count as no password and take the call without a body.
        if (TextUtils.isEmpty(password)) {
            pelnolinResponse = webservice.joinEvent(getAppNamespace(), "Token " + getToken(), id);
        } else {
            JsonObject joinEventJson = new JsonObject();
            joinEventJson.addProperty("password", password);

            // Only this note is logged; neither the password nor the JSON body is written out.
            FLog.d(TAG, "Sending request to join even along with a password payload:");

            pelnolinResponse = webservice.joinEvent(getAppNamespace(), "Token " + getToken(), id, joinEventJson);
        }

        // Whichever branch ran, its response is returned unchanged.
        return pelnolinResponse;
    }
}
