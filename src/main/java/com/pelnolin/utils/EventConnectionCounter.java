/*
 * Keeps a per-event count of recorded connections in a private SharedPreferences file and checks
 * it against a cap of 100. The two methods share one counter key, and neither blocks the other, so
 * the cap only holds if callers check before recording.
 */
package com.pelnolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EventConnectionCounter {

    private static final String TAG = "EventConnectionCounter";
    private static final String PREFS_FILE_NAME = "connection_count_event";

    private Context context;
    private String eventID;

    /**
     * All events share one prefs file, and each event gets its own key; event "42" maps to
     * connection_count_event_42.
     */
    private String resourceName() {
        return PREFS_FILE_NAME + "_" + eventID;
    }

    public EventConnectionCounter(Context context, String eventID) {
        this.context = context;
        this.eventID = eventID;
    }

    /**
     * Whether fewer than 100 connections have been recorded for this event.
     */
    public boolean isEventConnectionAllowed() {
        FLog.v(TAG, "Is event connection allowed for: " + resourceName());
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // An event with nothing recorded reads as 0, so it is allowed.
        long numConnections = sp.getLong(resourceName(), 0);

        return numConnections < 100;
    }

    public void recordEventConnection() {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        long numConnections = sp.getLong(resourceName(), 0);
        ++numConnections;

        // commit writes synchronously, so a following isEventConnectionAllowed sees the new count.
        sp.edit().putLong(resourceName(), numConnections).commit();
    }
}
