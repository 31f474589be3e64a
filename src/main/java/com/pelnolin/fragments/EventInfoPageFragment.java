/*
 * Shows the event currently held by SelectedEventManager, reloaded from local storage by its
 * remote id: logo, date range, start time, address, summary and links. Two buttons hand the event
 * to a calendar insert screen and to a map app. When the app config reports an association, a
 * leave action sends a LeaveEventRequest through WebbyManager and clears the selection. The view
 * is refreshed from onStart, and WebbyManager is started and stopped along with the fragment.
 */
package com.pelnolin.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.models.db.entities.AddressEntity;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.requests.LeaveEventRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.utils.FLog;
import com.pelnolin.views.LinksListView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_event_info)
public class EventInfoPageFragment extends Fragment {

    @ViewById(R.id.imageview_logo)                  ImageView logoImageView;
    @ViewById(R.id.imageview_schedule_icon)         ImageView scheduleIconImageView;
    @ViewById(R.id.textview_schedule_title)         TextView scheduleTitleTextView;
    @ViewById(R.id.textview_schedule_subtitle)      TextView scheduleSubtitleTextView;
    @ViewById(R.id.imageview_location_icon)         ImageView locationIconImageView;
    @ViewById(R.id.textview_location_title)         TextView locationTitleTextView;
    @ViewById(R.id.textview_location_subtitle)      TextView locationSubtitleTextView;
    @ViewById(R.id.textview_about)                  TextView aboutTextView;
    @ViewById(R.id.linkslistview)                   LinksListView linksListView;

    private static final String TAG = "EventInfoPageFragment";
    private static final String ARG_KEY_EVENT_ID = "event_id";
    private static final String eventDateFormatString = "EEE, MMM dd";
    /**
     * The quoted 'at' is literal text, so the start line reads like "Fri at 7:30 PM" in an English
     * locale.
     */
    private static final String eventDayTimeFormatString = "EEE 'at' h:mm a";

    private WebbyManager webby;
    private EventEntity event;

    /**
     * Stores the id under ARG_KEY_EVENT_ID. updateView takes the event from SelectedEventManager.
     */
    public static EventInfoPageFragment newInstance(String eventId) {
        EventInfoPageFragment frag = new EventInfoPageFragment_();
        Bundle args = frag.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(ARG_KEY_EVENT_ID, eventId);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pass in a context here.
        webby = new WebbyManager(getActivity(), this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is blank until updateView sets the event name. It stays blank when no event is
        // found.
        getActivity().setTitle("");
        updateView();
        webby.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        webby.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The leave item is inflated only when the app config reports an association.
        if (App.getInstance().getAppConfig().isAssociation()) {
            inflater.inflate(R.menu.leave, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {

    }

    @OptionsItem(R.id.action_leave)
    public void onLeaveClick() {
        String token = UserSession.getInstance().getUser().getAuthToken();
        String eventId = SelectedEventManager.getInstance().getSelectedEvent().getMyId();
        // The request is sent without waiting for a reply, and the selection is cleared at once. A
        // later updateView then finds no event and leaves the view as it is.
        LeaveEventRequest request = new LeaveEventRequest("ocp", token, eventId);
        webby.addRequest(request);
        SelectedEventManager.getInstance().setSelectedEvent(null);
    }

    @Click(R.id.button_event_info_add_to_calendar)
    public void addToCalendarClick() {
        if (event != null) {
            // Both times are needed for the calendar range, while the location is optional.
            // Date.getTime passes the times as milliseconds since the epoch.
            if (event.getStartTime() != null && event.getEndTime() != null) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.Events.TITLE, event.getName());
                if (event.getAddress() != null) {
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getAddress().toString());
                }
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTime().getTime());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTime().getTime());
                startActivity(intent);
            }
        }
    }

    @Click(R.id.button_open_map)
    public void showLocationClick() {
        if (event != null) {
            if (event.getAddress() != null) {
                AddressEntity address = event.getAddress();
                // The geo:0,0?q= form asks the map app to search for the address text. Uri.encode
                // escapes that text, so a space becomes %20.
                Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(address.toString()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    @UiThread
    public void updateView(){
        EventEntity selectedEvent = SelectedEventManager.getInstance().getSelectedEvent();
        // null means no event is selected (it was left) or it is not stored locally, and then the
        // view is left unchanged.
        event = selectedEvent == null ? null : EventEntity.getByRemoteId(selectedEvent.getMyId());
        if (event != null) {
            // The default-locale pattern gives the abbreviated weekday, abbreviated month and
            // two-digit day for each end of the range, joined by " - ".
            // A missing start or end time leaves the range empty, and a missing start time the
            // "begins" line.
            SimpleDateFormat eventDateFormat = new SimpleDateFormat(eventDateFormatString);
            String eventRangeText = event.getStartTime() == null || event.getEndTime() == null ? ""
                    : String.format("%s - %s", eventDateFormat.format(event.getStartTime()), eventDateFormat.format(event.getEndTime()));
            SimpleDateFormat eventDayTimeFormat = new SimpleDateFormat(eventDayTimeFormatString);
            String eventDayTimeText = event.getStartTime() == null ? ""
                    : String.format("Event begins %s", eventDayTimeFormat.format(event.getStartTime()));
            getActivity().setTitle(event.getName());
            Picasso.with(getActivity())
                    .load(event.getLogoUrl())
                    .into(logoImageView);
            scheduleTitleTextView.setText(eventRangeText);
            scheduleSubtitleTextView.setText(eventDayTimeText);
            // Without an address, the location views keep whatever text they had before.
            if (event.getAddress() != null) {
                FLog.d(TAG, "Event has an address.");
                // The title line is street, city and state; the subtitle is zip and country.
                locationTitleTextView.setText(event.getAddress().getStreet() + " " + event.getAddress().getCity() + ", " + event.getAddress().getState());
                locationSubtitleTextView.setText(event.getAddress().getZip() + " " + event.getAddress().getCountry());
            } else {
                FLog.d(TAG, "Event does NOT have an address");
            }
            aboutTextView.setText(event.getSummary());
            // The event id is passed along with the links list.
            linksListView.setLinks(event.getLinks(), event.getMyId());
        }

    }


}
