/*
 * Defines the string ids that name app and event sections, which SectionIdToFragmentFactory
 * matches exactly to pick a page. The "app." prefix marks sections built without an event id, and
 * most "event." sections are built for a given event.
 */
package com.pelnolin.app.config;

public class SectionIds {
    public static final String SECTION_ID_APP_PROFILE = "app.edit_profile";
    /**
     * The value "app.title_profile" is what gets matched, not the constant name; the same holds
     * for SECTION_ID_EVENT_SPONSOR with "event.title_profile" and SECTION_ID_EVENT_PEOPLE with
     * "event.attendees".
     */
    public static final String SECTION_ID_APP_SPONSOR = "app.title_profile";
    public static final String SECTION_ID_APP_NEWSFEED = "app.newsfeed";
    public static final String SECTION_ID_APP_SCHEDULE = "app.schedule";
    public static final String SECTION_ID_APP_EVENTS = "app.my_events";
    public static final String SECTION_ID_APP_CONNECTIONS = "app.connections";
    public static final String SECTION_ID_APP_MEMBERSHIP_DIRECTORY = "app.membership_directory";
    public static final String SECTION_ID_APP_CANDIDATES = "app.candidates";
    public static final String SECTION_ID_APP_TWITTER = "app.twitter";
    public static final String SECTION_ID_EVENT_NEWSFEED = "event.newsfeed";
    public static final String SECTION_ID_EVENT_INFO = "event.info";
    public static final String SECTION_ID_EVENT_MAP_WEB = "event.map_web";
    public static final String SECTION_ID_EVENT_SCHEDULE = "event.schedule";
    public static final String SECTION_ID_EVENT_SPONSOR = "event.title_profile";
    public static final String SECTION_ID_EVENT_PEOPLE = "event.attendees";
    public static final String SECTION_ID_EVENT_EXHIBITORS = "event.exhibitors";
    public static final String SECTION_ID_EVENT_SPONSORS = "event.sponsors";
    public static final String SECTION_ID_EVENT_TWITTER = "event.twitter";
}
