/*
 * Whether a Twitter session exists decides the whole screen. With one, the list of tweets shows;
 * without one, a connect view shows with a button that fires an authentication intent. Cache loads
 * read the stored TweetEntity rows. Network loads send a GetTweetsRequest for the hashtag and, on
 * a 200 reply, parse the "statuses" array on a worker thread and replace every stored tweet and
 * user in one transaction. Account session events from the app's Otto bus re-check the session,
 * loading from the network when one appears and hiding the list when it ends. The options menu
 * opens TwitterPostDialogFragment prefilled with the hashtag.
 */
package com.pelnolin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.pelnolin.R;
import com.pelnolin.adapters.TwitterFeedAdapter;
import com.pelnolin.app.App;
import com.pelnolin.app.accounts.events.AccountSessionEndedEvent;
import com.pelnolin.app.accounts.events.AccountSessionStartedEvent;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.TwitterAccountSession;
import com.pelnolin.app.models.db.entities.TweetEntity;
import com.pelnolin.app.models.db.entities.TwitterUserEntity;
import com.pelnolin.app.requests.GetTweetsRequest;
import com.pelnolin.dialogs.TwitterPostDialogFragment;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Displays a Twitter feed for an event's hashtag.
 * Tweets are loaded using the user's own authenticated Twitter account.
 */
@EFragment(R.layout.fragment_twitter_feed_page)
public class BaseTwitterFeedPageFragment extends SwipeRefreshListFragment {

    private static final String TAG = "BaseTwitterFeedPageFragment";

    private static final String ARG_HASHTAG = "hashtag";
    private static final String ARG_EVENT_ID = "event_id";
    private static final String POST_DIALOG_TAG = "dialog_post";

    public static BaseTwitterFeedPageFragment newInstance(String eventId, String hashtag) {
        // The generated subclass wires up the @ViewById fields and the click and menu handlers.
        BaseTwitterFeedPageFragment frag = new BaseTwitterFeedPageFragment_();
        Bundle bundle = frag.getArguments() == null ? new Bundle() : frag.getArguments();
        bundle.putString(ARG_HASHTAG, hashtag);
        bundle.putString(ARG_EVENT_ID, eventId);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Filled in by the generated subclass once the views exist; used by afterViews and
     * updateUiWithResource.
     */
    @ViewById(R.id.list) ListView listView;
    @ViewById(R.id.button_connect_twitter) Button connectTwitterButton;
    @ViewById(R.id.view_connect_twitter) View connectTwitterView;

    private WebbyManager webby;
    private TwitterFeedAdapter adapter;
    /**
     * Starts empty so updateUiWithResource has a list to give the adapter before any load
     * finishes.
     */
    private List<TweetEntity> tweets = new ArrayList<>(0);
    /**
     * URI of the latest tweets request; onWebbyResponse ignores responses carrying any other URI.
     */
    private Uri tweetsRequestId;
    /**
     * The hashtag argument, copied in onStart; when it is null or empty, no network load is
     * attempted.
     */
    private String query;
    private Bus bus = App.getInstance().getBus();
    /**
     * Result of the last session check; the UI update, the bus handlers and the post action all
     * branch on it.
     */
    private boolean hasTwitter;

    public BaseTwitterFeedPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webby = new WebbyManager(getActivity(), this);
        // Without this, onCreateOptionsMenu is not called and the post item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_twitter_feed_page, parent, false);
    }

    @Override
    protected ListView getListView() {
        return (ListView) getView().findViewById(R.id.list);
    }

