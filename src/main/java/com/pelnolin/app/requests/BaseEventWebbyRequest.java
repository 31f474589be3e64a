/*
 * Base for requests scoped to one event. It adds the event id to the uri as an event_id query
 * parameter and keeps it for the API call.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.swampmobile.webby.util.time.Duration;

public abstract class BaseEventWebbyRequest extends BaseAuthAppWebbyRequest {

    private String eventId;

    public BaseEventWebbyRequest(String appNamespace, Uri uri, String token, String eventId) {
        super(appNamespace, uri.buildUpon().appendQueryParameter("event_id", eventId).build(), token);
        this.eventId = eventId;
    }

    public BaseEventWebbyRequest(String appNamespace, Uri uri, String token, String eventId, Duration refreshFrequency) {
        super(appNamespace, uri.buildUpon().appendQueryParameter("event_id", eventId).build(), token, refreshFrequency);
        this.eventId = eventId;
    }

    protected String getEventId() {
        return eventId;
    }
}
