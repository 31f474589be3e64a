package com.pelnolin.app;

import android.content.Context;

import com.parse.PushService;
import com.pelnolin.activities.SplashActivity_;
import com.pelnolin.app.events.EventSelectedEvent;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.sessions.events.UserSessionStartedEvent;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Holds the event the user has selected, whose sections the nav drawer shows.
 * <p/>
 * The selected event is always a saved row, since its sections are queried by row id.
 */
public class SelectedEventManager {

    private static final String TAG = "SelectedEventManager";
    private static final String EVENT_CHANNEL_PREFIX = "event_";

    private static SelectedEventManager instance;

    public static void init(Context context, Bus bus) {
        if (instance == null) {
            instance = new SelectedEventManager(context, bus);
        }
    }

    public static SelectedEventManager getInstance() {
        return instance;
    }

    private Context context;
    private Bus bus;
    private EventEntity selectedEvent;

    private SelectedEventManager(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
        bus.register(this);
    }

    public EventEntity getSelectedEvent() {
        return selectedEvent;
    }

    /**
     * Selects the event, saving it first if it was parsed from JSON; null clears the selection.
     */
    public void setSelectedEvent(EventEntity event) {
        if (event != null && event.getId() == null) {
            event.saveFullDepth();
        }
        FLog.d(TAG, "Selected event: " + (event != null ? event.getMyId() : null));
        selectedEvent = event;
        refreshSelectedEventPushNotificationSubscription();
        bus.post(new EventSelectedEvent(event));
    }

    /**
     * Subscribes push notifications to the selected event's channel only.
     */
    public void refreshSelectedEventPushNotificationSubscription() {
        String channel = selectedEvent != null ? EVENT_CHANNEL_PREFIX + selectedEvent.getMyId() : null;
        for (String subscribed : new ArrayList<>(PushService.getSubscriptions(context))) {
            if (!subscribed.equals(channel)) {
                PushService.unsubscribe(context, subscribed);
            }
        }
        if (channel != null) {
            PushService.subscribe(context, channel, SplashActivity_.class);
        }
    }

    /**
     * The login answer's single event becomes the selection.
     */
    @Subscribe
    public void onUserSessionStarted(UserSessionStartedEvent event) {
        if (event.getUser().getEvent() != null) {
            setSelectedEvent(event.getUser().getEvent());
        }
    }
}
