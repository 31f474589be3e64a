/*
 * Authenticated request for a single news item of an event.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;

import retrofit.client.Response;

public class GetEventNewsItemRequest extends BaseAuthAppWebbyRequest {

    private static final Uri BASE_URI =  Uri.parse("pelnolin://event/newsfeed");

    private String eventId;
    private String newsItemId;

    public GetEventNewsItemRequest(String appNamespace, String token, String eventId, String newsItemId) {
        super(appNamespace, BASE_URI.buildUpon()
                .appendQueryParameter("eventId", eventId)
                .appendQueryParameter("newsItemId", newsItemId)
                .build(), token);
        this.eventId = eventId;
        this.newsItemId = newsItemId;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        // Sends the two ids stored by the constructor, not values read back from the uri.
        return webservice.getEventNewsItem(getAppNamespace(), "Token " + getToken(),
                eventId, newsItemId);
    }
}
