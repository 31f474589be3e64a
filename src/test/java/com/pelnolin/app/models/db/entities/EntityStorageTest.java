/*
 * Parses server JSON with Gson into entities, saves them with saveFullDepth or save, and reads
 * them back through the entities' lookups and ActiveAndroid Select queries. Storage tests rest on
 * unique columns: a repeated remote id replaces the row, a repeated role is ignored, and a section
 * repeated in the answer loads once. The remaining tests need no stored rows except one: an
 * unknown link type opens nothing, an untimed schedule item sorts last, and a tweet user's avatar
 * is its profile image.
 */
package com.pelnolin.app.models.db.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelnolin.AppTestCase;
import com.pelnolin.app.App;
import com.pelnolin.app.models.ScheduleByDay;
import com.pelnolin.views.LinksListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Entities saved through the ORM stand-in and loaded back, as the pages store the server's answers.
 */
public class EntityStorageTest extends AppTestCase {

    /**
     * The event repeats the section event.info so the load can show duplicates collapsing, and
     * gives the title profile a tag so the tag join table gets a row.
     */
    private static final String EVENT = "{\"id\":\"7\",\"name\":\"Conf\",\"is_joined\":true,\"start_time\":\"2026-04-24T09:00:00+0000\","
            + "\"address\":{\"id\":\"a1\",\"city\":\"Springfield\"},"
            + "\"title_profile\":{\"id\":\"11\",\"first_name\":\"Ann\",\"event_id\":\"7\",\"roles\":[\"sponsor\"],"
            + "\"tags\":[{\"id\":\"t1\",\"value\":\"java\",\"weight\":3}],\"social_fields\":[],\"links\":[]},"
            + "\"links\":[{\"id\":\"l1\",\"type\":\"website\",\"value\":\"https://example.com\"}],"
            + "\"sections\":[\"event.info\",\"event.schedule\",\"event.info\"]}";

    private static EventEntity parse(String json) {
        // The date format must match the entity's SERVER_DATE_FORMAT for start_time to parse.
        return new GsonBuilder().setDateFormat(EventEntity.SERVER_DATE_FORMAT).create().fromJson(json, EventEntity.class);
    }

    private static ProfileEntity profile(String json) {
        return new Gson().fromJson(json, ProfileEntity.class);
    }

    private static SocialFieldEntity socialField(String type) {
        SocialFieldEntity field = new SocialFieldEntity();
        field.setType(type);
        return field;
    }

    @Test
    public void anEventSavedInFullDepthLoadsBackWithItsRelations() {
        parse(EVENT).saveFullDepth();

        EventEntity event = EventEntity.getByRemoteId("7");
        assertEquals("Springfield", event.getAddress().getCity());
        assertEquals("Ann", event.getTitleProfile().getFirstName());
        assertTrue(event.getTitleProfile().getRoles().contains(new RoleEntity("sponsor")));
        assertEquals("https://example.com", event.getLinks().get(0).getValue());
        List<String> sections = new ArrayList<>();
        for (SectionEntity section : event.getSections()) {
            sections.add(section.getType());
        }
        assertEquals("the join query gives each section once, in order", "[event.info, event.schedule]", sections.toString());
        assertEquals(1, EventEntity.loadJoinedEvents().size());
        // profileForTag goes through the join table, so one result means the title profile's tag
        // link was saved.
        assertEquals(1, ProfileTagJoinTable.profileForTag(TagEntity.getByRemoteId("t1")).size());
    }

    @Test
    public void uniqueColumnsReplaceOrIgnoreTheSecondRow() {
        parse(EVENT).saveFullDepth();
        // Same remote id with a new name: the second full save must replace the first event row.
        parse(EVENT.replace("\"name\":\"Conf\"", "\"name\":\"Renamed\"")).saveFullDepth();
        assertEquals("REPLACE keeps one event, the newer", "Renamed", new Select().from(EventEntity.class).<EventEntity>executeSingle().getName());
        assertEquals(1, new Select().from(EventEntity.class).execute().size());

        // save returns -1 when the insert is ignored, as the role sponsor already exists from the
        // event.
        assertEquals("IGNORE drops the second role of a type", -1, new RoleEntity("sponsor").save());
        assertEquals(1, new Select().from(RoleEntity.class).execute().size());
        assertTrue("the existing section is joined again", EventEntity.getByRemoteId("7").getSections().size() == 2);
        assertNull(EventEntity.getByRemoteId("8"));
    }

