/*
 * Reads a tag id and an event id from the intent, titles the screen with the stored tag's value,
 * and lists the profiles joined to that tag through ProfilesAdapter. Tapping a row opens
 * ProfileActivity for that profile and passes the same event id along.
 */
package com.pelnolin.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnolin.R;
import com.pelnolin.adapters.ProfilesAdapter;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.ProfileTagJoinTable;
import com.pelnolin.app.models.db.entities.TagEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the stored profiles that carry one tag, titled with the tag's value.
 */
@EActivity(R.layout.list_page)
public class FilteredProfileListActivity extends Activity {

    /**
     * This extra is never read here; it is only forwarded unchanged to each profile screen opened.
     */
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_TAG_ID = "tag_id";

    @ViewById(R.id.list)
    ListView listView;

    private ProfilesAdapter adapter;

    @AfterViews
    public void afterViews() {
        final String eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        // The tag is stored, since it came from a stored profile's tag list.
        TagEntity tag = TagEntity.getByRemoteId(getIntent().getStringExtra(EXTRA_TAG_ID));
        // If no stored tag has this remote id, getByRemoteId's result is used as it is, before any
        // list is shown.
        setTitle(tag.getValue());

        // A null role gives the flat list.
        adapter = new ProfilesAdapter(this, null);
        adapter.setProfiles(ProfileTagJoinTable.profileForTag(tag));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = ProfileActivity_.intent(FilteredProfileListActivity.this).get();
                // The adapter's item at the tapped position is cast to ProfileEntity, and its id
                // is what ProfileActivity receives.
                intent.putExtra(ProfileActivity.EXTRA_PROFILE_ID, ((ProfileEntity) adapter.getItem(position)).getMyId());
                intent.putExtra(ProfileActivity.EXTRA_EVENT_ID, eventId);
                startActivity(intent);
            }
        });
    }
}
