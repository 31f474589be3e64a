/*
 * Checks the app-wide and event newsfeeds. Each list is read as a sequence of group titles and
 * item titles, a named item is opened on its own screen, and its links are resolved to the app's
 * screens through the package manager. rows drives openNewsItem's wait, and tapLink returns an
 * explicit intent that Robolectric can build the target screen from.
 */
package com.pelnolin.fragments;

import static com.pelnolin.TestSessions.openList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.activities.NewsItemActivity_;
import com.pelnolin.activities.ProfileActivity_;
import com.pelnolin.activities.ScheduleItemActivity_;
import com.pelnolin.app.models.db.entities.NewsItemEntity;
import com.pelnolin.views.LinksListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedPagesTest extends AppTestCase {

    /** The feed's rows: group titles as they read, news items by their title. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Any row that is not a news item is shown through toString in brackets, so a group
            // with an empty title reads [] and an aged group reads, for example, [3 hours ago].
            rows.add(row instanceof NewsItemEntity ? ((NewsItemEntity) row).getTitle() : "[" + row + "]");
        }
        return rows;
    }

    /** Opens the feed from the drawer, waits for its rows and taps the one with the title. */
    private static NewsItemActivity_ openNewsItem(MainActivity_ main, String sectionId, List<String> expected, String title) {
        ListView list = openList(main, sectionId);
        // Comparing the whole list checks both the order and the grouping of the rows.
        waitFor("the feed's rows", () -> rows(list).equals(expected));
        // The tapped position is the title's index in the expected rows, which matches the adapter
        // once the wait has passed.
        int position = expected.indexOf(title);
        // A row view built by the adapter is passed along with its position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NewsItemActivity_ item = Robolectric.buildActivity(NewsItemActivity_.class, intent).setup().get();
        waitFor("the news item", () -> title.equals(((TextView) item.findViewById(R.id.textview_title)).getText().toString()));
        return item;
    }

    /** Taps the news item's link at the index and returns the app screen its URI resolves to, with the intent. */
    private static Intent tapLink(Activity item, int index, Class<?> expectedScreen) {
        ((LinksListView) item.findViewById(R.id.linkslistview)).getChildAt(index).performClick();
        Intent intent = shadowOf(item).getNextStartedActivity();
        // Resolving the link's intent shows which screen its URI maps to; setClassName then makes
        // the intent explicit, so buildActivity can start that screen.
        ResolveInfo screen = item.getPackageManager().resolveActivity(intent, 0);
        assertEquals(expectedScreen.getName(), screen.activityInfo.name);
        return intent.setClassName(item, screen.activityInfo.name);
    }

    @Test
    public void theFeedsShowStickyAndAgedNewsAndTheirItemsLinkToTheAppsScreens() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();

        // Sticky items come first under an empty group title, followed by items grouped by age.
        NewsItemActivity_ welcome = openNewsItem(main, "app.newsfeed", List.of("[]", "Welcome to OCP", "[3 hours ago]",
                "Welcome call on Thursday", "[last week]", "Thanks to Acme Partners", "[2 months ago]", "Annual report published"),
                "Welcome to OCP");
        assertEquals(main.getString(R.string.page_title_newsfeed), main.getActionBar().getTitle().toString());
        assertEquals("Our chair Jane Doe welcomes you to the network.",
                ((TextView) welcome.findViewById(R.id.textview_description)).getText().toString());
        ProfileActivity_ jane = Robolectric.buildActivity(ProfileActivity_.class, tapLink(welcome, 0, ProfileActivity_.class)).setup().get();
        waitFor("Jane's profile", () -> "Jane Doe".equals(((TextView) jane.findViewById(R.id.textview_title)).getText().toString()));

        NewsItemActivity_ programme = openNewsItem(main, "event.newsfeed", List.of("[]", "Summit programme is out", "[6 hours ago]",
                "Travel discounts"), "Summit programme is out");
        ScheduleItemActivity_ keynote = Robolectric.buildActivity(ScheduleItemActivity_.class,
                tapLink(programme, 0, ScheduleItemActivity_.class)).setup().get();
        waitFor("the keynote", () -> "Opening keynote".equals(((TextView) keynote.findViewById(R.id.textview_title)).getText().toString()));
        // The second link only has to resolve to a profile screen; that screen is not opened.
        tapLink(programme, 1, ProfileActivity_.class);
    }
}
