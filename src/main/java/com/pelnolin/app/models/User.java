/*
 * Holds the current user's profile, app configuration, auth token, primary account session and an
 * optional event. All values are set only through the constructors and read back through getters.
 */
package com.pelnolin.app.models;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;

/**
 * Contains information about the current user.
 */
public class User {
    private AppConfig appConfig;
    private ProfileEntity profile;
    private String authToken;
    private AccountSession primaryAccountSession;
    private EventEntity event;

    public User(ProfileEntity profile, AppConfig appConfig, String authToken, AccountSession primaryAccountSession) {
        // The four-argument form passes a null event, so getEvent returns null for users built
        // this way.
        this(profile, appConfig, authToken, primaryAccountSession, null);
    }

    public User(ProfileEntity profile, AppConfig appConfig, String authToken, AccountSession primaryAccountSession, EventEntity event) {
        this.profile = profile;
        this.appConfig = appConfig;
        this.authToken = authToken;
        this.primaryAccountSession = primaryAccountSession;
        this.event = event;
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public String getAuthToken() {
        return authToken;
    }

    public AccountSession getPrimaryAccountSession() {
        return primaryAccountSession;
    }

    public EventEntity getEvent() {
        return event;
    }
}
