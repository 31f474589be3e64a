/*
 * Lists the user's events in two sections, each under a header row: upcoming events first, then
 * past events. setEvents splits the incoming list by start time against the current clock into
 * futureEvents and pastEvents. getItemViewType, getItem, createView and fillView all use the same
 * layout of positions: header, upcoming rows, header, past rows. Header rows are disabled text
 * views showing string resources. Event rows are inflated with a Holder tag and filled with logo,
 * name, date range and location.
 */
package com.pelnolin.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.AddressEntity;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyEventsAdapter extends BaseAdapter {

    private static final String DATE_DISPLAY_FORMAT_STRING = "MMM dd";

    private static final DateFormat DATE_DISPLAY_FORMAT = new SimpleDateFormat(DATE_DISPLAY_FORMAT_STRING);

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private LayoutInflater inflater;
    private List<EventEntity> events;
    /**
     * futureEvents and pastEvents are derived from events in setEvents. All position arithmetic
     * uses these two lists, never events directly.
     */
    private List<EventEntity> futureEvents;
    private List<EventEntity> pastEvents;
    /**
     * event and holder are scratch fields reused on each createView or fillView call.
     */
    private EventEntity event;
    private Context context;
    private Holder holder;

    public MyEventsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        events = new ArrayList<>(0);
        futureEvents = new ArrayList<>(0);
        pastEvents = new ArrayList<>(0);
    }

    /**
     * Every event must have a start time here, because its timestamp is read directly. The split
     * is fixed at call time and does not move events later as the clock advances. Both groups keep
     * the order of the input list.
     */
    public void setEvents(List<EventEntity> events) {
        this.events = events;

        futureEvents = new ArrayList<>();
        pastEvents = new ArrayList<>();

        long now = System.currentTimeMillis();

        for (EventEntity event : events) {
            long eventTimestamp = event.getStartTime().getTime();

            // An event starting exactly now counts as upcoming.
            if (eventTimestamp < now) {
                pastEvents.add(event);
            }
            else {
                futureEvents.add(event);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both header rows are always counted, even when a group is empty. For example, 2 upcoming
        // and 3 past events give 1 + 2 + 1 + 3 = 7 rows.
        return 1 + futureEvents.size() + 1 + pastEvents.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 upcoming and 3 past events, position 0 is the upcoming header and positions 1 to
        // 2 are upcoming rows. Position 3 is the past header and positions 4 to 6 are past rows.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }

        int modifiedPosition = position - 1;

        if (modifiedPosition < futureEvents.size()) {
            return VIEW_TYPE_ITEM;
        }

        // After removing the upcoming rows, offset 0 is the past header and any higher offset is a
        // past row.
        modifiedPosition = modifiedPosition - futureEvents.size();

        if (modifiedPosition == 0) {
            return VIEW_TYPE_HEADER;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) == VIEW_TYPE_ITEM);
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            // Header rows return their label string, which fillView casts back to String.
            return context.getString(R.string.header_upcoming);
        }

        int modifiedPosition = position - 1;

        if (modifiedPosition < futureEvents.size()) {
            return futureEvents.get(modifiedPosition);
        }

        modifiedPosition = modifiedPosition - futureEvents.size();

        if (modifiedPosition == 0) {
            return context.getString(R.string.header_past);
        }

        // Subtract one more for the past header row. For example, with 2 upcoming events, position
        // 5 gives 5 - 1 - 2 = 2, then pastEvents.get(1).
        return pastEvents.get(modifiedPosition - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Because getViewTypeCount returns 2, a recycled convertView always matches the type of this
     * position, so fillView's casts hold.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newConvertView = convertView;

        if (newConvertView == null) {
            newConvertView = createView(position, parent);
        }

        fillView(position, newConvertView);

        return newConvertView;
    }

    private View createView(int position, ViewGroup parent) {
        View view = null;

        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                // The header layout's root must be a TextView, since fillView casts the whole view
                // to one.
                view = inflater.inflate(R.layout.listitem_event_header, parent, false);
                break;

            case VIEW_TYPE_ITEM:
                // Only event rows get a Holder; header rows have no tag.
                view = inflater.inflate(R.layout.listitem_event, parent, false);

                holder = new Holder();
                holder.logoImageView = (ImageView) view.findViewById(R.id.imageview_logo);
                holder.titleTextView = (TextView) view.findViewById(R.id.textview_title);
                holder.dateTextView = (TextView) view.findViewById(R.id.textview_date);
                holder.locationTextView = (TextView) view.findViewById(R.id.textview_location);

                view.setTag(holder);
                break;
        }

        return view;
    }

    private void fillView(int position, View view) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                ((TextView) view).setText((String) getItem(position));
                break;

            case VIEW_TYPE_ITEM:
                event = (EventEntity) getItem(position);
                holder = (Holder) view.getTag();

                String dateDisplay = "";

                if (event.getStartTime() != null) {
                    dateDisplay = DATE_DISPLAY_FORMAT.format(event.getStartTime());

                    if (event.getEndTime() != null) {
                        String endDate = DATE_DISPLAY_FORMAT.format(event.getEndTime());
                        // The date shows once when start and end format to the same "MMM dd" text;
                        // otherwise it shows "start - end". A missing start time leaves it blank.
                        if (!dateDisplay.equals(endDate)) {
                            dateDisplay += " - " + endDate;
                        }
                    }
                }

                String location = "";
                AddressEntity address = event.getAddress();

                // The location shows "city, state" when both are non-empty, otherwise whichever
                // one is non-empty, otherwise nothing.
                if (address != null) {
                    if (!TextUtils.isEmpty(event.getAddress().getCity()) && !TextUtils.isEmpty(event.getAddress().getState())) {
                        location = event.getAddress().getCity() + ", " + event.getAddress().getState();
                    }
                    else if (!TextUtils.isEmpty(event.getAddress().getCity())) {
                        location = event.getAddress().getCity();
                    }
                    else if (!TextUtils.isEmpty(event.getAddress().getState())) {
                        location = event.getAddress().getState();
                    }
                }

                // Picasso loads the logo asynchronously into the row's recycled image view.
                Picasso.with(context).load(event.getLogoUrl()).into(holder.logoImageView);
                holder.titleTextView.setText(event.getName());
                holder.dateTextView.setText(dateDisplay);
                holder.locationTextView.setText(location);
                break;
        }
    }

    private static class Holder {
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView locationTextView;
    }

}
