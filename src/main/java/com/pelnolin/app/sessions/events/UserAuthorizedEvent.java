/*
 * Event announcing a successful login, holding the logged-in User and the primary account session.
 * One constructor builds the User from a LoginResponse, taking its profile, app config and auth
 * token plus the session; the other wraps a User that already exists.
 */
package com.pelnolin.app.sessions.events;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.models.User;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.sessions.models.LoginResponse;

/**
 * Indicates that a user has been successfully authenticated with Pelnolin in the current session.
 */
public class UserAuthorizedEvent {
    private User user;
    private AccountSession primaryAccountSession;

    public UserAuthorizedEvent(LoginResponse loginResponse, AccountSession primaryAccountSession) {
        this.primaryAccountSession = primaryAccountSession;
        EventEntity usersEvent = null;
        // The user's event is set only when the response lists exactly one event; a null list, an
        // empty list or two or more events leave it null.
        if (loginResponse.getMyEvents() != null && loginResponse.getMyEvents().size() == 1) {
            usersEvent = loginResponse.getMyEvents().get(0);
        }
        user = new User(
                loginResponse.getMyProfile(),
                loginResponse.getAppConfig(),
                loginResponse.getAuthToken(),
                primaryAccountSession,
                usersEvent);
    }

    public UserAuthorizedEvent(User user, AccountSession primaryAccountSession) {
        this.user = user;
        this.primaryAccountSession = primaryAccountSession;
    }

    public User getUser() {
        return this.user;
    }

    public AccountSession getPrimaryAccountSession() {
        return primaryAccountSession;
    }

}
