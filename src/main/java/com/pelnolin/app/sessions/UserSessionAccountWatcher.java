/*
 * Singleton that links account session events to the user session, registering on the bus at
 * construction. When an account session starts and no user is logged in, it starts a login through
 * UserAuthorizor. When the ended account session is the current user's primary one, it logs that
 * user out. Both handlers need UserSession initialized, and the start handler also needs
 * UserAuthorizor, since each getInstance throws otherwise.
 */
package com.pelnolin.app.sessions;

import com.pelnolin.app.accounts.events.AccountSessionEndedEvent;
import com.pelnolin.app.accounts.events.AccountSessionStartedEvent;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class UserSessionAccountWatcher {
    private static final String TAG = "UserSessionAccountWatcher";

    private static UserSessionAccountWatcher instance;
    private Bus bus;


    /*****************************************************************************************
     * 	Init
     *****************************************************************************************/
    private static void assertInitialized() {
        if (instance == null) {
            throw new RuntimeException("You forgot to initialize UserSessionAccountWatcher. You can't use it until you do.");
        }
    }

    public static void init(Bus bus) {
        if (instance == null) {
            instance = new UserSessionAccountWatcher(bus);
        }
    }

    public static UserSessionAccountWatcher getInstance() {
        assertInitialized();
        return instance;
    }

    private UserSessionAccountWatcher(Bus bus) {
        this.bus = bus;
        bus.register(this);
    }



    /*****************************************************************************************
     * 	Subscribers - Manager's events
     *****************************************************************************************/

    @Subscribe
    public void onAccountSessionStarted(AccountSessionStartedEvent event) {
        // For example, when a user is logged in with account A and account B starts, no second
        // login is sent and the event is only logged.
        if (!UserSession.getInstance().isUserLoggedIn()) {
            //Start new login request
            FLog.i(TAG, "A new account session was started and no user is logged in -> starting login request.");
            FLog.i(TAG, "New account session: " + event.getAccountSession());
            UserAuthorizor.getInstance().login(event.getAccountSession());
        }

        else {
            //Do nothing, the user is already logged in
            FLog.d(TAG, "A new account session was started but the user is already logged in. Ignoring.");
        }
    }


    @Subscribe
    public void onAccountSessionEnded(AccountSessionEndedEvent event) {
        // The login check comes first so getUser is non-null. The comparison uses ==, so only the
        // same session object the user holds triggers logout, not an equal but distinct one.
        if (UserSession.getInstance().isUserLoggedIn()
                && UserSession.getInstance().getUser().getPrimaryAccountSession() == event.getAccountSession()) {
            //The user is logged in and the user used the account which has the ended session, so end the user session
            UserSession.getInstance().logout();
        }
    }
}
