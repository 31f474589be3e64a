/*
 * Keeps an access token and user id for one account of type "linkedin" and stores them in the JSON
 * blob that AccountSession saves and restores. init() registers a private factory under
 * ACCOUNT_NAME, and restoring a session goes through that factory to the blob constructor, which
 * hands the blob to the base class load. onSave and onLoad must agree on the keys
 * "account_auth_token" and "user_id".
 */
package com.pelnolin.app.accounts.sessions;

import android.content.Context;

import com.google.gson.JsonObject;
import com.squareup.otto.Bus;

public class LinkedInAccountSession extends AccountSession {

    public static final String ACCOUNT_NAME = "linkedin";
    private static final String TAG = "LinkedInAccountSession";

    /**
     * Initialize support for accounts of this type.
     */
    public static void init() {
        AccountSession.registerAccountType(ACCOUNT_NAME, new LinkedInAccountSessionFactory());
    }

    private String token;
    private String userId;

    public LinkedInAccountSession(Context context, Bus bus, String token, String userId) {
        super(ACCOUNT_NAME, context, bus);
        this.token = token;
        this.userId = userId;
    }

    /**
     * Restore path used by the registered factory; the fields are not set here but filled from the
     * blob by load.
     */
    protected LinkedInAccountSession(Context context, Bus bus, String accountBlob) {
        super(ACCOUNT_NAME, context, bus);
        this.load(accountBlob);
    }
    @Override
    public String getAccountUserId() {
        return this.userId;
    }
    @Override
    public String getAccountAuthToken() {
        return this.token;
    }

    @Override
    protected void onSave(JsonObject accountBlobAccumulator) {
        accountBlobAccumulator.addProperty("account_auth_token", this.token);
        accountBlobAccumulator.addProperty("user_id", this.userId);
    }

    @Override
    public void onLoad(JsonObject accountBlob) {
        // JsonObject.get returns null for an absent key, so a blob missing either key throws here;
        // a token saved as null is stored as JSON null, whose getAsString also throws.
        this.token = accountBlob.get("account_auth_token").getAsString();
        this.userId = accountBlob.get("user_id").getAsString();
    }

    @Override
    public void close() {
        // Credentials are cleared before the base close runs, so both getters return null
        // afterwards.
        this.token = null;
        this.userId = null;
        super.close();
    }

    private static class LinkedInAccountSessionFactory implements AccountSessionFactory {
        @Override
        public AccountSession restoreAccountSession(Context context, Bus bus, String accountBlob) {
            return new LinkedInAccountSession(context, bus, accountBlob);
        }
    }
}
