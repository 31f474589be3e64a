/*
 * Checks the event pages that a guest joined to event 11 reaches from the main screen's drawer.
 * These are the info page with its schedule, location, about text and links; the calendar, map and
 * leave actions it offers; the same page when the event has no end time; and the map page's web
 * view. Each test signs in and builds its own activity, and pages are opened by their drawer
 * section ids. myEventIds reads the user's events back from the server, so the leave test can wait
 * until event 11 is gone there.
 */
package com.pelnolin.fragments;

import static com.pelnolin.TestSessions.openFromDrawer;
import static com.pelnolin.TestSessions.page;
import static com.pelnolin.TestSessions.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.views.LinksListView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

public class EventInfoPagesTest extends AppTestCase {

    @Test
    public void eventInfoShowsTheEventAndStartsCalendarMapAndLeave() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = openFromDrawer("event.info");
        // The cast fails if the section shows any page other than the info page.
        EventInfoPageFragment info = (EventInfoPageFragment) page(main);
        // The title comes from the loaded event, so the field checks wait for it before reading
        // anything.
        waitFor("the event's name as title", () -> "Spring Summit".equals(String.valueOf(main.getActionBar().getTitle())));

        assertTrue(info.scheduleSubtitleTextView.getText().toString().startsWith("Event begins "));
        // A title containing " - " holds both a start and an end; in the test without an end time
        // this title is empty.
        assertTrue(info.scheduleTitleTextView.getText().toString().contains(" - "));
        // The location is split into a title line of street, city and region and a subtitle line
        // of postcode and country.
        assertEquals("1 Quay Street Portsmouth, Hampshire", info.locationTitleTextView.getText().toString());
        assertEquals("PO1 3AA UK", info.locationSubtitleTextView.getText().toString());
        assertEquals("Two days of talks and workshops for members.", info.aboutTextView.getText().toString());
        LinksListView links = info.linksListView;
        // The event has one link, so the links view has one child row.
        assertEquals(1, links.getChildCount());
        assertEquals("Summit website", ((TextView) links.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());

        main.findViewById(R.id.button_event_info_add_to_calendar).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Spring Summit", calendar.getStringExtra(CalendarContract.Events.TITLE));
        long begin = calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // The calendar intent's begin time equals the selected event's start in milliseconds, and
        // its end time must come after it.
        assertEquals(SelectedEventManager.getInstance().getSelectedEvent().getStartTime().getTime(), begin);
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) > begin);

        main.findViewById(R.id.button_open_map).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent carries a geo URI, and its scheme-specific part holds the event's
        // address.
        assertEquals("geo", map.getData().getScheme());
        assertTrue(map.getData().getSchemeSpecificPart().contains("Quay Street"));

        // A fresh menu is populated to check that the leave item exists before it is clicked.
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue("an association app offers leave", menu.findItem(R.id.action_leave) != null);
        shadowOf(main).clickMenuItem(R.id.action_leave);
        // Leaving clears the selected event at once, while the server's copy of the user's events
        // is awaited separately.
        assertNull(SelectedEventManager.getInstance().getSelectedEvent());
        waitFor("the server to drop the join", () -> !myEventIds().contains("11"));
    }

    @Test
    public void eventInfoWithoutAnEndTimeShowsTheRest() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The end time is cleared in the local Events table after setup but before the info page
        // opens, so the page reads a row with no end time.
        ActiveAndroid.execute("UPDATE Events SET end_time = NULL WHERE my_id = ?", "11");
        EventInfoPageFragment info = (EventInfoPageFragment) tapDrawerRow(main, "event.info");
        waitFor("the event's name as title", () -> "Spring Summit".equals(String.valueOf(main.getActionBar().getTitle())));
        // Without an end time the title line is empty, while the subtitle still gives the start.
        assertEquals("", info.scheduleTitleTextView.getText().toString());
        assertTrue(info.scheduleSubtitleTextView.getText().toString().startsWith("Event begins "));
    }

    @Test
    public void eventMapLoadsTheEventsMapUrl() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = openFromDrawer("event.map_web");

        WebView web = (WebView) main.findViewById(R.id.webview);
        // The shadow web view records the last URL loaded into it.
        assertEquals("https://maps.example.org/harbour-centre", shadowOf(web).getLastLoadedUrl());
        assertEquals(main.getString(R.string.page_title_event_map), String.valueOf(main.getActionBar().getTitle()));
    }

    /** The ids of the user's events as the server has them. */
    private static List<String> myEventIds() {
        // Checked exceptions from the server read are wrapped, so this helper can be called inside
        // a waitFor lambda.
        try {
            List<String> ids = new ArrayList<>();
            // Each element of the events array adds its id, as a string, to the list.
            for (JsonElement e : TestSessions.fromServer("user/events").getAsJsonArray("events")) {
                ids.add(e.getAsJsonObject().get("id").getAsString());
            }
            return ids;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
