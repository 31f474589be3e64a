/*
 * Robolectric tests of the join screen shown after a guest sign-in: Continue with and without a
 * password, backing out, joining with an event that leads to its survey, and linking then
 * unlinking Twitter. Each test signs in through the app's own screens, drops the sign-in's started
 * activities, then builds the screen with a kept controller so a test can recreate it. The test
 * server's join settings are changed per test and restored after each one. Server replies are
 * handled on worker threads, so waitFor runs the main looper until the expected state appears.
 */
package com.pelnolin.activities;

import static com.pelnolin.TestSessions.authorizeInWebView;
import static com.pelnolin.TestSessions.serverProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.dialogs.JoinWithPasswordDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class JoinAppActivityTest extends AppTestCase {

    /**
     * Kept so a test can recreate the same screen, as a configuration change would.
     */
    private ActivityController<JoinAppActivity_> controller;

    @After
    public void restoreServerSettings() {
        // Put back after every test because StubServer's settings are static and outlast it; the
        // "members" password with no event is what the other tests expect.
        StubServer.setAppJoinPassword("members");
        StubServer.setAppJoinEventId(null);
    }

    private JoinAppActivity_ startJoinAsGuest() {
        TestSessions.signInAsGuest();
        // The sign-in's own starts are dropped, so the next started activity a test reads is one
        // this screen started.
        TestSessions.dropStartedActivities();
        controller = Robolectric.buildActivity(JoinAppActivity_.class).setup();
        return controller.get();
    }

    @Test
    public void continueSavesTheProfileAndJoinsWithoutAPassword() throws Exception {
        // With no password on the server, Continue joins straight away.
        StubServer.setAppJoinPassword(null);
        JoinAppActivity_ join = startJoinAsGuest();
        ((EditText) join.findViewById(R.id.edittext_first_name)).setText("Robin");
        ((EditText) join.findViewById(R.id.edittext_professional_headline)).setText("Treasurer");

        shadowOf(join).clickMenuItem(R.id.action_continue);
        // The screen finishes only once the join reply, delivered from a worker thread, has been
        // handled.
        waitFor("the app join", () -> join.isFinishing());

        assertTrue(App.getInstance().getAppConfig().isJoined());
        // Read back from the server to show that Continue also saved the typed name and headline,
        // not just the join.
        JsonObject saved = serverProfile();
        assertEquals("Robin", saved.get("first_name").getAsString());
        assertEquals("Treasurer", saved.get("headline").getAsString());
    }

    @Test
    public void a403AsksForThePasswordAndAWrongOneAsksAgain() {
        JoinAppActivity_ join = startJoinAsGuest();
        // The server keeps its default password here, so the join is refused with a 403 and the
        // screen asks for the password.
        shadowOf(join).clickMenuItem(R.id.action_continue);

        JoinWithPasswordDialogFragment first = waitForPasswordDialog(join, null);
        assertEquals("Enter the member password", shadowOf((AlertDialog) first.getDialog()).getMessage().toString());
        enterPassword(first, "guess");

        // A wrong password makes the screen show a new dialog, a different instance from the
        // first.
        waitForPasswordDialog(join, first);

        // The screen is recreated with the dialog up; the restored dialog still reaches it.
        JoinAppActivity_ recreated = controller.recreate().get();
        // Previous is null because after recreate the dialog is looked up by tag in the new
        // screen's fragment manager.
        enterPassword(waitForPasswordDialog(recreated, null), "members");
        waitFor("the app join", () -> recreated.isFinishing());
        assertTrue(App.getInstance().getAppConfig().isJoined());
    }

    @Test
    public void backingOutLogsTheUserOut() {
        JoinAppActivity_ join = startJoinAsGuest();
        // Backing out of the join screen signs the user out as well as closing it.
        join.onBackPressed();

        assertFalse(UserSession.getInstance().isUserLoggedIn());
        assertTrue(join.isFinishing());
    }

    @Test
    public void joiningWithAnEventSelectsItAndFinishesAfterItsSurvey() {
        StubServer.setAppJoinPassword(null);
        StubServer.setAppJoinEventId("13");
        JoinAppActivity_ join = startJoinAsGuest();
        shadowOf(join).clickMenuItem(R.id.action_continue);

        // The survey is started while a response is being handled, so wait for it to appear before
        // taking it.
        waitFor("the survey", () -> shadowOf(join).peekNextStartedActivity() != null);
        Intent surveyIntent = shadowOf(join).getNextStartedActivity();
        assertEquals(EventSurveyActivity_.class.getName(), surveyIntent.getComponent().getClassName());
        assertEquals("13", SelectedEventManager.getInstance().getSelectedEvent().getMyId());
        // The join screen stays open until the survey returns its result.
        assertFalse(join.isFinishing());

        EventSurveyActivity_ survey = Robolectric.buildActivity(EventSurveyActivity_.class, surveyIntent).setup().get();
        assertEquals("Annual Meeting", ((TextView) survey.findViewById(R.id.textview_title)).getText().toString());
        survey.findViewById(R.id.button_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());

        // Delivers the survey's OK to the join screen as onActivityResult; only then does that
        // screen finish.
        shadowOf(join).receiveResult(surveyIntent, Activity.RESULT_OK, null);
        assertTrue(join.isFinishing());
    }

    @Test
    public void linkingTwitterShowsItConnectedAndUnlinkingAsksFirst() throws Exception {
        JoinAppActivity_ join = startJoinAsGuest();
        Button twitter = (Button) join.findViewById(R.id.button_add_twitter);
        twitter.performClick();

        // Linking runs through the web sign-in screen; this plays the host's part up to the
        // callback.
        authorizeInWebView();
        String connected = join.getString(R.string.edit_profile_button_twitter_connected);
        waitFor("Twitter shown connected", () -> connected.equals(twitter.getText().toString()));
        // The linked account's username comes from the server's reply, not from the button.
        assertEquals("samtaylor", UserSession.getInstance().getUser().getProfile().getSocialFields().get(0).getUsername());

        twitter.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Unlinking waits for the confirm dialog's positive button; once unlinked, the button
        // shows no text.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("Twitter shown disconnected", () -> twitter.getText().length() == 0);
        assertTrue(UserSession.getInstance().getUser().getProfile().getSocialFields().isEmpty());
    }

    private static JoinWithPasswordDialogFragment waitForPasswordDialog(Activity join, JoinWithPasswordDialogFragment previous) {
        JoinWithPasswordDialogFragment[] found = new JoinWithPasswordDialogFragment[1];
        waitFor("the password dialog", () -> {
            found[0] = (JoinWithPasswordDialogFragment) join.getFragmentManager().findFragmentByTag("dialog_enter_password");
            // A different instance with its dialog already created skips the dialog that was just
            // answered and one that is not yet shown.
            return found[0] != null && found[0] != previous && found[0].getDialog() != null;
        });
        assertNotSame(previous, found[0]);
        return found[0];
    }

    private static void enterPassword(JoinWithPasswordDialogFragment frag, String password) {
        AlertDialog dialog = (AlertDialog) frag.getDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
