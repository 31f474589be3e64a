package com.pelnolin.activities.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.pelnolin.R;
import com.pelnolin.activities.ClaimProfileActivity_;
import com.pelnolin.activities.JoinAppActivity_;
import com.pelnolin.app.App;
import com.pelnolin.app.accounts.authenticators.GoogleAccountAuthenticator;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.sessions.ProfileMatchingManager;
import com.pelnolin.app.sessions.UserAuthorizor;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.sessions.events.UserAuthorizationFailedEvent;
import com.pelnolin.app.sessions.events.UserAuthorizedWithMatchesEvent;
import com.pelnolin.app.sessions.events.UserSessionStartedEvent;
import com.pelnolin.dialogs.ProgressDialogFragment;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * This is the Activity that is launched whenever the user is to be logged into the system.
 * <p/>
 * If the user is already logged in, it either starts the join process or finishes right away.
 * Otherwise it shows the login options allowed by the AppConfig.  Each option launches the
 * authentication by intent and waits for the result.  When a user session starts, the user
 * is sent to join the app if needed; when account matches are found, the ClaimProfileActivity
 * is started.
 */
@EActivity(R.layout.activity_splash)
public class LoginActivity extends Activity {
    /**
     * These request codes tell onActivityResult which child returned. Both the authenticate and
     * join codes clear waitingForResult.
     */
    private static final int REQUEST_CODE_AUTHENTICATE = 10;
    private static final int REQUEST_CODE_CLAIM_PROFILE = 15;
    private static final int REQUEST_CODE_JOIN_APP = 20;
    private static final String TAG = "LoginActivity";

    private Bus bus;

    @ViewById(R.id.button_login_pelnolin)
    ImageButton pelnolinLoginButton;

    private GoogleAccountAuthenticator googleAuthenticator;

    @ViewById(R.id.button_login_google)
    ImageButton googleLoginButton;

    @ViewById(R.id.button_login_guest)
    ImageButton guestLoginButton;

    @ViewById(R.id.button_login_linkedin)
    ImageButton linkedInLoginButton;

    @ViewById(R.id.view_login_buttons)
    View loginButtonsView;

    @ViewById(R.id.view_login_label)
    View loginLabelView;

    private ProgressDialogFragment spinnerDialogFragment;

    @ViewById(R.id.button_login_twitter)
    ImageButton twitterLoginButton;

    // We'll keep track if we're waiting for an activity result so we know that we aren't just entering cold
    @InstanceState
    boolean waitingForResult;

    /**
     * Run after the annotated views have been wired up.
     */
    @AfterViews
    public void afterViews() {
        // Runs before onStart, which registers on this bus and needs it set.
        bus = App.getInstance().getBus();
    }

    @Override
    public void onStart() {
        FLog.d(TAG, "onStart()");

        super.onStart();

        // Register with message bus
        bus.register(this);
    }

    @Override
    public void onResume() {
        // Evaluated on every resume, including returns from authentication and from joining, so
        // the screen is re-decided each time.
        super.onResume();

        // Hide the entire view.  This will avoid flickering when responding to just starting up but is finishing.
        loginLabelView.setVisibility(View.INVISIBLE);
        loginButtonsView.setVisibility(View.INVISIBLE);

        // If there is a user session then we can really just bail now.
        boolean doesUserSessionExist = UserSession.getInstance().isUserLoggedIn();

        FLog.d(TAG, "doesUserSessionExist: " + doesUserSessionExist);
        if (doesUserSessionExist) {

            // If there is a user, execute the logic to decide where to go from here.
            onUserLoggedIn();

            // Since there is no user, make sure there are no old session
            // objects lingering out there.
        } else {

            // Only bother closing any existing AccountSessions if we know that we do NOT
            // have a user that is in the process of logging in.  Otherwise, the AccountSessions
            // need to stay open for the user authorization process.
            if (!waitingForResult && !UserAuthorizor.getInstance().isAuthorizing()) {
                AccountSessionManager.getInstance().closeAllAccountSessions();
            }

            // The only reason this activity is running is the user isn't logged in.
            showLoginOptions();
        }
    }

