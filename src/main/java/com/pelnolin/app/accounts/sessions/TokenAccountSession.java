/*
 * Gives subclasses the token and user id pair that AccountSession persists: onSave writes both
 * fields into the blob and onLoad reads them back. The blob constructor fills the fields by
 * calling load during construction. close clears both fields before the base close removes the
 * stored blob and posts the event.
 */
package com.pelnolin.app.accounts.sessions;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;

/**
 * Session that keeps one token and one user id, saved under "account_auth_token" and "user_id"
 * like LinkedInAccountSession. The token may be null (a guest's, until the server answers one).
 */
abstract class TokenAccountSession extends AccountSession {

    /**
     * Protected so GuestAccountSession.setAccountAuthToken can set it.
     */
    protected String token;
    private String userId;

    TokenAccountSession(String name, Context context, Bus bus, String token, String userId) {
        super(name, context, bus);
        this.token = token;
        this.userId = userId;
    }

    TokenAccountSession(String name, Context context, Bus bus, String accountBlob) {
        super(name, context, bus);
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
        // A null token is written as JSON null, which onLoad maps back to null.
        accountBlobAccumulator.addProperty("account_auth_token", this.token);
        accountBlobAccumulator.addProperty("user_id", this.userId);
    }

    @Override
    protected void onLoad(JsonObject accountBlob) {
        JsonElement token = accountBlob.get("account_auth_token");
        // A missing key and a JSON null both give null. For example,
        // {"account_auth_token":null,"user_id":"abc"} loads with a null token.
        this.token = token == null || token.isJsonNull() ? null : token.getAsString();
        // Unlike the token, user_id must be present and non-null here, or this line throws.
        this.userId = accountBlob.get("user_id").getAsString();
    }

    @Override
    public void close() {
        // The fields are cleared before super.close posts the ended event, so its listeners see
        // null token and user id.
        this.token = null;
        this.userId = null;
        super.close();
    }
}
