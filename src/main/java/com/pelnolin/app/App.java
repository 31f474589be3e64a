package com.pelnolin.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.activeandroid.ActiveAndroid;
import com.parse.Parse;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.GoogleAccountSession;
import com.pelnolin.app.accounts.sessions.GuestAccountSession;
import com.pelnolin.app.accounts.sessions.LinkedInAccountSession;
import com.pelnolin.app.accounts.sessions.PelnolinAccountSession;
import com.pelnolin.app.accounts.sessions.TwitterAccountSession;
import com.pelnolin.app.connections.ConnectionManager;
import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.notes.UserNotesManager;
import com.pelnolin.app.sessions.ProfileMatchingManager;
import com.pelnolin.app.sessions.UserAuthorizor;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.sessions.UserSessionAccountWatcher;
import com.pelnolin.app.sessions.UserSessionPersistor;
import com.pelnolin.app.sessions.events.UserSessionEndedEvent;
import com.pelnolin.app.sessions.events.UserSessionStartedEvent;
import com.pelnolin.utils.FLog;
import com.pelnolin.utils.net.ConnectivityMonitor;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

/**
 * The application: creates the app's singletons and holds the bus and the current app config.
 * <p/>
 * The config is the bootstrap config until a user session starts, then the signed-in user's,
 * and the bootstrap one again when the session ends.
 */
public class App extends Application {

    private static final String TAG = "App";
    private static final String APP_NAMESPACE = "ocp";

    private static App instance;

    private Bus bus;
    private AppConfig bootstrapAppConfig;
    private AppConfig appConfig;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FLog.d(TAG, "onCreate");
        instance = this;

        // Authenticators, tasks and webby handlers post and register off the main thread.
        bus = new Bus(ThreadEnforcer.ANY);
        bus.register(this);

        bootstrapAppConfig = new AppConfig();
        bootstrapAppConfig.setNamespace(APP_NAMESPACE);
        appConfig = bootstrapAppConfig;

        Context context = getApplicationContext();
        ActiveAndroid.initialize(context);
        ConnectivityMonitor.init((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));

        UserSession.init(bus);
        UserAuthorizor.init(context, bus);
        UserSessionAccountWatcher.init(bus);
        UserSessionPersistor.init(context, bus);
        ProfileMatchingManager.init(context, bus);
        UserNotesManager.init(context, bus);
        ConnectionManager.init(context, bus);
        SelectedEventManager.init(context, bus);
        Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        // Account types are registered before the stored account sessions are restored, and
        // the user session is restored from those.
        TwitterAccountSession.init();
        LinkedInAccountSession.init();
        GuestAccountSession.init();
        PelnolinAccountSession.init();
        GoogleAccountSession.init();
        AccountSessionManager.init(context, bus);
        UserSessionPersistor.getInstance().restoreUserSession();
    }

    public Bus getBus() {
        return bus;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * A signed-in user's config stays current; the bootstrap one is used again when the session ends.
     */
    public void setBootstrapAppConfig(AppConfig appConfig) {
        boolean bootstrapInUse = this.appConfig == bootstrapAppConfig;
        bootstrapAppConfig = withNamespace(appConfig);
        if (bootstrapInUse) {
            this.appConfig = bootstrapAppConfig;
        }
    }

    public void setLoggedInAppConfig(AppConfig appConfig) {
        this.appConfig = withNamespace(appConfig);
    }

    /**
     * Keeps the app's namespace on a config whose JSON has none.
     */
    private AppConfig withNamespace(AppConfig config) {
        if (config.getNamespace() == null) {
            config.setNamespace(APP_NAMESPACE);
        }
        return config;
    }

    @Subscribe
    public void onUserSessionStarted(UserSessionStartedEvent event) {
        if (event.getUser().getAppConfig() != null) {
            setLoggedInAppConfig(event.getUser().getAppConfig());
        }
    }

    @Subscribe
    public void onUserSessionEnded(UserSessionEndedEvent event) {
        appConfig = bootstrapAppConfig;
    }
}
