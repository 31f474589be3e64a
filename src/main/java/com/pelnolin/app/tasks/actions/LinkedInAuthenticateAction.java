/*
 * Starts LinkedIn authentication on the calling thread unless AccountSessionManager already holds
 * a session named "linkedin"; in that case run() does nothing. Whether a session exists when run()
 * returns depends on LinkedInAccountAuthenticator, and WaitForAccountSessionAction can block until
 * it does.
 */
package com.pelnolin.app.tasks.actions;

import android.content.Context;

import com.pelnolin.app.accounts.authenticators.LinkedInAccountAuthenticator;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

public class LinkedInAuthenticateAction implements Runnable {
    private static final String TAG = "LinkedInAuthenticateAction";

    private Context context;
    private Bus bus;

    public LinkedInAuthenticateAction(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    @Override
    public void run() {
        // The name lookup is the only guard, so running this action twice in a row starts at most
        // one authentication per missing session.
        if(AccountSessionManager.getInstance().getAccountSessionByName("linkedin") == null) {
            FLog.d(TAG, "Authenticating with LinkedIn.");
            LinkedInAccountAuthenticator linkedin = new LinkedInAccountAuthenticator(
                    context,
                    bus,
                    "YOUR_LINKEDIN_API_KEY",
                    "YOUR_LINKEDIN_API_SECRET"
            );
            linkedin.run();
        }
    }
}
