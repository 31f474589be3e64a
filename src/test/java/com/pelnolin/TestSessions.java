package com.pelnolin;

import static com.pelnolin.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.pelnolin.activities.JoinAppActivity_;
import com.pelnolin.activities.authentication.AuthenticatorActivity_;
import com.pelnolin.activities.authentication.LoginActivity_;
import com.pelnolin.app.App;
import com.pelnolin.app.sessions.UserSession;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Sessions that tests of the later screens start from, made through the app's own login and join
 * screens.
 */
public class TestSessions {

    /** Signs in with the login screen's guest button. */
    public static void signInAsGuest() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.button_login_guest).performClick();
        Robolectric.buildActivity(AuthenticatorActivity_.class, shadowOf(login).getNextStartedActivity()).setup();
        waitFor("the guest's user session", () -> UserSession.getInstance().isUserLoggedIn());
    }

    /** Signs in as a guest and joins the app with the join screen's Continue, the event given joined too. */
    public static void signInAsJoinedGuest(String eventId) {
        signInAsGuest();
        StubServer.setAppJoinPassword(null);
        StubServer.setAppJoinEventId(eventId);
        try {
            JoinAppActivity_ join = Robolectric.buildActivity(JoinAppActivity_.class).setup().get();
            shadowOf(join).clickMenuItem(R.id.action_continue);
            waitFor("the app join", () -> App.getInstance().getAppConfig().isJoined());
        } finally {
            StubServer.setAppJoinPassword("members");
            StubServer.setAppJoinEventId(null);
        }
    }
}
