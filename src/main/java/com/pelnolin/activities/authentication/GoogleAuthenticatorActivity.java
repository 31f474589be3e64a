package com.pelnolin.activities.authentication;

import android.content.Intent;

import com.pelnolin.app.accounts.authenticators.AccountAuthenticator;
import com.pelnolin.app.accounts.authenticators.GoogleAccountAuthenticator;
import com.pelnolin.utils.FLog;

import org.androidannotations.annotations.EActivity;

/**
 * Authentication activity for Google+.  The Google authenticator needs a reference to this activity and
 * receives the activity results it is waiting for.
 */
@EActivity
public class GoogleAuthenticatorActivity extends AuthenticatorActivity {
    private static final String TAG = "GoogleAuthenticatorActivity";

    @Override
    public void onResume() {
        FLog.d(TAG, "onResume()");

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FLog.d(TAG, "onActivityResult, request: " + requestCode + ", result: " + resultCode);

        GoogleAccountAuthenticator authenticator = (GoogleAccountAuthenticator) getAuthenticator();
        boolean handled = false;

        if (authenticator != null) {
            // The authenticator gets the first look at every result, and only results it does not
            // handle reach the superclass. It is null until an authentication has been set up.
            handled = authenticator.onActivityResult(requestCode, resultCode, data);
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any authenticator that is not a GoogleAccountAuthenticator throws. This activity must
     * therefore only be started for an account name that yields one. The activity reference is set
     * before the superclass stores the authenticator.
     */
    @Override
    protected void setAuthenticator(AccountAuthenticator authenticator) {

        // Make sure it's our type of authenticator
        if (!(authenticator instanceof GoogleAccountAuthenticator)) {
            throw new RuntimeException("Expected a GoogleAccountAuthenticator in GoogleAuthenticatorActivity but " +
                    "got: " + authenticator.getClass().getSimpleName());
        }

        // Give it a reference of itself
        ((GoogleAccountAuthenticator) authenticator).setActivity(this);

        // Pass it up
        super.setAuthenticator(authenticator);
    }
}
