/*
 * Posts a status update to Twitter. It signs a POST with OAuth through Scribe and sends it with
 * Scribe, so the SocialApi argument goes unused. The constructor stores the credentials and the
 * text. Each call builds a service, signs and sends, blocking for the reply, then wraps it in a
 * Retrofit Response. Unlike the search request, every post shares one fixed URI.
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

public class PostTweetRequest extends WebbyRequest<SocialApi> {
    private static final String TWITTER_POST_TWEET_URL = "https://api.twitter.com/1.1/statuses/update.json";
    private static final Uri BASE_URI = Uri.parse("twitter://tweets/post");

    private String consumerKey;
    private String consumerSecret;
    private String accessToken;
    private String accessSecret;
    private String post;

    public PostTweetRequest(String twitterConsumerKey, String twitterConsumerSecret, String twitterAccessToken, String twitterAccessSecret, String post) {
        super(BASE_URI, "https://api.twitter.com", SocialApi.class, Duration.IMMEDIATELY);
        this.consumerKey = twitterConsumerKey;
        this.consumerSecret = twitterConsumerSecret;
        this.accessToken = twitterAccessToken;
        this.accessSecret = twitterAccessSecret;
        this.post = post;
    }

    @Override
    public Response doWebServiceCall(SocialApi webservice) {

        OAuthService service = new ServiceBuilder().provider(TwitterApi.SSL.class)
                .apiKey(consumerKey).apiSecret(consumerSecret)
                .callback(TWITTER_POST_TWEET_URL).build();

        OAuthRequest oauth = new OAuthRequest(Verb.POST, TWITTER_POST_TWEET_URL);
        // The status text travels as a query-string parameter of the POST rather than in a body,
        // and the signature covers it.
        oauth.addQuerystringParameter("status", post);
        // Signing must follow adding the status parameter, since the signature is computed over
        // the parameters present at that moment.
        service.signRequest(new Token(accessToken, accessSecret), oauth);
        org.scribe.model.Response response = oauth.send();

        // Twitter's headers are discarded. Only the status code, message and body text go into the
        // Retrofit Response.
        return new Response(TWITTER_POST_TWEET_URL, response.getCode(), response.getMessage(), new ArrayList<Header>(), new TypedString(response.getBody()));
    }
}
