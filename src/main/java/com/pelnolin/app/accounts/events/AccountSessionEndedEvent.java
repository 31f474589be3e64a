package com.pelnolin.app.accounts.events;

import com.pelnolin.app.accounts.sessions.AccountSession;

/**
 * Posted when an account session has been closed (after it left the manager).
 */
public class AccountSessionEndedEvent {
    private AccountSession accountSession;

    public AccountSessionEndedEvent(AccountSession accountSession) {
        this.accountSession = accountSession;
    }

    public AccountSession getAccountSession() {
        return accountSession;
    }
}
