// Stand-in for the Parse SDK's PushService (cloud push notifications), written from the app's
// calls. It keeps the subscribed channels in memory and does no network.
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushService {
    /** Subscribed channel -> the activity a push on it opens. */
    private static final Map<String, Class<? extends Activity>> subscriptions = new HashMap<>();

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        subscriptions.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        subscriptions.remove(channel);
    }

    /**
     * A copy of the subscribed channels.
     */
    public static synchronized Set<String> getSubscriptions(Context context) {
        return new HashSet<>(subscriptions.keySet());
    }
}
