package com.pelnolin.activities.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.app.accounts.authenticators.AccountAuthenticator;
import com.pelnolin.app.accounts.authenticators.AuthenticatorManager;
import com.pelnolin.app.accounts.events.AuthenticationCancelledEvent;
import com.pelnolin.app.accounts.events.AuthenticationFailedEvent;
import com.pelnolin.app.accounts.events.AuthenticationSuccessfulEvent;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.dialogs.ProgressDialogFragment;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * This is the base Activity used run an AccountAuthenticator and return auth results.  Each auth type
 * may specialize this as needed so that the Activity gets called and the auth process can be started.
 * <p/>
 * This will help manage knowing when authentication is done or cancelled with subclasses simply plugging
 * in the proper authenticator based on platform.
 */
@EActivity
public class AuthenticatorActivity extends Activity {
    /**
     * The authenticator's UUID is saved under this key. A recreated activity then finds the same
     * authenticator in AuthenticatorManager instead of starting a second one.
     */
    private static final String STATE_KEY_AUTHENTICATOR_ID = "authenticator_id";
    private static final String TAG = "AuthenticatorActivity";
    private String accountName;
    private AccountAuthenticator authenticator;
    public UUID authenticatorId;
    private Bus bus;
    private ProgressDialogFragment spinnerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There should be a URI that is indicating how to log in.  The authority identifies the
        // authenticator and the account name.
        accountName = getIntent().getData().getAuthority();

        bus = App.getInstance().getBus();

        // In the case of a restart, just recover the authenticator if one was made.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY_AUTHENTICATOR_ID)) {
            authenticatorId = UUID.fromString(savedInstanceState.getString(STATE_KEY_AUTHENTICATOR_ID));
            authenticator = AuthenticatorManager.getInstance().getAuthenticator(authenticatorId);
        }
    }

    /**
     * Runs every time the activity becomes visible and takes one of three paths. If an account
     * session already exists, it finishes with RESULT_OK. If a known authenticator is done, it
     * finishes with that authenticator's outcome. With no authenticator yet, it starts a new run.
     * A known authenticator that is still running is left alone, and its bus events decide the
     * result.
     */
    @Override
    protected void onStart() {
        FLog.i(TAG, "Staring authentication process for account: " + accountName);

        super.onStart();

        // Registered before any path starts an authenticator, so events posted by the new run are
        // received. The activity is unregistered in onStop, so events posted while it is stopped
        // are missed. That is why a known authenticator's state is queried again below.
        bus.register(this);

        // Bail if there is already a session started
        if (AccountSessionManager.getInstance().hasAccountSession(accountName)) {
            FLog.i(TAG, "There is already a session started for " + accountName + ", no need to proceed.");

            // It's okay to return RESULT_OK since there is already some form of success that we would want to
            // proceed with.
            setResult(Activity.RESULT_OK);
            finish();

            // If there's an ID, we are either running an authenticator (most likely from restart) or the
            // authenticator has completed.
        } else if (authenticatorId != null) {
            FLog.i(TAG, "Authenticator for " + accountName + " was previously created.  Either authentication " +
                    "is done, or was cancelled.");

            // Pull it out so we can query it
            authenticator = AuthenticatorManager.getInstance().getAuthenticator(authenticatorId);

            // If the authenticator is done, either we were cancelled or it was successful
            if (authenticator.isDone()) {
                FLog.v(TAG, "The authenticator is already done.");

                if (authenticator.isCancelled()) {
                    FLog.v(TAG, "The authenticator is done because it was cancelled.");

                    processCancellation();

                    // Presume that if not cancelled, then the authentication went fine.
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            // Must be an initial run if no authenticator
        } else {
            runAuthentication();
        }
    }

    @Override
    protected void onStop() {
        FLog.d(TAG, "onStop()");

        super.onStop();

        bus.unregister(this);
    }


    // Back is ignored while authenticating.
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity. It ends only through the
        // success, cancellation or declined-retry paths.
        FLog.d(TAG, "onBackPressed()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Remember the authenticator we might be using
        if (authenticatorId != null) {
            // Saved only once an authenticator exists. Without it, onCreate leaves authenticatorId
            // null and onStart begins a fresh run.
            outState.putString(STATE_KEY_AUTHENTICATOR_ID, authenticatorId.toString());
        }

        super.onSaveInstanceState(outState);

    }

    /**
     * Event fired by an authenticator when they were cancelled.
     */
    @Subscribe
    public void onAuthenticationCancelled(AuthenticationCancelledEvent e) {

        // Make sure it's THIS authenticator
        if (e.getAuthenticator() == authenticator) {
            // The bus is shared, so the identity comparison makes events from any other
            // authenticator instance get ignored.
            processCancellation();
        }
    }

    /**
     * Event fired by an authenticator when they fail.
     */
    @Subscribe
    public void onAuthenticationFailed(AuthenticationFailedEvent e) {

        // Make sure it's THIS authenticator
        if (e.getAuthenticator() == authenticator) {
            processFailure();
        }
    }

    /**
     * Event fired by an authenticator when they are successful.
     */
    @Subscribe
    public void onAuthenticationSucceeded(AuthenticationSuccessfulEvent e) {

        // Make sure it's THIS authenticator
        if (e.getAuthenticator() == authenticator) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Ask the user if they want to try again after a failure
     */
    @UiThread
    public void showFailedDialog() {
        // Not cancelable, so the user must pick Yes or No. Yes creates a new authenticator and id,
        // after which events from the failed one no longer match.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_login_failed)
                .setMessage(R.string.dialog_message_authentication_failed_try_again)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        runAuthentication();
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        processCancellation();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @UiThread
    public void showSpinnerDialog(String message) {
        // The fragment is reused, and later calls only replace its message.
        if (spinnerDialogFragment == null) {
            spinnerDialogFragment = ProgressDialogFragment.newInstance(message);
        } else {
            spinnerDialogFragment.setMessage(message);
        }

        // The tag check avoids adding a second spinner when one is already attached, for example
        // after the activity is recreated.
        if (getFragmentManager().findFragmentByTag("spinner") == null) {
            spinnerDialogFragment.show(getFragmentManager(), "spinner");
        }
    }

    @UiThread
    public void dismissSpinnerDialog() {
        if (spinnerDialogFragment != null) {
            spinnerDialogFragment.dismiss();
        }
    }

    protected AccountAuthenticator getAuthenticator() {
        return authenticator;
    }

    /**
     * runAuthentication sets the authenticator through this hook, so subclasses can check or
     * configure it before it runs.
     */
    protected void setAuthenticator(AccountAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * This method does all the work with kicking off the authentication process.  Used both on
     * an initial run and to restart later.
     */
    private void runAuthentication() {
        FLog.v(TAG, "Running authentication");

        showSpinnerDialog("Authenticating...");

        // Build the authenticator for this account name.
        this.authenticatorId = AuthenticatorManager.getInstance().createAuthenticator(accountName);
        setAuthenticator(AuthenticatorManager.getInstance().getAuthenticator(authenticatorId));

        // Run the authenticator on a separate thread.
        Thread t = new Thread(authenticator);
        // The authenticator runs as a Runnable on its own thread. Its outcome comes back only
        // through bus events, and the dialog methods are @UiThread so they may be reached from
        // there.
        t.start();
    }

    private void processCancellation() {

        // The activity only returns canceled.
        dismissSpinnerDialog();
        // The only non-OK result is RESULT_CANCELED. A failure the user declines to retry also
        // ends here.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void processFailure() {
        dismissSpinnerDialog();

        // Show message and ask them if they want to try again.  If not they will be considered cancelled.
        showFailedDialog();
    }
}
