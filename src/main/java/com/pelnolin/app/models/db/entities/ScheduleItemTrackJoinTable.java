/*
 * Links schedule items to tracks in a many-to-many join table, one row per pair, written by
 * ScheduleItemEntity.saveFullDepth for each track id that resolves to a stored track. The two
 * queries follow the join in each direction and filter by the other side's local Id, so that
 * entity must already be saved.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ScheduleItemTrackJoins")
public class ScheduleItemTrackJoinTable extends Model {

    private static final String TAG = "ScheduleItemTrackJoinTable";

    /**
     * Cascade removes this row when its schedule item or track row is deleted; both columns share
     * the index group complex_key.
     */
    @Column(name = "schedule_item", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public ScheduleItemEntity scheduleItem;

    @Column(name = "track", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public TrackEntity track;

    /**
     * ActiveAndroid needs the no-argument constructor to build instances when it loads rows.
     */
    public ScheduleItemTrackJoinTable() {
        super();
    }

    public ScheduleItemTrackJoinTable(ScheduleItemEntity scheduleItem, TrackEntity track)
    {
        this.scheduleItem = scheduleItem;
        this.track = track;
    }

    public static List<ScheduleItemEntity> scheduleItemsForTrack(TrackEntity track) {
        return new Select()
                .from(ScheduleItemEntity.class)
                .join(ScheduleItemTrackJoinTable.class)
                .on("ScheduleItemTrackJoins.schedule_item = ScheduleItems.Id")
                .where("ScheduleItemTrackJoins.track = ? ", track.getId())
                .execute();
    }

    public static List<TrackEntity> tracksForScheduleItem(ScheduleItemEntity scheduleItem) {
        return new Select()
                .from(TrackEntity.class)
                .join(ScheduleItemTrackJoinTable.class)
                .on("ScheduleItemTrackJoins.track = Tracks.Id")
                .where("ScheduleItemTrackJoins.schedule_item = ? ", scheduleItem.getId())
                .execute();
    }
}
