package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A linked social account of a profile ("twitter", "linkedin", "facebook", "google_plus"). It
 * comes in a profile's social_fields and goes back to the server in SaveProfileRequest. Profiles
 * are linked to it through ProfileSocialFieldJoins.
 */
@Table(name = "SocialFields")
public class SocialFieldEntity extends Model {
    private static final String TAG = "SocialFieldEntity";

    @Expose
    @SerializedName("type")
    @Column(name = "type")
    private String type;

    @Expose
    @SerializedName("user_id")
    @Column(name = "user_id")
    private String userId;

    @Expose
    @SerializedName("username")
    @Column(name = "username")
    private String username;

    @Expose
    @SerializedName("url")
    @Column(name = "url")
    private String url;

    public SocialFieldEntity() {
        super();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
