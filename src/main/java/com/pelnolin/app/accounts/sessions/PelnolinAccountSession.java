package com.pelnolin.app.accounts.sessions;

import android.content.Context;

import com.squareup.otto.Bus;

/**
 * Session for a Pelnolin account, signed in on the server's own sign-in page. Its user id is the
 * Pelnolin user id.
 */
public class PelnolinAccountSession extends TokenAccountSession {

    public static final String ACCOUNT_NAME = "pelnolin";

    /**
     * Initialize support for accounts of this type.
     */
    public static void init() {
        AccountSession.registerAccountType(ACCOUNT_NAME, PelnolinAccountSession::new);
    }

    public PelnolinAccountSession(Context context, Bus bus, String token, String userId) {
        super(ACCOUNT_NAME, context, bus, token, userId);
    }

    protected PelnolinAccountSession(Context context, Bus bus, String accountBlob) {
        super(ACCOUNT_NAME, context, bus, accountBlob);
    }

    @Override
    public String getPelnolinUserId() {
        return getAccountUserId();
    }
}
