/*
 * Started activities are read from the application's queue rather than one activity's, so each
 * screen in a flow is built from the intent the previous screen started. Every check whose result
 * arrives later stands behind a wait: on the user session, on a dialog with a given message, on a
 * toast or on a screen finishing. The Google flows put accounts on the device through the
 * AccountManager shadow, then answer the account chooser by handing the authenticator a result.
 * Intents left from sign-in are dropped before a restart or logout so they are not mistaken for
 * the ones being checked.
 */
package com.pelnolin.activities.authentication;

import static com.pelnolin.TestSessions.authorizeInWebView;
import static com.pelnolin.TestSessions.dropStartedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.ClaimProfileActivity_;
import com.pelnolin.activities.JoinAppActivity_;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.activities.SplashActivity_;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.accounts.authenticators.GoogleAccountAuthenticator;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.models.User;
import com.pelnolin.app.sessions.UserSession;

import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Signing in from each button of the login screen against the server stand-in, claiming a matching
 * profile, restoring a session on a new start, and logging out. The host's part is done here: the
 * sign-in pages' redirects are followed for the web view (TestSessions.authorizeInWebView), and Google
 * accounts are put on the device.
 */
public class SignInTest extends AppTestCase {

    /**
     * The Robolectric application, whose started-activity queue every helper below reads; it is
     * cast to App to run onCreate again.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guestSignInStartsAUserSessionAndGoesOnToJoiningTheApp() throws Exception {
        // The guest authenticator needs no further input; its result code and finishing are
        // checked once the session exists.
        Activity authenticator = clickLoginButton(R.id.button_login_guest);

        User user = awaitUser();
        assertEquals("guest", user.getPrimaryAccountSession().getName());
        assertNotNull("the server's token is kept for the next login", user.getPrimaryAccountSession().getAccountAuthToken());
        assertEquals(Activity.RESULT_OK, shadowOf(authenticator).getResultCode());
        assertTrue(authenticator.isFinishing());
        assertStarted(JoinAppActivity_.class);
    }

    @Test
    public void twitterSignInGoesThroughTheWebViewToAUserSession() throws Exception {
        clickLoginButton(R.id.button_login_twitter);
        // The returned web view screen is the one that must be finishing once the session exists.
        AuthenticateWithWebViewActivity webView = authorizeInWebView();

        User user = awaitUser();
        assertEquals("twitter", user.getPrimaryAccountSession().getName());
        assertEquals("9001", user.getPrimaryAccountSession().getAccountUserId());
        assertEquals("Sam Taylor", user.getProfile().getFullName());
        assertTrue(webView.isFinishing());
        assertStarted(JoinAppActivity_.class);
    }

    @Test
    public void googleSignInUsesTheChosenDeviceAccountAndItsToken() throws Exception {
        Activity authenticator = clickLoginButton(R.id.button_login_google);
        // The account is put on the device with its token before the chooser is answered, so the
        // authenticator can read that token for the session.
        chooseGoogleAccount(authenticator, addGoogleAccount("lee.g@example.com", "google-token"));

        User user = awaitUser();
        assertEquals("google_plus", user.getPrimaryAccountSession().getName());
        assertEquals("google-token", user.getPrimaryAccountSession().getAccountAuthToken());
        assertEquals("lee.g@example.com", user.getProfile().getEmail());
        assertStarted(JoinAppActivity_.class);
    }

    @Test
    public void pelnolinSignInOffersTheMatchingProfileAndIgnoringItStartsTheSession() throws Exception {
        clickLoginButton(R.id.button_login_pelnolin);
        authorizeInWebView();

        // A profile matching the signed-in user sends the flow to ClaimProfileActivity_ instead of
        // joining the app; ignoring the matches goes on to the session.
        ClaimProfileActivity_ claim = buildStarted(ClaimProfileActivity_.class);
        ListView matches = claim.findViewById(R.id.list_profile_matches);
        assertEquals("Jane Doe", matches.getAdapter().getItem(0));
        claim.findViewById(R.id.button_ignore_matches).performClick();

        User user = awaitUser();
        assertEquals("pelnolin", user.getPrimaryAccountSession().getName());
        assertEquals("5001", user.getPrimaryAccountSession().getPelnolinUserId());
        assertEquals("jane@example.com", user.getProfile().getEmail());
        assertTrue(claim.isFinishing());
        assertStarted(JoinAppActivity_.class);
    }

    /** Omar's Google account matches the directory profile 102 by its e-mail; Jane's profile 101 is left to the Pelnolin test. */
    @Test
    public void claimingAMatchAsksForTheLoggedCodeUntilItIsRightAndThenOwnsTheProfile() throws Exception {
        Activity authenticator = clickLoginButton(R.id.button_login_google);
        chooseGoogleAccount(authenticator, addGoogleAccount("omar@example.com", "omar-token"));

        ClaimProfileActivity_ claim = buildStarted(ClaimProfileActivity_.class);
        ListView matches = claim.findViewById(R.id.list_profile_matches);
        assertEquals("Omar Haddad", matches.getAdapter().getItem(0));
        // Clicking the first match starts the claim, which asks for a code in a dialog.
        matches.performItemClick(null, 0, 0);

        // A wrong code first brings the wrong-code dialog; the code the stub server last issued
        // then succeeds.
        enterCode(dialogSaying(R.string.claim_profile_dialog_message_enter_code), "000000x");
        enterCode(dialogSaying(R.string.claim_profile_dialog_message_wrong_code), StubServer.lastClaimCode());

        User user = awaitUser();
        // The claimed profile's id becomes the user's profile id, while the account session stays
        // the Google one.
        assertEquals("102", user.getProfile().getMyId());
        assertEquals("google_plus", user.getPrimaryAccountSession().getName());
        assertTrue(claim.isFinishing());
    }

