/*
 * Maps the TwitterUsers table, filled by Gson from the JSON fields screen_name, name and
 * profile_image_url_https. The screen name acts as the unique key.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "TwitterUsers")
public class TwitterUserEntity extends Model {

    /**
     * With REPLACE, a user whose screen name is already stored overwrites the stored row, so the
     * latest name and avatar win.
     */
    @Column(name = "username", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("screen_name")
    private String username;

    @Column(name = "name")
    @SerializedName("name")
    private String name;

    /**
     * Filled from the JSON field profile_image_url_https.
     */
    @Column(name = "avatar_url")
    @SerializedName("profile_image_url_https")
    private String avatarUrl;

    public String getName() {
        return name;
    }
    public String getAvatarUrl() {
        return avatarUrl;
    }
    public String getUsername() {
        return username;
    }
}
