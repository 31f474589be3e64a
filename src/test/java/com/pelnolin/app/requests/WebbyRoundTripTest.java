/*
 * Sends the app's request classes through a WebbyManager whose listener collects every response
 * into one list, then checks status and JSON body. send starts the manager, clears the list,
 * queues the request, waits for a response and stops the manager, checking that the response
 * belongs to that request's URI.
 */
package com.pelnolin.app.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnolin.AppTestCase;
import com.pelnolin.TestSessions;
import com.pelnolin.app.App;
import com.pelnolin.app.sessions.UserSession;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyRequest;
import com.swampmobile.webby.requests.WebbyResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's request classes through Webby to the server stand-in and back on the main looper.
 */
public class WebbyRoundTripTest extends AppTestCase {

    private final List<WebbyResponse> responses = new ArrayList<>();

    private class Listener {
        public void onWebbyResponse(WebbyResponse response) {
            responses.add(response);
        }
    }

    /**
     * A new manager per call, and clearing before adding, keep earlier responses from ending the
     * wait.
     */
    private WebbyResponse send(WebbyRequest<?> request) {
        WebbyManager webby = new WebbyManager(App.getInstance(), new Listener());
        webby.onStart();
        responses.clear();
        webby.addRequest(request);
        waitFor("the response", () -> !responses.isEmpty());
        webby.onStop();
        // The response's resource id is the request's URI, so the first response belongs to this
        // request.
        assertEquals(request.getUri(), responses.get(0).getResourceId());
        return responses.get(0);
    }

    @Test
    public void aSuccessfulCallDeliversTheSeededData() {
        WebbyResponse response = send(new GetAppConfigRequest("ocp"));

        assertTrue(response.wasRequestSuccessful());
        assertEquals(200, response.getResponseStatusCode());
        assertEquals("ocp", response.getResponse().getAsJsonObject().getAsJsonObject("app").get("namespace").getAsString());
    }

    @Test
    public void aRefusedCallDeliversItsStatusAndErrorBody() {
        // The join request needs a guest's token; the password "wrong" gets a 403 with a prompt in
        // the body.
        TestSessions.signInAsGuest();
        String token = UserSession.getInstance().getUser().getAuthToken();

        WebbyResponse response = send(new JoinAppRequest("ocp", token, "wrong"));

        assertFalse(response.wasRequestSuccessful());
        assertEquals(403, response.getResponseStatusCode());
        assertEquals("Enter the member password", response.getResponse().getAsJsonObject().get("prompt").getAsString());
    }
}
