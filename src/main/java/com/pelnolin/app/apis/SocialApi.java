/*
 * Two Retrofit GET calls on a 1.1 REST API; only getTweets passes its own Authorization header,
 * and count=100 stays fixed in its URL.
 */
package com.pelnolin.app.apis;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface SocialApi {

    @GET("/1.1/account/verify_credentials.json")
    public Response getProfile();

    @GET("/1.1/search/tweets.json?count=100")
    public Response getTweets(@Header("Authorization") String authentication, @Query("q") String hashtags);


}
