package com.pelnolin.utils.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Simple static utility class for monitoring the connectivity for our app. This is not an event
 * based monitor, it just exposes useful methods for polling.
 */
public class ConnectivityMonitor {

    private static final String TAG = "ConnectivityMonitor";

    /**
     * This is a process-wide singleton. init() must run before getInstance(), which throws
     * otherwise.
     */
    private static ConnectivityMonitor instance;
    private ConnectivityManager connManager;

    private static void assertInitialized() {
        if (instance == null)
            throw new RuntimeException("You forgot to initialize ConnectivityMonitor. You can't use it until you do.");
    }

    public static void init(ConnectivityManager connManager) {
        // Later init() calls are ignored, so the first ConnectivityManager passed in is kept for
        // the life of the process.
        if (instance == null)
            instance = new ConnectivityMonitor(connManager);
    }

    public static ConnectivityMonitor getInstance() {
        assertInitialized();
        return instance;
    }

    private ConnectivityMonitor(ConnectivityManager connManager) {
        this.connManager = connManager;
    }

    /**
     * Returns true if the app has any connectivity on any interface.
     * @return true if there is a connection, false otherwise
     */
    public boolean appHasDataConnectivity() {
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // No active network returns null and counts as offline. A network that is still connecting
        // already counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
