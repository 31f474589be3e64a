/*
 * Feeds a ListView with schedule items grouped by the calendar day of their start time, with a
 * header row naming the day before each group. setItems sorts the given list in place by day,
 * builds the groups with fillDayGroups and then notifies the list, in that order, because grouping
 * only merges neighbouring items of the same day. Position lookups walk the groups, counting a
 * header row and then that day's items. getView inflates a row through createView when none is
 * recycled, then binds it in fillView.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleItemAdapter extends BaseAdapter {

    private static final String TAG = "ScheduleItemAdapter";

    private static final String HEADER_DATE_FORMAT_STRING = "EEEE, MMMM dd";
    private static final DateFormat HEADER_DATE_FORMAT =
            new SimpleDateFormat(HEADER_DATE_FORMAT_STRING);

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private LayoutInflater inflater;

    private List<ScheduleItemEntity> items;
    private List<DayGroup> groups;

    private ScheduleItemEntity item;

    private Holder holder;

    public ScheduleItemAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        items = new ArrayList<>(0);
        groups = new ArrayList<>(0);
    }

    /**
     * Sorting must come before grouping; without it, two items of one day with another day between
     * them would produce two headers for the same day. The caller's list is reordered in place.
     */
    public void setItems(List<ScheduleItemEntity> items) {
        this.items = items;
        sortItems();
        fillDayGroups();
        notifyDataSetChanged();
    }

    /**
     * Compares only the date, so items on the same day compare equal; Collections.sort is stable,
     * so those items keep their incoming order within the day.
     */
    private void sortItems() {
        Collections.sort(items, new Comparator<ScheduleItemEntity>() {
            @Override
            public int compare(ScheduleItemEntity lhs, ScheduleItemEntity rhs) {
                LocalDate lhsDay = new LocalDate(lhs.getStartTime());
                LocalDate rhsDay = new LocalDate(rhs.getStartTime());
                return lhsDay.compareTo(rhsDay);
            }
        });
    }

    /**
     * Opens a new group whenever an item's date differs from the current group's date, so after
     * sorting each day appears in exactly one group. Items starting on days A, A and B give groups
     * of sizes 2 and 1.
     */
    private void fillDayGroups() {
        groups.clear();
        if (items.size() > 0) {
            LocalDate groupDay = new LocalDate(items.get(0).getStartTime());
            DayGroup dayGroup = new DayGroup(groupDay);
            groups.add(dayGroup);
            for (int i = 0; i < items.size(); i++) {
                LocalDate itemDay = new LocalDate(items.get(i).getStartTime());
                if (!itemDay.equals(groupDay)) {
                    groupDay = itemDay;
                    dayGroup = new DayGroup(itemDay);
                    groups.add(dayGroup);
                }
                dayGroup.items.add(items.get(i));
            }
        }
    }



    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * relativePos begins one past position, and each group uses one step for its header and then
     * its item count. With sizes 2 and 1, positions 0 and 3 are headers and 1, 2 and 4 are items;
     * positions from getCount on throw.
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

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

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
     * Headers return the day as full weekday name, full month name and two-digit day of month
     * through the shared HEADER_DATE_FORMAT; item rows return the entity itself.
     */
    @Override
    public Object getItem(int position) {
        int relativePos = position + 1;
        for (int g = 0; g < groups.size(); g++) {
            if (--relativePos == 0) {
                return HEADER_DATE_FORMAT.format(groups.get(g).day.toDate());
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
        }
        fillView(position, convertView);

        return convertView;
    }

    /**
     * Only item rows carry a Holder, and it holds just the description view.
     */
    private View createView(int position, ViewGroup parent) {
        View view = null;

        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.listitem_schedule_header, parent, false);
                break;
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.listitem_schedule, parent, false);
                holder = new Holder();
                holder.descriptionTextView = (TextView) view.findViewById(R.id.textview_description);
                view.setTag(holder);
                break;
        }

        return view;

    }

    /**
     * The header layout's root must be a TextView because it is cast directly.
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
                break;
        }
    }

    private class Holder {
        public TextView descriptionTextView;
    }

    /**
     * A day header and the items whose start time falls on that day.
     */
    private class DayGroup {
        public LocalDate day;
        public List<ScheduleItemEntity> items;

        public DayGroup(LocalDate day) {
            this.day = day;
            this.items = new ArrayList<>();
        }
    }

}
