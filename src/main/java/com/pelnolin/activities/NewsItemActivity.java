/*
 * Shows one news item, found by ids passed in the launching intent, preferring the local database
 * copy and going to the network only when none is stored. Each start first queries the cache and
 * renders. If nothing was found, it builds a request, remembers its URI and waits for a matching
 * response. A successful response is parsed, saved with its nested data and then read back from
 * the database, so the view is always filled from the stored entity rather than from the parsed
 * object.
 */
package com.pelnolin.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.LinkEntity;
import com.pelnolin.app.models.db.entities.NewsItemEntity;
import com.pelnolin.app.requests.BaseAuthAppWebbyRequest;
import com.pelnolin.app.requests.GetEventNewsItemRequest;
import com.pelnolin.app.requests.GetNewsItemRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.utils.FLog;
import com.pelnolin.views.LinksListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_news_item)
public class NewsItemActivity extends Activity {

    private static final String TAG = "NewsItemActivity";

    /**
     * Intent extra keys. The news item id selects the database row, and the event id picks which
     * request type is used and is passed on to the links list.
     */
    public static final String EXTRA_NEWS_ITEM_ID = "news_item_id";
    public static final String EXTRA_EVENT_ID = "event_id";

    @ViewById(R.id.imageview_icon)
    ImageView iconImageView;

    @ViewById(R.id.textview_title)
    TextView titleTextView;

    @ViewById(R.id.textview_time)
    TextView timeTextView;

    @ViewById(R.id.textview_description)
    TextView descriptionTextView;

    @ViewById(R.id.linkslistview)
    LinksListView linksListView;

    private String newsItemId;

    private String eventId;

    private NewsItemEntity newsItem;

    /**
     * URI of the pending network request, used to ignore responses that belong to other requests;
     * it stays null until a fetch is issued.
     */
    private Uri requestId;

    private WebbyManager webby;

    @AfterViews
    public void afterViews() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        webby = new WebbyManager(this, this);
        newsItemId = getIntent().getStringExtra(EXTRA_NEWS_ITEM_ID);
        eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);

        FLog.w(TAG, "Event ID: " + eventId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is started before loading so that a request added in the network step is
        // issued while it is active; onStop stops it in the matching callback.
        webby.onStart();
        loadNewsItemFromCache();
        // This must run after the cache load, because it only fetches when that query left
        // newsItem null.
        loadNewsItemFromNetworkIfNecessary();
    }

    @Override
    public void onStop() {
        super.onStop();
        webby.onStop();
    }

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        // Only the response whose resource URI equals the one recorded for this activity's request
        // is handled; failed responses are dropped with no retry or message.
        if(response.getResourceId().equals(requestId)) {
            if(response.wasRequestSuccessful()) {
                onNewsItemLoaded(response.getResponse());
            }
        }
    }

    private View.OnClickListener linkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinkEntity link = (LinkEntity) v.getTag();
            Uri uri = link.getUri(NewsItemActivity.this, eventId);
            if (uri == null) {
                return;
            }

            FLog.d(TAG, "Link uri: " + uri.toString());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    };

    @UiThread
    public void updateView() {
        if(newsItem != null) {
            setTitle(newsItem.getType().getTitle());

            // Each known type gets its own background color and drawable; any other type leaves
            // the icon view as it was.
            switch(newsItem.getType()) {
                case ANNOUNCEMENT:
                    iconImageView.setBackgroundColor(getResources().getColor(R.color.newsfeed_icon_bk_announcement));
                    Picasso.with(this).load(R.drawable.newsfeed_announcement).noFade().into(iconImageView);
                    break;

                case TWEET:
                    iconImageView.setBackgroundColor(getResources().getColor(R.color.newsfeed_icon_bk_tweet));
                    Picasso.with(this).load(R.drawable.newsfeed_tweet).noFade().into(iconImageView);
                    break;

                case SPONSOR:
                    iconImageView.setBackgroundColor(getResources().getColor(R.color.newsfeed_icon_bk_sponsor));
                    Picasso.with(this).load(R.drawable.newsfeed_sponsor).noFade().into(iconImageView);
                    break;
                default:
                    break;
            }

            // A non-empty picture URL overrides the type icon: the later load into the same view
            // takes its place and is center-cropped.
            if (newsItem.getPictureUrl()!=null && !TextUtils.isEmpty(newsItem.getPictureUrl())) {
                iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(getApplicationContext()).load(newsItem.getPictureUrl()).noFade().into(iconImageView);
            }

            titleTextView.setText(newsItem.getTitle());
            descriptionTextView.setText(newsItem.getContent());

            FLog.d(TAG, "News item " + newsItemId + " has " + newsItem.getLinks().size() + " links");

            // updateView runs on every start and again after a network load, so old link rows are
            // cleared before the new list is set.
            linksListView.removeAllViews();

            linksListView.setLinks(newsItem.getLinks(), eventId);

        }
    }

    @OptionsItem(android.R.id.home)
    public void onHomeClick() {
        finish();
    }


    /*
    LOAD DATA
     */

    private void loadNewsItemFromCache() {
        FLog.d(TAG, "Querying for NewsItem with id: " + newsItemId);
        // executeSingle yields null when no row has this id, and that null is what triggers the
        // network fetch below.
        newsItem = new Select().from(NewsItemEntity.class).where("my_id = ?", newsItemId).executeSingle();
        FLog.d(TAG, "News item: " + newsItem);
        updateView();
    }

    private void loadNewsItemFromNetworkIfNecessary() {
        if(newsItem == null) {
            BaseAuthAppWebbyRequest request;

            // An event id equal to the string "0" selects the request that takes only the news
            // item id; any other value, including null, uses the event-scoped request.
            if("0".equals(eventId)) {
                request = new GetNewsItemRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), newsItemId);
            } else {
                request = new GetEventNewsItemRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), eventId, newsItemId);
            }

            requestId = request.getUri();
            webby.addRequest(request);
        }
    }

    private void onNewsItemLoaded(JsonElement json) {
        // Dates in the JSON are parsed with this pattern, for example 2014-03-05T09:30:00, which
        // has no zone part.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        NewsItemEntity newsItem = gson.fromJson(json, NewsItemEntity.class);
        // The parsed local shadows the field; the field is set only by the cache reload that
        // follows, once the full object graph has been saved.
        newsItem.saveFullDepth();

        loadNewsItemFromCache();
    }
}
