package com.pelnolin.activities.authentication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

/**
 * Shows the verification URL in a WebView and ends in one of two ways. If a page whose URL starts
 * with the callback prefix begins loading, that URL is posted on the bus. If the user presses
 * back, a cancellation is posted. Both events carry the auth request id so listeners can tell
 * which request they belong to.
 */
public class AuthenticateWithWebViewActivity extends Activity {
    public static final String EXTRA_KEY_AUTH_REQUEST_ID = "auth_request_id";
    public static final String EXTRA_KEY_CALLBACK_URL_PREFIX = "callback_url_prefix";
    public static final String EXTRA_KEY_VERIFICATION_URL = "verification_url";
    private final static String TAG = "AuthenticationWithWebViewActivity";
    private String authRequestId;
    Bus bus;
    private String callbackUrlPrefix;
    private String verificationUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_with_web_view);

        bus = App.getInstance().getBus();

        webView = (WebView) findViewById(R.id.webview);

        // Make sure we don't go into a cached version of the result page
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // The client is installed before loadUrl so the very first navigation is already watched
        // for the callback.
        webView.setWebViewClient(new AuthWebViewClient());
        webView.setWebChromeClient(new AuthChromeClient());

        authRequestId = getIntent().getStringExtra(EXTRA_KEY_AUTH_REQUEST_ID);
        verificationUrl = getIntent().getStringExtra(EXTRA_KEY_VERIFICATION_URL);
        callbackUrlPrefix = getIntent().getStringExtra(EXTRA_KEY_CALLBACK_URL_PREFIX);
        // Loaded only after all three extras are read, because onPageStarted compares every URL
        // against callbackUrlPrefix.
        webView.loadUrl(verificationUrl);
    }

    // The user may decide to cancel out of the oauth verification
    // by pressing the back button in which case we want to report
    // the cancellation.
    @Override
    public void onBackPressed() {
        FLog.v(TAG, "User is backing out of OAuth verification.");

        // Posted before super.onBackPressed() finishes the activity.
        reportUserCancellation();

        super.onBackPressed();
    }

    /**
     * Unlike the cancellation path, this path finishes the activity itself, since no back press is
     * there to do it.
     */
    private void reportCallbackUrl(String callbackUrl) {
        AuthCallbackUrlObtainedEvent e = new AuthCallbackUrlObtainedEvent(authRequestId, callbackUrl);
        bus.post(e);

        finish();
    }

    private void reportUserCancellation() {
        AuthCancellationEvent e = new AuthCancellationEvent(authRequestId);
        bus.post(e);
    }

    /**
     * Event fired when authentication is cancelled
     */
    public static class AuthCancellationEvent {
        private String authRequestId;

        public AuthCancellationEvent(String authRequestId) {
            this.authRequestId = authRequestId;
        }

        public String getAuthRequestId() {
            return authRequestId;
        }
    }

    /**
     * Event fired when a callback URL has been captured
     */
    public static class AuthCallbackUrlObtainedEvent {
        private String authRequestId;
        private String callbackUrl;

        public AuthCallbackUrlObtainedEvent(String authRequestId, String callbackUrl) {
            this.authRequestId = authRequestId;
            this.callbackUrl = callbackUrl;
        }

        public String getAuthRequestId() {
            return authRequestId;
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }
    }

    /**
     * WebViewClient that watches for the callback URL.
     */
    private class AuthWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // If we get the callback, we want to report it back to the activity as a result and close
            if (url.startsWith(callbackUrlPrefix)) {

                // Stop the load, we don't need to go to the next page.
                view.stopLoading();

                // Hand off the url
                reportCallbackUrl(url);
            }
        }
    }

    /**
     * Placeholder class in case we need to look at Chrome events.
     */
    private static class AuthChromeClient extends WebChromeClient {
    }
}
