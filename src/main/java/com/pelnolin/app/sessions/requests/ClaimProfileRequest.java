package com.pelnolin.app.sessions.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.pelnolin.app.requests.BaseAuthAppWebbyRequest;

import retrofit.client.Response;

/**
 * Webby request to begin the process of claiming a profile that matches the currently logged
 * in user's profile.
 */
public class ClaimProfileRequest extends BaseAuthAppWebbyRequest {
    private static final Uri uriBase = Uri.parse("pelnolin://match/claim");
    private String userId;

    public ClaimProfileRequest(String appNamespace, String token, String userId) {
        // The userId is put into the URI query, so claims for different users get different URIs.
        super(appNamespace, uriBase.buildUpon().appendQueryParameter("userId", userId).build(), token);
        this.userId = userId;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // The auth header value is the word Token, a space, then the token.
        return webservice.claimProfile(getAppNamespace(), "Token " + getToken(), userId);
    }
}
