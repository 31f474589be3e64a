/*
 * Starts Twitter authentication on the calling thread unless AccountSessionManager already holds a
 * session named "twitter"; in that case run() does nothing. Whether a session exists when run()
 * returns depends on TwitterAccountAuthenticator, and WaitForAccountSessionAction can block until
 * it does.
 */
package com.pelnolin.app.tasks.actions;

import android.content.Context;

import com.pelnolin.app.accounts.authenticators.TwitterAccountAuthenticator;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

public class TwitterAuthenticateAction implements Runnable {
    private static final String TAG = "TwitterAuthenticateAction";

    private Context context;
    private Bus bus;

    public TwitterAuthenticateAction(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    @Override
    public void run() {
        // The name lookup is the only guard, so running this action twice in a row starts at most
        // one authentication per missing session.
        if(AccountSessionManager.getInstance().getAccountSessionByName("twitter") == null) {
            FLog.d(TAG, "Authenticating with twitter.");
            TwitterAccountAuthenticator twitter = new TwitterAccountAuthenticator(
                    context,
                    bus,
                    "YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET");
            twitter.run();
        }
    }
}
