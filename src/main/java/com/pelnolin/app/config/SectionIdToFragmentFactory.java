/*
 * Maps a section id string from SectionIds to a new Fragment for that page, choosing by exact
 * string match in one chained conditional. App-level sections ignore eventId, while most event
 * sections pass it on. Directory pages reuse DirectoryPageFragment with a title and a one-element
 * roles array. An id with no match yields null, so callers need to handle a missing page.
 */
package com.pelnolin.app.config;

import android.app.Fragment;

import com.pelnolin.fragments.AppSponsorPageFragment;
import com.pelnolin.fragments.ConnectionsAppPageFragment;
import com.pelnolin.fragments.DirectoryPageFragment;
import com.pelnolin.fragments.EditProfilePageFragment;
import com.pelnolin.fragments.EventInfoPageFragment;
import com.pelnolin.fragments.EventMapPageFragment;
import com.pelnolin.fragments.EventSponsorPageFragment;
import com.pelnolin.fragments.EventsAppPageFragment;
import com.pelnolin.fragments.NewsfeedAppPageFragment;
import com.pelnolin.fragments.NewsfeedEventPageFragment;
import com.pelnolin.fragments.ScheduleAppPageFragment;
import com.pelnolin.fragments.ScheduleEventPageFragment;
import com.pelnolin.fragments.TwitterFeedAppPageFragment;
import com.pelnolin.fragments.TwitterFeedEventPageFragment;

public class SectionIdToFragmentFactory {
    /**
     * sectionId must be non-null because equals is called on it; eventId is passed through
     * unchecked and is only read by event-scoped sections.
     */
    public Fragment createPageForId(String sectionId, String eventId) {


        // Tests run top to bottom and the first equal id wins; every constant differs, so the
        // order never changes the result. For example "event.exhibitors" with eventId "e1" fails
        // the first fifteen tests and returns newInstanceForEvent("Exhibitors", {"exhibitor"},
        // "e1"). EVENT_SPONSOR and EVENT_TWITTER are built without eventId. An unknown id, or one
        // differing only in case since equals is case-sensitive, reaches the final null.
        return sectionId.equals(SectionIds.SECTION_ID_APP_PROFILE)
                ? EditProfilePageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_APP_SPONSOR)
                ? AppSponsorPageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_APP_NEWSFEED)
                ? NewsfeedAppPageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_APP_SCHEDULE)
                ? ScheduleAppPageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_APP_EVENTS)
                ? EventsAppPageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_APP_CONNECTIONS)
                ? ConnectionsAppPageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_APP_MEMBERSHIP_DIRECTORY)
                ? DirectoryPageFragment.newInstanceForApp("Member Directory", new String[]{"member"})
                : sectionId.equals(SectionIds.SECTION_ID_APP_CANDIDATES)
                ? DirectoryPageFragment.newInstanceForApp("Candidates", new String[]{"candidate"})
                : sectionId.equals(SectionIds.SECTION_ID_APP_TWITTER)
                ? TwitterFeedAppPageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_NEWSFEED)
                ? NewsfeedEventPageFragment.newInstance(eventId)
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_INFO)
                ? EventInfoPageFragment.newInstance(eventId)
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_MAP_WEB)
                ? EventMapPageFragment.newInstance(eventId)
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_SCHEDULE)
                ? ScheduleEventPageFragment.newInstance(eventId)
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_SPONSOR)
                ? EventSponsorPageFragment.newInstance()
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_PEOPLE)
                ? DirectoryPageFragment.newInstanceForEvent("People", new String[]{"attendee"}, eventId)
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_EXHIBITORS)
                ? DirectoryPageFragment.newInstanceForEvent("Exhibitors", new String[]{"exhibitor"}, eventId)
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_SPONSORS)
                ? DirectoryPageFragment.newInstanceForEvent("Sponsors", new String[]{"sponsor"}, eventId)
                : sectionId.equals(SectionIds.SECTION_ID_EVENT_TWITTER)
                ? TwitterFeedEventPageFragment.newInstance()
                : null;
    }
}
