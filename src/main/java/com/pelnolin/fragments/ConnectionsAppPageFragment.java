package com.pelnolin.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnolin.R;
import com.pelnolin.activities.ProfileActivity;
import com.pelnolin.activities.ProfileActivity_;
import com.pelnolin.adapters.ConnectionsProfilesAdapter;
import com.pelnolin.app.connections.ConnectionManager;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The profiles the user has connected with, grouped under the name of the event each belongs to.
 */
@EFragment(R.layout.list_page)
public class ConnectionsAppPageFragment extends Fragment {

    public static ConnectionsAppPageFragment newInstance() {
        return new ConnectionsAppPageFragment_();
    }

    @ViewById(R.id.list)
    ListView listView;

    private ConnectionsProfilesAdapter adapter;

    @AfterViews
    public void afterViews() {
        adapter = new ConnectionsProfilesAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are disabled, so only profile rows reach here.
                ProfileEntity profile = (ProfileEntity) adapter.getItem(position);
                Intent intent = ProfileActivity_.intent(getActivity()).get();
                intent.putExtra(ProfileActivity.EXTRA_PROFILE_ID, profile.getMyId());
                intent.putExtra(ProfileActivity.EXTRA_EVENT_ID, profile.getEventId());
                startActivity(intent);
            }
        });
    }

    /**
     * Connections are made on profile pages, so the list is rebuilt each time this page returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.page_title_connections);

        Map<String, List<ProfileEntity>> profilesByEvent = new HashMap<>();
        for (ProfileEntity profile : ConnectionManager.getInstance().getConnections()) {
            if (!profilesByEvent.containsKey(profile.getEventId())) {
                profilesByEvent.put(profile.getEventId(), new ArrayList<ProfileEntity>());
            }
            profilesByEvent.get(profile.getEventId()).add(profile);
        }

        adapter.clearProfiles();
        for (Map.Entry<String, List<ProfileEntity>> entry : profilesByEvent.entrySet()) {
            // The app's own profiles (event "0") and those of events not stored go under the app's
            // name.
            EventEntity event = EventEntity.getByRemoteId(entry.getKey());
            adapter.addEventProfiles(event != null ? event.getName() : getString(R.string.app_name), entry.getValue());
        }
    }
}
