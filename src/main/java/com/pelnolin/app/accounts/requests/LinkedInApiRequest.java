package com.pelnolin.app.accounts.requests;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;

/**
 * A call to LinkedIn's REST API on behalf of the signed-in account; the OAuth 2.0 token travels as
 * the oauth2_access_token parameter, as in LinkedInRequestConnectAction. execute runs it on the
 * calling thread.
 */
public class LinkedInApiRequest {
    private static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~:(id,email-address,public-profile-url)";

    private String url;

    private LinkedInApiRequest(String url) {
        this.url = url;
    }

    /**
     * The signed-in member's id, emailAddress and publicProfileUrl.
     */
    public static LinkedInApiRequest createProfileRequest() {
        return new LinkedInApiRequest(PROFILE_URL);
    }

    public JsonElement execute(Context context, String accessToken, Bus bus) {
        OAuthRequest request = new OAuthRequest(Verb.GET, url);
        request.addQuerystringParameter("oauth2_access_token", accessToken);
        request.addQuerystringParameter("format", "json");
        return new JsonParser().parse(request.send().getBody());
    }
}
