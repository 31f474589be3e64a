package com.pelnolin;

import static com.pelnolin.AppTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnolin.activities.JoinAppActivity_;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.activities.authentication.AuthenticateWithWebViewActivity;
import com.pelnolin.activities.authentication.AuthenticatorActivity_;
import com.pelnolin.activities.authentication.LoginActivity_;
import com.pelnolin.app.App;
import com.pelnolin.app.models.NavItem;
import com.pelnolin.app.sessions.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Sessions that tests of the later screens start from, made through the app's own login and join
 * screens, and the steps those tests share: the host's part of a web sign-in, the started screens,
 * the main screen's drawer and what the server stand-in holds.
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

    /** Drops the screens started so far (those of the sign-in). */
    public static void dropStartedActivities() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * The next started activity of that class, or of that action for other apps' screens. Starts
     * are recorded in one list for the whole app, so others (of the sign-in) are skipped.
     */
    public static Intent nextStarted(String classOrAction) {
        Intent[] found = new Intent[1];
        waitFor(classOrAction, () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (classOrAction.equals(next.getAction()) || next.getComponent() != null && classOrAction.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The host's part of a web sign-in: the web view screen the authenticator started is built, its
     * page (the stand-in's sign-in or authorize page) redirects at once, and the screen's
     * WebViewClient sees the callback URL start loading, which finishes the screen.
     */
    public static AuthenticateWithWebViewActivity authorizeInWebView() throws Exception {
        Intent intent = nextStarted(AuthenticateWithWebViewActivity.class.getName());
        HttpURLConnection page = (HttpURLConnection) new URL(
                intent.getStringExtra(AuthenticateWithWebViewActivity.EXTRA_KEY_VERIFICATION_URL)).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callbackUrl = page.getHeaderField("Location");
        page.disconnect();

        AuthenticateWithWebViewActivity screen = Robolectric.buildActivity(AuthenticateWithWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) screen.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, callbackUrl, null);
        assertTrue(screen.isFinishing());
        return screen;
    }

    /** The list of the main screen's drawer. */
    public static ListView drawerList(MainActivity_ main) {
        return (ListView) main.getFragmentManager().findFragmentById(R.id.left_drawer).getView().findViewById(R.id.listview);
    }

    /** Ids of the drawer's rows; the event header is its title. */
    public static List<String> drawerRows(MainActivity_ main) {
        ListView list = drawerList(main);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            ids.add(item instanceof NavItem ? ((NavItem) item).getId() : "header:" + item);
        }
        return ids;
    }

    /** Taps the drawer row of the section id, as a user would, and returns its page once it is shown. */
    public static Fragment tapDrawerRow(MainActivity_ main, String sectionId) {
        ListView list = drawerList(main);
        int position = drawerRows(main).indexOf(sectionId);
        if (position < 0) {
            throw new AssertionError("no drawer row for " + sectionId);
        }
        Fragment before = page(main);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        waitFor("the page of " + sectionId, () -> page(main) != before && page(main).isResumed());
        return page(main);
    }

    /** Starts the main screen for the signed-in user and taps the drawer row of the section. */
    public static MainActivity_ openFromDrawer(String sectionId) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tapDrawerRow(main, sectionId);
        return main;
    }

    /** Taps the drawer row of the section and returns its page's list. */
    public static ListView openList(MainActivity_ main, String sectionId) {
        return (ListView) tapDrawerRow(main, sectionId).getView().findViewById(R.id.list);
    }

    /** The page in the main screen's content frame. */
    public static Fragment page(MainActivity_ main) {
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The text of the screen's text view. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the server stand-in answers the signed-in user at the app's path, e.g. "user/events". */
    public static JsonObject fromServer(String path) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL("https://api.eventapp.example/v2.1/apps/ocp/" + path).openConnection();
        get.setRequestProperty("Pelnolin-Authorization", "Token " + UserSession.getInstance().getUser().getAuthToken());
        try (InputStreamReader in = new InputStreamReader(get.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The signed-in user's profile as the server stand-in holds it. */
    public static JsonObject serverProfile() throws Exception {
        return fromServer("profiles/" + UserSession.getInstance().getUser().getProfile().getMyId());
    }
}
