package com.pelnolin.app.models.db.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.google.gson.GsonBuilder;
import com.pelnolin.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Entities saved through the ORM stand-in and loaded back, as the pages store the server's answers.
 */
public class EntityStorageTest extends AppTestCase {

    private static final String EVENT = "{\"id\":\"7\",\"name\":\"Conf\",\"is_joined\":true,\"start_time\":\"2026-04-24T09:00:00+0000\","
            + "\"address\":{\"id\":\"a1\",\"city\":\"Springfield\"},"
            + "\"title_profile\":{\"id\":\"11\",\"first_name\":\"Ann\",\"event_id\":\"7\",\"roles\":[\"sponsor\"],"
            + "\"tags\":[{\"id\":\"t1\",\"value\":\"java\",\"weight\":3}],\"social_fields\":[],\"links\":[]},"
            + "\"links\":[{\"id\":\"l1\",\"type\":\"website\",\"value\":\"https://example.com\"}],"
            + "\"sections\":[\"event.info\",\"event.schedule\",\"event.info\"]}";

    private static EventEntity parse(String json) {
        return new GsonBuilder().setDateFormat(EventEntity.SERVER_DATE_FORMAT).create().fromJson(json, EventEntity.class);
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
        assertEquals(1, ProfileTagJoinTable.profileForTag(TagEntity.getByRemoteId("t1")).size());
    }

    @Test
    public void uniqueColumnsReplaceOrIgnoreTheSecondRow() {
        parse(EVENT).saveFullDepth();
        parse(EVENT.replace("\"name\":\"Conf\"", "\"name\":\"Renamed\"")).saveFullDepth();
        assertEquals("REPLACE keeps one event, the newer", "Renamed", new Select().from(EventEntity.class).<EventEntity>executeSingle().getName());
        assertEquals(1, new Select().from(EventEntity.class).execute().size());

        assertEquals("IGNORE drops the second role of a type", -1, new RoleEntity("sponsor").save());
        assertEquals(1, new Select().from(RoleEntity.class).execute().size());
        assertTrue("the existing section is joined again", EventEntity.getByRemoteId("7").getSections().size() == 2);
        assertNull(EventEntity.getByRemoteId("8"));
    }
}
