/*
 * Gson fills this configuration from JSON by matching each @SerializedName key to a private field.
 * Getters read the fields back, and namespace is the only one with a setter. Nested objects become
 * AppColorConfig and ProfileEntity instances, and login_level strings map to LoginLevel constants.
 */
package com.pelnolin.app.models;

import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Configuration for the Event.
 * <p/>
 * Parsed directly from JSON.
 */
public class AppConfig {

    public enum LoginLevel {

        @SerializedName("guest_off")
        GUEST_OFF,

        @SerializedName("guest_optional")
        GUEST_OPTIONAL,

        @SerializedName("guest_only")
        GUEST_ONLY;

    }

    @SerializedName("id")
    private String id;

    @SerializedName("namespace")
    private String namespace;

    @SerializedName("short_name")
    private String shortName;

    @SerializedName("long_name")
    private String longName;

    /**
     * Primitive booleans read false when the JSON lacks the key, so a missing is_association or
     * is_joined means false.
     */
    @SerializedName("is_association")
    private boolean isAssociation;

    @SerializedName("is_joined")
    private boolean isJoined;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("filter_label")
    private String filterLabel;

    @SerializedName("colors")
    private AppColorConfig colors;

    @SerializedName("type")
    private String type;

    @SerializedName("sections")
    private List<String> sections;

    /**
     * Kept as the raw string from JSON; nothing here parses or compares it as a version.
     */
    @SerializedName("min_version_android")
    private String minVersion;

    @SerializedName("appstore_link_android")
    private String appstoreLink;

    @SerializedName("login_level")
    private LoginLevel loginLevel;

    /**
     * Parsed as a full nested ProfileEntity object, not just an id.
     */
    @SerializedName("title_profile")
    private ProfileEntity titleProfile;

    @SerializedName("twitter_hashtag")
    private String twitterHashtag;

    public String getId() {
        return id;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public boolean isAssociation() {
        return isAssociation;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFilterLabel() {
        return filterLabel;
    }

    public String getType() {
        return type;
    }

    public List<String> getSections() {
        return sections;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getAppstoreLink() {
        return appstoreLink;
    }

    public LoginLevel getLoginLevel() {
        // Falls back when login_level is absent or null. For example, a config without the key
        // reports GUEST_OFF rather than null.
        return loginLevel == null ? LoginLevel.GUEST_OFF : loginLevel;
    }

    public AppColorConfig getColors() {
        return colors;
    }

    public String getTitleProfileId() {
        // Returns null when no title profile was given, so callers only need the id and need not
        // null-check the profile first.
        if (titleProfile != null) {
            return titleProfile.getMyId();
        }
        return null;
    }

    public ProfileEntity getTitleProfile() {
        return titleProfile;
    }

    public String getTwitterHashtag() {
        return twitterHashtag;
    }

    /**
     * Nested colors object. Every value stays the string the JSON gave, with no conversion to a
     * color value here.
     */
    public static class AppColorConfig {
        @SerializedName("id")
        private String id;

        @SerializedName("main_dark")
        private String mainDark;

        @SerializedName("primary_color")
        private String primary;

        @SerializedName("main_light")
        private String mainLight;

        @SerializedName("secondary")
        private String secondary;

        public String getId() {
            return id;
        }

        public String getMainDark() {
            return mainDark;
        }

        public String getPrimary() {
            return primary;
        }

        public String getMainLight() {
            return mainLight;
        }

        public String getSecondary() {
            return secondary;
        }
    }
}
