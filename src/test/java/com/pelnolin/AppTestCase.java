package com.pelnolin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the server stand-in runs, and each test gets a freshly created App, since
 * the app's singletons (kept in static fields) are cleared after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final String[] SINGLETONS = {
            "com.pelnolin.app.SelectedEventManager",
            "com.pelnolin.app.sessions.UserSession",
            "com.pelnolin.app.sessions.UserAuthorizor",
            "com.pelnolin.app.sessions.UserSessionAccountWatcher",
            "com.pelnolin.app.sessions.UserSessionPersistor",
            "com.pelnolin.app.sessions.ProfileMatchingManager",
            "com.pelnolin.app.notes.UserNotesManager",
            "com.pelnolin.app.connections.ConnectionManager",
            "com.pelnolin.app.accounts.sessions.AccountSessionManager",
            "com.pelnolin.app.accounts.authenticators.AuthenticatorManager",
            "com.pelnolin.utils.net.ConnectivityMonitor",
    };

    @Before
    public void startServer() {
        StubServer.ensureStarted();
        StubServer.failNext(null, 0);
    }

    @After
    public void clearSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds; network calls answer on worker threads.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }
}
