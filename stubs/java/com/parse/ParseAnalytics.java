// Stand-in for the Parse SDK's ParseAnalytics (cloud app-open analytics), written from the app's
// calls. It counts app opens in memory and does no network.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {
    static int appOpens;

    public static synchronized void trackAppOpened(Intent intent) {
        appOpens++;
    }
}
