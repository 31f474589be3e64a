/*
 * Feeds a ListView with one row per event, each row showing a logo, the event name, a date range
 * and a location. setEvents replaces the backing list and tells the list to redraw. getView reuses
 * a recycled row when it is given one; otherwise createView inflates a new row and stores its
 * child views in a Holder tag. fillView then copies the event at that position into those cached
 * views.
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

public class AllEventsAdapter extends BaseAdapter {

    private static final String DATE_DISPLAY_FORMAT_STRING = "MMM dd";

    /**
     * One formatter is shared by every instance of this adapter. It uses the default locale, so
     * month abbreviations follow the device language.
     */
    private static final DateFormat DATE_DISPLAY_FORMAT = new SimpleDateFormat(DATE_DISPLAY_FORMAT_STRING);

    private List<EventEntity> events;
    private Context context;
    private LayoutInflater inflater;
    /**
     * event and holder are scratch fields that each createView or fillView call overwrites, so
     * they carry nothing from one row to the next.
     */
    private EventEntity event;
    private Holder holder;

    public AllEventsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        events = new ArrayList<>(0);
    }

    /**
     * The list is kept by reference, and getCount reads its size on every call.
     */
    public void setEvents(List<EventEntity> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell events apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newConvertView = convertView;

        // A null convertView means no recycled row is available. A recycled row already carries
        // the Holder tag that createView attached to it.
        if (newConvertView == null) {
            newConvertView = createView(position, parent);
        }

        fillView(position, newConvertView);

        return newConvertView;
    }

    private View createView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.listitem_event, parent, false);

        holder = new Holder();
        holder.logoImageView = (ImageView) view.findViewById(R.id.imageview_logo);
        holder.titleTextView = (TextView) view.findViewById(R.id.textview_title);
        holder.dateTextView = (TextView) view.findViewById(R.id.textview_date);
        holder.locationTextView = (TextView) view.findViewById(R.id.textview_location);

        view.setTag(holder);

        return view;
    }

    private void fillView(int position, View view) {
        event = (EventEntity) getItem(position);
        // The view must have been built by createView, because the Holder comes from its tag.
        holder = (Holder) view.getTag();

        String dateDisplay = "";

        // With no start time the date stays blank, even if an end time is set.
        if (event.getStartTime() != null) {
            dateDisplay = DATE_DISPLAY_FORMAT.format(event.getStartTime());

            if (event.getEndTime() != null) {
                String endDate = DATE_DISPLAY_FORMAT.format(event.getEndTime());
                // The end date is added only when its formatted text differs from the start. For
                // example, Mar 03 to Mar 05 gives "Mar 03 - Mar 05", while two times on Mar 03
                // give "Mar 03". Because the format has no year, dates on the same day of
                // different years also collapse to one.
                if (!dateDisplay.equals(endDate)) {
                    dateDisplay += " - " + endDate;
                }
            }
        }

        String location = "";
        AddressEntity address = event.getAddress();

        // TextUtils.isEmpty treats null and "" alike. City "Austin" with state "TX" gives "Austin,
        // TX". If only one is set, it shows alone; if neither is set, the location is blank.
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

        // Picasso loads the logo asynchronously into the reused image view.
        Picasso.with(context).load(event.getLogoUrl()).into(holder.logoImageView);
        holder.titleTextView.setText(event.getName());
        holder.dateTextView.setText(dateDisplay);
        holder.locationTextView.setText(location);
    }

    private static class Holder {
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView dateTextView;
        public TextView locationTextView;
    }

}
