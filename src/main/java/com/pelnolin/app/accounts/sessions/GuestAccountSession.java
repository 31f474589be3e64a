package com.pelnolin.app.accounts.sessions;

import android.content.Context;

import com.squareup.otto.Bus;

/**
 * Session of a guest. Its user id is a per-install id; its token is the one the server answers
 * to the guest's login.
 */
public class GuestAccountSession extends TokenAccountSession {

    public static final String ACCOUNT_NAME = "guest";

    /**
     * Initialize support for accounts of this type.
     */
    public static void init() {
        AccountSession.registerAccountType(ACCOUNT_NAME, (context, bus, accountBlob) -> {
            GuestAccountSession session = new GuestAccountSession(context, bus, null);
            session.load(accountBlob);
            return session;
        });
    }

    public GuestAccountSession(Context context, Bus bus, String guestId) {
        super(ACCOUNT_NAME, context, bus, null, guestId);
    }

    /**
     * Keeps the server's token, stored so a restored guest session logs in with it.
     */
    public void setAccountAuthToken(String token) {
        this.token = token;
        save();
    }
}
