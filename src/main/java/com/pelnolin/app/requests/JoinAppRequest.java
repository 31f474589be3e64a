/*
 * Joins the user to an app namespace. A JSON body is sent that carries a password only when one
 * was given; the two-argument constructor delegates with a null password.
 */
package com.pelnolin.app.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnolin.app.apis.PelnolinApi;
import com.google.gson.JsonObject;

import retrofit.client.Response;

public class JoinAppRequest extends BaseAuthAppWebbyRequest {
    private static final String TAG = "JoinAppRequest";
    private static final Uri BASE_URI = Uri.parse("pelnolin://join");

    private String password;


    /**
     * Checked exception with a fixed message, for the case where joining the app requires
     * authorization.
     */
    public static class PelnolinJoinUnauthorizedException extends Exception {
        public PelnolinJoinUnauthorizedException() {
            super("Authorization required to join app.");
        }
    }


    public JoinAppRequest(String appNamespace, String token) {
        this(appNamespace, token, null);
    }

    public JoinAppRequest(String appNamespace, String token, String password) {
        // The token is both appended to the URI as a query parameter and handed to the base class
        // for authentication.
        super(appNamespace, BASE_URI.buildUpon().appendQueryParameter("token", token).build(), token);
        this.password = password;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        JsonObject joinAppJson = new JsonObject();

        // TextUtils.isEmpty is true for both null and "", so both send an empty {}. A password "x"
        // sends {"password":"x"}.
        if (!TextUtils.isEmpty(password)) {
            joinAppJson.addProperty("password", password);
        }

        return webservice.joinApp(getAppNamespace(), "Token " + getToken(), joinAppJson);
    }
}
