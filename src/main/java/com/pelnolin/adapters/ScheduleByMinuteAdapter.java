/*
 * Feeds a ListView with schedule items split into runs that share a start hour and minute, with a
 * header row showing that time before each run. setItems replaces the list, rebuilds the groups
 * through fillMinuteGroups and notifies the list. Every position lookup then walks the groups,
 * counting one header row and then that group's items. getView inflates a row through createView
 * only when none is recycled, then always binds it through fillView, which reads the row's Holder
 * from its tag. Items are grouped in the order given, so equal times that are not next to each
 * other form separate groups.
 */
package com.pelnolin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.ScheduleItemEntity;
import com.pelnolin.utils.FLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalTime;

public class ScheduleByMinuteAdapter extends BaseAdapter {

    private static final String TAG = "ScheduleByMinuteAdapter";

    private static final String HEADER_DATE_FORMAT_STRING = "EEEE, MMMM dd";
    private static final String DISPLAY_DATE_FORMAT_STRING = "hh:mm a";
    private static final DateFormat HEADER_DATE_FORMAT =
            new SimpleDateFormat(HEADER_DATE_FORMAT_STRING);

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private LayoutInflater inflater;

    private List<ScheduleItemEntity> items;
    private List<MinuteGroup> groups;

    private ScheduleItemEntity item;

    private Holder holder;

    public ScheduleByMinuteAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        items = new ArrayList<>(0);
        groups = new ArrayList<>(0);
    }

    /**
     * The list is kept by reference, not copied; if the caller changes it later, call setItems
     * again so that groups and counts match it.
     */
    public void setItems(List<ScheduleItemEntity> items) {
        this.items = items;
        fillMinuteGroups();
        notifyDataSetChanged();
    }

    private void sortItems() {
        Collections.sort(items, new Comparator<ScheduleItemEntity>() {
            @Override
            public int compare(ScheduleItemEntity lhs, ScheduleItemEntity rhs) {
                LocalTime lhsTime = new LocalTime(
                        lhs.getStartTime());
                LocalTime rhsTime = new LocalTime(
                        rhs.getStartTime());
                int diff = lhsTime.getHourOfDay() - rhsTime.getHourOfDay();
                if (diff == 0) {
                    diff = lhsTime.getMinuteOfHour() - rhsTime.getMinuteOfHour();
                }
                return diff;
            }
        });
    }

    /**
     * Walks items once and opens a new group whenever an item's hour or minute differs from the
     * current group's time; seconds are ignored. Start times 9:00, 9:00 and 9:15 give two groups
     * of sizes 2 and 1. An empty list leaves no groups, so getCount returns 0.
     */
    private void fillMinuteGroups() {
        groups.clear();
        if (items.size() > 0) {
            // The first item seeds the first group so the loop always has a current time to
            // compare against; index 0 then matches it and is added without opening a new group.
            LocalTime groupTime = new LocalTime(items.get(0).getStartTime());
            MinuteGroup minuteGroup = new MinuteGroup(groupTime);
            groups.add(minuteGroup);
            for (int i = 0; i < items.size(); i++) {
                LocalTime itemTime = new LocalTime(items.get(i).getStartTime());
                if (itemTime.getHourOfDay() != groupTime.getHourOfDay() || (itemTime.getMinuteOfHour() !=
                        groupTime.getMinuteOfHour())) {
                    groupTime = itemTime;
                    minuteGroup = new MinuteGroup(itemTime);
                    groups.add(minuteGroup);
                }
                minuteGroup.items.add(items.get(i));
            }
        }
    }

    /**
     * Two types let the ListView recycle header rows only as headers and item rows only as items,
     * which fillView relies on when it casts the view or reads its tag.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * relativePos starts one past position, and each group spends one step on its header and then
     * its item count. With group sizes 2 and 1, position 3 reaches zero at the second header,
     * while position 2 drops to zero inside the first group and is an item. Positions at or past
     * getCount throw.
     */
    @Override
    public int getItemViewType(int position) {
        int relativePos = position + 1;
        for (int g = 0; g < groups.size(); g++) {
            if (--relativePos == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                relativePos -= groups.get(g).items.size();
                if (relativePos <= 0) {
                    return VIEW_TYPE_ITEM;
                }
            }
        }
        throw new RuntimeException("Could not find item type for position: " + position);
    }

    /**
     * Header rows cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    /**
     * One header row per group plus its items, so group sizes 2 and 1 give 5.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count++;
            count += groups.get(g).items.size();
        }
        return count;
    }

    /**
     * Same walk as getItemViewType but steps item by item. A header returns its group time
     * formatted as hour, minute and AM/PM, such as 9:05 AM, and an item row returns the
     * ScheduleItemEntity itself.
     */
    @Override
    public Object getItem(int position) {
        int relativePos = position + 1;
        for (int g = 0; g < groups.size(); g++) {
            if (--relativePos == 0) {
                return groups.get(g).time.toString("h:mm a");
            } else {
                for (int i = 0; i < groups.get(g).items.size(); i++) {
                    if (--relativePos == 0) {
                        return groups.get(g).items.get(i);
                    }
                }
            }
        }
        throw new RuntimeException("Could not find item for position: " + position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled convertView already has the right type, so only a missing view is inflated;
     * binding runs every time so that reused rows never show stale data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
        }
        fillView(position, convertView);

        return convertView;
    }

    private View createView(int position, ViewGroup parent) {
        View view = null;

        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.listitem_schedule_time_header, parent, false);
                break;
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.listitem_schedule, parent, false);
                // Header rows get no Holder; only item rows keep their three text views in the tag
                // for fillView.
                holder = new Holder();
                holder.descriptionTextView = (TextView) view.findViewById(R.id.textview_description);
                holder.untilTextView = (TextView) view.findViewById(R.id.textview_until);
                holder.locationTextView = (TextView) view.findViewById(R.id.textview_location);
                view.setTag(holder);
                break;
        }

        return view;

    }

    /**
     * The header layout's root must be a TextView, since it is cast directly.
     */
    private void fillView(int position, View view) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                String header = (String) getItem(position);
                ((TextView) view).setText(header);
                break;
            case VIEW_TYPE_ITEM:
                ScheduleItemEntity item = (ScheduleItemEntity) getItem(position);
                holder = (Holder) view.getTag();
                holder.descriptionTextView.setText(item.getTitle());

                FLog.d(TAG, "Schedule Item end time: " + item.getEndTime());

                // End time is optional. The text is cleared rather than left alone so that a
                // recycled row does not keep an earlier item's value. A non-null end is formatted
                // as two-digit hour, minute and AM/PM, giving for example Until 02:30 PM.
                if (item.getEndTime() != null) {
                    DateFormat displayDateFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT_STRING);
                    String datetimeDisplay = displayDateFormat.format(item.getEndTime());
                    holder.untilTextView.setText("Until " + datetimeDisplay);
                } else {
                    holder.untilTextView.setText("");
                }

                // Cleared for the same reason when the item has no location.
                if (item.getLocation() != null) {
                    holder.locationTextView.setText(item.getLocation());
                } else {
                    holder.locationTextView.setText("");
                }
                break;
        }
    }

    private class Holder {
        public TextView descriptionTextView;
        public TextView untilTextView;
        public TextView locationTextView;
    }

    /**
     * One header row and its items; time holds the first item's start time, though only its hour
     * and minute decide which items belong.
     */
    private class MinuteGroup {
        public LocalTime time;
        public List<ScheduleItemEntity> items;

        public MinuteGroup(LocalTime time) {
            this.time = time;
            this.items = new ArrayList<>();
        }
    }

}
