/*
 * Maps a news item JSON object onto the NewsItems table and saves it with its links. saveFullDepth
 * writes the item first, then writes each parsed link with a my_news_item reference to it.
 * getLinks later reads those links back from the database. load fetches an event's items by the
 * plain event_id text column rather than by a foreign key.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.pelnolin.utils.FLog;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

@Table(name = "NewsItems")
public class NewsItemEntity extends Model {
    /**
     * This date pattern has no zone offset, unlike the pattern in EventEntity.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static final String TAG = "NewsItemEntity";

    /**
     * The remote id is unique, so a repeated save replaces the stored row.
     */
    @SerializedName("id")
    @Column(name = "my_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String myId;

    @SerializedName("app_id")
    @Column(name = "app_id")
    private String appId;

    @SerializedName("event_id")
    @Column(name = "event_id")
    private String eventId;

    @SerializedName("type")
    @Column(name = "type")
    private Type type;

    @SerializedName("title")
    @Column(name = "title")
    private String title;

    @SerializedName("subtitle")
    @Column(name = "subtitle")
    private String subtitle;

    @SerializedName("content")
    @Column(name = "content")
    private String content;

    @SerializedName("date_created")
    @Column(name = "date_created")
    private Date dateCreated;

    @SerializedName("picture_url")
    @Column(name = "picture_url")
    private String pictureUrl;

    @SerializedName("is_sticky")
    @Column(name = "is_sticky")
    private boolean isSticky;


    /**
     * This list is parsed only; it is not a column and is persisted solely through saveFullDepth.
     */
    @SerializedName("links")
    private List<LinkEntity> links;



    /*****************************
     ** Type of News Item, Enum ***
     */
    public enum Type {
        @SerializedName("announcement")
        ANNOUNCEMENT,

        @SerializedName("sponsor")
        SPONSOR,

        @SerializedName("tweet")
        TWEET;

        /**
         * Returns a fixed English display label for each type.
         */
        public String getTitle() {
            switch (this) {
                case ANNOUNCEMENT:
                    return "Announcement";
                case SPONSOR:
                    return "Sponsor";
                case TWEET:
                    return "Tweet";
                default:
                    return "Uh-oh";
            }
        }

    }


    /*****************************
     ** Constructor For ActiveAndroid
     */
    public NewsItemEntity() {
        super();
    }


    /**
     * Load all the news items for a given event
     *
     * @param event the remote id of the event
     * @return the news items of that event
     */
    public static List<NewsItemEntity> load(String event) {
        // Matches on the remote event id string, so it returns items whether or not the event row
        // itself is stored, in query order with no sort.
        return new Select()
                .from(NewsItemEntity.class)
                .where(
                        "event_id = ?",
                        event)
                .execute();
    }



    /*****************************
     ** Getters
     */
    public String getMyId() {
        return myId;
    }


    public String getAppId() {
        return appId;
    }


    public String getEventId() {
        return eventId;
    }


    public Type getType() {
        return type;
    }


    public String getTitle() {
        return title;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public String getContent() {
        return content;
    }


    public Date getDateCreated() {
        return dateCreated;
    }


    public String getPictureUrl() {
        return pictureUrl;
    }


    public List<LinkEntity> getLinks() {
        // Reads from the Links table, so links appear only after saveFullDepth has saved them.
        return getMany(LinkEntity.class, "my_news_item");
    }


    public boolean isSticky() {
        return isSticky;
    }


    public void saveFullDepth() {
        FLog.d(TAG, "Saving NewsItem AND its links.");
        // The item is saved first so its links can store its row id. Unlike the event save, no
        // transaction is opened here, so each save stands on its own.
        this.save();

        if (this.links != null) {
            for (LinkEntity link : this.links) {
                FLog.d(TAG, "Saving link with id: " + link.getMyId());
                link.setMyNewsItem(this);
                link.save();
            }
        }

    }


}
