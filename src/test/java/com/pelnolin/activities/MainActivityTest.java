/*
 * Robolectric test of the main screen's navigation drawer for a guest who joined event 11: the
 * rows for the app and for the selected event, their titles and icons, opening a page from a row,
 * the Parse push channel for the event, and the drawer's response to clearing and reselecting the
 * event and to the home button. DrawerLayout animates through computeScroll, which nothing calls
 * when no frames are drawn, so settle steps the looper clock and the scroll by hand.
 */
package com.pelnolin.activities;

import static com.pelnolin.TestSessions.drawerList;
import static com.pelnolin.TestSessions.drawerRows;
import static com.pelnolin.TestSessions.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.models.NavItem;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.fragments.NewsfeedAppPageFragment;
import com.parse.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    /** Runs the drawer's slide to its end; the host draws no frames, which would call computeScroll. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give the slide one second of clock time to reach its end.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Each call moves the drawer by the time just advanced on the looper clock.
            drawer.computeScroll();
        }
    }

    @Test
    public void theDrawerShowsTheAppsAndTheSelectedEventsSectionsAndOpensTheirPages() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = drawerList(main);

        // Nine app rows (positions 0 to 8), the event's header at 9 holding its title, then nine
        // event rows (10 to 18); positions 9, 12 and 17 below index into this list.
        List<String> expected = List.of("app.edit_profile", "app.title_profile", "app.newsfeed", "app.schedule", "app.my_events",
                "app.connections", "app.membership_directory", "app.candidates", "app.twitter", "header:Spring Summit",
                "event.info", "event.map_web", "event.schedule", "event.newsfeed", "event.attendees", "event.exhibitors",
                "event.sponsors", "event.title_profile", "event.twitter");
        assertEquals(expected, drawerRows(main));
        // Position 9 is the header, a bare TextView rather than a row layout with a title view.
        View header = list.getAdapter().getView(9, null, list);
        assertEquals("Spring Summit", ((TextView) header).getText().toString());
        View schedule = list.getAdapter().getView(12, null, list);
        assertEquals("Schedule", ((TextView) schedule.findViewById(R.id.textview_title)).getText().toString());
        // Position 12 is event.schedule, and its item carries the schedule icon's resource id.
        assertEquals(R.drawable.side_navigation_schedule, ((NavItem.NavItemSimple) list.getAdapter().getItem(12)).getIconId());
        View featured = list.getAdapter().getView(17, null, list);
        // Position 17, event.title_profile, is labelled with the featured profile's name instead
        // of a fixed string.
        assertEquals("the event's title profile names its row", "Northwind Travel",
                ((TextView) featured.findViewById(R.id.textview_title)).getText().toString());
        // The icon is waited for because the drawable is filled in after getView returns, unlike
        // the title.
        waitFor("the row's icon", () -> ((ImageView) schedule.findViewById(R.id.imageview_icon)).getDrawable() != null);

        // The first row's page opens at the start; a tap on another row replaces it.
        tapDrawerRow(main, "app.newsfeed");
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsfeedAppPageFragment);
        assertEquals(main.getString(R.string.page_title_newsfeed), main.getActionBar().getTitle().toString());

        // Parse is told to push the selected event's news.
        assertTrue(PushService.getSubscriptions(main).contains("event_11"));

        // Clearing the selected event drops the event's rows; selecting it again brings them back and opens the drawer.
        EventEntity summit = SelectedEventManager.getInstance().getSelectedEvent();
        SelectedEventManager.getInstance().setSelectedEvent(null);
        // Clearing the event removes the header and the nine event rows, leaving the nine app
        // rows.
        waitFor("the event's rows to go", () -> drawerRows(main).size() == 9);
        SelectedEventManager.getInstance().setSelectedEvent(summit);
        waitFor("the event's rows", () -> drawerRows(main).equals(expected));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer's open state is only final after its slide has been run to the end.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // While the drawer is open, the action bar shows the drawer's title instead of the page's.
        assertEquals("Select Item", main.getActionBar().getTitle().toString());

        // The action bar's home button is the drawer's toggle.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // Closing the drawer restores the title of the page still in the content frame.
        assertEquals(main.getString(R.string.page_title_newsfeed), main.getActionBar().getTitle().toString());
    }
}
