/*
 * Maps the Tracks table of an event, filled by Gson from JSON with id, event_id, color and name
 * fields. A track can also be built from a name alone, which gives it the ALL_TRACKS_ID sentinel
 * as its id.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Tracks")
public class TrackEntity extends Model {
    public static final String ALL_TRACKS_ID = "allTracksID";

    /**
     * With REPLACE, saving a track whose my_id is already stored overwrites the stored row.
     */
    @Column(name = "my_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    private String myId;

    @Column(name = "event_id")
    @SerializedName("event_id")
    private String eventId;

    @Column(name = "color")
    @SerializedName("color")
    private String color;

    @Column(name = "name")
    @SerializedName("name")
    private String name;

    public TrackEntity() {
    }

    public TrackEntity(String name) {
        this.myId = ALL_TRACKS_ID;
        this.name = name;
    }

    public String getMyId() {
        return myId;
    }

    public String getEventId() {
        return eventId;
    }

    public int getColor() {
        // The first character of color is dropped and the rest is parsed as hex, so "#FF8800"
        // gives 0xFF8800 = 16746496. The alpha byte of the result is zero.
        return Integer.parseInt(color.substring(1), 16);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
