package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The event and section columns share index group "complex_key", which gives one index over the
 * pair. Deleting either the event or the section cascades to its join rows.
 */
@Table(name = "EventSectionJoins")
public class EventSectionJoinTable extends Model {

    /**
     * DB Join for Events and their Sections
     */

    @Column(name = "event", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = {"complex_key"})
    public EventEntity event;

    @Column(name = "section", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = {"complex_key"})
    public SectionEntity section;


    /**
     * All events for a given section
     *
     * @param section the section used to filter the events
     * @return a list for Events
     */
    public static List<EventEntity> events(SectionEntity section) {
        // Matches on the section's local row Id, not its remote id, so the section must already be
        // saved.
        return new Select()
                .from(EventEntity.class)
                .join(EventSectionJoinTable.class)
                .on(
                        "EventSectionJoins.event = Events.Id"
                )
                .where(
                        "EventSectionJoins.section = ?",
                        section.getId()
                ).execute();
    }


    /**
     * All sections for a given event
     *
     * @param event the Event the sections are filtered by
     * @return a List of SectionEntities
     */
    public static List<SectionEntity> sections(EventEntity event) {
        // Matches on the event's local row Id, so an unsaved event has a null id and finds no
        // sections.
        return new Select()
                .from(SectionEntity.class)
                .join(EventSectionJoinTable.class)
                .on(
                        "EventSectionJoins.section = Sections.Id"
                )
                .where(
                        "EventSectionJoins.event = ?",
                        event.getId()
                ).execute();
    }

    /**
     * No-arg constructor needed by ActiveAndroid to build rows from query results.
     */
    public EventSectionJoinTable() {
        super();
    }


    /**
     * Both sides should already be saved, because their row ids are what this row stores.
     */
    public EventSectionJoinTable(EventEntity event, SectionEntity section) {
        this.event = event;
        this.section = section;
    }
}
