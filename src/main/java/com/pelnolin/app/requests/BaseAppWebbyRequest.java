/*
 * Root of the request hierarchy for PelnolinApi. Every request passes its uri, one fixed base URL,
 * the PelnolinApi interface and a refresh frequency to WebbyRequest. The app namespace is kept so
 * subclasses can send it with each call.
 */
package com.pelnolin.app.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.swampmobile.webby.requests.WebbyRequest;
import com.swampmobile.webby.util.time.Duration;

public abstract class BaseAppWebbyRequest extends WebbyRequest<PelnolinApi> {

    private String appNamespace;

    public BaseAppWebbyRequest(String appNamespace, Uri uri) {
        // Requests that name no refresh frequency default to Duration.IMMEDIATELY.
        this(appNamespace, uri, Duration.IMMEDIATELY);
    }

    public BaseAppWebbyRequest(String appNamespace, Uri uri, Duration refreshFrequency) {
        super(uri, "https://api.eventapp.example/v2.1/", PelnolinApi.class, refreshFrequency);
        this.appNamespace = appNamespace;
    }

    protected String getAppNamespace() {
        return appNamespace;
    }
}
