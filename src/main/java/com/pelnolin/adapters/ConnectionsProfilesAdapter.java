/*
 * Shows profiles grouped into sections, where each addEventProfiles call adds a header row
 * labelled with the event name followed by one row per profile. A flat list position is mapped
 * back to a section by walking the map's entries, once in getItemViewType and again in getItem,
 * and both walks must agree with the running itemCount. Header rows are plain text views and are
 * disabled. Profile rows are ProfileListItemView instances and can be clicked.
 */
package com.pelnolin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.views.ProfileListItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionsProfilesAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * This is a HashMap, so sections appear in its iteration order, not in the order they were
     * added.
     */
    private Map<String, List<ProfileEntity>> profiles;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Running total of header rows plus profile rows across all sections. The position walks rely
     * on it matching the map's contents.
     */
    private int itemCount;
    private ProfileEntity profile;

    public ConnectionsProfilesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        profiles = new HashMap<>();
    }

    public void addEventProfiles(String eventName, List<ProfileEntity> eventProfiles) {
        profiles.put(eventName, eventProfiles);

        // Each call adds one header row plus one row per profile, so a section with 3 profiles
        // adds 4 rows.
        itemCount += eventProfiles.size() + 1;

        notifyDataSetChanged();
    }

    public void clearProfiles() {
        profiles.clear();

        itemCount = 0;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // counter drops by one for the header and then by the section size. Take sections A with 2
        // profiles and B with 1. For position 3, counter starts at 4, becomes 3 at A's header,
        // then 1 after A's profiles, then 0 at B's header, so the result is HEADER. For position
        // 4, counter ends at 0 after B's profile, so the result is ITEM.
        int counter = position + 1;

        for (Map.Entry<String, List<ProfileEntity>> entry : profiles.entrySet()) {
            counter--;

            if (counter == 0) {
                return VIEW_TYPE_HEADER;
            }

            counter = counter - entry.getValue().size();

            if (counter <= 0) {
                return VIEW_TYPE_ITEM;
            }
        }

        // Reached only when position is at or past the number of rows the map holds.
        throw new RuntimeException("Tried to retrieve item view type that doesn't exist, position: " + position + ", count: " + getCount());
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) == VIEW_TYPE_ITEM);
    }

    @Override
    public Object getItem(int position) {
        int counter = position + 1;

        for (Map.Entry<String, List<ProfileEntity>> entry : profiles.entrySet()) {
            // The header takes one step; if counter hits 0 here, the event name key is the item.
            counter--;

            if (counter == 0) {
                return entry.getKey();
            }

            // Each profile takes one step, so the profile returned is the one at which counter
            // reaches 0.
            for (int i = 0; i < entry.getValue().size(); i++) {
                counter--;

                if (counter == 0) {
                    return entry.getValue().get(i);
                }
            }
        }

        throw new RuntimeException("Tried to retrieve item that doesn't exist, position: " + position + ", count: " + getCount());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newConvertView = convertView;

        if (newConvertView == null) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEADER:
                    newConvertView = inflater.inflate(R.layout.listitem_newsfeed_header, parent, false);
                    break;

                case VIEW_TYPE_ITEM:
                    // Profile rows are built in code rather than inflated from a layout.
                    newConvertView = new ProfileListItemView(context);
                    break;
            }
        }

        // This runs for recycled rows as well. Because getViewTypeCount returns 2, the ListView
        // hands back a convertView of the matching kind, which keeps the TextView and
        // ProfileListItemView casts valid.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                ((TextView) newConvertView).setText((String) getItem(position));
                break;

            case VIEW_TYPE_ITEM:
                profile = (ProfileEntity) getItem(position);
                ((ProfileListItemView) newConvertView).setProfile(profile);
                break;
        }

        return newConvertView;
    }

}
