/*
 * Signs in with a device Google account. authenticate runs on a worker thread: it starts
 * AccountManager's chooser on the given activity and then waits on a latch. The activity forwards
 * its result to onActivityResult, which records the chosen name and releases the latch. A chosen
 * name leads to a blocking token request and a GoogleAccountSession. No name means the user
 * cancelled, and the method returns null.
 */
package com.pelnolin.app.accounts.authenticators;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.GoogleAccountSession;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

import java.util.concurrent.CountDownLatch;

/**
 * Signs in with a Google account of the device: the user picks one in AccountManager's chooser,
 * started on the activity given by setActivity, and AccountManager gives its token.
 */
public class GoogleAccountAuthenticator extends AccountAuthenticator {
    private static final String TAG = "GoogleAccountAuthenticator";
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/plus.login";
    public static final int REQUEST_CODE_CHOOSE_ACCOUNT = 1001;

    /**
     * Must be set before run, because authenticate uses it without a null check.
     */
    private Activity activity;
    /**
     * Counted down once in onActivityResult, which frees the worker that is waiting in
     * authenticate.
     */
    private final CountDownLatch accountChosen = new CountDownLatch(1);
    /**
     * Stays null when the chooser is cancelled or returns no data.
     */
    private volatile String accountName;

    public GoogleAccountAuthenticator(Context context, Bus bus) {
        super(context, bus);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes the chooser's result.
     *
     * @return true if the result was the chooser's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSE_ACCOUNT) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        }
        // The count goes down even on cancel, so the waiting worker always wakes and then sees the
        // null name.
        accountChosen.countDown();
        return true;
    }

    @Override
    protected AccountSession authenticate() throws Exception {
        final Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, false,
                null, null, null, null);
        // authenticate runs off the main thread, so starting the chooser is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(chooser, REQUEST_CODE_CHOOSE_ACCOUNT);
            }
        });

        accountChosen.await();
        if (accountName == null) {
            return null;
        }

        FLog.i(TAG, "Getting a token for Google account: " + accountName);
        // The true flag asks AccountManager to notify the user when a token needs consent. The
        // call then returns null, which is handled below.
        String token = AccountManager.get(context).blockingGetAuthToken(new Account(accountName, ACCOUNT_TYPE),
                AUTH_TOKEN_TYPE, true);
        if (token == null) {
            // The account needs the user's consent first, which AccountManager has notified.
            throw new IllegalStateException("No auth token for Google account: " + accountName);
        }
        return new GoogleAccountSession(context, bus, token, accountName);
    }
}
