/*
 * Links a LinkedIn account to a profile in three queued steps run in order on the task's
 * single-thread executor. AuthenticateStep runs the LinkedIn authenticator,
 * WaitForAccountSessionStep blocks until the AccountSessionManager holds a session named linkedin,
 * and GetLinkedInProfileStep uses that session's token to fetch the LinkedIn profile, stores it as
 * a social field on the profile and posts ProfileChangeEvent. The steps share no fields; they meet
 * only through the session manager singleton and the bus.
 */
package com.pelnolin.app.tasks;

import android.content.Context;

import com.pelnolin.app.accounts.authenticators.LinkedInAccountAuthenticator;
import com.pelnolin.app.accounts.events.AccountSessionStartedEvent;
import com.pelnolin.app.accounts.requests.LinkedInApiRequest;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.LinkedInAccountSession;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.SocialFieldEntity;
import com.pelnolin.app.models.events.ProfileChangeEvent;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ExecutorService;

public class LinkLinkedInToProfileTask extends BaseTask {
    private static final String TAG = "LinkLinkedInToProfileTask";

    private ProfileEntity profile;
    private Context context;

    public LinkLinkedInToProfileTask(Context context,Bus bus, ProfileEntity profile) {
        super(bus);
        this.context = context;
        this.profile = profile;
    }

    @Override
    protected void addAllActions(ExecutorService executor) {
        FLog.i(TAG, "Executing LinkLinkedInToProfileTask");
        executor.execute(new AuthenticateStep(context, getBus()));
        executor.execute(new WaitForAccountSessionStep(getBus()));
        executor.execute(new GetLinkedInProfileStep(context, getBus(), profile));
    }

    private static class GetLinkedInProfileStep implements Runnable {
        private String accessToken;
        private Context context;
        private Bus bus;
        private ProfileEntity profile;

        public GetLinkedInProfileStep(Context context, Bus bus, ProfileEntity profile) {
            this.context = context;
            this.bus = bus;
            this.profile = profile;
        }

        @Override
        public void run() {
            FLog.d(TAG, "Requesting user profile from Twitter.");
            // The session is read from the manager singleton that the wait step polled, so this
            // relies on the wait step having run first.
            LinkedInAccountSession accountSession = (LinkedInAccountSession)AccountSessionManager.getInstance().getAccountSessionByName("linkedin");
            // Create request
            LinkedInApiRequest request = LinkedInApiRequest.createProfileRequest();
            // Runs the profile request synchronously on this worker thread with the session's auth
            // token and reads the reply as a JSON object.
            JsonObject profileJson = request.execute(context, accountSession.getAccountAuthToken(), bus).getAsJsonObject();

            SocialFieldEntity linkedInField = new SocialFieldEntity();
            linkedInField.setType("linkedin");
            linkedInField.setUserId(accountSession.getAccountUserId());
            // The LinkedIn email becomes the field's username and the public profile URL its url;
            // the field's user id comes from the session, not the JSON.
            linkedInField.setUsername(profileJson.get("emailAddress").getAsString());
            linkedInField.setUrl(profileJson.get("publicProfileUrl").getAsString());

            // Called before the event below is posted, so subscribers get the profile after the
            // field was added.
            profile.addSocialFieldAndSave(linkedInField);

            bus.post(new ProfileChangeEvent(profile));
        }
    }

    private static class WaitForAccountSessionStep implements Runnable {
        private Object lock = new Object();
        private Bus bus;

        public WaitForAccountSessionStep(Bus bus) {
            this.bus = bus;
        }

        @Override
        public void run() {
            FLog.d(TAG, "Waiting for twitter account session to start.");
            // Registers before checking the manager, and the check and the wait both hold lock,
            // which onAccountSessionStarted must take to notify; a session started between the
            // check and the wait therefore still wakes this step.
            bus.register(this);

            synchronized (lock) {
                // The manager is checked again after every wakeup, so stray notifies lead back to
                // waiting; an interrupt (the executor shutting down) ends the wait.
                while (AccountSessionManager.getInstance().getAccountSessionByName("linkedin") == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        FLog.d(TAG, "Interrupted waiting for Twitter account sessoin.");
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            // Unregisters once the session exists or the wait was interrupted, so later session
            // events no longer reach this finished step.
            bus.unregister(this);
            bus = null;
        }

        @Subscribe
        public void onAccountSessionStarted(AccountSessionStartedEvent event) {
            // Sessions of other names are ignored; the loop above then rechecks the manager rather
            // than trusting the event.
            if ("linkedin".equals(event.getAccountSession().getName())) {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    private static class AuthenticateStep implements Runnable {
        private Context context;
        private Bus bus;

        public AuthenticateStep(Context context, Bus bus) {
            this.context = context;
            this.bus = bus;
        }

        @Override
        public void run() {
            FLog.d(TAG, "Authenticating with LinkedIn.");
            // Runs the authenticator directly on this worker thread, so the wait step is not
            // started until run returns.
            LinkedInAccountAuthenticator authenticator = new LinkedInAccountAuthenticator(context, bus, "YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_SECRET_KEY");
            authenticator.run();
        }
    }
}