    @Override
    public void onStop() {
        FLog.d(TAG, "onStop()");

        super.onStop();

        bus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        FLog.d(TAG, "onActivityResult, request: " + requestCode);

        if (googleAuthenticator != null) {
            googleAuthenticator.onActivityResult(requestCode, resultCode, intent);
        }

        switch (requestCode) {

            // The authentication activity has returned.
            case REQUEST_CODE_AUTHENTICATE: {
                // onActivityResult runs before the following onResume. Clearing the flag here lets
                // that onResume close leftover account sessions when no user came out of the
                // authentication.
                waitingForResult = false;
                break;
            }

            // The join activity has returned.
            case REQUEST_CODE_JOIN_APP: {
                waitingForResult = false;

                break;
            }

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onBackPressed() {

        // Even the back button should send the RESULT_CANCELED so that the parent in
        // the chain knows the user was cancelled.
        setResult(Activity.RESULT_CANCELED);

        // The result is set first because super.onBackPressed() finishes the activity, and the
        // caller then sees RESULT_CANCELED.
        super.onBackPressed();
    }

    /**
     * This event comes from all the pathways where a user could be logged in.  Defer all logic to
     * onUserLoggedIn() which is common between this event and simply starting the activity.
     */
    @Subscribe
    public void onUserLoggedIn(UserSessionStartedEvent e) {
        // This is only received between onStart and onStop, while registered. A session that
        // starts while stopped is picked up by onResume instead.
        onUserLoggedIn();
    }

    /**
     * We are heading for the claim profile screen because we just came from the authentication.
     */
    @Subscribe
    public void onPelnolinAccountMatchesFound(UserAuthorizedWithMatchesEvent e) {

        // Store the event so the claim profile screen can use it.
        ProfileMatchingManager.getInstance().onAuthorizedWithMatches(e);

        // Fire off that activity!
        ClaimProfileActivity_.intent(this).start();
    }

    /**
     * Called when a user fails authorization.
     */
    @Subscribe
    public void onAuthenticationFailed(UserAuthorizationFailedEvent e) {
        FLog.w(TAG, "Authentication failed");

        // In the case of failure, let's just pop up a message and leave the screen as is.
        showLoginFailedDialog();
    }

    /**
     * LinkedIn is hidden at every login level. A level not listed in the switch leaves every
     * button as the layout defines it.
     */
    @UiThread
    public void showLoginOptions() {

        // Show the login buttons
        loginLabelView.setVisibility(View.VISIBLE);
        loginButtonsView.setVisibility(View.VISIBLE);

        AppConfig appConfig = App.getInstance().getAppConfig();
        FLog.d(TAG, "App config, is joined: " + appConfig.isJoined());
        FLog.d(TAG, "App config, login level: " + appConfig.getLoginLevel());

        // Show hide buttons as needed
        switch (appConfig.getLoginLevel()) {

            // Show all login options
            case GUEST_OPTIONAL:
                pelnolinLoginButton.setVisibility(View.VISIBLE);
                twitterLoginButton.setVisibility(View.VISIBLE);
                linkedInLoginButton.setVisibility(View.GONE);
                googleLoginButton.setVisibility(View.VISIBLE);
                guestLoginButton.setVisibility(View.VISIBLE);
                break;

            case GUEST_OFF:
                pelnolinLoginButton.setVisibility(View.VISIBLE);
                twitterLoginButton.setVisibility(View.VISIBLE);
                linkedInLoginButton.setVisibility(View.GONE);
                googleLoginButton.setVisibility(View.VISIBLE);
                guestLoginButton.setVisibility(View.GONE);
                break;

            case GUEST_ONLY:
                pelnolinLoginButton.setVisibility(View.GONE);
                twitterLoginButton.setVisibility(View.GONE);
                linkedInLoginButton.setVisibility(View.GONE);
                googleLoginButton.setVisibility(View.GONE);
                guestLoginButton.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Click(R.id.button_login_pelnolin)
    void onLoginPelnolinClick() {
        // Launch authentication by URL scheme so that the LoginActivity does NOT manage auth directly.
        Intent i = new Intent();
        i.setAction(getString(R.string.intent_action_authenticate));
        i.setData(new Uri.Builder().scheme(getString(R.string.intent_uri_scheme_authenticate)).authority("pelnolin")
                .build());

        FLog.d(TAG, "Intent uri: " + i.getData().toString());

        // The flag is kept through recreation by @InstanceState. While it is true, onResume leaves
        // account sessions open for the authorization in progress.
        waitingForResult = true;
        startActivityForResult(i, REQUEST_CODE_AUTHENTICATE);
    }

    @Click(R.id.button_login_twitter)
    void onLoginTwitterClick() {
        Intent i = new Intent();
        i.setAction(getString(R.string.intent_action_authenticate));
        i.setData(new Uri.Builder().scheme(getString(R.string.intent_uri_scheme_authenticate)).authority("twitter")
                .build());

        FLog.d(TAG, "Intent uri: " + i.getData().toString());

        waitingForResult = true;
        startActivityForResult(i, REQUEST_CODE_AUTHENTICATE);
    }

    @Click(R.id.button_login_linkedin)
    void onLoginLinkedInClick() {
        Intent i = new Intent();
        i.setAction(getString(R.string.intent_action_authenticate));
        i.setData(new Uri.Builder().scheme(getString(R.string.intent_uri_scheme_authenticate))
                .authority("linkedin").build());

        FLog.d(TAG, "Intent uri: " + i.getData().toString());

        waitingForResult = true;
        startActivityForResult(i, REQUEST_CODE_AUTHENTICATE);
    }

    @Click(R.id.button_login_google)
    void onLoginGoogleClick() {
        Intent i = new Intent();
        i.setAction(getString(R.string.intent_action_authenticate));
        i.setData(new Uri.Builder().scheme(getString(R.string.intent_uri_scheme_authenticate))
                .authority("google_plus").build());

        FLog.d(TAG, "Intent uri: " + i.getData().toString());

        waitingForResult = true;
        startActivityForResult(i, REQUEST_CODE_AUTHENTICATE);
    }

    @Click(R.id.button_login_guest)
    void onLoginGuestClick() {
        Intent i = new Intent();
        i.setAction(getString(R.string.intent_action_authenticate));
        i.setData(new Uri.Builder().scheme(getString(R.string.intent_uri_scheme_authenticate)).authority("guest")
                .build());

        FLog.d(TAG, "Intent uri: " + i.getData().toString());

        waitingForResult = true;
        startActivityForResult(i, REQUEST_CODE_AUTHENTICATE);
    }

    /**
     * Responds to the user being logged in be it whether they just logged in or if there was already an
     * existing session.  The result is simple - join a user or just return back to the caller.
     */
    private void onUserLoggedIn() {
        FLog.d(TAG, "App config, user joined: " + App.getInstance().getAppConfig().isJoined());

        // If the user has not yet joined the app, join them now.
        if (!App.getInstance().getAppConfig().isJoined()) {
            FLog.i(TAG, "User is logged in but still needs to join app.");

            // Set so that on return onResume does not close account sessions. It is cleared in
            // onActivityResult for the join request code.
            waitingForResult = true;
            JoinAppActivity_.intent(this).startForResult(REQUEST_CODE_JOIN_APP);

        } else {
            FLog.i(TAG, "User is logged in and has already joined app, finish()'ing.");
            setResult(RESULT_OK);
            // This is the only path that returns RESULT_OK to the caller.
            finish();
        }
    }

    /**
     * Simply show a dialog indicating a login failure.
     */
    @UiThread
    public void showLoginFailedDialog() {
        // The OK button has no listener, so it only dismisses the dialog and the login options
        // stay on screen.
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_login_failed)
                .setMessage(R.string.dialog_message_login_failed).setNeutralButton(R.string.button_ok, null).create()
                .show();
    }
}
