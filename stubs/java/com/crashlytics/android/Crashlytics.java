// Stand-in for the Crashlytics SDK (cloud crash reporting), written from the app's calls. It sends
// nothing; log hands on to android.util.Log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
