/*
 * Gson-mapped body of a login reply: each field is filled from the JSON key named in its
 * SerializedName annotation, and the getters hand the values back unchanged, apart from the
 * matches list.
 */
package com.pelnolin.app.sessions.models;

import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO containing the response data for a Pelnolin app login request.
 */
public class LoginResponse {
    @SerializedName("app")
    private AppConfig appConfig;

    @SerializedName("my_profile")
    private ProfileEntity myProfile;

    @SerializedName("my_events")
    private List<EventEntity> myEvents;

    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("possible_matches")
    private List<ProfileEntity> possibleMatches;

    public AppConfig getAppConfig() {
        return this.appConfig;
    }

    public ProfileEntity getMyProfile() {
        return this.myProfile;
    }

    public List<EventEntity> getMyEvents() {
        return this.myEvents;
    }

    public String getAuthToken() {
        return authToken;
    }

    public List<ProfileEntity> getPossibleMatches() {
        // Returns a fresh empty list when the key was absent, so callers can iterate without a
        // null check; adding to that list does not change the response.
        return possibleMatches != null ? possibleMatches : new ArrayList<ProfileEntity>(0);
    }
}
