package com.pelnolin.app.accounts.authenticators;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.App;
import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.PelnolinAccountSession;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

/**
 * Signs in with a Pelnolin account on the server's sign-in page, shown in the web view. The page
 * ends by redirecting to the callback with the user id and token.
 */
public class PelnolinAccountAuthenticator extends AccountAuthenticator {
    private static final String TAG = "PelnolinAccountAuthenticator";
    public static final String CALLBACK_URL = "pelnolin-auth://callback/pelnolin";

    public PelnolinAccountAuthenticator(Context context, Bus bus) {
        super(context, bus);
    }

    @Override
    protected AccountSession authenticate() throws Exception {
        String signInUrl = "https://api.eventapp.example/v2.1/apps/" + App.getInstance().getAppConfig().getNamespace()
                + "/signin?redirect_uri=" + Uri.encode(CALLBACK_URL);

        Uri callback = authenticateWithWebView(signInUrl, CALLBACK_URL);
        if (callback == null) {
            return null;
        }

        String userId = callback.getQueryParameter("user_id");
        FLog.i(TAG, "Authenticated Pelnolin user: " + userId);
        return new PelnolinAccountSession(context, bus, callback.getQueryParameter("token"), userId);
    }
}