    @AfterViews public void afterViews() {
        // Created here because listView is only set once the views have been injected.
        adapter = new TwitterFeedAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Read before super.onStart so that query is set before onResume runs the cache and
        // network loads that depend on it.
        query = getArguments().getString(ARG_HASHTAG);
        super.onStart();
        // Registered only between onStart and onStop, so session events are missed while the
        // fragment is stopped; the session check in onResume covers that gap.
        bus.register(BaseTwitterFeedPageFragment.this);
        webby.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(TextUtils.isEmpty(query) ? getString(R.string.title_no_hashtag) : query);
        // Re-checks the session on every resume, so a connect or disconnect made while the
        // fragment was stopped is picked up.
        checkForTwitterAccount();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.post, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe public void onWebbyResponse(final WebbyResponse response) {
        if(response.getResourceId().equals(tweetsRequestId)) {
            // Requires both a successful request and status 200; anything else is logged and only
            // ends the load.
            if (response.wasRequestSuccessful() && response.getResponseStatusCode() == 200) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onTweetsLoaded(response.getResponse());
                    }
                }).start();
            } else {
                FLog.d(TAG, "Failed to load tweets: " + response.getResponse());
                // Clears the loading flag so that a later refresh can start.
                onResourceLoadedFromNetwork();
            }
        }
    }

    @Subscribe public void onAccountSessionStarted(AccountSessionStartedEvent event) {
        // Acts only on a change from no session to a session; the network load bypasses the
        // refresh timer, so tweets load right after connecting.
        if(!hasTwitter) {
            checkForTwitterAccount();
            if(hasTwitter) {
                loadResourceFromNetwork();
            }
        }
    }

    @Subscribe public void onAccountSessionEnded(AccountSessionEndedEvent event) {
        // Acts only when a session existed before; if it is now gone, the connect view replaces
        // the list.
        if(hasTwitter) {
            checkForTwitterAccount();
            if(!hasTwitter) {
                updateUiWithResource();
            }
        }
    }

    @OptionsItem(R.id.menu_post)
    public void onPostClick() {
        // Without a session the post item does nothing.
        if(hasTwitter) {
            TwitterPostDialogFragment.newInstance(query).show(getFragmentManager(), POST_DIALOG_TAG);
        }
    }

    @Click(R.id.button_connect_twitter)
    public void onConnectTwitterClick() {
        Intent intent = new Intent();
        intent.setAction(getString(R.string.intent_action_authenticate));
        intent.setData(new Uri.Builder()
                .scheme(getString(R.string.intent_uri_scheme_authenticate))
                .authority("twitter").build());
        startActivity(intent);
    }

    protected String getQuery() { return query; }

    protected String getEventId() {
        return getArguments().getString(ARG_EVENT_ID);
    }

    @Override
    protected String getResourceName() {
        // Reads the argument directly because the base onCreate calls this before onStart sets
        // query. For "#news" the key is "news"; with no hashtag it is "no_hashtag".
        String query = getArguments().getString(ARG_HASHTAG);
        return query != null ? query.replace("#", "") : "no_hashtag";
    }

    @Override
    protected void doLoadResourceFromCache() {
        // With no hashtag the cache is treated as empty.
        if(TextUtils.isEmpty(query)) {
            tweets = new ArrayList<>(0);
            onResourceLoadedFromCache();
        } else {
            // Loads every stored tweet without filtering by hashtag; onTweetsLoaded clears the
            // table before each save.
            tweets = new Select().from(TweetEntity.class).execute();
            onResourceLoadedFromCache();
        }
    }

    @Override
    protected void doLoadResourceFromNetwork() {
        FLog.d(TAG, "doLoadResourceFromNetwork");
        // Re-checks first, because the session may have ended since the last check.
        checkForTwitterAccount();
        if(!hasTwitter) {
            FLog.d(TAG, "User does not have an authenticated Twitter account, can't load from network");
            // Each branch that sends no request still ends the load, so the loading flag is
            // cleared.
            onResourceLoadedFromNetwork();
        } else if(TextUtils.isEmpty(query)) {
            FLog.d(TAG, "Server did not provide a hashtag, can't load from network.");
            onResourceLoadedFromNetwork();
        } else {
            FLog.d(TAG, "loading tweets for ''");

            // Not null-checked, because hasTwitter was just set true from the same manager.
            TwitterAccountSession twitterAccount = (TwitterAccountSession) AccountSessionManager.getInstance().getAccountSessionByName("twitter");
            GetTweetsRequest request = new GetTweetsRequest(
                "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET",
                twitterAccount.getAccessToken(), twitterAccount.getAccessSecret(),
                query);
            // Saved before queuing so that onWebbyResponse can match the response to this request.
            tweetsRequestId = request.getUri();
            webby.addRequest(request);
        }
    }

    private void onTweetsLoaded(JsonElement json) {
        FLog.d(TAG, "New tweets loaded.");
        // Parses dates laid out as weekday, month, day, time and zone, then year.
        Gson gson = new GsonBuilder().setDateFormat("EEE MMM dd HH:mm:ss zzz yyyy").create();
        // Takes the tweets from the "statuses" array of the response object.
        JsonArray tweetsJson = json.getAsJsonObject().get("statuses").getAsJsonArray();
        // A local copy, because a cache load on the main thread may replace the field meanwhile.
        List<TweetEntity> loadedTweets = gson.fromJson(tweetsJson, new TypeToken<ArrayList<TweetEntity>>(){}.getType());
        tweets = loadedTweets;
        //Replaces all stored tweets and users with the newly loaded ones.
        try {
            ActiveAndroid.beginTransaction();
            // Deleting inside the transaction means a failure partway through leaves the previous
            // tweets and users in place.
            new Delete().from(TweetEntity.class).execute();
            new Delete().from(TwitterUserEntity.class).execute();
            for(TweetEntity tweet : loadedTweets) {
                // Each user is saved before its tweet so that the tweet can reference the user's
                // saved row.
                tweet.getUser().save();
                tweet.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Runs after the transaction on this worker thread; the base method is marked to run on
        // the UI thread.
        onResourceLoadedFromNetwork();
    }

    /**
     * Runs on the main thread even when called from worker threads, because it changes view
     * visibility and the adapter.
     */
    @UiThread @Override
    protected void updateUiWithResource() {
        if(hasTwitter) {
            connectTwitterView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setTweets(tweets);
        } else {
            // The list is hidden, but the adapter keeps its tweets.
            connectTwitterView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void checkForTwitterAccount() {
        // Every session check also refreshes the UI, so the connect view follows the session
        // state.
        hasTwitter = isUserTwitterConnected();
        updateUiWithResource();
    }

    private boolean isUserTwitterConnected() {
        return AccountSessionManager.getInstance().hasAccountSession("twitter");
    }

}
