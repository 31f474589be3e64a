// Stand-in for the Parse SDK's Parse class (cloud push and analytics service), written from the
// app's calls. It keeps the keys in memory and does no network.
package com.parse;

import android.content.Context;

public class Parse {
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
