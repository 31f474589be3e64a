/*
 * Tests the pages that list events, connections, tweets and the profiles carrying a tag. Each test
 * signs in a guest and builds a fresh main screen. Robolectric records a started activity without
 * launching it, so each test takes the started intent with nextStarted and builds that activity
 * itself. The helpers openProfileFromDirectory and tapEventToJoin follow the same pattern.
 * Server-side effects are checked through what the lists show after waiting; the join test relies
 * on joins made in a separate activity showing up in the main list after a pause and resume.
 */
package com.pelnolin.fragments;

import static com.pelnolin.TestSessions.authorizeInWebView;
import static com.pelnolin.TestSessions.drawerRows;
import static com.pelnolin.TestSessions.nextStarted;
import static com.pelnolin.TestSessions.openList;
import static com.pelnolin.TestSessions.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.FilteredProfileListActivity_;
import com.pelnolin.activities.JoinEventActivity_;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.activities.ProfileActivity_;
import com.pelnolin.activities.authentication.AuthenticatorActivity_;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.TweetEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.ZoneOffset;

/**
 * The events page and joining an event, the connections page, the Twitter feed and a tag's
 * profile list, each reached from the drawer of the main screen or from a profile page.
 */
public class NewPagesTest extends AppTestCase {

    @Test
    public void eventsPageListsTheJoinedEventsAndATapSelectsOne() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = openList(main, "app.my_events");
        // The count includes the header rows, so three means the single joined event has loaded.
        waitFor("my events", () -> list.getAdapter().getCount() == 3);

        // Upcoming header, the joined event, past header.
        EventEntity summit = (EventEntity) list.getAdapter().getItem(1);
        assertEquals("Spring Summit", summit.getName());
        // Passing a null view with position 1 sends the event row's click to the list's listener.
        list.performItemClick(null, 1, 0);
        // The drawer slides open over frames: advance the clock and scroll as each frame would.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Fifty steps of 20 ms give the drawer animation one second of clock time, and
        // computeScroll applies the scroller's position at each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }

