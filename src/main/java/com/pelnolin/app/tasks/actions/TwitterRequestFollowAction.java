/*
 * Makes the signed-in Twitter user follow the user with the given id. It builds a scribe OAuth
 * service from the consumer key and secret, then signs a POST to friendships/create with the
 * access token and secret of the "twitter" session. TwitterFollowSuccessEvent is posted only for
 * HTTP 200; any other status or exception posts TwitterFollowFailureEvent.
 */
package com.pelnolin.app.tasks.actions;

import android.content.Context;

import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.TwitterAccountSession;
import com.pelnolin.app.tasks.events.TwitterFollowFailureEvent;
import com.pelnolin.app.tasks.events.TwitterFollowSuccessEvent;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;

import java.net.HttpURLConnection;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class TwitterRequestFollowAction implements Runnable {
    private static final String TAG = "TwitterRequestFollowAction";

    private Context context;
    private Bus bus;
    private String userId;

    public TwitterRequestFollowAction(Context context, Bus bus, String userId) {
        this.context = context;
        this.bus = bus;
        this.userId = userId;
    }

    @Override
    public void run() {
        FLog.d(TAG, "Sending Twitter follow request to follow user: " + userId);

        // Precondition: a "twitter" session exists; otherwise building the token below throws
        // outside the try block, and no event is posted.
        TwitterAccountSession twitterSession = (TwitterAccountSession) AccountSessionManager.getInstance().getAccountSessionByName("twitter");
        OAuthService service  =  new ServiceBuilder()
                .provider(TwitterApi.SSL.class)
                .apiKey("YOUR_TWITTER_CONSUMER_KEY")
                .apiSecret("YOUR_TWITTER_CONSUMER_SECRET")
                .build();
        OAuthRequest request = new OAuthRequest(Verb.POST, "https://api.twitter.com/1.1/friendships/create.json");
        Token oauthToken = new Token(twitterSession.getAccessToken(), twitterSession.getAccessSecret());
        // Query parameters are added before signRequest because the OAuth 1.0a signature covers
        // them; any added afterwards would invalidate it.
        request.addQuerystringParameter("user_id", userId);
        request.addQuerystringParameter("follow", "true");
        service.signRequest(oauthToken, request);
        try {
            Response response = request.send();
            // The body is parsed before the status check, so an error response with a non-JSON
            // body reaches the catch and still yields the failure event.
            JsonElement responseData = new JsonParser().parse(response.getBody());
            FLog.d(TAG, "Response to Twitter follow request:");

            FLog.d(TAG, response.getCode() + " - " + response.getMessage());
            FLog.d(TAG, responseData.toString());
            // Only 200 counts as success; for example, a 403 posts the failure event even though
            // its body parsed.
            if(HttpURLConnection.HTTP_OK == response.getCode()) {
                bus.post(new TwitterFollowSuccessEvent());
            } else {
                bus.post(new TwitterFollowFailureEvent());
            }
        } catch(Exception e) {
            FLog.w(TAG, "Failed to follow user on Twitter:");
            e.printStackTrace();
            bus.post(new TwitterFollowFailureEvent());
        }
    }
}
