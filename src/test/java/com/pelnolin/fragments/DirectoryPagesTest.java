/*
 * Opens directory pages from the main screen's drawer for a signed-in guest and reads each list as
 * flat rows of group headers and names. Rows arrive from the server after a page opens, so each
 * check waits until the rows appear, then compares them in order. The member directory test also
 * filters by name and opens a profile from the list.
 */
package com.pelnolin.fragments;

import static com.pelnolin.TestSessions.openFromDrawer;
import static com.pelnolin.TestSessions.page;
import static com.pelnolin.TestSessions.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnolin.AppTestCase;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.activities.ProfileActivity_;
import com.pelnolin.app.models.db.entities.ProfileEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

public class DirectoryPagesTest extends AppTestCase {

    @Test
    public void memberDirectoryGroupsByRoleFiltersByNameAndOpensAProfile() {
        TestSessions.signInAsJoinedGuest("11");
        // The app's directory asks for the app's profiles, not for those of an event "0".
        StubServer.failNext(".*/events/0/profiles", 404);
        MainActivity_ main = openFromDrawer("app.membership_directory");
        DirectoryPageFragment directory = (DirectoryPageFragment) page(main);
        assertEquals("Member Directory", String.valueOf(main.getActionBar().getTitle()));
        List<String> all = Arrays.asList("Board", "Jane Doe", "Members", "Omar Haddad", "member", "Paul Novak");
        waitFor("the members from the server", () -> rows(directory.listView).equals(all));

        // "HAD" matches regardless of case, and headers with no matching name drop out.
        directory.filterEditText.setText("HAD");
        waitFor("the name filter", () -> rows(directory.listView).equals(Arrays.asList("Members", "Omar Haddad")));

        ListView list = directory.listView;
        // After filtering, position 1 is the profile under the Members header; its view is built
        // so the click has one to pass.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("profile_id"));
        // The app's directory passes event id "0" to the profile screen.
        assertEquals("0", profile.getStringExtra("event_id"));
    }

    @Test
    public void candidateAndEventDirectoriesListTheirRoles() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = openFromDrawer("app.candidates");
        assertDirectory(main, "Candidates", "Candidates", "Lina Berg", "Paul Novak");
        // Each drawer tap switches the page, which assertDirectory then reads afresh.
        tapDrawerRow(main, "event.attendees");
        assertDirectory(main, "People", "Speakers", "Mia Chen", "Attendees", "Tom Reyes");
        tapDrawerRow(main, "event.exhibitors");
        assertDirectory(main, "Exhibitors", "exhibitor", "Bright Booths");
        tapDrawerRow(main, "event.sponsors");
        assertDirectory(main, "Sponsors", "sponsor", "Fable Bank", "Northwind Travel");
    }

    private static void assertDirectory(MainActivity_ main, String title, String... rows) {
        DirectoryPageFragment directory = (DirectoryPageFragment) page(main);
        assertEquals(title, String.valueOf(main.getActionBar().getTitle()));
        // Waiting on the count only, then comparing contents, makes a wrong row fail with both
        // full lists shown.
        waitFor(title + " from the server", () -> rows(directory.listView).size() == rows.length);
        assertEquals(Arrays.asList(rows), rows(directory.listView));
    }

    /** Group headers and profile names, as the list shows them. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Any item that is not a ProfileEntity is a header and shows by String.valueOf.
            rows.add(item instanceof ProfileEntity ? ((ProfileEntity) item).getFullName() : String.valueOf(item));
        }
        return rows;
    }
}
