/*
 * Lets the user rate a schedule item with a seek-bar score, a comment and a choice to submit
 * anonymously. The item and event ids arrive as intent extras. On start the item is fetched over
 * the network, never from the local store, and is held only in memory to fill the title.
 * Submitting does nothing until that fetch succeeds. The rating reply either closes the screen
 * with a success toast or shows a failure toast and leaves the form open for another try.
 */
package com.pelnolin.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.ScheduleItemEntity;
import com.pelnolin.app.requests.BaseAuthAppWebbyRequest;
import com.pelnolin.app.requests.GetEventScheduleItemRequest;
import com.pelnolin.app.requests.GetScheduleItemRequest;
import com.pelnolin.app.requests.RateEventScheduleItemRequest;
import com.pelnolin.app.requests.RateScheduleItemRequest;
import com.pelnolin.app.sessions.UserSession;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_schedule_item_rate)
public class ScheduleItemRateActivity extends Activity {

    public static final String EXTRA_SCHEDULE_ITEM_ID = "schedule_item_id";
    public static final String EXTRA_SCHEDULE_EVENT_ID = "schedule_event_id";

    @ViewById(R.id.textview_title)
    TextView titleTextView;

    @ViewById(R.id.seekbar_rate)
    SeekBar rateSeekBar;

    @ViewById(R.id.edittext_comment)
    EditText commentEditText;

    @ViewById(R.id.checkbox_submit_anonymously)
    CheckBox submitAnonymouslyCheckBox;

    private String itemId;
    private String eventId;
    /**
     * URIs of the item fetch and the rating submission; onWebbyResponse routes each reply by
     * comparing its resource id against them.
     */
    private Uri itemRequestId;
    private Uri rateRequestId;

    private ScheduleItemEntity item;

    private WebbyManager webby;

    @AfterViews
    public void afterViews() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Both extras are set by ScheduleItemActivity.onRateClick. eventId must be present,
        // because later code calls equals on it to compare with "0".
        itemId = getIntent().getStringExtra(EXTRA_SCHEDULE_ITEM_ID);
        eventId = getIntent().getStringExtra(EXTRA_SCHEDULE_EVENT_ID);
        webby = new WebbyManager(this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        webby.onStart();
        // The fetch is asynchronous. On the first start item is still null, so updateView leaves
        // the title as laid out, and the reply calls updateView again.
        loadScheduleItem();
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        webby.onStop();
    }


    /* OTTO EVENTS */

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        if (response.getResourceId().equals(itemRequestId)) {
            if (response.wasRequestSuccessful()) {
                onScheduleItemLoaded(response.getResponse());
            } else {
                // A failed item fetch leaves item null, so the rating cannot be sent; the next
                // start fetches the item again.
                onScheduleItemRatingFailed();
            }
        } else if (response.getResourceId().equals(rateRequestId)) {
            if (response.wasRequestSuccessful()) {
                onScheduleItemRated(response.getResponse());
            } else {
                onScheduleItemRatingFailed();
            }
        }
    }

    /* CLICK EVENTS */

    @OptionsItem(android.R.id.home)
    public void onHomeClick() {
        finish();
    }

    @UiThread
    public void updateView() {
        if (item != null) {
            titleTextView.setText(item.getTitle());
        }
    }

    @Click(R.id.button_submit)
    public void onSubmitClick() {
        if (item != null) {
            // The rating is the seek bar's raw progress, from 0 up to the bar's maximum; the
            // comment may be an empty string.
            final int rating = rateSeekBar.getProgress();
            final String comment = commentEditText.getText().toString();
            final boolean isSubmitAnonymously = submitAnonymouslyCheckBox.isChecked();
            BaseAuthAppWebbyRequest request;
            // "0" selects the request without an event; otherwise the item's own event id is sent.
            if (eventId.equals("0")) {
                request = new RateScheduleItemRequest("ocp",
                        UserSession.getInstance().getUser().getAuthToken(), item.getMyId(), comment, rating, isSubmitAnonymously);
            } else {
                request = new RateEventScheduleItemRequest("ocp",
                        UserSession.getInstance().getUser().getAuthToken(), item.getEventId(), item.getMyId(), comment, rating, isSubmitAnonymously);
            }
            // Each tap sends a new request and replaces rateRequestId, so only the reply to the
            // latest submission is acted on.
            rateRequestId = request.getUri();
            webby.addRequest(request);
        }
    }

    private void loadScheduleItem() {
        // Prevents a second fetch on restart once the item is already in memory.
        if (item == null) {
            BaseAuthAppWebbyRequest request;
            if (eventId.equals("0")) {
                request = new GetScheduleItemRequest("ocp",
                        UserSession.getInstance().getUser().getAuthToken(), itemId);
            } else {
                request = new GetEventScheduleItemRequest("ocp",
                        UserSession.getInstance().getUser().getAuthToken(), eventId, itemId);
            }
            itemRequestId = request.getUri();
            webby.addRequest(request);
            // TODO: Some kind of loading spinner? (check with design)
        }
    }

    private void onScheduleItemLoaded(JsonElement json) {
        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ")
                .create();
        // Unlike the detail screen, the parsed item is not saved; it lives only as long as this
        // activity.
        item = gson.fromJson(json, ScheduleItemEntity.class);
        updateView();

    }

    @UiThread
    public void onScheduleItemRated(JsonElement json) {
        Toast.makeText(this, R.string.toast_schedule_item_rated, Toast.LENGTH_SHORT).show();
        finish();
    }

    @UiThread
    public void onScheduleItemRatingFailed() {
        Toast.makeText(this, R.string.toast_schedule_item_rate_failed, Toast.LENGTH_SHORT).show();
    }

}
