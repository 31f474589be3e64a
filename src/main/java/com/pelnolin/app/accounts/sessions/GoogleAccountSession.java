package com.pelnolin.app.accounts.sessions;

import android.content.Context;

import com.squareup.otto.Bus;

/**
 * Session for a Google account on the device. Its user id is the account name and its token the
 * one Android's AccountManager gave for it.
 */
public class GoogleAccountSession extends TokenAccountSession {

    public static final String ACCOUNT_NAME = "google_plus";

    /**
     * Initialize support for accounts of this type.
     */
    public static void init() {
        AccountSession.registerAccountType(ACCOUNT_NAME, GoogleAccountSession::new);
    }

    public GoogleAccountSession(Context context, Bus bus, String token, String accountName) {
        super(ACCOUNT_NAME, context, bus, token, accountName);
    }

    protected GoogleAccountSession(Context context, Bus bus, String accountBlob) {
        super(ACCOUNT_NAME, context, bus, accountBlob);
    }
}
