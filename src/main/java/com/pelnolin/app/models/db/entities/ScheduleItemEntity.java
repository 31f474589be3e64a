/*
 * Maps a schedule item of an event, filled from server JSON and stored in ScheduleItems, where the
 * pair of remote id and event id is unique. The static queries find one item by that pair, list
 * the items for an app and event, or delete every item of an event. saveFullDepth writes the item
 * first, then its links with a back reference, then a join row for each listed track id that
 * already has a stored track. compareTo orders items by start time and puts items that lack one
 * last.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.pelnolin.utils.FLog;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

@Table(name = "ScheduleItems")
public class ScheduleItemEntity extends Model implements Comparable<ScheduleItemEntity> {

    private static final String TAG = "ScheduleItemEntity";

    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZ";

    /**
     * Both ids are needed because a remote id is unique only within its event.
     */
    public static ScheduleItemEntity loadByRemoteId(String remoteId, String eventId) {
        FLog.d(TAG, "Finding ScheduleItemEntity with event = " + eventId + ", remoteId = " + remoteId);
        return new Select().from(ScheduleItemEntity.class).where("my_id = ? AND event_id = ?", remoteId, eventId).executeSingle();
    }

    public static List<ScheduleItemEntity> loadForApp(String appId) {
        // Matches only the rows stored with event_id 0.
        return new Select().from(ScheduleItemEntity.class).where("app_id = ? AND event_id = ?", appId, 0).execute();
    }

    public static List<ScheduleItemEntity> loadForEvent(String appId, String eventId) {
        return new Select().from(ScheduleItemEntity.class).where("app_id = ? AND event_id = ?", appId, eventId).execute();
    }

    /**
     * Removes every item of the event, whatever its app id.
     */
    public static List<ScheduleItemEntity> removeAllForEvent(String eventId) {
        FLog.d(TAG, "Deleting ScheduleItemEntity with event = " + eventId);
        return new Delete()
                .from(ScheduleItemEntity.class)
                .where("event_id = ?", eventId)
                .execute();
    }

    /**
     * my_id and event_id form the unique group "id", so saving an item whose pair is already
     * stored replaces that row, while the same remote id may appear under different events.
     */
    @SerializedName("id")
    @Column(name = "my_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "id")
    private String myId;

    public String getMyId() {
        return myId;
    }

    @SerializedName("event_id")
    @Column(name = "event_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "id")
    private String eventId;

    public String getEventId() {
        return eventId;
    }


    @SerializedName("start_time")
    @Column(name = "start_time")
    private Date startTime;

    public Date getStartTime() {
        return startTime;
    }

    @SerializedName("end_time")
    @Column(name = "end_time")
    private Date endTime;

    public Date getEndTime() {
        return endTime;
    }

    @SerializedName("title")
    @Column(name = "title")
    private String title;

    public String getTitle() {
        return title;
    }

    @SerializedName("description")
    @Column(name = "description")
    private String description;

    public String getDescription() {
        return description;
    }

    @SerializedName("location")
    @Column(name = "location")
    private String location;

    public String getLocation() {
        return location;
    }

    @SerializedName("is_rateable")
    @Column(name = "is_rateable")
    private boolean isRateable;

    public boolean isRateable() {
        return isRateable;
    }

    @SerializedName("is_favorite")
    @Column(name = "is_favorite")
    private boolean isFavorite;

    public boolean isFavorite() {
        return isFavorite;
    }

    @SerializedName("is_global")
    @Column(name = "is_global")
    private boolean isGlobal;

    public boolean isGlobal() {
        return isGlobal;
    }

    @SerializedName("links_group_title")
    @Column(name = "links_group_title")
    private String linksGroupTitle;

    public String getLinksGroupTitle() {
        return linksGroupTitle;
    }

    /**
     * Filled from JSON only; getLinks reads the LinkEntity rows whose my_schedule_item points at
     * this item, which saveFullDepth sets.
     */
    @SerializedName("links")
    private List<LinkEntity> links;

    public List<LinkEntity> getLinks() {
        return getMany(LinkEntity.class, "my_schedule_item");
    }

    /**
     * Remote track ids from JSON, with no column; getTracks reads the stored join rows instead.
     */
    @SerializedName("track_ids")
    private List<String> trackIds;

    public List<String> getTrackIds() {
        return trackIds;
    }

    public List<TrackEntity> getTracks() {
        return ScheduleItemTrackJoinTable.tracksForScheduleItem(this);
    }

    @Override
    /**
     * Compares this item to another schedule item to determine sort order. Compares based on start
     * times. Item with earlier start time is considered 'less than' item with later start time.
     */
    public int compareTo(ScheduleItemEntity item) {
        // Items without a start time sort after those with one.
        if (getStartTime() == null) {
            FLog.e(TAG, "ScheduleItemEntity does not have a start time. Id: " + getMyId());
            // Two items without a start time compare as equal.
            return item.getStartTime() == null ? 0 : 1;
        }
        if (item.getStartTime() == null) {
            FLog.e(TAG, "Other ScheduleItemEntity does not have a start time. Id: " + item.getMyId());
            return -1;
        }
        // Returning the sign of the long difference avoids the wrong result that casting it to int
        // could give for times far apart; starts of 1000 ms and 2000 ms give diff -1000 and so -1.
        long diff = getStartTime().getTime() - item.getStartTime().getTime();
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }

    public long saveFullDepth() {
        // The item is saved first so that links and join rows can reference its Id.
        long id = save();

        if (links != null) {
            for (LinkEntity link : links) {
                link.setMyScheduleItem(this);
                link.save();
            }
        }

        if (trackIds != null) {
            for (String trackID : trackIds) {
                // Track ids are remote ids, so the tracks must already be stored for their joins
                // to be written; an id with no stored track is skipped.
                TrackEntity track = new Select()
                        .from(TrackEntity.class)
                        .where("my_id = ?", trackID)
                        .executeSingle();

                if (track != null) {
                    FLog.d(TAG, "Saving schedule item track join");
                    new ScheduleItemTrackJoinTable(this, track).save();
                }
            }
        }
        return id;
    }
}
