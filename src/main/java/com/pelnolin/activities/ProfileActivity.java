/*
 * Hosts a profile page fragment, taking the profile and event ids from the query parameters of a
 * data URI or, when the intent carries no URI, from intent extras.
 */
package com.pelnolin.activities;

import android.app.ActionBar;
import android.app.Activity;

import com.pelnolin.R;
import com.pelnolin.fragments.ViewProfilePageFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

@EActivity(R.layout.activity_profile)
public class ProfileActivity extends Activity {

    public static final String EXTRA_PROFILE_ID = "profile_id";
    public static final String EXTRA_EVENT_ID = "event_id";

    private String profileId;
    private String eventId;

    @AfterViews
    public void afterViews() {
        ActionBar actionbar = getActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // A data URI takes precedence, and the extras are read only when the intent has no URI.
        if(getIntent().getData() != null) {
            profileId = getIntent().getData().getQueryParameter(getString(R.string.app_uri_id_key));
            eventId = getIntent().getData().getQueryParameter(getString(R.string.app_uri_event_Id_key));
        } else {
            profileId = getIntent().getStringExtra(EXTRA_PROFILE_ID);
            eventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        }

        // The fragment is added only when the container is empty, so a recreated activity keeps
        // the restored fragment instead of stacking a second one.
        if(getFragmentManager().findFragmentById(R.id.container) == null) {
            getFragmentManager().beginTransaction().add(R.id.container, ViewProfilePageFragment.newInstance(profileId, eventId)).commit();
        }
    }

    @OptionsItem(android.R.id.home)
    public void onHomeClick() {
        finish();
    }
}