    @Test
    public void aProfileSavesInFullDepthWithoutAnyOfItsListsAndReturnsItsOwnId() {
        ProfileEntity member = profile("{\"id\":\"21\",\"roles\":[\"member\",\"speaker\"],\"social_fields\":[],\"links\":[]}");
        long id = member.saveFullDepth();
        assertEquals("the profile's row id, not its last role's", member.getId().longValue(), id);

        // Each of these lacks one list (roles, social_fields or links), and saving must still
        // work, giving four profiles in all.
        profile("{\"id\":\"22\",\"social_fields\":[],\"links\":[]}").saveFullDepth();
        profile("{\"id\":\"23\",\"roles\":[],\"links\":[]}").saveFullDepth();
        profile("{\"id\":\"24\",\"roles\":[],\"social_fields\":[]}").saveFullDepth();
        assertEquals(4, ProfileEntity.loadAll().size());
    }

    @Test
    public void aProfileLoadedFromTheDatabaseTakesOneSocialFieldOfEachType() {
        profile("{\"id\":\"31\",\"roles\":[],\"links\":[],\"social_fields\":[{\"type\":\"twitter\",\"username\":\"bo\"}]}").saveFullDepth();

        ProfileEntity loaded = ProfileEntity.getByRemoteId("31");
        // linkedin is a new type and is added; a second twitter field is not, leaving two after
        // reloading.
        loaded.addSocialFieldAndSave(socialField("linkedin"));
        loaded.addSocialFieldAndSave(socialField("twitter"));
        assertEquals(2, ProfileEntity.getByRemoteId("31").getSocialFields().size());
    }

    @Test
    public void aLinkOfATypeThisVersionDoesNotKnowOpensNothing() {
        LinkEntity link = new Gson().fromJson("{\"id\":\"l9\",\"type\":\"podcast\",\"value\":\"9\",\"title\":\"Episode\"}", LinkEntity.class);
        // An unknown type gives no URI, and clicking its row below must not throw.
        assertNull(link.getUri(App.getInstance(), "7"));

        LinksListView links = new LinksListView(App.getInstance(), null);
        links.setLinks(Collections.singletonList(link), "7");
        // The click passes if nothing throws; there is no assertion after it.
        links.getChildAt(0).performClick();
    }

    @Test
    public void aScheduleItemWithoutAStartTimeSortsAfterTheTimedOnesOfItsDay() {
        // The timed item starts now, formatted with the entity's own format, so it falls on
        // today's schedule.
        String now = new SimpleDateFormat(ScheduleItemEntity.SERVER_DATE_FORMAT).format(new Date());
        List<ScheduleItemEntity> items = new GsonBuilder().setDateFormat(ScheduleItemEntity.SERVER_DATE_FORMAT).create().fromJson(
                "[{\"id\":\"1\",\"title\":\"Untimed\"},{\"id\":\"2\",\"title\":\"Now\",\"start_time\":\"" + now + "\"}]",
                new TypeToken<List<ScheduleItemEntity>>() {}.getType());

        ScheduleByDay schedule = new ScheduleByDay();
        schedule.setSchedule(items);
        List<String> titles = new ArrayList<>();
        // Only today's items are asked for; the untimed one still lands in this day and sorts
        // after the timed one.
        for (ScheduleItemEntity item : schedule.getScheduleForDay(new Date())) {
            titles.add(item.getTitle());
        }
        assertEquals("[Now, Untimed]", titles.toString());
    }

    @Test
    public void aTweetsUserHasTheProfileImageAsAvatar() {
        TweetEntity tweet = new Gson().fromJson("{\"id\":\"1\",\"text\":\"Hi\",\"user\":{\"screen_name\":\"bo\","
                + "\"profile_image_url_https\":\"https://pbs.twimg.com/profile_images/1/bo_normal.png\","
                + "\"profile_background_image_url\":\"http://abs.twimg.com/images/themes/theme1/bg.png\"}}", TweetEntity.class);
        // The avatar is the HTTPS profile image, not the background image.
        assertEquals("https://pbs.twimg.com/profile_images/1/bo_normal.png", tweet.getUser().getAvatarUrl());
    }
}
