// Stand-in for the scribelinkedin library's LinkedInApi20 (LinkedIn OAuth 2.0 for Scribe 1.3.5),
// written from the app's calls. Scribe sends the requests and extracts the token.
package com.swampmobile.scribelinkedin.builder.api;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuth20ServiceImpl;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;

import java.util.UUID;

/**
 * LinkedIn's OAuth 2.0: the authorization code flow, and the code exchanged by a form POST for a
 * JSON {"access_token", "expires_in"} answer.
 */
public class LinkedInApi20 extends DefaultApi20 {
    private static final String AUTHORIZE_URL = "https://www.linkedin.com/uas/oauth2/authorization?response_type=code&client_id=%s&redirect_uri=%s&state=%s";
    private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";

    @Override
    public String getAccessTokenEndpoint() {
        return ACCESS_TOKEN_URL;
    }

    @Override
    public Verb getAccessTokenVerb() {
        return Verb.POST;
    }

    @Override
    public AccessTokenExtractor getAccessTokenExtractor() {
        return new JsonTokenExtractor();
    }

    /**
     * The state is a fresh random value on every call.
     */
    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        return String.format(AUTHORIZE_URL, OAuthEncoder.encode(config.getApiKey()),
                OAuthEncoder.encode(config.getCallback()), UUID.randomUUID().toString());
    }

    @Override
    public OAuthService createService(final OAuthConfig config) {
        return new OAuth20ServiceImpl(this, config) {
            @Override
            public Token getAccessToken(Token requestToken, Verifier verifier) {
                OAuthRequest request = new OAuthRequest(getAccessTokenVerb(), getAccessTokenEndpoint());
                request.addHeader("x-li-format", "json");
                request.addBodyParameter("grant_type", "authorization_code");
                request.addBodyParameter("code", verifier.getValue());
                request.addBodyParameter("redirect_uri", config.getCallback());
                request.addBodyParameter("client_id", config.getApiKey());
                request.addBodyParameter("client_secret", config.getApiSecret());
                return getAccessTokenExtractor().extract(request.send().getBody());
            }
        };
    }
}
