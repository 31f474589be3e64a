/*
 * Runs the LinkedIn OAuth 2.0 flow. It builds a Scribe service with the key, secret and callback
 * URL, shows the authorization page in the web view until the callback URL is reached, and
 * exchanges the callback's code query parameter for an access token. That token fetches the member
 * profile, whose id becomes the session's user id.
 */
package com.pelnolin.app.accounts.authenticators;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.accounts.requests.LinkedInApiRequest;
import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.LinkedInAccountSession;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.swampmobile.scribelinkedin.builder.LinkedInServiceBuilder;
import com.swampmobile.scribelinkedin.builder.api.LinkedInApi20;

import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Signs in with LinkedIn through OAuth 2.0: the user's authorization in the web view gives a code,
 * the code an access token, and the member's profile the user id.
 */
public class LinkedInAccountAuthenticator extends AccountAuthenticator {
    private static final String TAG = "LinkedInAccountAuthenticator";
    /**
     * Used both as the OAuth redirect and as the prefix the web view watches for, so the two
     * always match.
     */
    public static final String CALLBACK_URL = "pelnolin-auth://callback/linkedin";

    private String apiKey;
    private String apiSecret;

    public LinkedInAccountAuthenticator(Context context, Bus bus, String apiKey, String apiSecret) {
        super(context, bus);
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    @Override
    protected AccountSession authenticate() throws Exception {
        OAuthService service = new LinkedInServiceBuilder().provider(LinkedInApi20.class)
                .apiKey(apiKey).apiSecret(apiSecret)
                .callback(CALLBACK_URL).build();

        // A null URL means the user left the web view, and returning null reports a cancellation.
        Uri callback = authenticateWithWebView(service.getAuthorizationUrl(null), CALLBACK_URL);
        if (callback == null) {
            return null;
        }

        // The code query parameter of the callback is traded for the access token. A missing code
        // goes into the Verifier as null.
        Token accessToken = service.getAccessToken(null, new Verifier(callback.getQueryParameter("code")));
        JsonObject profile = LinkedInApiRequest.createProfileRequest().execute(context, accessToken.getToken(), bus).getAsJsonObject();
        // A profile answer without an id field makes get return null, and the exception that
        // follows is reported as a failed sign-in by run.
        String userId = profile.get("id").getAsString();
        FLog.i(TAG, "Authenticated LinkedIn user: " + userId);

        return new LinkedInAccountSession(context, bus, accessToken.getToken(), userId);
    }
}
