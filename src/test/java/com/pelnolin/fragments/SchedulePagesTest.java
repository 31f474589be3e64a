/*
 * Exercises the app and event schedule pages: loading again after a failed request, grouping items
 * by day or by track, paging through days, marking favourites and rating an item. rows reads a
 * list with its headers bracketed or dropped. day builds expected header text from times seeded
 * relative to now in UTC and shown in the device's zone. openItem, toggleFavorite and refreshUntil
 * chain the steps a user takes. StubServer lets a test make the next matching request fail and
 * read back the last rating posted.
 */
package com.pelnolin.fragments;

import static com.pelnolin.TestSessions.openList;
import static com.pelnolin.TestSessions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.activities.ScheduleItemActivity_;
import com.pelnolin.activities.ScheduleItemRateActivity_;
import com.pelnolin.app.models.db.entities.ScheduleItemEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class SchedulePagesTest extends AppTestCase {

    /** The list's rows: headers in brackets, items by title; without headers when items only. */
    private static List<String> rows(ListView list, boolean itemsOnly) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Any row that is not a schedule item counts as a header; it is added in brackets, or
            // skipped when itemsOnly is set.
            if (row instanceof ScheduleItemEntity) rows.add(((ScheduleItemEntity) row).getTitle());
            else if (!itemsOnly) rows.add("[" + row + "]");
        }
        return rows;
    }

    /** The local day of a seeded time, now+days@hour:00 UTC, in the pattern. */
    private static String day(int days, int hour, String pattern) {
        // Example: day(2, 17, "EEEE, MMMM dd") takes now in UTC plus two days at 17:00, converts
        // it to the system zone and formats it in brackets. In a zone seven or more hours ahead of
        // UTC, that instant falls on the next day.
        ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC).plusDays(days).withHour(hour).withMinute(0);
        return "[" + DateTimeFormatter.ofPattern(pattern).format(t.withZoneSameInstant(ZoneId.systemDefault())) + "]";
    }

    /** Taps the row with the title and opens the schedule item screen its app URI resolves to. */
    private static ScheduleItemActivity_ openItem(MainActivity_ main, ListView list, String title) {
        // Walks forward from position 0 until a row is a schedule item with the title; a row with
        // the title must be in the list.
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof ScheduleItemEntity)
                || !title.equals(((ScheduleItemEntity) list.getAdapter().getItem(position)).getTitle())) position++;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The click starts an intent carrying the item's app URI; resolving it checks that it maps
        // to the item screen, and setClassName makes it explicit for buildActivity.
        String screen = main.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ScheduleItemActivity_.class.getName(), screen);
        ScheduleItemActivity_ item = Robolectric.buildActivity(ScheduleItemActivity_.class, intent.setClassName(main, screen)).setup().get();
        waitFor("the schedule item", () -> title.equals(text(item, R.id.textview_title)));
        return item;
    }

    /** Taps My Schedule on the item screen and waits for the server's answer to show. */
    private static void toggleFavorite(ScheduleItemActivity_ item, boolean favorite, int toast) {
        View button = item.findViewById(R.id.button_my_schedule);
        // The button's activated state must start opposite the wanted one; it flips once the
        // answer arrives, and the given toast follows.
        assertEquals(!favorite, button.isActivated());
        button.performClick();
        waitFor("the favourite's answer", () -> button.isActivated() == favorite);
        assertEquals(item.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the schedule page and pulls to refresh until its first item shows. */
    private static void refreshUntil(MainActivity_ main, String sectionId, String firstItem) {
        ListView list = openList(main, sectionId);
        SwipeRefreshFragment page = (SwipeRefreshFragment) TestSessions.page(main);
        waitFor(sectionId + " after a refresh", () -> {
            // Each check pulls to refresh again, so a load that failed once is tried again until
            // the expected item heads the list.
            page.onRefresh();
            return rows(list, true).indexOf(firstItem) == 0;
        });
    }

    @Test
    public void aFailedScheduleLoadEndsSoThatARefreshLoadsIt() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // failNext makes the next request matching the pattern answer with status 500, so the
        // first load fails and the refresh loop must recover.
        StubServer.failNext(".*/events/11/schedule", 500);
        refreshUntil(main, "event.schedule", "Opening keynote");
        StubServer.failNext(".*/ocp/schedule/?", 500);
        refreshUntil(main, "app.schedule", "Welcome call");
    }

    @Test
    public void theAppScheduleGroupsByDayAndItsItemsAreFavouritedAndRated() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = openList(main, "app.schedule");
        // The Welcome call is seeded two days out at 17:00 UTC; the other day header is three days
        // out at 10:00.
        String day2 = day(2, 17, "EEEE, MMMM dd");
        waitFor("the schedule by day", () -> rows(list, false).equals(List.of(day2, "Welcome call",
                day(3, 10, "EEEE, MMMM dd"), "Design clinic", "Candidates' hustings")));
        assertEquals(main.getString(R.string.title_activity_full_schedule), main.getActionBar().getTitle().toString());
        assertEquals("the first load stores the items with their tracks",
                "Main", ScheduleItemEntity.loadByRemoteId("1", "0").getTracks().get(0).getName());

        ScheduleItemActivity_ item = openItem(main, list, "Welcome call");
        assertEquals("Online", text(item, R.id.textview_location));
        String start = day(2, 17, "hh:mm a");
        // start is bracketed like a header, so substring strips the brackets before the time is
        // compared as a prefix.
        assertTrue(text(item, R.id.textview_datetime).startsWith(start.substring(1, start.length() - 1)));
        toggleFavorite(item, true, R.string.toast_schedule_item_favorited);

        item.findViewById(R.id.button_rate).performClick();
        ScheduleItemRateActivity_ rate = Robolectric.buildActivity(ScheduleItemRateActivity_.class,
                shadowOf(item).getNextStartedActivity()).setup().get();
        waitFor("the item to rate", () -> "Welcome call".equals(text(rate, R.id.textview_title)));
        ((SeekBar) rate.findViewById(R.id.seekbar_rate)).setProgress(4);
        ((EditText) rate.findViewById(R.id.edittext_comment)).setText("Clear and short");
        ((CheckBox) rate.findViewById(R.id.checkbox_submit_anonymously)).setChecked(true);
        rate.findViewById(R.id.button_submit).performClick();
        waitFor("the rating to be sent", rate::isFinishing);
        assertEquals(rate.getString(R.string.toast_schedule_item_rated), ShadowToast.getTextOfLatestToast());
        JsonObject rating = JsonParser.parseString(StubServer.lastRating()).getAsJsonObject();
        // The server receives the rated item as the string 0/1.
        assertEquals("0/1", rating.get("schedule_item").getAsString());
        assertEquals("Clear and short", rating.get("comment").getAsString());
        assertEquals(4, rating.get("value").getAsInt());
        assertTrue(rating.get("is_anonymous").getAsBoolean());

        shadowOf(main).clickMenuItem(R.id.switch_personal);
        // The personal schedule shows only favourites, which is now just the Welcome call under
        // its day.
        waitFor("my schedule", () -> rows(list, false).equals(List.of(day2, "Welcome call")));
        assertEquals(main.getString(R.string.title_activity_my_schedule), main.getActionBar().getTitle().toString());
        toggleFavorite(openItem(main, list, "Welcome call"), false, R.string.toast_schedule_item_unfavorited);
        // Switching to full and back reloads the personal list, which is empty after the
        // unfavourite.
        shadowOf(main).clickMenuItem(R.id.switch_full);
        shadowOf(main).clickMenuItem(R.id.switch_personal);
        waitFor("an empty schedule of mine", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void theEventScheduleGoesByDayAndTrackAndShowsMyFavourites() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = openList(main, "event.schedule");
        View prev = main.findViewById(R.id.button_prev), next = main.findViewById(R.id.button_next);
        waitFor("the first day", () -> rows(list, true).equals(List.of("Opening keynote")));
        // The title shows the date in the short weekday pattern, and day adds brackets, so
        // brackets are added here too for the comparison.
        assertEquals(day(14, 9, "EEE, MMMM dd"), "[" + text(main, R.id.textview_title) + "]");
        // On the first day the previous button is gone, and on the last day the next button is
        // gone.
        assertEquals(View.GONE, prev.getVisibility());

        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("Day two keynote"), rows(list, true));
        assertEquals(day(15, 9, "EEE, MMMM dd"), "[" + text(main, R.id.textview_title) + "]");
        assertEquals(View.GONE, next.getVisibility());
        prev.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("Opening keynote"), rows(list, true));

        // The action bar lists All Tracks and the event's tracks; a track shows only its items.
        ActionBar bar = main.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(3, bar.getNavigationItemCount());
        // Item 0 is All Tracks; track 2 has no items on this day, and track 1 holds the keynote.
        bar.setSelectedNavigationItem(2);
        waitFor("the Breakouts track", () -> list.getAdapter().getCount() == 0);
        assertEquals(main.getString(R.string.title_empty_schedule), text(main, R.id.textview_title));
        bar.setSelectedNavigationItem(1);
        waitFor("the Keynotes track", () -> rows(list, true).equals(List.of("Opening keynote")));
        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chosen track stays applied when paging to the next day.
        assertEquals(List.of("Day two keynote"), rows(list, true));
        // Returning to All Tracks puts the full day back before the item is opened.
        bar.setSelectedNavigationItem(0);

        toggleFavorite(openItem(main, list, "Day two keynote"), true, R.string.toast_schedule_item_favorited);
        shadowOf(main).clickMenuItem(R.id.switch_personal);
        waitFor("my schedule", () -> main.getString(R.string.title_activity_my_schedule).equals(main.getActionBar().getTitle().toString()));
        waitFor("my favourite", () -> rows(list, true).equals(List.of("Day two keynote")));
        // The personal schedule shows neither day button.
        assertFalse(next.getVisibility() == View.VISIBLE || prev.getVisibility() == View.VISIBLE);
        shadowOf(main).clickMenuItem(R.id.switch_full);
        waitFor("the full schedule", () -> main.getString(R.string.title_activity_full_schedule).equals(main.getActionBar().getTitle().toString()));
    }
}
