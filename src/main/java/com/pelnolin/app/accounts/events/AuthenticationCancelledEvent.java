package com.pelnolin.app.accounts.events;

import com.pelnolin.app.accounts.authenticators.AccountAuthenticator;

/**
 * Posted by an authenticator when its run has been cancelled by the user.
 */
public class AuthenticationCancelledEvent {
    private AccountAuthenticator authenticator;

    public AuthenticationCancelledEvent(AccountAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public AccountAuthenticator getAuthenticator() {
        return authenticator;
    }
}
