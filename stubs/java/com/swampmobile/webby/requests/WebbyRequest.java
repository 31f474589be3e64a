// Stand-in for the Webby request library's WebbyRequest (com.swampmobile.webby.requests), written
// from the app's request classes. WebbyManager runs it on a Retrofit 1.9 RestAdapter.
package com.swampmobile.webby.requests;

import android.net.Uri;

import com.swampmobile.webby.util.time.Duration;

import retrofit.client.Response;

/**
 * One call to a web service. The uri is the request's local id (e.g. pelnolin://events) that comes
 * back in WebbyResponse.getResourceId(); baseUrl is the endpoint the apiClass is created on.
 * Nothing is cached, so the refresh frequency does not change when a request is sent.
 */
public abstract class WebbyRequest<T> {

    private Uri uri;
    private String baseUrl;
    private Class<T> apiClass;

    public WebbyRequest(Uri uri, String baseUrl, Class<T> apiClass, Duration refreshFrequency) {
        this.uri = uri;
        this.baseUrl = baseUrl;
        this.apiClass = apiClass;
    }

    /**
     * Makes the synchronous call on the given Retrofit service. Runs off the main thread.
     */
    public abstract Response doWebServiceCall(T webservice);

    public Uri getUri() {
        return uri;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Class<T> getApiClass() {
        return apiClass;
    }
}
