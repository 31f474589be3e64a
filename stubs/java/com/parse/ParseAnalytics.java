// Stand-in for the Parse SDK's ParseAnalytics (cloud app-open analytics), written from the app's
// calls. It does nothing: no network.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {

    public static void trackAppOpened(Intent intent) {
    }
}