        // The tap stores the event's id as selected, and the drawer then lists that event's
        // sections.
        assertEquals("11", SelectedEventManager.getInstance().getSelectedEvent().getMyId());
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue("the drawer shows the event's sections", drawerRows(main).contains("event.info"));
    }

    @Test
    public void joiningEventsFromTheEventsPageAsksForThePasswordWhereNeeded() {
        TestSessions.signInAsJoinedGuest(null);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        tapDrawerRow(main, "app.my_events");
        shadowOf(main).clickMenuItem(R.id.action_join_event);
        // The same join intent is reused to build a fresh join screen for each event.
        Intent joinIntent = nextStarted(JoinEventActivity_.class.getName());

        // An open event joins at once.
        JoinEventActivity_ join = tapEventToJoin(joinIntent, "Spring Summit");
        // For the open event, confirming the dialog is enough for the join screen to finish, with
        // no password asked.
        waitFor("the join", join::isFinishing);

        // A closed one asks with the server's prompt, again after a wrong password.
        join = tapEventToJoin(joinIntent, "Members Workshop");
        // A wrong guess must bring back the same prompt, so enterPassword is called twice with the
        // same prompt text.
        enterPassword(join, "Enter the workshop code", "guess");
        enterPassword(join, "Enter the workshop code", "workshop");
        waitFor("the join with the password", join::isFinishing);

        // The pause and resume bring the list up to date: two headers around the two joined events
        // make four rows.
        controller.pause().resume();
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor("both joined events", () -> list.getAdapter().getCount() == 4);
        // Rows 1 and 2 are the events in this order; rows 0 and 3 are headers.
        assertEquals("Spring Summit", ((EventEntity) list.getAdapter().getItem(1)).getName());
        assertEquals("Members Workshop", ((EventEntity) list.getAdapter().getItem(2)).getName());
    }

    @Test
    public void connectionsPageListsAProfileMailedFromItsPage() {
        TestSessions.signInAsJoinedGuest(null);
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ProfileActivity_ profile = openProfileFromDirectory(controller.get(), "Jane Doe");

        // Tapping email starts a send intent with the member's address first in EXTRA_EMAIL.
        profile.findViewById(R.id.button_email).performClick();
        Intent mail = nextStarted(Intent.ACTION_SEND);
        assertEquals("jane@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ListView list = openList(controller.get(), "app.connections");
        // Two rows: a header whose item is the app name, then the mailed profile.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(controller.get().getString(R.string.app_name), list.getAdapter().getItem(0));
        assertEquals("101", ((ProfileEntity) list.getAdapter().getItem(1)).getMyId());
        list.performItemClick(null, 1, 0);
        // The profile screen receives the profile's id in the profile_id extra.
        assertEquals("101", nextStarted(ProfileActivity_.class.getName()).getStringExtra("profile_id"));
    }

    @Test
    public void twitterFeedConnectsListsTheHashtagAndShowsAPostedTweet() throws Exception {
        TestSessions.signInAsJoinedGuest(null);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = openList(main, "app.twitter");
        // Before connecting, the connect prompt is visible and the tweet list is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_connect_twitter).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        main.findViewById(R.id.button_connect_twitter).performClick();
        Intent connect = nextStarted(main.getString(R.string.intent_action_authenticate));
        // The connect intent names the Twitter provider in a custom-scheme URI.
        assertEquals(Uri.parse("pelnolin-auth://twitter"), connect.getData());
        // The authenticator activity is built by hand from that intent so that the web
        // authorization can complete in it.
        Robolectric.buildActivity(AuthenticatorActivity_.class, connect).setup();
        authorizeInWebView();
        waitFor("the Twitter session", () -> AccountSessionManager.getInstance().hasAccountSession("twitter"));

        // Once the session exists, the list becomes visible with three tweets for the hashtag.
        waitFor("the hashtag's tweets", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
        assertEquals("Great welcome call tonight #ocp", ((TweetEntity) list.getAdapter().getItem(0)).getText());
        TweetEntity atNoon = (TweetEntity) list.getAdapter().getItem(2);
        // The third tweet was created at 12:30 UTC; converting to UTC checks the hour whatever the
        // test machine's zone is.
        assertEquals("a tweet of 12:30 UTC", 12, atNoon.getCreatedAt().toInstant().atZone(ZoneOffset.UTC).getHour());

        shadowOf(main).clickMenuItem(R.id.menu_post);
        shadowOf(Looper.getMainLooper()).idle();
        // The post dialog belongs to a DialogFragment tagged dialog_post, and its text starts
        // filled with the hashtag.
        AlertDialog post = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog_post")).getDialog();
        EditText text = (EditText) post.findViewById(R.id.edittext);
        assertEquals("#ocp", text.getText().toString());
        text.append(" see you at the summit");
        post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        BaseTwitterFeedPageFragment page = (BaseTwitterFeedPageFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        // Each check refreshes the page again, until the newest tweet is the posted text by the
        // posting user.
        waitFor("the posted tweet after a refresh", () -> {
            page.onRefresh();
            TweetEntity first = (TweetEntity) list.getAdapter().getItem(0);
            return first.getText().equals("#ocp see you at the summit") && first.getUser().getUsername().equals("samtaylor");
        });
    }

    @Test
    public void aTagOnAProfileListsTheStoredProfilesWithThatTag() {
        TestSessions.signInAsJoinedGuest(null);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ProfileActivity_ profile = openProfileFromDirectory(main, "Jane Doe");

        ViewGroup tags = (ViewGroup) profile.findViewById(R.id.tags_list_view);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Only the row labelled design is clicked; the other tag rows are skipped.
            if (((TextView) tags.getChildAt(i).findViewById(R.id.textview_tag)).getText().toString().equals("design")) {
                tags.getChildAt(i).performClick();
            }
        }
        Intent tagIntent = nextStarted(FilteredProfileListActivity_.class.getName());
        // The tag's id reaches the filtered list through the tag_id extra.
        assertEquals("1", tagIntent.getStringExtra("tag_id"));

        FilteredProfileListActivity_ filtered = Robolectric.buildActivity(FilteredProfileListActivity_.class, tagIntent).setup().get();
        ListView list = (ListView) filtered.findViewById(R.id.list);
        assertEquals("design", filtered.getTitle().toString());
        // Of the stored members Jane and Omar carry the tag, Paul does not.
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two rows is not asserted, so the position of id 102 is found before it
        // is clicked.
        int omar = "102".equals(((ProfileEntity) list.getAdapter().getItem(0)).getMyId()) ? 0 : 1;
        list.performItemClick(null, omar, 0);
        assertEquals("102", nextStarted(ProfileActivity_.class.getName()).getStringExtra("profile_id"));
    }

    /** Opens the member directory from the drawer and the page of the named member. */
    private static ProfileActivity_ openProfileFromDirectory(MainActivity_ main, String name) {
        ListView members = openList(main, "app.membership_directory");
        // Waits until the directory holds more than three rows before searching it.
        waitFor("the members", () -> members.getAdapter().getCount() > 3);
        // Every row is checked; rows that are not profiles are skipped, and each profile whose
        // full name matches is clicked.
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object item = members.getAdapter().getItem(i);
            if (item instanceof ProfileEntity && ((ProfileEntity) item).getFullName().equals(name)) {
                members.performItemClick(null, i, 0);
            }
        }
        // The click only records an intent, so the profile screen is built from it and its title
        // is awaited.
        ProfileActivity_ profile = Robolectric.buildActivity(ProfileActivity_.class, nextStarted(ProfileActivity_.class.getName())).setup().get();
        TextView title = (TextView) profile.findViewById(R.id.textview_title);
        waitFor("the profile", () -> title.getText().toString().equals(name));
        return profile;
    }

    /**
     * Builds the join screen, waits for its three events, clicks the named one and confirms the
     * dialog that follows; the caller then checks for finishing or a password prompt.
     */
    private static JoinEventActivity_ tapEventToJoin(Intent intent, String eventName) {
        JoinEventActivity_ join = Robolectric.buildActivity(JoinEventActivity_.class, intent).setup().get();
        ListView list = (ListView) join.findViewById(R.id.list);
        waitFor("all events", () -> list.getAdapter().getCount() == 3);
        // Checks all three rows and clicks each one whose name matches.
        for (int i = 0; i < 3; i++) {
            if (((EventEntity) list.getAdapter().getItem(i)).getName().equals(eventName)) {
                list.performItemClick(null, i, 0);
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return join;
    }

    private static void enterPassword(JoinEventActivity_ join, String prompt, String password) {
        // The password dialog is found through its fragment tag once that fragment exists, then
        // its message must equal the expected prompt.
        waitFor("the password dialog", () -> join.getFragmentManager().findFragmentByTag("dialog_password") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) join.getFragmentManager().findFragmentByTag("dialog_password")).getDialog();
        assertEquals(prompt, shadowOf(dialog).getMessage().toString());
        ((EditText) dialog.findViewById(R.id.edittext)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the confirmation run before the next prompt or the finish
        // is looked for.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
