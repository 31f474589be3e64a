/*
 * Robolectric tests of the profile screen. Opened from the membership directory, it shows Jane's
 * details, and each of follow, connect, email, save contact and take notes adds her to the
 * connections, while tapping a tag opens the profile list filtered by that tag. A second test
 * fills the connection counter of event 11 until the limit is reached, to show that it blocks a
 * new connection in that event but not under event id "0". The connections set is read once and
 * cleared after each check, so each action must add Jane again on its own.
 */
package com.pelnolin.activities;

import static com.pelnolin.TestSessions.authorizeInWebView;
import static com.pelnolin.TestSessions.openFromDrawer;
import static com.pelnolin.TestSessions.page;
import static com.pelnolin.TestSessions.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.app.connections.ConnectionManager;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.fragments.DirectoryPageFragment;
import com.pelnolin.utils.EventConnectionCounter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

public class ProfileActivityTest extends AppTestCase {

    @Test
    public void profileFromTheDirectoryShowsJaneAndEachActionReachesItsResultAsAConnection() throws Exception {
        TestSessions.signInAsJoinedGuest("11");
        // Opens the directory page through its drawer row, as a user would.
        MainActivity_ main = openFromDrawer("app.membership_directory");
        ListView list = ((DirectoryPageFragment) page(main)).getView().findViewById(R.id.list);
        // At least two rows are needed, since position 1 is tapped next.
        waitFor("the members", () -> list.getAdapter().getCount() > 1);
        // Position 1 is Jane's row in the member list the test server returns.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // The tap only records the start; the profile screen is then built from that recorded
        // intent.
        ProfileActivity_ activity = Robolectric.buildActivity(ProfileActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The profile is filled in from the server after setup, so wait for the name before
        // reading the other fields.
        waitFor("Jane's name", () -> "Jane Doe".equals(text(activity, R.id.textview_title)));

        assertEquals("Product designer", text(activity, R.id.textview_subtitle));
        assertEquals("Designs tools for communities.", text(activity, R.id.textview_content));
        assertEquals("Take notes about Jane", text(activity, R.id.button_take_notes));
        // Two tags, two social links and one web link, as the server's record of Jane holds.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.tags_list_view)).getChildCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.socialLinksListView)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.linkslistview)).getChildCount());
        // Read once; every check below reads and clears this same set.
        Set<ProfileEntity> connections = ConnectionManager.getInstance().getConnections();

        activity.findViewById(R.id.button_follow).performClick();
        // Follow goes through Twitter's web sign-in, and the success toast marks the end of the
        // action.
        authorizeInWebView();
        waitFor("the follow", () -> activity.getString(R.string.toast_twitter_follow_success).equals(ShadowToast.getTextOfLatestToast()));
        assertConnectedToJaneAndClear(connections);

        activity.findViewById(R.id.button_connect).performClick();
        // Connect goes through LinkedIn's web sign-in in the same way, ending with its own toast.
        authorizeInWebView();
        waitFor("the invitation", () -> activity.getString(R.string.toast_linkedin_connect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertConnectedToJaneAndClear(connections);

        activity.findViewById(R.id.button_email).performClick();
        // Email starts the mail app at once, so the start is read without waiting.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"jane@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertConnectedToJaneAndClear(connections);

        activity.findViewById(R.id.button_save).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Jane Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // Save contact passes name, phone and email as insert extras to the contacts app.
        assertEquals("+44 7700 900101", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jane@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertConnectedToJaneAndClear(connections);

        activity.findViewById(R.id.button_take_notes).performClick();
        Intent notesIntent = shadowOf(activity).getNextStartedActivity();
        ProfileTakeNotesActivity_ notes = Robolectric.buildActivity(ProfileTakeNotesActivity_.class, notesIntent).setup().get();
        EditText notesText = (EditText) notes.findViewById(R.id.edittext_notes);
        notesText.requestFocus();
        notesText.setText("Met at the summit");
        // Editing the notes counts as a connection too.
        assertConnectedToJaneAndClear(connections);
        ProfileTakeNotesActivity_ again = Robolectric.buildActivity(ProfileTakeNotesActivity_.class, notesIntent).setup().get();
        // A second screen for the same intent shows the text, so notes are saved as they are
        // typed, without the first notes screen being paused or closed.
        assertEquals("Met at the summit", text(again, R.id.edittext_notes));

        ((ViewGroup) activity.findViewById(R.id.tags_list_view)).getChildAt(0).performClick();
        // The first tag opens the profile list filtered by that tag, carrying its id "1" as the
        // tag_id extra.
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilteredProfileListActivity_.class.getName(), tag.getComponent().getClassName());
        assertEquals("1", tag.getStringExtra("tag_id"));
    }

    @Test
    public void theConnectionLimitCountsPerEvent() {
        TestSessions.signInAsJoinedGuest("11");
        // Counts are kept per event id, here for event 11, the event the profile below is opened
        // under.
        EventConnectionCounter summit = new EventConnectionCounter(RuntimeEnvironment.getApplication(), "11");
        // 100 recorded connections for event 11 reach the limit, as the toast below confirms.
        for (int i = 0; i < 100; i++) summit.recordEventConnection();

        ProfileActivity_ mia = showProfile("201", "11", "Mia Chen");
        mia.findViewById(R.id.button_email).performClick();
        waitFor("the limit's toast", () -> mia.getString(R.string.event_connection_limit_reached).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started and nothing is recorded: the limit stops the action before the mail
        // screen opens.
        assertNull(shadowOf(mia).getNextStartedActivity());
        assertTrue(ConnectionManager.getInstance().getConnections().isEmpty());

        // Event id "0" keeps its own count, still zero, so Jane's email goes through.
        ProfileActivity_ jane = showProfile("101", "0", "Jane Doe");
        jane.findViewById(R.id.button_email).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(jane).getNextStartedActivity().getAction());
    }

    private static ProfileActivity_ showProfile(String profileId, String eventId, String name) {
        // Profile and event ids are passed as extras, so the screen can be opened without the
        // directory.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity_.class)
                .putExtra(ProfileActivity.EXTRA_PROFILE_ID, profileId).putExtra(ProfileActivity.EXTRA_EVENT_ID, eventId);
        ProfileActivity_ activity = Robolectric.buildActivity(ProfileActivity_.class, intent).setup().get();
        waitFor(name + " from the server", () -> name.equals(text(activity, R.id.textview_title)));
        // Drops whatever setup started, so the next getNextStartedActivity call sees only the
        // action's start.
        TestSessions.dropStartedActivities();
        return activity;
    }

    private static void assertConnectedToJaneAndClear(Set<ProfileEntity> connections) {
        // Jane's remote id is 101; waiting covers actions whose result comes back on a worker
        // thread.
        waitFor("Jane among the connections", () -> connections.contains(ProfileEntity.getByRemoteId("101")));
        connections.clear();
    }
}
