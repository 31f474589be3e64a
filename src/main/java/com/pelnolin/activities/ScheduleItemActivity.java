/*
 * Shows one schedule item and lets the user add it to or remove it from their schedule, or open
 * its rating screen. The item id and event id come from query parameters of the launching intent's
 * data URI. On each start the item is read from the local store, and only when that finds nothing
 * is it fetched over the network. Replies reach onWebbyResponse and are matched by request URI.
 * Each reply is saved to the store and then read back, so updateView always draws the stored copy.
 * Favourite toggles use the same save-and-reload path, and updateView then shows the confirming
 * toast.
 */
package com.pelnolin.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.ScheduleItemEntity;
import com.pelnolin.app.requests.BaseAuthAppWebbyRequest;
import com.pelnolin.app.requests.DeleteFavoriteEventScheduleItemRequest;
import com.pelnolin.app.requests.DeleteFavoriteScheduleItemRequest;
import com.pelnolin.app.requests.GetEventScheduleItemRequest;
import com.pelnolin.app.requests.GetScheduleItemRequest;
import com.pelnolin.app.requests.SaveFavoriteEventScheduleItemRequest;
import com.pelnolin.app.requests.SaveFavoriteScheduleItemRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.utils.FLog;
import com.pelnolin.views.LinksListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_schedule_item)
public class ScheduleItemActivity extends Activity {

    private static final String TAG = "ScheduleItemActivity";

    public static final String EXTRA_SCHEDULE_ITEM_ID = "schedule_item_id";
    public static final String EXTRA_EVENT_ID = "event_id";

    private static final String DISPLAY_DATE_FORMAT_STRING = "hh:mm a z, MMM dd";

    @ViewById(R.id.textview_title)
    TextView titleTextView;
    @ViewById(R.id.textview_datetime)
    TextView datetimeTextView;
    @ViewById(R.id.textview_location)
    TextView locationTextView;
    @ViewById(R.id.textview_content)
    TextView contentTextView;
    @ViewById(R.id.linkslistview)
    LinksListView linksListView;
    @ViewById(R.id.button_my_schedule)
    Button myScheduleButton;
    @ViewById(R.id.button_rate)
    Button rateButton;
    @ViewById(R.id.view_button_separator)
    View buttonSeparatorView;

    private String itemId;
    private String eventId;
    /**
     * URI of the pending item fetch; onWebbyResponse compares each response's resource id against
     * it to pick out this reply.
     */
    private Uri requestId;
    /**
     * URI of the latest favourite save or delete request. It matches the reply, and while it is
     * non-null it also tells updateView to show a toast; updateView clears it afterwards.
     */
    private Uri favRequestId;

    private ScheduleItemEntity item;

    private WebbyManager webby;

    @AfterViews
    public void afterViews() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        itemId = getIntent().getData().getQueryParameter(getString(R.string.app_uri_id_key));
        eventId = getIntent().getData().getQueryParameter(getString(R.string.app_uri_event_Id_key));
        FLog.d(TAG, "Schedule item id: " + itemId);
        // onStart and onStop both call into this manager, so it has to exist before they run.
        webby = new WebbyManager(this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        webby.onStart();

        // Cache first: a stored item fills the view at once and turns the network step below into
        // a no-op.
        loadScheduleItemFromCache();
        loadScheduleFromNetworkIfNecessary();
    }

    @Override
    public void onStop() {
        super.onStop();
        webby.onStop();
    }


