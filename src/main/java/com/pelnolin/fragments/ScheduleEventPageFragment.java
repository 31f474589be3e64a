/*
 * Shows the schedule of one event a day at a time, with prev and next buttons and an action-bar
 * dropdown that filters by track. The event used for queries and requests is read from
 * SelectedEventManager on each resume; the event id in the arguments only forms the resource name.
 * loadSchedule fills scheduleItems, scheduleByDay and selectedDay from the database, and
 * onDayChange draws from them, so it must run after loadSchedule. A full-mode refresh sends a
 * GetEventScheduleRequest, matches its response by URI, replaces the stored items of the event,
 * and redraws by reloading from the database.
 */
package com.pelnolin.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.pelnolin.R;
import com.pelnolin.adapters.ScheduleByMinuteAdapter;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.models.ScheduleByDay;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.ScheduleItemEntity;
import com.pelnolin.app.models.db.entities.TrackEntity;
import com.pelnolin.app.requests.GetEventScheduleRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.intents.ScheduleItemViewIntent;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EFragment
public class ScheduleEventPageFragment extends SwipeRefreshListFragment {
    private static final String TAG = "ScheduleEventPageFragment";

    private static final String ARG_KEY_EVENT_ID = "event_id";

    /**
     * Stores the event id under "event_id", where getEventId reads it back.
     */
    public static ScheduleEventPageFragment newInstance(String eventId) {
        ScheduleEventPageFragment frag = new ScheduleEventPageFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_EVENT_ID, eventId);
        frag.setArguments(args);

