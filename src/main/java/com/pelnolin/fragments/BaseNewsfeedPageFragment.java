/*
 * Subclasses supply the event id and start the network request, returning its URI. The base class
 * stores that URI so onWebbyResponse can ignore replies to other requests. Cache loads read the
 * saved NewsItemEntity rows for the event on a background thread. Network loads parse the
 * "newsfeed" JSON array, save every item in one database transaction and then report completion.
 * Both paths write the shared newsItems field and end in updateUiWithResource, which posts the
 * adapter update to the main thread through a Handler created in onCreate.
 */
package com.pelnolin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.pelnolin.R;
import com.pelnolin.activities.NewsItemActivity_;
import com.pelnolin.adapters.NewsItemAdapter;
import com.pelnolin.app.App;
import com.pelnolin.app.models.db.entities.NewsItemEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Template for loading and displaying an Event Newsfeed.
 * It handles loading and displaying the data from cache and server.
 */
public abstract class BaseNewsfeedPageFragment extends SwipeRefreshListFragment {

    private static final String TAG = BaseNewsfeedPageFragment.class.getSimpleName();

    protected static final String ARG_KEY_EVENT_ID = "event_id";

    ListView listView;
    private NewsItemAdapter adapter;
    private WebbyManager webby;
    /**
     * URI of the latest network request, set by doLoadResourceFromNetwork; a response carrying any
     * other URI is ignored.
     */
    private Uri newsfeedRequestId;
    private Bus bus = App.getInstance().getBus();
    private List<NewsItemEntity> newsItems;
    /**
     * Created in onCreate on the main thread, so the Runnables posted to it run on the main thread
     * even when a load finishes on a worker thread.
     */
    private Handler uiHandler;

    public BaseNewsfeedPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_newsfeed_app_page, parent, false);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new NewsItemAdapter(getActivity());
        // The empty view shows whenever the adapter has no items, including before the first load
        // finishes.
        listView.setEmptyView(view.findViewById(R.id.textview_empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = NewsItemActivity_.intent(getActivity()).get();
                // Passes the tapped item's id and the event id to NewsItemActivity; the item is
                // read from the adapter at the tapped position.
                intent.putExtra("news_item_id", ((NewsItemEntity) adapter.getItem(position)).getMyId());
                intent.putExtra(ARG_KEY_EVENT_ID, getEventId());
                BaseNewsfeedPageFragment.this.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before onStart, which starts it.
        webby = new WebbyManager(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        webby.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.page_title_newsfeed);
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

    /**
     * Only a response to the latest newsfeed request counts. A failed one only ends the load.
     * Parsing and saving run on a new thread to keep the database off the main thread.
     */
    protected void onWebbyResponse(final WebbyResponse response) {
        if(response.getResourceId().equals(newsfeedRequestId)) {
            if(response.wasRequestSuccessful()) {
                new Thread(new Runnable() {
                    @Override public void run() {
                        onNewsfeedLoaded(response.getResponse());
                    }
                }).start();
            } else {
                // Ending the load clears the loading flag and refreshes the UI with whatever items
                // are already held.
                onResourceLoadedFromNetwork();
            }
        }
    }

    /**
     * Implementations start the newsfeed request on the given manager and return the URI that its
     * response will carry.
     */
    protected abstract Uri loadNewsfeed(WebbyManager webby);
    protected abstract String getEventId();

    @Override
    protected String getResourceName() {
        // Keys the refresh timer by event, so event "42" uses "newsfeed:42".
        return "newsfeed:" + getEventId();
    }

    @Override
    protected void doLoadResourceFromCache() {
        new Thread(new Runnable() {
            @Override public void run() {
                // Reads the saved items for this event off the main thread; updateUiWithResource
                // then hands them to the main thread.
                newsItems = NewsItemEntity.load(getEventId());
                onResourceLoadedFromCache();
            }
        }).start();
    }

    @Override
    protected void doLoadResourceFromNetwork() {
        // Only records the URI; completion is reported later from onWebbyResponse.
        newsfeedRequestId = loadNewsfeed(webby);
    }

    public void onNewsfeedLoaded(JsonElement json) {
        // Expects a JSON object whose "newsfeed" member is an array of items.
        JsonArray newsItemsJson = json.getAsJsonObject().get("newsfeed").getAsJsonArray();
        // Dates in the items are parsed as date and time joined by 'T', with no time zone part.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        newsItems = gson.fromJson(newsItemsJson, new TypeToken<ArrayList<NewsItemEntity>>() {
        }.getType());

        try {
            // All items are saved in one transaction: endTransaction in the finally block commits
            // only if setTransactionSuccessful was reached, so an exception rolls back every save.
            ActiveAndroid.beginTransaction();

            for (NewsItemEntity newsItem : newsItems) {
                newsItem.saveFullDepth();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Reached only after the transaction ends; newsItems already holds the parsed list for the
        // UI update.
        onResourceLoadedFromNetwork();
    }

    @Override
    protected void updateUiWithResource() {
        // This is called from worker threads as well as the main thread, so the adapter change is
        // always posted to the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setNewsItems(newsItems);
            }
        });

    }

}
