/*
 * Shows the app-wide schedule (stored items whose event_id is 0) in a list, either in full or only
 * the items marked favorite. Data is read from the local ActiveAndroid database into scheduleItems
 * and pushed to the adapter by updateUiWithResource. In full mode a network refresh sends a
 * GetScheduleRequest through WebbyManager and remembers its URI in requestId. The matching
 * response arrives on onWebbyResponse, is parsed and saved in onScheduleLoaded, and is then shown
 * by reloading from the database, so the list always reflects stored rows rather than the raw
 * response.
 */
package com.pelnolin.fragments;

import android.app.Activity;
import android.content.Intent;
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
import com.activeandroid.query.Select;
import com.pelnolin.R;
import com.pelnolin.adapters.ScheduleItemAdapter;
import com.pelnolin.app.models.db.entities.ScheduleItemEntity;
import com.pelnolin.app.models.db.entities.TrackEntity;
import com.pelnolin.app.requests.GetScheduleRequest;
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

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ScheduleAppPageFragment extends SwipeRefreshListFragment {
    private static final String TAG = "ScheduleAppPageFragment";

    /**
     * Builds the generated ScheduleAppPageFragment_ subclass and makes sure it carries an argument
     * bundle, reusing one if present, so getArguments is non-null afterward.
     */
    public static ScheduleAppPageFragment newInstance() {
        ScheduleAppPageFragment frag = new ScheduleAppPageFragment_();

        Bundle args = frag.getArguments();
        if (args == null) {
            args = new Bundle();
        }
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

    /**
     * Written by doLoadResourceFromCache and read by updateUiWithResource.
     */
    List<ScheduleItemEntity> scheduleItems;

    @ViewById(R.id.list) ListView listView;
    private ScheduleItemAdapter adapter;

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
        return inflater.inflate(R.layout.fragment_schedule_app_page, container, false);
    }

    @Override
    protected ListView getListView() {
        return (ListView) getView().findViewById(R.id.list);
    }

    @AfterViews
    public void afterViews() {
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        adapter = new ScheduleItemAdapter(getActivity());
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
        super.onResume();
        updateActivityTitle();
    }
    
    @Override
    public void onPause() {
        super.onPause();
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
        // The menu offers the mode not currently shown, so full mode inflates the my_schedule menu
        // and vice versa.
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
        // Only the response to the last request issued here is handled. Before any request,
        // requestId is null and nothing matches. A failed response still ends the load, which
        // stops the spinner and lets a later refresh run.
        if (response.getResourceId().equals(requestId)) {
            if (response.wasRequestSuccessful()) {
                onScheduleLoaded(response.getResponse());
            } else {
                FLog.d(TAG, "Failed to load the app schedule: " + response.getResponseStatusCode());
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
    }

    @OptionsItem(R.id.switch_personal)
    public void onMyScheduleClick() {
        // No network step here, because doLoadResourceFromNetwork issues no request in favorites
        // mode.
        fullSchedule = false;
        updateActivityTitle();
        getActivity().invalidateOptionsMenu();
        loadResourceFromCache();
    }

    @Override
    protected String getResourceName() {
        return "app_schedule";
    }

    @Override
    protected void doLoadResourceFromCache() {
        // event_id = 0 selects the app-wide items; the favorites query also requires is_favorite =
        // 1.
        if (fullSchedule) {
            scheduleItems = new Select().from(ScheduleItemEntity.class)
                    .where("event_id = 0").execute();
        } else {
            scheduleItems = new Select().from(ScheduleItemEntity.class)
                    .where("event_id = 0 AND is_favorite = 1").execute();
        }

        // Reports the cache load as finished; the list is then filled through
        // updateUiWithResource.
        onResourceLoadedFromCache();
    }

    @Override
    protected void doLoadResourceFromNetwork() {
        // Favorites come only from the database, so in that mode the network load is ended at once
        // without a request.
        if (fullSchedule) {
            FLog.d(TAG, "Loading app schedule from network.");
            GetScheduleRequest request = new GetScheduleRequest("ocp", UserSession.getInstance().getUser().getAuthToken());
            // Recorded before the request is queued so the response can be matched in
            // onWebbyResponse.
            requestId = request.getUri();
            webby.addRequest(request);

        } else {
            onResourceLoadedFromNetwork();
        }
    }

    @Background
    public void onScheduleLoaded(JsonElement json) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").create();

        JsonArray scheduleItemsJson = json.getAsJsonObject().get("schedule").getAsJsonArray();
        List<ScheduleItemEntity> scheduleItems = gson.fromJson(scheduleItemsJson, new TypeToken<ArrayList<ScheduleItemEntity>>() {}.getType());

        JsonArray trackItemsJson = json.getAsJsonObject().get("tracks").getAsJsonArray();
        List<TrackEntity> tracks = gson.fromJson(trackItemsJson, new TypeToken<ArrayList<TrackEntity>>() {}.getType());

        // TODO: delete objects not returned from network, need to remove all foreign keys.

        try {
            ActiveAndroid.beginTransaction();
            for (TrackEntity track : tracks) {
                track.save();
            }

            for (ScheduleItemEntity scheduleItem : scheduleItems) {
                scheduleItem.saveFullDepth();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // The network load is ended first, then the list is rebuilt from the rows just stored.
        onResourceLoadedFromNetwork();
        loadResourceFromCache();
    }

    @Override
    @UiThread
    protected void updateUiWithResource() {
        adapter.setItems(scheduleItems);
    }

    /**
     * The activity title follows the current mode and is reset on resume and on each mode switch.
     */
    private void updateActivityTitle() {
        if (fullSchedule) {
            getActivity().setTitle(getString(R.string.title_activity_full_schedule));
        } else {
            getActivity().setTitle(getString(R.string.title_activity_my_schedule));
        }
    }

}
