/*
 * Maps the Tweets table, filled by Gson from JSON with id, user, text and created_at fields. Each
 * tweet links to a TwitterUserEntity row through its user column.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@Table(name = "Tweets")
public class TweetEntity extends Model {

    /**
     * With REPLACE, a tweet that arrives again under the same id overwrites its stored row.
     */
    @Column(name = "my_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    private String myId;

    /**
     * The CASCADE actions make changes to the linked user row carry over to this tweet: deleting
     * the user deletes the tweet.
     */
    @Column(name = "user", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    @SerializedName("user")
    private TwitterUserEntity user;

    @Column(name = "text")
    @SerializedName("text")
    private String text;

    @Column(name="created_at")
    @SerializedName("created_at")
    private Date createdAt;

    public Date getCreatedAt() {
        return createdAt;
    }
    public String getText() {
        return text;
    }
    public String getMyId() {
        return myId;
    }
    public TwitterUserEntity getUser() {
        return user;
    }
}
