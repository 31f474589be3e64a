/*
 * Maps a link JSON object onto the Links table and turns it into a Uri for navigation. A link row
 * points at the owner that saved it, which is a news item, profile, schedule item or event. That
 * owner is recorded in one of four cascading foreign-key columns, set by the owner before saving.
 * getUri reads the type and value to build either an in-app deep link from string resources or a
 * parsed web address.
 */
package com.pelnolin.app.models.db.entities;

import android.content.Context;
import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelnolin.R;
import com.pelnolin.utils.FLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "Links")
public class LinkEntity extends Model {
    private static final String TAG = "LinkEntity";

    /**
     * The remote id is unique, and a conflicting save replaces the stored row; links made with the
     * field constructor leave it null.
     */
    @Expose
    @SerializedName("id")
    @Column(name = "my_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String myId;


    @Expose
    @SerializedName("type")
    @Column(name = "type")
    private LinkType type;

    @Expose
    @SerializedName("value")
    @Column(name = "value")
    private String value;


    @Expose
    @SerializedName("title")
    @Column(name = "title")
    private String title;

    @Expose
    @SerializedName("icon_url")
    @Column(name = "icon_url")
    private String iconUrl;

    @Expose
    @SerializedName("subtitle")
    @Column(name = "subtitle")
    private String subtitle;


    // A link may belong to a newsitem, profile, event, or schedule item
    @Column(name = "my_news_item", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private NewsItemEntity myNewsItem;

    /**
     * The cascade rules mean that deleting or updating the owning row carries over to its links.
     */
    @Column(name = "my_profile", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private ProfileEntity myProfile;

    @Column(name = "my_schedule_item", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private ScheduleItemEntity myScheduleItem;

    /**
     * EventEntity.saveFullDepth sets this column, and EventEntity.getLinks reads links back
     * through it.
     */
    @Column(name = "my_event", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private EventEntity myEvent;


    /***********************************
     ** ENUM TYPES *********************/

    public enum LinkType {
        /**
         * These lower-case names are the JSON values. Gson maps an unknown value to a null type,
         * and getUri() then returns null.
         */
        @SerializedName("profile")
        PROFILE,

        @SerializedName("schedule_item")
        SCHEDULE_ITEM,

        @SerializedName("event")
        EVENT,

        @SerializedName("website")
        WEBSITE,
    }

    // Create a link with all String fields
    public LinkEntity(LinkType type, String value, String title, String iconUrl, String subtitle) {
        // Builds an unsaved link with no remote id, and no owner column is set until one of the
        // owner setters is called.
        this.type = type;
        this.value = value;
        this.title = title;
        this.iconUrl = iconUrl;
        this.subtitle = subtitle;
    }

    // empty constructor for activeandroid
    public LinkEntity() {
        super();
    }

    public String getMyId() {
        return myId;
    }


    public LinkType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }


    public String getTitle() {
        return title;
    }


    public String getIconUrl() {
        return iconUrl;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public NewsItemEntity getMyNewsItem() {
        return myNewsItem;
    }

    public void setMyNewsItem(NewsItemEntity myNewsItem) {
        FLog.d(TAG, "Setting my news item to: " + myNewsItem);
        this.myNewsItem = myNewsItem;
    }

    public ProfileEntity getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(ProfileEntity myProfile) {
        FLog.d(TAG, "Setting my profile to: " + myProfile);
        this.myProfile = myProfile;
    }

    public ScheduleItemEntity getMyScheduleItem() {
        return myScheduleItem;
    }

    public void setMyScheduleItem(ScheduleItemEntity myScheduleItem) {
        this.myScheduleItem = myScheduleItem;
    }

    public EventEntity getMyEvent() {
        return myEvent;
    }

    public void setMyEvent(EventEntity myEvent) {
        this.myEvent = myEvent;
    }

    /**
     * Parse out the link value into a deep link or website uri, depending on the LinkType
     *
     * @return the uri for this link, or null for an unhandled type
     */
    public Uri getUri(Context context, String eventId) {
        // A null type returns null before the switch, because switching on a null enum would
        // throw.
        Uri uri = null;
        if (type == null) {
            return uri;
        }
        switch (type) {
            case PROFILE:
                // Profile and schedule-item links carry both the target id from value and the
                // given event id. For example, value 42 with event 7 yields the profile host with
                // the id key set to 42 and the event-id key set to 7.
                uri = new Uri.Builder().scheme("com.feathrapp.ocp")
                        .authority(context.getString(R.string.app_uri_host_profile))
                        .appendQueryParameter(context.getString(R.string.app_uri_id_key), getValue())
                        .appendQueryParameter(context.getString(R.string.app_uri_event_Id_key), eventId)
                        .build();

                break;

            case SCHEDULE_ITEM:
                uri = new Uri.Builder().scheme("com.feathrapp.ocp")
                        .authority(context.getString(R.string.app_uri_host_schedule_item))
                        .appendQueryParameter(context.getString(R.string.app_uri_id_key), getValue())
                        .appendQueryParameter(context.getString(R.string.app_uri_event_Id_key), eventId)
                        .build();
                break;

            case EVENT:
                // Event links carry only the id query parameter; the eventId argument is not used
                // here.
                uri = new Uri.Builder().scheme("com.feathrapp.ocp")
                        .authority(context.getString(R.string.app_uri_host_event))
                        .appendQueryParameter(context.getString(R.string.app_uri_id_key), getValue())
                        .build();
                break;

            case WEBSITE:
                // open in a browser
                uri = Uri.parse(getValue());
        }

        return uri;

    }

}
