package com.pelnolin.app.sessions.events;

import com.pelnolin.app.models.User;

/**
 * Indicates that a session has been started for a specific user.
 */
public class UserSessionStartedEvent {
    private User user;

    /**
     * Stores the user as given; null is not rejected.
     */
    public UserSessionStartedEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
