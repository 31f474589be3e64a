/*
 * Runs the splash screen under Robolectric in three starts: a bootstrap that succeeds, one the
 * stub server answers with 500, and one with no active network. Each test builds SplashActivity_
 * through setup, then waits on what the splash started or showed instead of asserting right away.
 * The success case also builds the login screen from the started intent, to check the config the
 * bootstrap left in App and the buttons that config shows.
 */
package com.pelnolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.activities.authentication.LoginActivity_;
import com.pelnolin.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void startBootstrapsFromTheServerAndShowsTheLoginButtonsOfItsLoginLevel() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still finds it.
        waitFor("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("ocp", App.getInstance().getAppConfig().getNamespace());
        assertNotNull("the bootstrap config carries the login level", App.getInstance().getAppConfig().getLoginLevel());

        // Building the login screen from the very intent the splash started lets it read the same
        // bootstrap config; the LinkedIn button is the one this login level must hide.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.view_login_buttons).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_login_pelnolin).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_login_twitter).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_login_google).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_login_guest).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.button_login_linkedin).getVisibility());
    }

    @Test
    public void aFailedBootstrapAsksToTryAgainAndYesGoesOnToLogin() {
        // failNext arms a 500 for the next request whose path matches the bootstrap pattern, so
        // this start's bootstrap fails.
        StubServer.failNext(".*/client/bootstrap", 500);
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        String message = splash.getString(R.string.message_bootstrap_failed_try_again);
        // String.valueOf turns a null message into text instead of throwing, so the condition
        // stays false until the failure dialog with this exact text is the latest one.
        waitFor("the failed bootstrap's dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the login screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkTheStartOnlyShowsTheNetworkDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline before the splash is built.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.message_no_network_connection), shadowOf(dialog).getMessage().toString());
        // Nothing was started, so the start stopped at the network dialog.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs any work the click queued before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
