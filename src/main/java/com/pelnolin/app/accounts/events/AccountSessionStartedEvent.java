package com.pelnolin.app.accounts.events;

import com.pelnolin.app.accounts.sessions.AccountSession;

/**
 * Posted when an account session has started (after it was stored and added to the manager).
 */
public class AccountSessionStartedEvent {
    private AccountSession accountSession;

    public AccountSessionStartedEvent(AccountSession accountSession) {
        this.accountSession = accountSession;
    }

    public AccountSession getAccountSession() {
        return accountSession;
    }
}
