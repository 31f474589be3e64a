/*
 * Builds the AccountAuthenticator for an account name, stores it under a new random UUID and
 * returns that id. The id is later used to look the same instance up, so state kept on the
 * authenticator during a run survives the screen being recreated.
 */
package com.pelnolin.app.accounts.authenticators;

import com.pelnolin.app.App;
import com.squareup.otto.Bus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the authenticator for an account name and keeps it under an id, so a recreated
 * AuthenticatorActivity finds the run it started.
 */
public class AuthenticatorManager {
    private static AuthenticatorManager instance;
    /**
     * Concurrent map so that lookups and inserts may come from different threads. Entries are
     * stored only by createAuthenticator.
     */
    private Map<UUID, AccountAuthenticator> authenticators = new ConcurrentHashMap<>();

    public static synchronized AuthenticatorManager getInstance() {
        if (instance == null) {
            instance = new AuthenticatorManager();
        }
        return instance;
    }

    public UUID createAuthenticator(String accountName) {
        App app = App.getInstance();
        Bus bus = app.getBus();
        AccountAuthenticator authenticator;
        // A switch on a String throws NullPointerException when accountName is null. Any unknown
        // name reaches the default branch.
        switch (accountName) {
            case "twitter":
                authenticator = new TwitterAccountAuthenticator(app, bus, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                break;
            case "linkedin":
                authenticator = new LinkedInAccountAuthenticator(app, bus, "YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_API_SECRET");
                break;
            case "google_plus":
                authenticator = new GoogleAccountAuthenticator(app, bus);
                break;
            case "pelnolin":
                authenticator = new PelnolinAccountAuthenticator(app, bus);
                break;
            case "guest":
                authenticator = new GuestAccountAuthenticator(app, bus);
                break;
            default:
                throw new IllegalArgumentException("No authenticator for account: " + accountName);
        }

        // A fresh random id is made on each call, so creating two authenticators for the same
        // account name gives two separate entries.
        UUID id = UUID.randomUUID();
        authenticators.put(id, authenticator);
        return id;
    }

    public AccountAuthenticator getAuthenticator(UUID id) {
        // Returns null for an id that was never created here.
        return authenticators.get(id);
    }
}
