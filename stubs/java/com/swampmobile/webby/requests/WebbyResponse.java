// Stand-in for the Webby request library's WebbyResponse (com.swampmobile.webby.requests), written
// from the app's onWebbyResponse handlers. The body is parsed with Gson.
package com.swampmobile.webby.requests;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;

import retrofit.client.Response;

/**
 * The outcome of one WebbyRequest: its uri, the HTTP status and the body as JSON (also for error
 * statuses, whatever the MIME type), or the error thrown when there was no answer.
 */
public class WebbyResponse {

    private Uri resourceId;
    private Response response;
    private Throwable error;
    private JsonElement json;

    public WebbyResponse(Uri resourceId, Response response, Throwable error) {
        this.resourceId = resourceId;
        this.response = response;
        this.error = error;
        if (response != null && response.getBody() != null) {
            try {
                json = JsonParser.parseReader(new InputStreamReader(response.getBody().in(), "UTF-8"));
            } catch (Exception e) {
                // A body that isn't JSON leaves getResponse() null.
                if (this.error == null) {
                    this.error = e;
                }
            }
        }
    }

    public Uri getResourceId() {
        return resourceId;
    }

    public boolean wasRequestSuccessful() {
        int status = getResponseStatusCode();
        return status >= 200 && status < 300;
    }

    /**
     * The body parsed as JSON; null (or JsonNull for an empty body) when there is none.
     */
    public JsonElement getResponse() {
        return json;
    }

    /**
     * 0 when no response arrived.
     */
    public int getResponseStatusCode() {
        return response != null ? response.getStatus() : 0;
    }

    public String getResponseStatusPhrase() {
        return response != null ? response.getReason() : null;
    }

    public Throwable getError() {
        return error;
    }
}
