package com.pelnolin.app.accounts.authenticators;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnolin.activities.authentication.AuthenticateWithWebViewActivity;
import com.pelnolin.activities.authentication.AuthenticateWithWebViewActivity.AuthCallbackUrlObtainedEvent;
import com.pelnolin.activities.authentication.AuthenticateWithWebViewActivity.AuthCancellationEvent;
import com.pelnolin.app.accounts.events.AuthenticationCancelledEvent;
import com.pelnolin.app.accounts.events.AuthenticationFailedEvent;
import com.pelnolin.app.accounts.events.AuthenticationSuccessfulEvent;
import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Signs in one account type when run, on a thread of the caller's (never the main thread, since
 * it blocks and does network). The outcome is posted as AuthenticationSuccessfulEvent,
 * AuthenticationFailedEvent or AuthenticationCancelledEvent carrying this authenticator. On
 * success the new session is started (stored, added to the manager, announced) before the event.
 */
public abstract class AccountAuthenticator implements Runnable {
    private static final String TAG = "AccountAuthenticator";

    protected Context context;
    protected Bus bus;
    private volatile boolean done;
    private volatile boolean cancelled;

    public AccountAuthenticator(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Does the sign-in on the calling thread.
     *
     * @return the new, not yet started session, or null if the user cancelled.
     */
    protected abstract AccountSession authenticate() throws Exception;

    @Override
    public void run() {
        AccountSession session;
        try {
            session = authenticate();
        } catch (Exception e) {
            FLog.e(TAG, "Authentication failed: " + e);
            done = true;
            bus.post(new AuthenticationFailedEvent(this));
            return;
        }

        if (session == null) {
            FLog.i(TAG, "Authentication cancelled.");
            cancelled = true;
            done = true;
            bus.post(new AuthenticationCancelledEvent(this));
        } else {
            session.start();
            done = true;
            bus.post(new AuthenticationSuccessfulEvent(this));
        }
    }

    /**
     * Shows verificationUrl in AuthenticateWithWebViewActivity and blocks until that screen
     * reports a URL starting with callbackUrlPrefix, or the user backs out.
     *
     * @return the callback URL, or null if the user cancelled.
     */
    protected Uri authenticateWithWebView(String verificationUrl, String callbackUrlPrefix) throws InterruptedException {
        WebViewResult result = new WebViewResult(UUID.randomUUID().toString());
        bus.register(result);
        try {
            // Callers pass an application context, so the screen needs a task of its own.
            Intent intent = new Intent(context, AuthenticateWithWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AuthenticateWithWebViewActivity.EXTRA_KEY_AUTH_REQUEST_ID, result.authRequestId);
            intent.putExtra(AuthenticateWithWebViewActivity.EXTRA_KEY_VERIFICATION_URL, verificationUrl);
            intent.putExtra(AuthenticateWithWebViewActivity.EXTRA_KEY_CALLBACK_URL_PREFIX, callbackUrlPrefix);
            context.startActivity(intent);

            result.latch.await();
        } finally {
            bus.unregister(result);
        }
        return result.callbackUrl == null ? null : Uri.parse(result.callbackUrl);
    }

    private static class WebViewResult {
        private final String authRequestId;
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile String callbackUrl;

        WebViewResult(String authRequestId) {
            this.authRequestId = authRequestId;
        }

        @Subscribe
        public void onAuthCallbackUrlObtained(AuthCallbackUrlObtainedEvent e) {
            if (authRequestId.equals(e.getAuthRequestId())) {
                callbackUrl = e.getCallbackUrl();
                latch.countDown();
            }
        }

        @Subscribe
        public void onAuthCancellation(AuthCancellationEvent e) {
            if (authRequestId.equals(e.getAuthRequestId())) {
                latch.countDown();
            }
        }
    }
}
