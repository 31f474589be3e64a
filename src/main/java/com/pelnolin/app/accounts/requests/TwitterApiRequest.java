package com.pelnolin.app.accounts.requests;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * A call to Twitter's REST API on behalf of the signed-in account, signed with OAuth 1.0a through
 * Scribe like GetTweetsRequest. execute runs it on the calling thread.
 */
public class TwitterApiRequest {
    private static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private String url;

    private TwitterApiRequest(String url) {
        this.url = url;
    }

    /**
     * The signed-in user's profile (screen_name, ...).
     */
    public static TwitterApiRequest createProfileRequest() {
        return new TwitterApiRequest(VERIFY_CREDENTIALS_URL);
    }

    public JsonElement execute(Context context, String accessToken, String accessSecret, Bus bus) {
        OAuthService service = new ServiceBuilder().provider(TwitterApi.SSL.class)
                .apiKey("YOUR_TWITTER_CONSUMER_KEY").apiSecret("YOUR_TWITTER_CONSUMER_SECRET")
                .build();

        OAuthRequest request = new OAuthRequest(Verb.GET, url);
        service.signRequest(new Token(accessToken, accessSecret), request);
        return new JsonParser().parse(request.send().getBody());
    }
}
