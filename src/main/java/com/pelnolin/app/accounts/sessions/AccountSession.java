package com.pelnolin.app.accounts.sessions;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnolin.app.accounts.events.AccountSessionEndedEvent;
import com.pelnolin.app.accounts.events.AccountSessionStartedEvent;
import com.pelnolin.utils.FLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.Map;

/**
 * A signed-in account of one type (its name). A session is stored as a JSON blob in
 * SharedPreferences under its name, which subclasses fill in onSave and read back in onLoad.
 * Each type registers a factory so the stored sessions can be restored at start.
 */
public abstract class AccountSession {
    private static final String TAG = "AccountSession";
    static final String PREFS_NAME = "account_sessions";

    private static final Map<String, AccountSessionFactory> accountTypes = new HashMap<>();

    public static void registerAccountType(String name, AccountSessionFactory factory) {
        accountTypes.put(name, factory);
    }

    static AccountSessionFactory getAccountType(String name) {
        return accountTypes.get(name);
    }

    private String name;
    protected Context context;
    protected Bus bus;

    public AccountSession(String name, Context context, Bus bus) {
        this.name = name;
        this.context = context;
        this.bus = bus;
    }

    public String getName() {
        return name;
    }

    public abstract String getAccountUserId();

    public abstract String getAccountAuthToken();

    /**
     * Only a Pelnolin account knows its Pelnolin user id; the others answer null.
     */
    public String getPelnolinUserId() {
        return null;
    }

    public void load(String accountBlob) {
        onLoad(new JsonParser().parse(accountBlob).getAsJsonObject());
    }

    protected void save() {
        JsonObject accountBlob = new JsonObject();
        onSave(accountBlob);
        getPrefs().edit().putString(name, accountBlob.toString()).commit();
    }

    protected abstract void onSave(JsonObject accountBlobAccumulator);

    protected abstract void onLoad(JsonObject accountBlob);

    /**
     * Stores a new session, adds it to the manager and announces it.
     */
    public void start() {
        FLog.i(TAG, "Starting account session: " + name);
        save();
        AccountSessionManager.getInstance().addAccountSession(this);
        bus.post(new AccountSessionStartedEvent(this));
    }

    /**
     * Removes the stored blob and the session from the manager, then announces the end.
     */
    public void close() {
        FLog.i(TAG, "Closing account session: " + name);
        getPrefs().edit().remove(name).commit();
        AccountSessionManager.getInstance().removeAccountSession(this);
        bus.post(new AccountSessionEndedEvent(this));
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
