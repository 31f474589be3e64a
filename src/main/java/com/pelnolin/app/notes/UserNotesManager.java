/*
 * Singleton that keeps free-text notes per profile in a private SharedPreferences file called
 * "notes". init must run before getInstance returns a usable object. The manager registers itself
 * on the bus and wipes every stored note when a UserSessionEndedEvent arrives.
 */
package com.pelnolin.app.notes;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.events.UserSessionEndedEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class UserNotesManager {

    private static final String PREFS_FILE_NAME = "notes";

    /**
     * Calls after the first one do nothing, so the first context and bus stay in use.
     */
    public static void init(Context context, Bus bus) {
        if (instance == null) {
            instance = new UserNotesManager(context, bus);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static UserNotesManager getInstance() {
        return instance;
    }

    private static UserNotesManager instance;

    private Context context;
    private SharedPreferences prefs;
    /**
     * A single editor is kept for the lifetime of the manager and reused for every write.
     */
    private SharedPreferences.Editor edit;

    private UserNotesManager(Context context, Bus bus) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        this.edit = prefs.edit();

        bus.register(this);
    }

    public boolean hasNotesFor(ProfileEntity profile) {
        // A missing key and an empty string both count as having no notes.
        return !TextUtils.isEmpty(prefs.getString(getPrefsKeyForProfile(profile), null));
    }

    public String getNotesFor(ProfileEntity profile) {
        // Returns "" instead of null when there are no notes, so callers can pass the result to
        // setText directly.
        return hasNotesFor(profile) ?
                prefs.getString(getPrefsKeyForProfile(profile), "") : "";
    }

    public void setNotesFor(ProfileEntity profile, String notes) {
        // commit writes to disk synchronously on the calling thread.
        edit.putString(getPrefsKeyForProfile(profile), notes).commit();
    }

    public void clearAllNotes() {
        // Removes every key in the notes file, so the notes of all profiles are cleared.
        edit.clear().commit();
    }

    @Subscribe
    public void onUserSessionEnded(UserSessionEndedEvent event) {
        clearAllNotes();
    }

    private String getPrefsKeyForProfile(ProfileEntity profile) {
        // The key is built from the Model row id, so a profile with id 42 uses the key
        // "profile42".
        return "profile" + profile.getId();
    }
}
