/*
 * Holds an access token key, a token secret and a user id for one account of type "twitter",
 * persisted in the JSON blob that AccountSession saves and restores. init() registers a private
 * factory that rebuilds sessions through the blob constructor. The key and secret are exposed
 * separately through getAccessToken and getAccessSecret, and are also joined into a single auth
 * token for the base class.
 */
package com.pelnolin.app.accounts.sessions;

import android.content.Context;

import com.google.gson.JsonObject;
import com.squareup.otto.Bus;

public class TwitterAccountSession extends AccountSession {

    public static final String ACCOUNT_NAME = "twitter";
    private static final String TAG = "TwitterAccountSession";

    /**
     * Initialize support for accounts of this type.
     */
    public static void init() {
        AccountSession.registerAccountType(ACCOUNT_NAME, new TwitterAccountSessionFactory());
    }

    private static final String PREFS_KEY_TOKEN_KEY = "token_key";
    private static final String PREFS_KEY_TOKEN_SECRET = "token_secret";
    private String tokenKey;
    private String tokenSecret;

    private String userId;

    public TwitterAccountSession(Context context, Bus bus, String tokenKey, String tokenSecret, String userId) {
        super(ACCOUNT_NAME, context, bus);
        this.tokenKey = tokenKey;
        this.tokenSecret = tokenSecret;
        this.userId = userId;
    }

    protected TwitterAccountSession(Context context, Bus bus, String accountBlob) {
        super(ACCOUNT_NAME, context, bus);
        this.load(accountBlob);
    }
    @Override
    public String getAccountUserId() {
        return this.userId;
    }
    @Override
    public String getAccountAuthToken() {
        // Joins key and secret with a pipe, so key "k1" and secret "s1" give "k1|s1"; because this
        // is string concatenation, a null part becomes the text "null".
        return tokenKey + "|" + tokenSecret;
    }

    public String getAccessToken() {
        return this.tokenKey;
    }

    public String getAccessSecret() {
        return this.tokenSecret;
    }

    @Override
    protected void onSave(JsonObject accountBlobAccumulator) {
        accountBlobAccumulator.addProperty(PREFS_KEY_TOKEN_KEY, this.tokenKey);
        accountBlobAccumulator.addProperty(PREFS_KEY_TOKEN_SECRET, this.tokenSecret);
        // The joined token is written too, but onLoad never reads it; after a restore
        // getAccountAuthToken rebuilds it from the two stored parts.
        accountBlobAccumulator.addProperty("account_auth_token", this.getAccountAuthToken());
        accountBlobAccumulator.addProperty("user_id", this.userId);
    }

    @Override
    public void onLoad(JsonObject accountBlob) {
        // A missing key makes get return null and getAsString throw, so a restorable blob must
        // hold token_key, token_secret and user_id.
        this.tokenKey = accountBlob.get(PREFS_KEY_TOKEN_KEY).getAsString();
        this.tokenSecret = accountBlob.get(PREFS_KEY_TOKEN_SECRET).getAsString();
        this.userId = accountBlob.get("user_id").getAsString();
    }

    @Override
    public void close() {
        this.tokenKey = null;
        this.tokenSecret = null;
        this.userId = null;
        super.close();
    }

    private static class TwitterAccountSessionFactory implements AccountSessionFactory {
        @Override
        public AccountSession restoreAccountSession(Context context, Bus bus, String accountBlob) {
            return new TwitterAccountSession(context, bus, accountBlob);
        }
    }
}
