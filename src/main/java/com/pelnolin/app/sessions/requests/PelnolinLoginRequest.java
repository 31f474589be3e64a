package com.pelnolin.app.sessions.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.pelnolin.app.requests.BaseAppWebbyRequest;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonObject;

import retrofit.client.Response;

/**
 * Webby request that is used to login to Pelnolin with a particular loginType. Each loginType
 * represents a user coming from a different identity provider (ie. twitter, linkedin, google plus).
 * Other types include guest and pelnolin. The token passed should be the token that represents
 * the login method.
 */
public class PelnolinLoginRequest extends BaseAppWebbyRequest {
    private static final String TAG = "PelnolinLoginRequest";
    private static final Uri uriBase = Uri.parse("pelnolin://login/");

    /**
     * Accepted loginType values; note the Google one is sent as google_plus.
     */
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_PELNOLIN = "pelnolin";
    public static final String LOGIN_TYPE_LINKEDIN = "linkedin";
    public static final String LOGIN_TYPE_TWITTER = "twitter";
    public static final String LOGIN_TYPE_GOOGLE = "google_plus";

    private String loginType;
    private String userId;
    private String token;

    public PelnolinLoginRequest(String appNamespace, String loginType, String userId, String token) {
        // Every argument also goes into the URI query, so different logins get different URIs.
        super(appNamespace, uriBase.buildUpon().appendQueryParameter("loginType", loginType).appendQueryParameter("userId", userId).appendQueryParameter("token", token).build());
        this.loginType = loginType;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        FLog.i(TAG, "Login type: "+loginType);
        FLog.i(TAG, "User id: "+userId);
        // The body uses snake_case keys, while the URI uses camelCase. The login token travels in
        // the body, not in an auth header.
        JsonObject json = new JsonObject();
        json.addProperty("login_type", loginType);
        json.addProperty("user_id", userId);
        json.addProperty("token", token);
        return webservice.login(getAppNamespace(), json);
    }

}
