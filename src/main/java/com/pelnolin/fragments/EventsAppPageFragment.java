/*
 * Shows the signed-in user's joined events in a swipe-refresh list, read first from the local
 * database and then refreshed from the server. A network load queues a GetMyEventsRequest with
 * WebbyManager and records its URI, and the matching WebbyResponse reaches onWebbyResponse through
 * an Otto subscription. A successful reply is parsed, saved in one transaction and then read back
 * from the database, so the events field is set only by the cache load. updateUiWithResource hands
 * that list to the adapter on the main thread, and WebbyManager is started and stopped with the
 * fragment.
 */
package com.pelnolin.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.pelnolin.R;
import com.pelnolin.activities.JoinEventActivity_;
import com.pelnolin.adapters.MyEventsAdapter;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.requests.GetMyEventsRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

/**
 * The events the user has joined, upcoming and past. A tap selects the event, and the menu opens
 * the list of all events to join another one.
 */
@EFragment
public class EventsAppPageFragment extends SwipeRefreshListFragment {

    private static final String TAG = "EventsAppPageFragment";

    public static EventsAppPageFragment newInstance() {
        // Returns the AndroidAnnotations subclass generated for @EFragment, which is what wires
        // the @OptionsItem and @UiThread methods; a plain new EventsAppPageFragment would lack
        // them.
        return new EventsAppPageFragment_();
    }

    private WebbyManager webby;
    /**
     * URI of the latest my-events request, used to pick this page's reply out of every response
     * delivered to the subscriber; null until the first network load.
     */
    private Uri eventsRequestId;
    private MyEventsAdapter adapter;
    /**
     * Starts empty so the adapter can be given a list before the first cache load; each cache load
     * replaces it rather than changing it in place.
     */
    private List<EventEntity> events = new ArrayList<>(0);
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is passed as the subscriber, so the @Subscribe method below receives the
        // manager's responses.
        webby = new WebbyManager(getActivity(), this);
        // Without this, onCreateOptionsMenu is never called and the join action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, inflate returns the layout's root, so the cast holds only while
        // list_page's root is a ListView.
        listView = (ListView) inflater.inflate(R.layout.list_page, parent, false);
        adapter = new MyEventsAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are disabled, so only event rows reach here. The selection opens
                // the drawer on the event's sections.
                SelectedEventManager.getInstance().setSelectedEvent((EventEntity) adapter.getItem(position));
            }
        });
        return listView;
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with webby.onStop below, so the manager runs only while the fragment is started.
        webby.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once, so the title is restored whenever this page is
        // shown again.
        getActivity().setTitle(R.string.page_title_events);
    }

    @Override
    public void onStop() {
        super.onStop();
        webby.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.join_event, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @OptionsItem(R.id.action_join_event)
    public void onJoinEventClick() {
        // The joined event is saved there, and shows here when this page resumes.
        JoinEventActivity_.intent(getActivity()).start();
    }

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        // Responses to other requests reach this subscriber as well and are ignored here; before
        // any network load eventsRequestId is null, so every response is skipped.
        if (response.getResourceId().equals(eventsRequestId)) {
            if (response.wasRequestSuccessful()) {
                onEventsLoaded(response.getResponse());
            } else {
                // On failure the list keeps the cached events, but the base class is still told
                // that the network load has ended.
                FLog.d(TAG, "Failed to load my events: " + response.getResponseStatusCode());
                onResourceLoadedFromNetwork();
            }
        }
    }

    @Override
    protected String getResourceName() {
        return "my_events";
    }

    @Override
    protected void doLoadResourceFromCache() {
        // Reads the joined events from the database; this is the only place the events field is
        // assigned.
        events = EventEntity.loadJoinedEvents();
        onResourceLoadedFromCache();
    }

    @Override
    protected void doLoadResourceFromNetwork() {
        super.doLoadResourceFromNetwork();
        // The app id is fixed and the token comes from the current session, so a network load
        // needs a signed-in user.
        GetMyEventsRequest request = new GetMyEventsRequest("ocp", UserSession.getInstance().getUser().getAuthToken());
        // Recorded before the request is queued, so even an immediate response already matches.
        eventsRequestId = request.getUri();
        webby.addRequest(request);
    }

    /**
     * Expects {"events": [...]}. The events are saved in one transaction, then shown from the
     * database.
     */
    private void onEventsLoaded(JsonElement json) {
        // A body without an "events" array throws here, a NullPointerException if the key is
        // missing or an IllegalStateException if it is not an array, before anything is saved.
        JsonArray eventsJson = json.getAsJsonObject().get("events").getAsJsonArray();
        // Date fields are parsed with the entity's server format; a date in any other pattern
        // makes Gson fail.
        Gson gson = new GsonBuilder().setDateFormat(EventEntity.SERVER_DATE_FORMAT).create();
        // The TypeToken keeps the element type at run time, so Gson builds EventEntity objects
        // instead of generic maps.
        List<EventEntity> loadedEvents = gson.fromJson(eventsJson, new TypeToken<ArrayList<EventEntity>>() {
        }.getType());

        try {
            // One transaction for the whole batch: if any save throws, setTransactionSuccessful is
            // skipped and nothing is committed.
            ActiveAndroid.beginTransaction();
            for (EventEntity event : loadedEvents) {
                event.saveFullDepth();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // In finally, so a throwing save still closes the transaction, which then rolls back.
            ActiveAndroid.endTransaction();
        }

        // Network completion is reported first, then the list is re-read from the database, so the
        // screen shows the rows just saved rather than the parsed objects.
        onResourceLoadedFromNetwork();
        loadResourceFromCache();
    }

    @Override
    @UiThread
    protected void updateUiWithResource() {
        // @UiThread runs this on the main thread whichever thread calls it, since the adapter must
        // only be changed there.
        adapter.setEvents(events);
    }
}
