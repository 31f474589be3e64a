/*
 * Event for a login whose response offers other profiles that may belong to the same person. The
 * constructor keeps the whole LoginResponse, copies its possible matches, and builds the original
 * User the same way UserAuthorizedEvent does. isSingleEventApp and getSingleEvent both read that
 * User's event, so they only report an event when the response listed exactly one.
 */
package com.pelnolin.app.sessions.events;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.models.User;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.models.LoginResponse;

import java.util.List;

/**
 * Indicates that a user has been authenticated with Pelnolin in the current session and the user's
 * profile matched with one or more other profiles.
 */
public class UserAuthorizedWithMatchesEvent {
    private List<ProfileEntity> profileMatches;
    private AccountSession primaryAccountSession;
    private User originalProfileUser;
    private LoginResponse loginResponse;

    public UserAuthorizedWithMatchesEvent(LoginResponse loginResponse, AccountSession primaryAccountSession) {
        this.loginResponse = loginResponse;
        // Never null here, since LoginResponse returns an empty list when the response had no
        // matches.
        profileMatches = loginResponse.getPossibleMatches();
        this.primaryAccountSession = primaryAccountSession;
        EventEntity usersEvent = null;
        if (loginResponse.getMyEvents() != null && loginResponse.getMyEvents().size() == 1) {
            usersEvent = loginResponse.getMyEvents().get(0);
        }
        originalProfileUser = new User(
                loginResponse.getMyProfile(),
                loginResponse.getAppConfig(),
                loginResponse.getAuthToken(),
                primaryAccountSession,
                usersEvent);
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public User getOriginalUser() {
        return originalProfileUser;
    }
    public List<ProfileEntity> getProfileMatches() {
        return profileMatches;
    }

    public AccountSession getPrimaryAccountSession() {
        return primaryAccountSession;
    }

    /**
     * True only when the login response held exactly one event, because the User gets an event in
     * that case alone.
     */
    public boolean isSingleEventApp() {
        return originalProfileUser.getEvent() != null;
    }

    public EventEntity getSingleEvent() {
        return originalProfileUser.getEvent();
    }
}
