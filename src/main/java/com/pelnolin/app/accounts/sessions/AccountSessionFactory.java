package com.pelnolin.app.accounts.sessions;

import android.content.Context;

import com.squareup.otto.Bus;

/**
 * Rebuilds a stored session of one account type from its blob.
 */
public interface AccountSessionFactory {
    AccountSession restoreAccountSession(Context context, Bus bus, String accountBlob);
}
