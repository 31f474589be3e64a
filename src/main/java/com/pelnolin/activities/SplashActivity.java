/*
 * Start-up screen that decides where the user goes. Each start hides the login views, samples
 * network connectivity and whether a user session exists, then runs startApp. With no network,
 * startApp shows a dialog that closes the screen. On the first pass it sends a bootstrap request
 * for the app configuration; the reply is parsed, stored in App, and feeds back into startApp.
 * After that the user goes to login or, if signed in, to the join screen or the main screen.
 * Results come back through onActivityResult, and a session-started event on the app's Otto bus
 * also leads to onUserLoggedIn.
 */
package com.pelnolin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.pelnolin.R;
import com.pelnolin.activities.authentication.LoginActivity_;
import com.pelnolin.app.App;
import com.pelnolin.app.accounts.authenticators.GoogleAccountAuthenticator;
import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.requests.GetAppConfigRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.sessions.events.UserSessionStartedEvent;
import com.pelnolin.dialogs.ProgressDialogFactory;
import com.pelnolin.utils.FLog;
import com.pelnolin.utils.net.ConnectivityMonitor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    /**
     * Request codes that let onActivityResult tell which launched screen has returned.
     */
    private static final int REQUEST_CODE_LOGIN = 10;
    private static final int REQUEST_CODE_JOIN_APP = 20;
    private static final int REQUEST_CODE_RUN_APP = 30;

    @ViewById(R.id.button_login_pelnolin)
    ImageButton pelnolinLoginButton;
    @ViewById(R.id.button_login_twitter)
    ImageButton twitterLoginButton;
    @ViewById(R.id.button_login_google)
    ImageButton googleLoginButton;
    @ViewById(R.id.button_login_linkedin)
    ImageButton linkedInLoginButton;
    @ViewById(R.id.button_login_guest)
    ImageButton guestLoginButton;
    @ViewById(R.id.view_login_label)
    View loginLabelView;
    @ViewById(R.id.view_login_buttons)
    View loginButtonsView;

    private GoogleAccountAuthenticator googleAuthenticator;
    private WebbyManager webby;
    private Bus bus;
    private ProgressDialog spinnerDialog;
    /**
     * Set only after a successful bootstrap reply. It lasts for this activity instance, so later
     * starts skip the bootstrap.
     */
    private boolean initialized = false;
    /**
     * This flag and the next are refreshed at every onStart; startApp reads them instead of asking
     * again.
     */
    private boolean isNetworkConnected = false;
    private boolean doesUserSessionExist = false;

    /**
     * URI of the pending bootstrap request, or null when none is pending.
     */
    private Uri appConfigRequestId;

    @AfterViews
    public void afterViews() {
        // The bus is registered only between onStart and onStop, so session-started events reach
        // this screen only while it is started.
        bus = App.getInstance().getBus();
        webby = new WebbyManager(this, this);
    }

    @Override
    public void onStart() {
        FLog.d(TAG, "onStart");
        super.onStart();
        webby.onStart();
        bus.register(this);
        loginLabelView.setVisibility(View.INVISIBLE);
        loginButtonsView.setVisibility(View.INVISIBLE);
        // Order matters: startApp reads the two flags these calls have just refreshed.
        verifyConnectivity();
        checkForExistingUserSession();
        startApp();
    }

    @Override
    public void onStop() {
        FLog.d(TAG, "onStop");
        super.onStop();
        webby.onStop();
        bus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FLog.d(TAG, "onActivityResult(), requestCode: " + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_CANCELED) {
                    // User backed out of the login activity
                    FLog.i(TAG, "User backed out of MainActivity, finish()'ing SplashActivity");
                    finish();
                }
                break;
            case REQUEST_CODE_JOIN_APP:
                if (resultCode == RESULT_CANCELED) {
                    // User exiting the join app activity without joining the app
                    FLog.i(TAG, "User cancelled the app join.");
                    FLog.d(TAG, " - logging out and going to LoginActivity");
                    UserSession.getInstance().logout();
                }
                break;
            case REQUEST_CODE_RUN_APP:
                if (UserSession.getInstance().isUserLoggedIn()) {
                    // User is still logged in so we must be here on quit/back button press
                    FLog.i(TAG, "Returned to SplashActivity and user is still logged in -> exiting app.");
                    finish(); //exits the app
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }



    /* OTTO EVENTS */

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        // The field is cleared once a reply is handled, so later responses no longer match and
        // only one bootstrap reply is processed.
        if (response.getResourceId().equals(appConfigRequestId)) {
            FLog.d(TAG, "Received bootstrap response");
            // initializeApp always shows the spinner before it sets appConfigRequestId, so there
            // is a dialog here to dismiss.
            dismissSpinnerDialog();
            appConfigRequestId = null;

            if (response.wasRequestSuccessful()) {
                processBootstrapResponse(response.getResponse());
            } else {
                FLog.w(TAG, "Bootstrap request was unsuccessful: " + response.getError());
                displayBootstrapFailedDialog();
            }
        }
    }

    @Subscribe
    public void onUserLoggedIn(UserSessionStartedEvent event) {
        // The same routing runs whether the session starts through this event or already existed
        // at start.
        onUserLoggedIn();
    }

    /* END OTTO EVENTS */


    /* Internal Connectivity Methods */

    private void verifyConnectivity() {
        isNetworkConnected = ConnectivityMonitor.getInstance().appHasDataConnectivity();
        FLog.d(TAG, "Is network connected: " + isNetworkConnected);
    }

    private void checkForExistingUserSession() {
        doesUserSessionExist = UserSession.getInstance().isUserLoggedIn();
        FLog.d(TAG, "Does user session exist: " + doesUserSessionExist);
    }

    /* End Internal Connectivity Methods */


    /* start up methods */

    private void startApp() {
        FLog.d(TAG, "startApp()");
        // Trace of a first start with network: initialized is false, so only the bootstrap is
        // sent. Its reply sets initialized and calls back here, and this time the session flag
        // sampled at start chooses between login and onUserLoggedIn.
        if (!isNetworkConnected) {
            displayNetworkRequiredDialog();
        } else {
            if (!initialized) {
                initializeApp();
            } else {
                if (!doesUserSessionExist) {
                    doUserLogin();
                } else {
                    onUserLoggedIn();
                }
            }
        }
    }

    private void displayNetworkRequiredDialog() {
        FLog.d(TAG, "Notifying user that a network connection is required.");
        // There is no retry here: OK closes the screen, and connectivity is checked again only on
        // the next onStart.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_no_network_connection)
                .setMessage(R.string.message_no_network_connection)
                .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }

    private void displayBootstrapFailedDialog() {
        FLog.d(TAG, "Asking the user whether to retry the bootstrap call.");
        // The dialog cannot be cancelled, so the user must choose: Yes sends the bootstrap again
        // with the spinner, and No closes the screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_bootstrap_failed)
                .setMessage(R.string.message_bootstrap_failed_try_again)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initializeApp();
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    private void initializeApp(){
        FLog.v(TAG, "Initializing app with bootstrap call");
        showSpinnerDialog("Intializing");
        // The bootstrap request carries the namespace of the config that App already holds.
        GetAppConfigRequest request = new GetAppConfigRequest(App.getInstance().getAppConfig().getNamespace());
        // Stored before the request is queued so the reply can be recognised.
        appConfigRequestId = request.getUri();
        webby.addRequest(request);
    }

    private void processBootstrapResponse(JsonElement json) {
        FLog.d(TAG, "Bootstrap request was successful, parsing app config...");
        Gson gson = new Gson();
        // The response must be a JSON object whose "app" member is itself an object; only that
        // member is mapped to AppConfig.
        AppConfig appConfig = gson.fromJson(json.getAsJsonObject().get("app").getAsJsonObject(), AppConfig.class);
        App.getInstance().setBootstrapAppConfig(appConfig);

        // Set before calling startApp so the chain moves past the bootstrap instead of sending it
        // again.
        initialized = true;
        startApp(); // retry starting app with the newly collected bootstrapped API info
    }

    /******** END LOADING AND BOOTSTRAPPING CALLS ***************/

    private void doUserLogin() {
        FLog.v(TAG, "Sending user to login");
        // Started for a result, so a cancelled login finishes this screen in onActivityResult.
        LoginActivity_.intent(this).startForResult(REQUEST_CODE_LOGIN);
    }

    private void onUserLoggedIn() {
        // Routing depends on the joined flag of the config that App currently holds.
        if (! App.getInstance().getAppConfig().isJoined()) {
            // if the user hasn't joined this app then flip them over to join app screen
            FLog.v(TAG, "User is logged in but still needs to join app.");
            JoinAppActivity_.intent(this).start();
        } else {
            // if the user is already logged in and has joined this app then load them into the app
            FLog.v(TAG, "User is logged in and has already joined app, opening MainActivity");
            // The main screen is opened and this screen is finished, so the splash does not stay
            // underneath it.
            MainActivity_.intent(this).startForResult(REQUEST_CODE_RUN_APP);
            finish();
        }
    }

    private void showSpinnerDialog(String message) {
        // One dialog is created on first use and reused; later calls only change its message.
        if(spinnerDialog == null) {
            spinnerDialog = ProgressDialogFactory.createProgressDialog(this, message);
        } else {
            spinnerDialog.setMessage(message);
        }
        spinnerDialog.show();
    }

    private void dismissSpinnerDialog() {
        spinnerDialog.dismiss();
    }

}
