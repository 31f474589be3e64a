/*
 * Maps an event JSON object onto the Events table and saves it together with its address, title
 * profile, links and sections. After Gson parsing, saveFullDepth writes the referenced rows first,
 * then the event, then the child links and the event-section join rows. All of this runs in one
 * transaction unless a caller already opened one. Links and sections read back later come from the
 * database through the my_event column and the join table, not from the parsed lists.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.pelnolin.utils.FLog;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Event entity.
 */

@Table(name = "Events")
public class EventEntity extends Model {
    private static final String TAG = "EventEntity";
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZ";

    /**
     * The remote id is unique, so a re-downloaded event replaces its stored row rather than
     * duplicating it.
     */
    @SerializedName("id")
    @Column(name = "my_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String myId;

    @SerializedName("name")
    @Column(name = "name")
    private String name;

    @SerializedName("summary")
    @Column(name = "summary")
    private String summary;

    @SerializedName("title_profile")
    @Column(name = "title_profile")
    private ProfileEntity titleProfile;

    @SerializedName("logo_url")
    @Column(name = "logo_url")
    private String logoUrl;

    @SerializedName("start_time")
    @Column(name = "star_time")
    private Date startTime;

    @SerializedName("end_time")
    @Column(name = "end_time")
    private Date endTime;

    @SerializedName("address")
    @Column(name = "address", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private AddressEntity address;

    @SerializedName("map_url")
    @Column(name = "map_url")
    private String mapUrl;

    @SerializedName("twitter_hashtag")
    @Column(name = "twitter_hashtag")
    private String twitterHashtag;

    @SerializedName("is_joined")
    @Column(name = "is_joined")
    private boolean isJoined;

    @SerializedName("is_survey_enabled")
    @Column(name = "is_survey_enabled")
    private boolean isSurveyEnabled;

    @SerializedName("has_survey")
    @Column(name = "has_survey")
    private boolean hasSurvey;

    /**
     * This list is parsed but is not a column; saveFullDepth persists each link with a my_event
     * reference to this event.
     */
    @SerializedName("links")
    private List<LinkEntity> links;

    // Not persisted as a column, but buffered in order to persist and relate each section
    // to this event (below)
    @SerializedName("sections")
    private List<String> jsonSections;


    // constructor for ActiveAndroid
    public EventEntity() {
        super();
    }

    /**
     * Pull a single event out of local db given its myId
     *
     * @param eventId the remote id of the event
     * @return an EventEntity with the specified eventId
     */
    public static EventEntity getByRemoteId(String eventId) {
        return new Select().from(EventEntity.class)
                .where("my_id = ?", eventId)
                .executeSingle();
    }


    /**
     * Load events the user has currently joined
     */
    public static List<EventEntity> loadJoinedEvents() {
        // Booleans are stored as integers, so joined events match the value 1.
        return new Select()
                .from(EventEntity.class)
                .where("Events.is_joined = ?", 1)
                .execute();
    }


    // getters
    public String getMyId() {
        return myId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSummary() {
        return summary;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public AddressEntity getAddress() {
        return address;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getTwitterHashtag() {
        return twitterHashtag;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public boolean isSurveyEnabled() {
        return isSurveyEnabled;
    }

    public boolean hasSurvey() {
        return hasSurvey;
    }

    public ProfileEntity getTitleProfile() {
        return titleProfile;
    }

    public List<LinkEntity> getLinks() {
        // Queries the Links table by the my_event column, so it returns only links already saved
        // through saveFullDepth.
        return getMany(LinkEntity.class, "my_event");
    }

    public Set<SectionEntity> getSections() {
        // The LinkedHashSet keeps the order the join query returned while dropping entries that
        // SectionEntity treats as equal.
        return new LinkedHashSet<>(EventSectionJoinTable.sections(this));
    }


    public void saveFullDepth() {
        FLog.d(TAG, "Saving Event AND its links: " + getName());

        boolean didWeStartTransaction = false;

        // Only the call that opened the transaction commits it, so a caller that wraps several
        // saves keeps a single outer transaction.
        if (!ActiveAndroid.inTransaction()) {
            ActiveAndroid.beginTransaction();
            didWeStartTransaction = true;
        }

        // The address and profile are saved before the event so their row ids exist when the event
        // row stores them as foreign keys.
        if (this.address != null) {
            this.address.save();
        }

        if (this.titleProfile != null) {
            // A negative result means the profile save failed. The field is then swapped for the
            // stored profile with the same remote id, so the event still references an existing
            // row.
            if (this.titleProfile.saveFullDepth() < 0) {
                FLog.d(TAG, "Tried to save Event's Sponsor Profile but save failed.  Assuming it already exits in DB.  Querying for existing profile.");
                this.titleProfile = ProfileEntity.getByRemoteId(titleProfile.getMyId());
            }
        }

        // The event is saved before its links and join rows because both need this event's row id.
        this.save();

        if (this.links != null) {
            // save this event's links
            for (LinkEntity link : this.links) {
                FLog.d(TAG, "Saving link with id: " + link.getMyId());
                link.setMyEvent(this);

                link.save();
            }
        }


        if (jsonSections != null) {
            FLog.d(TAG, "Marshalling " + jsonSections.size() + " json event sections over to SectionEntitys");
            Set<SectionEntity> sections = new LinkedHashSet<>();
            for (String jsonSection : jsonSections) {
                sections.add(new SectionEntity(jsonSection));
            }
            // After clearing, a repeat call finds an empty list and creates no further sections or
            // joins.
            jsonSections.clear(); // release this mem



            for (SectionEntity section : sections) {
                FLog.d(TAG, "Saving a section: " + section.getType());

                long sectionPk = section.save();
                FLog.d(TAG, "The sections's ID: " + sectionPk);

                // A non-negative key means the section row was written, so it can be joined
                // directly.
                if (sectionPk >= 0) {
                    FLog.d(TAG, "Saving a Event-Section join row");
                    // The section didn't already exist in db
                    new EventSectionJoinTable(this, section).save();

                } else {
                    FLog.d(TAG, "Section already exists, loading and joining...");

                    // a section of the same type already exists in the sections table:
                    SectionEntity existingSection = SectionEntity.getByType(section.getType());
                    // A negative key is treated as a section of that type already being stored, so
                    // the join points at the existing row found by type.
                    new EventSectionJoinTable(this, existingSection).save();
                }
            }
        }

        if (didWeStartTransaction) {
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();
        }

    }
}
