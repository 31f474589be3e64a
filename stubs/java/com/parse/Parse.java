// Stand-in for the Parse SDK's Parse class (cloud push and analytics service), written from the
// app's calls. It does nothing: no network.
package com.parse;

import android.content.Context;

public class Parse {

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