    /** Lina's Google account matches the directory profile 103, which the server then fails to find. */
    @Test
    public void aClaimTheServerRefusesSaysItFailed() throws Exception {
        Activity authenticator = clickLoginButton(R.id.button_login_google);
        chooseGoogleAccount(authenticator, addGoogleAccount("lina@example.com", "lina-token"));

        ClaimProfileActivity_ claim = buildStarted(ClaimProfileActivity_.class);
        // The pattern matches only the claim request, which the item click below sends, so that
        // request gets the 404.
        StubServer.failNext(".*/match/.*/claim", 404);
        ((ListView) claim.findViewById(R.id.list_profile_matches)).performItemClick(null, 0, 0);

        // ShadowToast keeps the latest toast's text, so the wait ends when the failure message is
        // the one shown.
        waitFor("the failure toast", () -> app.getString(R.string.claim_profile_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewStartWithAStoredSessionGoesStraightPastTheLoginScreen() throws Exception {
        // Signed in with event "11", which the restored session must select again.
        TestSessions.signInAsJoinedGuest("11");
        String guestId = UserSession.getInstance().getUser().getPrimaryAccountSession().getAccountUserId();
        String profileId = UserSession.getInstance().getUser().getProfile().getMyId();
        // Dropping the sign-in's intents keeps them from being taken for the restart's.
        dropStartedActivities();

        // The process ends and the app is created anew, with what it stored.
        clearSingletons();
        ((App) app).onCreate();
        // The user comes back from stored state alone, with no login screen in between.
        User user = awaitUser();
        assertEquals(guestId, user.getPrimaryAccountSession().getAccountUserId());
        assertEquals(profileId, user.getProfile().getMyId());
        assertEquals("the login answer's single event is selected", "11", SelectedEventManager.getInstance().getSelectedEvent().getMyId());
        assertEquals("its end, 12:30 UTC, is read as noon", 12, user.getEvent().getEndTime().toInstant().atZone(ZoneOffset.UTC).getHour());

        // With a stored session the splash goes straight to MainActivity_ and finishes.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        assertStarted(MainActivity_.class);
        assertTrue(splash.isFinishing());
    }

    /** The stored primary account is one whose account session is gone: the stale state is cleared. */
    @Test
    public void aNewStartWhoseStoredAccountSessionIsGoneClearsTheStoredSession() throws Exception {
        TestSessions.signInAsJoinedGuest(null);
        dropStartedActivities();
        // commit writes the changed name at once, so the onCreate below reads a primary account
        // with no account session behind it.
        app.getSharedPreferences("app_session_state", Context.MODE_PRIVATE).edit()
                .putString("app_session_primary_account_name", "twitter").commit();

        clearSingletons();
        ((App) app).onCreate();
        assertTrue(app.getSharedPreferences("app_session_state", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(AccountSessionManager.getInstance().getAccountSessions().isEmpty());
    }

    @Test
    public void logOutClosesTheAccountSessionsClearsWhatIsStoredAndReturnsToLogin() {
        TestSessions.signInAsJoinedGuest(null);
        // MainActivity_ is set up before logging out, as a signed-in app would have it running.
        Robolectric.buildActivity(MainActivity_.class).setup();
        dropStartedActivities();

        UserSession.getInstance().logout();

        assertFalse(UserSession.getInstance().isUserLoggedIn());
        assertTrue(AccountSessionManager.getInstance().getAccountSessions().isEmpty());
        assertTrue(app.getSharedPreferences("account_sessions", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("app_session_state", Context.MODE_PRIVATE).getAll().isEmpty());
        assertStarted(LoginActivity_.class);
    }

    @Test
    public void backingOutOfTheWebViewCancelsTheAuthentication() throws Exception {
        Activity authenticator = clickLoginButton(R.id.button_login_twitter);
        // The web view is built from the queued intent without following any redirects, so backing
        // out leaves the authorization unfinished.
        AuthenticateWithWebViewActivity webView = Robolectric.buildActivity(AuthenticateWithWebViewActivity.class,
                nextStartedActivity()).setup().get();

        webView.onBackPressed();

        // The canceled result reaches the authenticator later, hence the wait before reading its
        // result code.
        waitFor("the authenticator screen to finish", authenticator::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(authenticator).getResultCode());
        assertFalse(AccountSessionManager.getInstance().hasAccountSession("twitter"));
        assertFalse(UserSession.getInstance().isUserLoggedIn());
    }

    /** A device account without a token fails; Yes on the failed dialog runs a new authentication. */
    @Test
    public void aFailedAuthenticationOffersARetryThatCanSucceed() throws Exception {
        Activity authenticator = clickLoginButton(R.id.button_login_google);
        // A null token leaves nothing set on the account, which makes the first attempt fail.
        Account account = addGoogleAccount("kim.g@example.com", null);
        chooseGoogleAccount(authenticator, account);

        AlertDialog failed = dialogSaying(R.string.dialog_message_authentication_failed_try_again);
        assertFalse(AccountSessionManager.getInstance().hasAccountSession("google_plus"));
        // The token is set only now, so the new authentication the Yes button starts can succeed;
        // the chooser is answered again for that attempt.
        AccountManager.get(app).setAuthToken(account, GoogleAccountAuthenticator.AUTH_TOKEN_TYPE, "kim-token");
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        chooseGoogleAccount(authenticator, account);

        assertEquals("kim-token", awaitUser().getPrimaryAccountSession().getAccountAuthToken());
        waitFor("the authenticator screen to finish", authenticator::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(authenticator).getResultCode());
    }

    /**
     * Starts the app up to the login screen (which covers the splash), clicks one of its shown
     * buttons and builds the authenticator screen the button's intent resolves to in the manifest.
     */
    @SuppressWarnings("unchecked")
    private Activity clickLoginButton(int buttonId) throws Exception {
        // The splash bootstraps and starts the login screen, which is built from that queued
        // intent; the splash is then paused and stopped as it would be behind login.
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class).setup();
        LoginActivity_ login = buildStarted(LoginActivity_.class);
        splash.pause().stop();
        View button = login.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = nextStartedActivity();
        String screen = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The class is loaded by the resolved name, which is why the cast to Class<Activity> is
        // unchecked.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(screen), intent).setup().get();
    }

    private Account addGoogleAccount(String name, String token) {
        Account account = new Account(name, GoogleAccountAuthenticator.ACCOUNT_TYPE);
        shadowOf(AccountManager.get(app)).addAccount(account);
        // Without a token the account exists but AccountManager holds no token for it, which the
        // failed-authentication test relies on.
        if (token != null) {
            AccountManager.get(app).setAuthToken(account, GoogleAccountAuthenticator.AUTH_TOKEN_TYPE, token);
        }
        return account;
    }

    /** Answers AccountManager's chooser, which the authenticator starts on its screen. */
    private void chooseGoogleAccount(Activity authenticator, Account account) {
        Intent chooser = nextStartedActivity();
        // receiveResult hands the authenticator the chooser's answer as an activity result,
        // carrying the chosen account's name.
        shadowOf(authenticator).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
    }

    private void enterCode(AlertDialog dialog, String code) {
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private AlertDialog dialogSaying(int message) {
        String text = app.getString(message);
        waitFor("the dialog: " + text, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Checking isShowing stops a dismissed dialog with the same message from matching.
            return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private User awaitUser() {
        waitFor("the user session", () -> UserSession.getInstance().isUserLoggedIn());
        return UserSession.getInstance().getUser();
    }

    private Intent nextStartedActivity() {
        // The application's queue sees intents started from any screen, and each call here
        // consumes one.
        waitFor("a started activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(Class<? extends Activity> screen) {
        assertEquals(screen.getName(), nextStartedActivity().getComponent().getClassName());
    }

    private <T extends Activity> T buildStarted(Class<T> screen) {
        Intent intent = nextStartedActivity();
        // The class check fails before building when the flow went to a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