        return frag;
    }

    private WebbyManager webby;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on each attach, so it exists before onStart and onStop forward to it.
        webby = new WebbyManager(activity, this);
    }

    @InstanceState boolean fullSchedule;

    List<ScheduleItemEntity> scheduleItems;
    /**
     * Items grouped by day, rebuilt by every loadSchedule call.
     */
    ScheduleByDay scheduleByDay;

    /**
     * Day currently shown; null when the filtered schedule has no days.
     */
    LocalDate selectedDay;

    private SpinnerAdapter filterAdapter;
    private EventEntity selectedEvent;

    /**
     * Null until a track is picked in the dropdown; the entry at position 0 stands for all tracks.
     */
    private TrackEntity filterTrack;

    @ViewById(R.id.list) ListView listView;
    @ViewById(R.id.view_day_nav_header) View dayNavHeader;
    @ViewById(R.id.textview_title) TextView titleTextView;
    @ViewById(R.id.button_prev) Button prevButton;
    @ViewById(R.id.button_next) Button nextButton;

    private ScheduleByMinuteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a first creation defaults to full mode; after recreation the restored value is
        // kept.
        if (savedInstanceState == null) {
            fullSchedule = true;
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_schedule_event_page, container, false);
    }

    @Override
    protected ListView getListView() {
        return (ListView) getView().findViewById(R.id.list);
    }

    @AfterViews
    public void afterViews() {
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        adapter = new ScheduleByMinuteAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked item is looked up in the adapter by position, and its own id and
                // event id are passed to the detail screen.
                final ScheduleItemEntity item = (ScheduleItemEntity) adapter.getItem(position);
                Intent intent = new ScheduleItemViewIntent(getActivity(), item.getMyId(), item.getEventId());
                startActivity(intent);

            }
        });
        // Shown whenever the adapter holds no items, for example when a day or filter has nothing.
        listView.setEmptyView(getView().findViewById(R.id.textview_empty_view));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        webby.onStart();


    }

    @Override
    public void onResume() {
        // Refreshed on every resume, ahead of super.onResume; getTracks, loadSchedule and
        // doLoadResourceFromNetwork all dereference it.
        selectedEvent = SelectedEventManager.getInstance().getSelectedEvent();
        super.onResume();
        if (getActivity() != null) {
            updateActivityTitle();
            // List navigation mode is what displays the track dropdown set up in
            // createTrackFilters.
            getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the standard action bar and its title for whatever is shown after this
        // fragment.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        webby.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu offers the mode not currently shown, so full mode inflates my_schedule and vice
        // versa.
        if (fullSchedule) {
            menuInflater.inflate(R.menu.my_schedule, menu);

        } else {
            menuInflater.inflate(R.menu.full_schedule, menu);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private Uri requestId;
    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        // Only the response whose URI equals the last request sent here is handled; before any
        // request requestId is null and nothing matches.
        if (response.getResourceId().equals(requestId)) {
            if (response.wasRequestSuccessful()) {
            onScheduleLoaded(response.getResponse());
            } else {
                // Ends the load, which stops the spinner and lets a later refresh run.
                FLog.d(TAG, "Failed to load the event schedule: " + response.getResponseStatusCode());
                onResourceLoadedFromNetwork();
            }
        }
    }

    @OptionsItem(R.id.switch_full)
    public void onFullScheduleClick() {
        // Switching to full reads the database first for an immediate list, then asks for a
        // network refresh.
        fullSchedule = true;
        updateActivityTitle();
        getActivity().invalidateOptionsMenu();
        loadResourceFromCache();
        loadResourceFromNetworkIfNeeded();
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.switch_schedule_full), Toast.LENGTH_SHORT).show();
    }

    @OptionsItem(R.id.switch_personal)
    public void onMyScheduleClick() {
        // No network step here, because doLoadResourceFromNetwork issues no request in favorites
        // mode.
        fullSchedule = false;
        updateActivityTitle();
        getActivity().invalidateOptionsMenu();
        loadResourceFromCache();
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.switch_schedule_personal), Toast.LENGTH_SHORT).show();


    }

    // Action bar dropdown to filter by track
    private List<TrackEntity> getTracks() {
        // Tracks stored for the selected event, in the order the query returns them.
        return new Select().from(TrackEntity.class)
                .where("event_id = ?", selectedEvent.getMyId()).execute();
    }

    /**
     * Rebuilds the dropdown on every UI update from the stored tracks, with an "All Tracks" entry
     * put at position 0. Picking an entry stores it in filterTrack and redraws through
     * filterScheduleByTrack. Does nothing if the fragment is no longer attached.
     */
    private void createTrackFilters() {
        if (getActivity() != null) {
            List<TrackEntity> groupList = getTracks();

            // Add All Tracks filter as the first entry
            TrackEntity allTracksEntity = new TrackEntity("All Tracks");
            groupList.add(0, allTracksEntity);

            filterAdapter = new ArrayAdapter<TrackEntity>(getActivity(), R.layout.listitem_actionbar_spinner, groupList);
            getActivity().getActionBar().setListNavigationCallbacks(filterAdapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    filterTrack = (TrackEntity) filterAdapter.getItem(itemPosition);
                    filterScheduleByTrack();
                    return true;
                }
            });
        }
    }

    /**
     * Queries the event's global items (all of them, or favorites only), applies the track filter,
     * and groups the result by day. The chosen day is kept while the new grouping still contains
     * it; otherwise it moves to the first day in the day list, or to null when there are no days.
     * For example, if the shown day has no items for a newly picked track, the view jumps to that
     * track's first day.
     */
    private void loadSchedule() {

        FLog.d(TAG, "Loading event schedule for event with id: " + selectedEvent.getMyId());
        if (fullSchedule) {
            scheduleItems = new Select().from(ScheduleItemEntity.class)
                    .where("event_id = ? AND is_global = 1", selectedEvent.getMyId()).execute();
        } else {
            scheduleItems = new Select().from(ScheduleItemEntity.class)
                    .where("event_id = ? AND is_favorite = 1 AND is_global = 1", selectedEvent.getMyId()).execute();
        }

        // Runs only when a real track is chosen. With no selection or the ALL_TRACKS_ID entry, the
        // whole list is kept.
        if (filterTrack != null && !filterTrack.getMyId().equals(TrackEntity.ALL_TRACKS_ID)) {
            FLog.d(TAG, "Filtering by track: " + filterTrack + ", with id: " + filterTrack.getMyId());
            List<ScheduleItemEntity> filteredScheduleItems = new ArrayList<ScheduleItemEntity>();
            for (ScheduleItemEntity item : scheduleItems) {
                FLog.d(TAG, "Schedule item: " + item + ", tracks: " + item.getTracks());
                // An item is kept when its list of tracks contains the picked track.
                if (item.getTracks().contains(filterTrack)) {
                    FLog.d(TAG, "Adding schedule item: " + item.getMyId() + ", with track: " + filterTrack.getMyId());
                    filteredScheduleItems.add(item);
                }
            }
            scheduleItems = filteredScheduleItems;
        }

        scheduleByDay = new ScheduleByDay();
        scheduleByDay.setSchedule(scheduleItems);
        if (selectedDay == null || !scheduleByDay.containsDay(selectedDay.toDate())) {
            if (scheduleByDay.getDayList().size() > 0) {
                selectedDay = new LocalDate(scheduleByDay.getDayList().get(0));
            } else {
                selectedDay = null;
            }
        }
    }

    private void filterScheduleByTrack() {
        // Reloads and redraws directly; the dropdown callback runs on the main thread, so no
        // cache-load round trip is needed.
        loadSchedule();
        onDayChange();
    }

    protected String getEventId() {
        return getArguments().getString(ARG_KEY_EVENT_ID);
    }

    @Override
    protected String getResourceName() {
        // Keyed by the argument event id, for example "event_schedule:42", so each event gets its
        // own resource name.
        return "event_schedule:"+getEventId();
    }

    @Override
    protected void doLoadResourceFromCache() {
        loadSchedule();
        onResourceLoadedFromCache();
    }

    @Override
    protected void doLoadResourceFromNetwork() {
        // Favorites come only from the database, so in that mode the network load is ended at once
        // without a request.
        if (fullSchedule) {
            FLog.d(TAG, "Loading event schedule from network");
            // Records the session and its user in the crash log just before both are dereferenced
            // for the auth token.
            Crashlytics.log(Log.DEBUG, TAG, "UserSession instance: " + UserSession.getInstance() + ", UserSession user: " + UserSession.getInstance().getUser());
            GetEventScheduleRequest request = new GetEventScheduleRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), selectedEvent.getMyId());
            // Recorded before the request is queued so the response can be matched in
            // onWebbyResponse.
            requestId = request.getUri();
            webby.addRequest(request);

        } else {
            onResourceLoadedFromNetwork();
        }
    }

    public void onScheduleLoaded(JsonElement json) {
        FLog.d(TAG, "Received event schedule from network.");


        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").create();

        JsonArray scheduleItemsJson = json.getAsJsonObject().get("schedule").getAsJsonArray();

        Type listType = new TypeToken<ArrayList<ScheduleItemEntity>>() {}.getType();

        List<ScheduleItemEntity> scheduleItems = gson.fromJson(scheduleItemsJson, listType);

        JsonArray trackItemsJson = json.getAsJsonObject().get("tracks").getAsJsonArray();
        List<TrackEntity> tracks = gson.fromJson(trackItemsJson, new TypeToken<ArrayList<TrackEntity>>() {}.getType());

        // Clears the stored items of the event first, so items missing from the response no longer
        // appear; this happens before and outside both transactions.
        ScheduleItemEntity.removeAllForEvent(selectedEvent.getMyId());

        try {
            ActiveAndroid.beginTransaction();


            // save all tracks first
            for (TrackEntity track : tracks) {
                track.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // then save the schedule items
        try {
            ActiveAndroid.beginTransaction();
            // Each item is saved with saveFullDepth inside a second transaction; an exception
            // skips setTransactionSuccessful and discards every item of this batch.
            for (ScheduleItemEntity scheduleItem : scheduleItems) {
                FLog.d(TAG, "Schedule item: " + scheduleItem + ", track ids:" + scheduleItem.getTrackIds());
                scheduleItem.saveFullDepth();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // The network load is ended first, then the day view is rebuilt from the rows just stored.
        onResourceLoadedFromNetwork();
        loadResourceFromCache();
    }

    @Override
    @UiThread
    protected void updateUiWithResource() {
        // @UiThread posts this to the main thread; the dropdown is rebuilt before the current day
        // is drawn.
        createTrackFilters();
        onDayChange();
    }

    @UiThread
    public void onDayChange() {

        // If there's no schedule items for this event, don't show the day nav header
        dayNavHeader.setVisibility(scheduleItems.size() == 0 ? View.GONE : View.VISIBLE);

        // The day title uses a short weekday, the full month name and a two-digit day.
        if (selectedDay != null) {
            titleTextView.setText(selectedDay.toString("EEE, MMMM dd"));
            // Each button is enabled and visible only when a neighbouring day exists, so on the
            // first day prev is hidden and on the only day both are.
            prevButton.setEnabled(scheduleByDay.getPreviousDay(selectedDay.toDate()) != null);
            nextButton.setEnabled(scheduleByDay.getNextDay(selectedDay.toDate()) != null);
            prevButton.setVisibility(scheduleByDay.getPreviousDay(selectedDay.toDate()) != null ? View.VISIBLE : View.GONE);
            nextButton.setVisibility(scheduleByDay.getNextDay(selectedDay.toDate()) != null ? View.VISIBLE : View.GONE);

            adapter.setItems(scheduleByDay.getScheduleForDay(selectedDay.toDate()));

        } else {
            // With no days both buttons are disabled, and the empty list lets the empty view show.
            titleTextView.setText(R.string.title_empty_schedule);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);

            adapter.setItems(new ArrayList<ScheduleItemEntity>(0));
        }
    }

    @Click(R.id.button_prev)
    public void onPrevClick() {
        // Reachable only while prev is enabled, that is while getPreviousDay returns a day.
        selectedDay = new LocalDate(scheduleByDay.getPreviousDay(selectedDay.toDate()));
        onDayChange();
    }

    @Click(R.id.button_next)
    public void onNextClick() {
        // Reachable only while next is enabled, that is while getNextDay returns a day.
        selectedDay = new LocalDate(scheduleByDay.getNextDay(selectedDay.toDate()));
        onDayChange();
    }

    private void updateActivityTitle() {
        // The activity title follows the current mode and is reset on resume and on each mode
        // switch.
        if (fullSchedule) {
            getActivity().setTitle(getString(R.string.title_activity_full_schedule));
        } else {
            getActivity().setTitle(getString(R.string.title_activity_my_schedule));
        }
    }
}
