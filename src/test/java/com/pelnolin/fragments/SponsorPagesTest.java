/*
 * Opens the app's sponsor section and then the event's sponsor section from the drawer of one main
 * activity. Before each check, it waits until the page's title shows the expected sponsor. It then
 * checks the fragment class, the action bar title and the page's text.
 */
package com.pelnolin.fragments;

import static com.pelnolin.TestSessions.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.TextView;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.views.LinkItemView;
import com.pelnolin.views.LinksListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SponsorPagesTest extends AppTestCase {

    /**
     * The page's view must already exist. An id that is missing, or that is not a TextView, throws
     * here.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Opens the section from the drawer and waits for its title profile from the server. */
    private static Fragment openSponsor(MainActivity_ main, String sectionId, String name) {
        Fragment page = tapDrawerRow(main, sectionId);
        // The title matching the name is the sign that the profile has been bound. Every check
        // after this relies on it.
        waitFor("the sponsor's profile", () -> name.equals(text(page, R.id.textview_title)));
        return page;
    }

    @Test
    public void theSponsorPagesShowTheAppsAndTheEventsTitleProfiles() {
        TestSessions.signInAsJoinedGuest("11");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();

        Fragment app = openSponsor(main, "app.title_profile", "Acme Partners");
        assertTrue(app instanceof AppSponsorPageFragment);
        assertEquals(main.getString(R.string.page_title_app_sponsor), main.getActionBar().getTitle().toString());
        assertEquals("Founding sponsor of OCP", text(app, R.id.textview_subtitle));
        assertEquals("Acme Partners supports the network since its start.", text(app, R.id.textview_content));
        LinksListView links = (LinksListView) app.getView().findViewById(R.id.linkslistview);
        // The list's first child must be a LinkItemView whose link is titled with the sponsor's
        // name.
        assertEquals("Acme Partners", ((LinkItemView) links.getChildAt(0)).getLink().getTitle());

        // This is opened in the same activity after the app sponsor, so the action bar title must
        // change to the featured-sponsor string.
        Fragment event = openSponsor(main, "event.title_profile", "Northwind Travel");
        assertTrue(event instanceof EventSponsorPageFragment);
        assertEquals(main.getString(R.string.page_title_featured_sponsor), main.getActionBar().getTitle().toString());
        assertEquals("Getting members to the summit since day one.", text(event, R.id.textview_content));
    }
}
