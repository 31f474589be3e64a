package com.pelnolin.app.sessions;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.sessions.events.UserSessionEndedEvent;
import com.pelnolin.app.sessions.events.UserSessionStartedEvent;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Persists and restores the user session.
 * <p/>
 * The name of the primary account used for the current user session is saved when a user
 * session starts and cleared when it ends. On restore, a login request is started with the
 * matching account session, if it still exists.
 */
public class UserSessionPersistor {
    private static final String TAG = "UserSessionPersistor";
    private static final String PREF_KEY_APP_SESSION_PRIMARY_ACCOUNT_NAME = "app_session_primary_account_name";

    private static UserSessionPersistor instance;
    private Bus bus;
    private Context context;


    /*****************************************************************************************
     * 	Init
     *****************************************************************************************/
    private static void assertInitialized() {
        if (instance == null) {
            throw new RuntimeException("You forgot to initialize UserSessionPersistor. You can't use it until you do.");
        }
    }

    public static void init(Context context, Bus bus) {
        if (instance == null) {
            instance = new UserSessionPersistor(context, bus);
        }
    }

    public static UserSessionPersistor getInstance() {
        assertInitialized();
        return instance;
    }

    private UserSessionPersistor(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
        bus.register(this);
    }



    /*****************************************************************************************
     * 	Public Methods
     *****************************************************************************************/

    /**
     * Reads the previously used primary account name from local storage and, if the matching
     * account session exists, starts a login request to restore the user session.
     * Otherwise the user is logged out, the saved name is cleared and all account sessions are closed.
     */
    public void restoreUserSession() {
        FLog.i(TAG, "Restoring existing user session from disk.");

        SharedPreferences prefs = context.getSharedPreferences("app_session_state", Context.MODE_PRIVATE);
        String primaryAccountName = prefs.getString(PREF_KEY_APP_SESSION_PRIMARY_ACCOUNT_NAME, null);

        if (primaryAccountName != null) {
            FLog.d(TAG, "Previous primary account was: " + primaryAccountName);

            AccountSession previousAccountSession = AccountSessionManager.getInstance().getAccountSessionByName(primaryAccountName);

            if ("linkedin".equalsIgnoreCase(primaryAccountName)) {
                FLog.w(TAG, "Previous user session exists with primary account name Linkedin. Since LinkedIn is no longer allowed, log out their user session.");
                UserSession.getInstance().logout();
                clearUserSession();
                AccountSessionManager.getInstance().closeAllAccountSessions();

                return;
            }

            if (previousAccountSession != null) {
                FLog.d(TAG, "Found previous primary account session -> starting login request to restore previous user session.");
                UserAuthorizor.getInstance().login(previousAccountSession);
            }

            else {
                FLog.w(TAG, "Previous user session exists, but the required primary account session does not exist.");
                UserSession.getInstance().logout();
                clearUserSession();
                AccountSessionManager.getInstance().closeAllAccountSessions();
            }
        }


        else {
            FLog.i(TAG, "No previous user session to restore.");
            AccountSessionManager.getInstance().closeAllAccountSessions();
        }
    }


    private void saveUserSession(AccountSession accountSession) {
        FLog.d(TAG, "Saving user session with primary account: " + accountSession.getName());

        SharedPreferences prefs = context.getSharedPreferences("app_session_state", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PREF_KEY_APP_SESSION_PRIMARY_ACCOUNT_NAME, accountSession.getName());
        prefsEditor.commit();
    }

    private void clearUserSession() {
        FLog.d(TAG, "Clearing user session data");

        SharedPreferences prefs = context.getSharedPreferences("app_session_state", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }


    /**
     * Saves the primary account of the newly started user session.
     */
    @Subscribe
    public void onUserSessionStarted(UserSessionStartedEvent event) {
        this.saveUserSession(event.getUser().getPrimaryAccountSession());
    }

    @Subscribe
    public void onUserSessionEnded(UserSessionEndedEvent event) {
        this.clearUserSession();
    }
}
