/*
 * Gates refreshes of a named resource by time. refreshDone stores the current wall-clock time
 * under the resource name, and isRefreshNeeded reports whether more than the configured interval
 * has passed since then. Instances with the same name share one timestamp in the shared prefs
 * file.
 */
package com.pelnolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Only allow refreshes to happen every n milliseconds.
 */
public class TimedRefreshStrategy implements RefreshStrategy {
    private static final String TAG = "TimedRefreshStrategy";

    private Context context;
    private String resourceName;
    private int durationInMillis;

    private static final String PREFS_FILE_NAME = "time_refresh_strategy";

    public TimedRefreshStrategy(Context context, String resourceName, int durationInMillis) {
        this.context = context;
        this.resourceName = resourceName;
        this.durationInMillis = durationInMillis;
    }

    public boolean isRefreshNeeded() {
        FLog.v(TAG, "Is refresh needed for resource: " + resourceName);
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // With no stored time, the default 0 makes the gap the whole epoch, so the first check
        // always asks for a refresh.
        long lastTimeDataWasPulled = sp.getLong(resourceName, 0);
        long currentTime = System.currentTimeMillis();
        FLog.v(TAG, " - " + (currentTime - lastTimeDataWasPulled) / 1000 + " seconds since last update.");
        FLog.v(TAG, " - max duration: " + durationInMillis / 1000 + " seconds");
        FLog.v(TAG, " - " + ((currentTime - lastTimeDataWasPulled) > durationInMillis));
        // The comparison is strictly greater: with a 60000 ms duration, a gap of exactly 60000 ms
        // still returns false.
        return (currentTime - lastTimeDataWasPulled) > durationInMillis;
    }

    public void refreshDone() {
        // Store the last time the resource was updated.
        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(resourceName, System.currentTimeMillis()).commit();
    }

}
