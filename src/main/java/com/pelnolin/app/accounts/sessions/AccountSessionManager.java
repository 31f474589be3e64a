/*
 * Keeps one process-wide map from account name to open AccountSession. The private constructor
 * reads every entry in the SharedPreferences file that AccountSession.save writes, and rebuilds
 * each one through the factory registered for its name. Entries with no factory stay stored but
 * are skipped. After that, sessions enter and leave the map through the package-private add and
 * remove methods, which AccountSession.start and close call. getInstance throws until init has
 * run.
 */
package com.pelnolin.app.accounts.sessions;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the open account sessions, one per account name. init restores the stored sessions
 * through the registered factories without announcing them, so register the account types first.
 */
public class AccountSessionManager {
    private static final String TAG = "AccountSessionManager";

    private static AccountSessionManager instance;
    /**
     * A concurrent map lets closeAllAccountSessions walk the values while each close removes its
     * own entry, without a ConcurrentModificationException.
     */
    private Map<String, AccountSession> sessions = new ConcurrentHashMap<>();


    /*****************************************************************************************
     * 	Init
     *****************************************************************************************/
    private static void assertInitialized() {
        if (instance == null) {
            throw new RuntimeException("You forgot to initialize AccountSessionManager. You can't use it until you do.");
        }
    }

    public static void init(Context context, Bus bus) {
        // Only the first call builds the instance; later calls with another context or bus are
        // ignored.
        if (instance == null) {
            instance = new AccountSessionManager(context, bus);
        }
    }

    public static AccountSessionManager getInstance() {
        assertInitialized();
        return instance;
    }

    private AccountSessionManager(Context context, Bus bus) {
        SharedPreferences prefs = context.getSharedPreferences(AccountSession.PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            AccountSessionFactory factory = AccountSession.getAccountType(entry.getKey());
            if (factory != null) {
                FLog.i(TAG, "Restoring account session: " + entry.getKey());
                // The cast holds because save stores each blob with putString. If a factory
                // throws, the exception leaves init and instance stays null.
                sessions.put(entry.getKey(), factory.restoreAccountSession(context, bus, (String) entry.getValue()));
            }
        }
    }


    /*****************************************************************************************
     * 	Public Methods
     *****************************************************************************************/

    public AccountSession getAccountSessionByName(String name) {
        return sessions.get(name);
    }

    public boolean hasAccountSession(String name) {
        return sessions.containsKey(name);
    }

    public Collection<AccountSession> getAccountSessions() {
        // This is the map's live view, not a copy, so it reflects later adds and removes.
        return sessions.values();
    }

    public void closeAllAccountSessions() {
        for (AccountSession session : sessions.values()) {
            // Each close drops its stored blob, removes itself from this map and posts
            // AccountSessionEndedEvent.
            session.close();
        }
    }

    void addAccountSession(AccountSession session) {
        // A session with an existing name replaces the old one here without closing it, so no
        // ended event is posted for the old one.
        sessions.put(session.getName(), session);
    }

    void removeAccountSession(AccountSession session) {
        // The two-argument remove only removes the entry while it still maps to this very
        // instance. Closing an older session therefore keeps a newer one of the same name.
        sessions.remove(session.getName(), session);
    }
}
