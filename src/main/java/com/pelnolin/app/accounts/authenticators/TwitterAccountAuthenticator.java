/*
 * Runs Twitter's OAuth sign-in inside the base authenticator's web view and turns the result into
 * a TwitterAccountSession. authenticate builds a Scribe service from the consumer key and secret
 * given at construction, fetches a request token and waits on authenticateWithWebView for the
 * redirect to CALLBACK_URL. The verifier in that redirect is then traded for the access token. A
 * null callback ends the run without a session.
 */
package com.pelnolin.app.accounts.authenticators;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.TwitterAccountSession;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Signs in with Twitter through OAuth 1.0a: a request token, the user's authorization in the web
 * view, then the access token, whose raw answer also carries the user id.
 */
public class TwitterAccountAuthenticator extends AccountAuthenticator {
    private static final String TAG = "TwitterAccountAuthenticator";
    /**
     * The same value goes to Scribe as the OAuth callback and to the web view as the URL to wait
     * for, so the two must stay equal.
     */
    public static final String CALLBACK_URL = "pelnolin-auth://callback/twitter";

    private String consumerKey;
    private String consumerSecret;

    public TwitterAccountAuthenticator(Context context, Bus bus, String consumerKey, String consumerSecret) {
        super(context, bus);
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    @Override
    protected AccountSession authenticate() throws Exception {
        OAuthService service = new ServiceBuilder().provider(TwitterApi.SSL.class)
                .apiKey(consumerKey).apiSecret(consumerSecret)
                .callback(CALLBACK_URL).build();

        // This is a blocking network call on the calling thread; any failure here leaves
        // authenticate through its throws clause.
        Token requestToken = service.getRequestToken();
        Uri callback = authenticateWithWebView(service.getAuthorizationUrl(requestToken), CALLBACK_URL);
        if (callback == null) {
            // No redirect reached the callback, so there is no verifier to exchange and null is
            // returned instead of a session.
            return null;
        }

        // The exchange needs the same request token the user authorized, together with the
        // oauth_verifier parameter from the redirect.
        Token accessToken = service.getAccessToken(requestToken, new Verifier(callback.getQueryParameter("oauth_verifier")));
        // The access token's answer is a form: oauth_token=..&oauth_token_secret=..&user_id=..
        String userId = Uri.parse("?" + accessToken.getRawResponse()).getQueryParameter("user_id");
        FLog.i(TAG, "Authenticated Twitter user: " + userId);

        // Both token and secret are kept, since later calls sign with the pair, as
        // TwitterApiRequest does with new Token(accessToken, accessSecret).
        return new TwitterAccountSession(context, bus, accessToken.getToken(), accessToken.getSecret(), userId);
    }
}
