/*
 * Checks which AppConfig App returns: the bootstrap one before sign-in, the user's own instance
 * while a guest session is open, and the same bootstrap instance again after logout, each compared
 * by identity.
 */
package com.pelnolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelnolin.AppTestCase;
import com.pelnolin.TestSessions;
import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.sessions.UserSession;

import org.junit.Test;

public class AppTest extends AppTestCase {

    @Test
    public void theUsersConfigRulesDuringTheSessionAndTheBootstrapOneAfterIt() {
        AppConfig beforeSignIn = App.getInstance().getAppConfig();
        assertEquals("ocp", beforeSignIn.getNamespace());

        TestSessions.signInAsGuest();
        assertSame(UserSession.getInstance().getUser().getAppConfig(), App.getInstance().getAppConfig());

        UserSession.getInstance().logout();
        assertSame(beforeSignIn, App.getInstance().getAppConfig());
    }
}
