/*
 * Lets the user write notes about one stored profile. The profile is read from the database by the
 * id in the intent and shown in the header views, and a notes controller is bound to the edit
 * field. While started, the activity listens on the shared app bus and turns each notes-changed
 * event into a profile-connection event on the same bus. The controller is rebuilt on every start
 * and destroyed when the activity is destroyed.
 */
package com.pelnolin.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.app.connections.ProfileConnectionEvent;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.notes.NotesChangedEvent;
import com.pelnolin.app.notes.TakeNotesController;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_profile_take_notes)
public class ProfileTakeNotesActivity extends Activity {
    public static final String EXTRA_PROFILE_ID = "profile_id";

    private String profileId;



    @ViewById(R.id.imageview_avatar)
    ImageView avatarImageView;

    @ViewById(R.id.textview_title)
    TextView titleTextView;


    @ViewById(R.id.textview_headline)
    TextView headlineTextView;

    @ViewById(R.id.edittext_notes)
    EditText notesEditText;

    private TakeNotesController notesController;

    private Bus bus;

    private ProfileEntity profile;

    /**
     * The bus is taken in the constructor, so it is available before any lifecycle callback
     * registers with it.
     */
    public ProfileTakeNotesActivity() {
        bus = App.getInstance().getBus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    public void afterViews() {
        ActionBar actionbar = getActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The id is reread from the intent on each start, before the profile lookup that depends
        // on it.
        retrieveProfileId();

        // Registration comes before loadProfile, so the activity is subscribed by the time the new
        // controller exists; onStop unregisters to keep the pair balanced.
        bus.register(this);

        loadProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notesController.destroy();
    }


    @Subscribe
    public void onNotesChanged(NotesChangedEvent event) {
        //Should get confirmation here
        //Once we have confirmation, can post the intermediary bus-event that is handled at the fragment level, and retrieve
        bus.post(new ProfileConnectionEvent(event.getProfile()));
    }

    @UiThread
    public void updateView() {
        if(profile != null) {
            Picasso.with(this).load(profile.getPictureUrl()).into(avatarImageView);
            titleTextView.setText(profile.getFullName());
            headlineTextView.setText(profile.getHeadline());

            // Reached only when a profile was found; the controller then refreshes its own state.
            notesController.update();
        }

    }


    @OptionsItem(android.R.id.home)
    public void onHomeClick() {
        finish();
    }

    /**
     * Pull the id from the extras
     */
    private void retrieveProfileId() {
        profileId = getIntent().getStringExtra(EXTRA_PROFILE_ID);
    }


    /**
     * Retrieve and load the profile from the db
     */
    private void loadProfile() {
        // A null result leaves the header empty, because updateView skips all work when profile is
        // null; the controller is still created with it.
        profile = ProfileEntity.getByRemoteId(profileId);

        // Each start builds a new controller, so the one from the previous start is destroyed
        // first, before a replacement is built on the same edit field and bus.
        if(notesController != null) {
            notesController.destroy();
        }

        notesController = new TakeNotesController(profile, notesEditText, bus);

        updateView();
    }

}
