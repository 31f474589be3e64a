/*
 * Links the user's Twitter account to a ProfileEntity by queuing three Runnables on the executor
 * that BaseTask provides. The first runs the Twitter authenticator, and the second blocks until
 * AccountSessionManager holds a session named "twitter". The third fetches the Twitter profile
 * with that session, stores a twitter SocialFieldEntity on the profile and posts
 * ProfileChangeEvent. The steps share only the bus and the session manager singleton. The sequence
 * holds only if the executor runs tasks one at a time, in the order they were submitted.
 */
package com.pelnolin.app.tasks;

import android.content.Context;

import com.pelnolin.app.accounts.authenticators.TwitterAccountAuthenticator;
import com.pelnolin.app.accounts.events.AccountSessionStartedEvent;
import com.pelnolin.app.accounts.requests.TwitterApiRequest;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.TwitterAccountSession;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.SocialFieldEntity;
import com.pelnolin.app.models.events.ProfileChangeEvent;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ExecutorService;

public class LinkTwitterToProfileTask extends BaseTask {
    private static final String TAG = "LinkTwitterToProfileTask";

    private Context context;
    private ProfileEntity profile;

    public LinkTwitterToProfileTask(Context context, Bus bus, ProfileEntity profile) {
        super(bus);
        this.context = context;
        this.profile = profile;
    }

    @Override
    protected void addAllActions(ExecutorService executor) {
        FLog.i(TAG, "Executing LinkTwitterToProfileTask");
        // Order matters: the profile step dereferences the twitter session, which exists only
        // after the waiting step has returned.
        executor.execute(new AuthenticateStep(context, getBus()));
        executor.execute(new WaitForAccountSessionStep(getBus()));
        executor.execute(new GetTwitterProfileStep(context, getBus(), profile));
    }

    private static class GetTwitterProfileStep implements Runnable {

        private Context context;
        private Bus bus;
        private String accessToken;
        private ProfileEntity profile;

        public GetTwitterProfileStep(Context context, Bus bus, ProfileEntity profile) {
            this.context = context;
            this.bus = bus;
            this.profile = profile;
        }

        @Override
        public void run() {
            FLog.d(TAG, "Requesting user profile from Twitter.");

            // Precondition: a session named "twitter" exists and is a TwitterAccountSession. A
            // null session fails at twitterSession.getAccessToken().
            TwitterAccountSession twitterSession = (TwitterAccountSession) AccountSessionManager.getInstance().getAccountSessionByName("twitter");
            TwitterApiRequest request = TwitterApiRequest.createProfileRequest();
            // The request is signed with the session's access token and secret, and its result
            // must be a JSON object or getAsJsonObject throws.
            JsonObject profileData = request.execute(context, twitterSession.getAccessToken(), twitterSession.getAccessSecret(), bus).getAsJsonObject();

            SocialFieldEntity twitterField = new SocialFieldEntity();
            twitterField.setType("twitter");
            twitterField.setUserId(twitterSession.getAccountUserId());
            // Gson returns null for a missing member, so a response without screen_name throws
            // here before anything is saved.
            twitterField.setUsername(profileData.get("screen_name").getAsString());
            // The URL is the twitter.com base plus the username just stored, so the two always
            // agree.
            twitterField.setUrl("https://twitter.com/" + twitterField.getUsername());
            profile.addSocialFieldAndSave(twitterField);

            // Posted only after addSocialFieldAndSave returns, so subscribers receive the profile
            // with the new field attached.
            bus.post(new ProfileChangeEvent(profile));
        }
    }

    private static class WaitForAccountSessionStep implements Runnable {
        private final Object lock = new Object();

        private Bus bus;

        public WaitForAccountSessionStep(Bus bus) {
            this.bus = bus;
        }

        @Override
        public void run() {
            FLog.d(TAG, "Waiting for twitter account session to start.");
            // The handler takes the same lock to notify, and this method both checks and waits
            // under that lock. Because registration comes before the first check, an event
            // arriving after the check cannot notify until wait has released the lock, so the
            // wakeup is not lost.
            bus.register(this);
            synchronized(lock) {
                // The condition is rechecked after every wakeup. An interrupt (the executor
                // shutting down) ends the wait.
                while(AccountSessionManager.getInstance().getAccountSessionByName("twitter") == null) {
                    try {
                        lock.wait();
                    } catch(InterruptedException e) {
                        FLog.d(TAG, "Interrupted waiting for Twitter account sessoin.");
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            bus.unregister(this);
            // Clearing bus makes the step single-use: a second run() has no bus to register with.
            bus = null;
        }

        @Subscribe
        public void onAccountSessionStarted(AccountSessionStartedEvent event) {
            // Events for other accounts are ignored; notify only wakes the waiter, which then
            // rechecks the session manager itself.
            if("twitter".equals(event.getAccountSession().getName())) {
                synchronized(lock) {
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
            FLog.d(TAG, "Authenticating with twitter.");
            TwitterAccountAuthenticator twitter = new TwitterAccountAuthenticator(
                    context,
                    bus,
                    "YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET");
            // Runs the authenticator on the executor thread and, unlike TwitterAuthenticateAction,
            // does not first check for an existing twitter session.
            twitter.run();
        }
    }
}
