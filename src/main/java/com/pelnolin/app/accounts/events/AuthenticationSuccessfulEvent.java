package com.pelnolin.app.accounts.events;

import com.pelnolin.app.accounts.authenticators.AccountAuthenticator;

/**
 * Posted by an authenticator when its run has succeeded; its session is already started.
 */
public class AuthenticationSuccessfulEvent {
    private AccountAuthenticator authenticator;

    public AuthenticationSuccessfulEvent(AccountAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public AccountAuthenticator getAuthenticator() {
        return authenticator;
    }
}
