package com.pelnolin.app.accounts.events;

import com.pelnolin.app.accounts.authenticators.AccountAuthenticator;

/**
 * Posted by an authenticator when its run has failed.
 */
public class AuthenticationFailedEvent {
    private AccountAuthenticator authenticator;

    public AuthenticationFailedEvent(AccountAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public AccountAuthenticator getAuthenticator() {
        return authenticator;
    }
}
