/*
 * Singleton holding the currently authorized User, registered on the bus from its constructor. On
 * each UserAuthorizedEvent it logs out any existing user, stores the event's user and posts
 * UserSessionStartedEvent. logout clears the user, closes all account sessions and posts
 * UserSessionEndedEvent, and does nothing when no user is set.
 */
package com.pelnolin.app.sessions;

import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.models.User;
import com.pelnolin.app.sessions.events.UserAuthorizedEvent;
import com.pelnolin.app.sessions.events.UserSessionEndedEvent;
import com.pelnolin.app.sessions.events.UserSessionStartedEvent;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Represents an authorized user session.
 * <p/>
 * A new session starts whenever a UserAuthorizedEvent is received. The session ends when the
 * user is logged out, which also closes all account sessions.
 */
public class UserSession {
    private static final String TAG = "UserSession";
    private static UserSession instance;
    private Bus bus;
    /**
     * Null means no user is logged in; isUserLoggedIn reads exactly this.
     */
    private User user;


    /*****************************************************************************************
     * 	Init
     *****************************************************************************************/
    private static void assertInitialized() {
        if (instance == null) {
            throw new RuntimeException("You forgot to initialize UserSession. You can't use it until you do.");
        }
    }

    public static void init(Bus bus) {
        if (instance == null) {
            instance = new UserSession(bus);
        }
    }

    public static UserSession getInstance() {
        assertInitialized();
        return instance;
    }

    private UserSession(Bus bus) {
        this.bus = bus;
        // Registration happens here, so UserAuthorizedEvents posted before init are never seen.
        bus.register(this);
    }



    /*****************************************************************************************
     * 	Public Methods
     *****************************************************************************************/

    public boolean isUserLoggedIn() {
        return user != null;
    }


    public User getUser() {
        return user;
    }


    public void logout() {
        // The null check makes repeated logout calls harmless: only the first one posts
        // UserSessionEndedEvent.
        if (user != null) {
            FLog.i(TAG, "Logging out user: " + user.getProfile().getFullName());

            // The user is cleared before account sessions close, so any handler that checks
            // isUserLoggedIn during the steps below already sees false.
            user = null;

            AccountSessionManager.getInstance().closeAllAccountSessions();

            bus.post(new UserSessionEndedEvent());
        }
    }



    /*****************************************************************************************
     * 	Subscribers
     *****************************************************************************************/
    @Subscribe
    public void onUserAuthorizedEvent(UserAuthorizedEvent event) {
        FLog.i(TAG, "Starting new user session.");

        // If a user is already logged in, subscribers see UserSessionEndedEvent for the old user
        // before UserSessionStartedEvent for the new one.
        logout();

        user = event.getUser();

        FLog.i(TAG, "New user is: " + user.getProfile().getFullName());

        bus.post(new UserSessionStartedEvent(this.user));
    }
}
