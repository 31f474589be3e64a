/*
 * Adds an auth token to the base request. Subclasses send it as "Token " followed by the token.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.swampmobile.webby.util.time.Duration;

public abstract class BaseAuthAppWebbyRequest extends BaseAppWebbyRequest {

    private String token;

    public BaseAuthAppWebbyRequest(String appNamespace, Uri uri, String token) {
        this(appNamespace, uri, token, Duration.IMMEDIATELY);
    }

    public BaseAuthAppWebbyRequest(String appNamespace, Uri uri, String token, Duration refreshFrequency) {
        super(appNamespace, uri, refreshFrequency);
        this.token = token;
    }

    /**
     * Returns the bare token; callers add the "Token " prefix themselves.
     */
    protected String getToken() {
        return token;
    }
}