    /* OTTO EVENTS */

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        // Responses that match neither URI are ignored, and failed responses for either request
        // are dropped without any message.
        if (response.getResourceId().equals(requestId)) {
            if (response.wasRequestSuccessful()) {
                onScheduleItemLoadedFromNetwork(response.getResponse());
            }
        } else if (response.getResourceId().equals(favRequestId)) {
            // A favourite reply is handled like an item fetch: its body is parsed as a schedule
            // item and saved. The reload that follows makes updateView show the toast.
            if (response.wasRequestSuccessful()) {
                onScheduleItemLoadedFromNetwork(response.getResponse());
            }
        }
    }

    /* CLICK EVENTS */

    @OptionsItem(android.R.id.home)
    public void onHomeClick() {
        finish();
    }

    /**
     * Runs on the UI thread through AndroidAnnotations, because response handling reaches it as
     * well as onStart.
     */
    @UiThread
    public void updateView() {
        if (item != null) {
            FLog.d(TAG, "Updating ScheduleItemActivity view");

            // Built per call with the default locale and time zone; "hh:mm a z, MMM dd" gives text
            // like "02:30 PM PST, Mar 05".
            final DateFormat displayDateFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT_STRING);
            final String datetimeDisplay = displayDateFormat.format(item.getStartTime());

            titleTextView.setText(item.getTitle());
            datetimeTextView.setText(datetimeDisplay);
            locationTextView.setText(item.getLocation());
            contentTextView.setText(item.getDescription());
            linksListView.setLinks(item.getLinks(), eventId);

            // Example: after a save request, the reloaded item reports isFavorite true, so the
            // favorited toast appears once and favRequestId is cleared. A later reload with no
            // pending toggle shows no toast.
            if (item.isFavorite()) {
                FLog.d(TAG, "Item is on my schedule");
                myScheduleButton.setActivated(true);
                // favRequestId is non-null only once a favourite toggle has been sent from this
                // screen; it is reset once its toast is shown.
                if (favRequestId != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_schedule_item_favorited), Toast.LENGTH_SHORT).show();
                    favRequestId = null;
                }
            } else {
                FLog.d(TAG, "Item is not on my schedule");
                myScheduleButton.setActivated(false);
                if (favRequestId != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_schedule_item_unfavorited), Toast.LENGTH_SHORT).show();
                    favRequestId = null;
                }
            }
            // The rate button and its separator are shown or hidden together.
            if (item.isRateable()) {
                rateButton.setVisibility(View.VISIBLE);
                buttonSeparatorView.setVisibility(View.VISIBLE);
            } else {
                rateButton.setVisibility(View.GONE);
                buttonSeparatorView.setVisibility(View.GONE);
            }
        } else {
            FLog.w(TAG, "Schedule item is null for id: " + itemId);
            // TODO: Report no data event
        }
    }

    @Click(R.id.button_my_schedule)
    public void onMyScheduleClick() {
        // Nothing happens until an item is loaded. The request kind follows the current state:
        // save when the item is not yet a favourite, delete when it is.
        if (item != null) {
            if (!item.isFavorite()) {
                BaseAuthAppWebbyRequest request;
                // An event id of "0" selects the request without an event id; any other value
                // sends the event id as well.
                if (item.getEventId().equals("0")) {
                    request = new SaveFavoriteScheduleItemRequest("ocp",
                            UserSession.getInstance().getUser().getAuthToken(), item.getMyId());
                } else {
                    request = new SaveFavoriteEventScheduleItemRequest("ocp",
                            UserSession.getInstance().getUser().getAuthToken(), item.getEventId(), item.getMyId());
                }
                // The URI is recorded before the request is queued, so the reply can be matched
                // and the toast is marked as pending.
                favRequestId = request.getUri();
                webby.addRequest(request);
            } else {
                BaseAuthAppWebbyRequest request;
                if (item.getEventId().equals("0")) {
                    request = new DeleteFavoriteScheduleItemRequest("ocp",
                            UserSession.getInstance().getUser().getAuthToken(), item.getMyId());
                } else {
                    request = new DeleteFavoriteEventScheduleItemRequest("ocp",
                            UserSession.getInstance().getUser().getAuthToken(), item.getEventId(), item.getMyId());
                }
                favRequestId = request.getUri();
                webby.addRequest(request);
            }
            // TODO optimistic re-render of paper rip state
            // TODO include undo toast feature
            // TODO include optimistic rollback of paper rip state if failure occurs
        }
    }

    @Click(R.id.button_rate)
    public void onRateClick() {
        // The item's event id and this screen's item id go in as extras. The rate screen reads
        // them in afterViews and fetches the item itself.
        final Intent intent = ScheduleItemRateActivity_.intent(this).get();
        intent.putExtra(ScheduleItemRateActivity.EXTRA_SCHEDULE_EVENT_ID, item.getEventId());
        intent.putExtra(ScheduleItemRateActivity.EXTRA_SCHEDULE_ITEM_ID, itemId);
        startActivity(intent);
    }

    private void loadScheduleItemFromCache() {
        // Looked up by remote item id and event id. When nothing is stored this gives null, and
        // updateView only logs a warning.
        item = ScheduleItemEntity.loadByRemoteId(itemId, eventId);
        updateView();
    }

    private void loadScheduleFromNetworkIfNecessary() {
        // Skipped whenever the cache already had the item.
        if (item == null) {
            BaseAuthAppWebbyRequest request;
            if ("0".equals(eventId)) {
                request = new GetScheduleItemRequest("ocp",
                        UserSession.getInstance().getUser().getAuthToken(), itemId);
            } else {
                request = new GetEventScheduleItemRequest("ocp",
                        UserSession.getInstance().getUser().getAuthToken(), eventId, itemId);
            }
            // Kept so onWebbyResponse can tell this reply apart from others.
            requestId = request.getUri();
            webby.addRequest(request);
            // TODO: Some kind of loading spinner? (check with design)
        }
    }

    private void onScheduleItemLoadedFromNetwork(JsonElement json) {
        // Server dates are parsed as date-time text followed by an RFC 822 numeric offset such as
        // -0800.
        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ")
                .create();
        // This local copy is never shown directly. The field is refilled from the store after
        // saving.
        final ScheduleItemEntity item = gson.fromJson(json, ScheduleItemEntity.class);
        // saveFullDepth returns the new database row id, which is only logged.
        long newId = item.saveFullDepth();
        FLog.d(TAG, "New ScheduleItemEntity DB id: " + newId);
        // Reading back replaces the field and triggers updateView, so the screen reflects what was
        // actually stored.
        loadScheduleItemFromCache();
    }

}
