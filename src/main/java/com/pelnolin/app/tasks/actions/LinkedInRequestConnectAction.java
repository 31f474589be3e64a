/*
 * Sends a LinkedIn connection invitation to the person with the given email, on behalf of the user
 * in the existing "linkedin" session. It builds the mailbox JSON payload by nesting objects, posts
 * it with the session's OAuth 2 token as a query parameter, and reports the result on the bus.
 * LinkedInConnectSuccessEvent or LinkedInConnectFailureEvent is posted for any attempt that
 * reaches the send.
 */
package com.pelnolin.app.tasks.actions;

import android.content.Context;

import com.pelnolin.R;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.LinkedInAccountSession;
import com.pelnolin.app.tasks.events.LinkedInConnectFailureEvent;
import com.pelnolin.app.tasks.events.LinkedInConnectSuccessEvent;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.swampmobile.scribelinkedin.builder.LinkedInServiceBuilder;
import com.swampmobile.scribelinkedin.builder.api.LinkedInApi20;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

public class LinkedInRequestConnectAction implements Runnable {
    private static final String TAG = "LinkedInRequestConnectAction";

    private Context context;
    private Bus bus;
    private String email;
    private String firstName;
    private String lastName;

    public LinkedInRequestConnectAction(Context context, Bus bus, String email, String firstName, String lastName) {
        this.context = context;
        this.bus = bus;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public void run() {
        // Precondition: a "linkedin" session exists; otherwise the token lookup below throws
        // outside the try block, and no failure event is posted.
        LinkedInAccountSession linkedInSession = (LinkedInAccountSession)AccountSessionManager.getInstance().getAccountSessionByName("linkedin");
        new LinkedInServiceBuilder()
                .provider(LinkedInApi20.class)
                .apiKey("YOUR_LINKEDIN_API_KEY")
                .apiSecret("YOUR_LINKEDIN_API_SECRET")
                .build();

        OAuthRequest request = new OAuthRequest(Verb.POST, "https://api.linkedin.com/v1/people/~/mailbox");
        // The request is authorized by this token parameter alone; it is not signed.
        request.addQuerystringParameter("oauth2_access_token", linkedInSession.getAccountAuthToken());
        request.addQuerystringParameter("format", "json");

        JsonObject person = new JsonObject();
        // The recipient is addressed by email: for email x, the path is "/people/email=" followed
        // by x.
        person.addProperty("_path", "/people/email=" + email);
        person.addProperty("first-name", firstName);
        person.addProperty("last-name", lastName);

        JsonObject personContainer = new JsonObject();
        personContainer.add("person", person);

        JsonArray recipients = new JsonArray();
        recipients.add(personContainer);

        JsonObject allRecipients = new JsonObject();
        allRecipients.add("values", recipients);

        JsonObject invitationRequest = new JsonObject();
        invitationRequest.addProperty("connect-type", "friend");

        JsonObject itemContent = new JsonObject();
        itemContent.add("invitation-request", invitationRequest);

        // Final shape:
        // {"recipients":{"values":[{"person":{"_path":…,"first-name":…,"last-name":…}}]},"subject":…,"body":…,"item-content":{"invitation-request":{"connect-type":"friend"}}}.
        JsonObject payload = new JsonObject();
        payload.add("recipients", allRecipients);
        // Subject and body come from string resources, so they follow the device locale.
        payload.addProperty("subject", context.getString(R.string.linkedin_connect_subject));
        payload.addProperty("body", context.getString(R.string.linkedin_connect_message));
        payload.add("item-content", itemContent);
        FLog.d(TAG, "LinkedIn request payload:");
        FLog.d(TAG, payload.toString());
        request.addPayload(payload.toString());

        try {
            Response response = request.send();
            // The HTTP status is not examined: any body that parses as JSON leads to the success
            // event.
            JsonElement responseData = new JsonParser().parse(response.getBody());
            FLog.d(TAG, "Response to LinkedIn connection request:");
            FLog.d(TAG, responseData.toString());
            bus.post(new LinkedInConnectSuccessEvent());
        } catch(Exception e) {
            FLog.w(TAG, "Failed to connect on LinkedIn:");
            e.printStackTrace();
            bus.post(new LinkedInConnectFailureEvent());
        }
    }
}
