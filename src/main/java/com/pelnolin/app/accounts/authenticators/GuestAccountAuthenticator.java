/*
 * Creates a guest session with no network call. The session's id is a random UUID that is stored
 * in private SharedPreferences on first use and read back on every later call.
 */
package com.pelnolin.app.accounts.authenticators;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.GuestAccountSession;
import com.squareup.otto.Bus;

import java.util.UUID;

/**
 * A guest needs no sign-in: its session's user id is an id made once per install.
 */
public class GuestAccountAuthenticator extends AccountAuthenticator {
    private static final String PREFS_NAME = "guest_account";
    private static final String PREFS_KEY_GUEST_ID = "guest_id";

    public GuestAccountAuthenticator(Context context, Bus bus) {
        super(context, bus);
    }

    @Override
    protected AccountSession authenticate() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String guestId = prefs.getString(PREFS_KEY_GUEST_ID, null);
        // Only on the first call is no id stored, so one id is made then and reused afterwards.
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before the session that uses it is
            // returned.
            prefs.edit().putString(PREFS_KEY_GUEST_ID, guestId).commit();
        }
        return new GuestAccountSession(context, bus, guestId);
    }
}
