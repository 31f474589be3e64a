/*
 * Searches Twitter for tweets matching a query. It signs a GET with OAuth through Scribe and sends
 * it with Scribe itself, so the SocialApi argument goes unused. The constructor only stores the
 * four credentials and the query. Each doWebServiceCall builds a fresh service, signs, sends and
 * blocks for the reply. Scribe's reply is then wrapped in a Retrofit Response, the same type the
 * other requests return.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.SocialApi;
import com.swampmobile.webby.requests.WebbyRequest;
import com.swampmobile.webby.util.time.Duration;

import java.util.ArrayList;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class GetTweetsRequest extends WebbyRequest<SocialApi> {
    private static final String TWITTER_SEARCH_TWEETS_URL = "https://api.twitter.com/1.1/search/tweets.json";
    private static final Uri BASE_URL = Uri.parse("twitter://tweets");

    private String consumerKey;
    private String consumerSecret;
    private String accessToken;
    private String accessSecret;
    private String query;

    public GetTweetsRequest(String twitterConsumerKey, String twitterConsumerSecret, String twitterAccessToken, String twitterAccessSecret, String query) {
        super(BASE_URL.buildUpon().appendQueryParameter("query", query).build(), "https://api.twitter.com", SocialApi.class, Duration.IMMEDIATELY);
        this.consumerKey = twitterConsumerKey;
        this.consumerSecret = twitterConsumerSecret;
        this.accessToken = twitterAccessToken;
        this.accessSecret = twitterAccessSecret;
        this.query = query;
    }

    @Override
    public Response doWebServiceCall(SocialApi webservice) {

        // No authorization flow runs here. The stored access token and secret are used directly
        // when signing.
        OAuthService service = new ServiceBuilder().provider(TwitterApi.SSL.class)
                .apiKey(consumerKey).apiSecret(consumerSecret)
                .callback(TWITTER_SEARCH_TWEETS_URL).build();

        OAuthRequest oauth = new OAuthRequest(Verb.GET, TWITTER_SEARCH_TWEETS_URL);
        oauth.addQuerystringParameter("q", query);
        // Asks for up to 100 results in one call.
        oauth.addQuerystringParameter("count", "100");
        // Signing must follow every addQuerystringParameter call, because the OAuth signature
        // covers the query parameters.
        service.signRequest(new Token(accessToken, accessSecret), oauth);
        org.scribe.model.Response response = oauth.send();

        // Twitter's headers are dropped: an empty header list is passed, and only the code,
        // message and body text carry over.
        return new Response(TWITTER_SEARCH_TWEETS_URL, response.getCode(), response.getMessage(), new ArrayList<Header>(), new TypedString(response.getBody()));
    }
}
