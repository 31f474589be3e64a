/*
 * Shows the profiles in ProfileMatchingManager's match list by full name and lets the user claim
 * one or ignore them all. An item click shows a spinner and keeps the ProfileClaim the manager
 * returns. Bus events for that claim then drive the rest: a submitted claim opens the code dialog,
 * a failed verification opens it again with the wrong-code message, and a verified claim is
 * cleaned up and handed to the manager before the screen finishes. Events arrive only between
 * onStart and onStop, and one spinner fragment is reused across every step.
 */
package com.pelnolin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.ProfileClaim;
import com.pelnolin.app.sessions.ProfileMatchingManager;
import com.pelnolin.app.sessions.events.ProfileClaimErrorEvent;
import com.pelnolin.app.sessions.events.ProfileClaimSubmittedEvent;
import com.pelnolin.app.sessions.events.ProfileClaimVerificationFailedEvent;
import com.pelnolin.app.sessions.events.ProfileClaimVerifiedEvent;
import com.pelnolin.dialogs.ProgressDialogFragment;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shown when a login found existing profiles that may be the user's. Choosing one claims it: the
 * server sends a code, and the user types it to verify the claim, which logs the user in with the
 * claimed profile. The user may instead ignore the matches and go on with the new profile.
 */
@EActivity(R.layout.activity_claim_profile)
public class ClaimProfileActivity extends Activity {
    private static final String TAG = "ClaimProfileActivity";

    /**
     * Set in afterViews, which runs while the activity is created, so it is ready by the time
     * onStart registers on it.
     */
    private Bus bus;
    /**
     * The adapter's names are built from this list in the same order, so a list position is also
     * an index into it.
     */
    private List<ProfileEntity> profileMatches;
    /**
     * The claim from the latest item click. The handlers compare events to it by identity, so
     * events for any other claim are ignored.
     */
    private ProfileClaim profileClaim;
    /**
     * Created on first use and then only re-messaged. While it is still null, dismissSpinnerDialog
     * does nothing.
     */
    private ProgressDialogFragment spinnerDialogFragment;

    @ViewById(R.id.list_profile_matches)
    ListView profileMatchesListView;

    @AfterViews
    void afterViews() {
        bus = App.getInstance().getBus();

        profileMatches = ProfileMatchingManager.getInstance().getProfileMatches();
        List<String> names = new ArrayList<>();
        for (ProfileEntity profile : profileMatches) {
            names.add(profile.getFullName());
        }
        profileMatchesListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onStart() {
        super.onStart();
        bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, claim events posted while the screen is stopped never reach it.
        bus.unregister(this);
    }

    @ItemClick(R.id.list_profile_matches)
    void onProfileMatchClick(int position) {
        showSpinnerDialog(getString(R.string.claim_profile_claiming));
        // A second click replaces the kept claim, so events for the earlier claim stop matching.
        profileClaim = ProfileMatchingManager.getInstance().selectMatch(profileMatches.get(position));
    }

    @Click(R.id.button_ignore_matches)
    void onIgnoreMatchesClick() {
        ProfileMatchingManager.getInstance().ignoreMatchesAndAuthorize();
        // Clearing follows the authorize call, so the manager's matches are dropped only after it
        // has used them.
        ProfileMatchingManager.getInstance().clear();
        finish();
    }

    @Subscribe
    public void onProfileClaimSubmitted(ProfileClaimSubmittedEvent e) {
        if (e.getClaim() == profileClaim) {
            showVerificationCodeDialog(false);
        }
    }

    @Subscribe
    public void onProfileClaimVerificationFailed(ProfileClaimVerificationFailedEvent e) {
        if (e.getClaim() == profileClaim) {
            // A wrong code is not fatal: the user is asked again and can retry or cancel.
            FLog.w(TAG, "Wrong verification code.");
            showVerificationCodeDialog(true);
        }
    }

    @Subscribe
    public void onProfileClaimVerified(ProfileClaimVerifiedEvent e) {
        if (e.getClaim() == profileClaim) {
            FLog.i(TAG, "Profile claim verified.");
            // The claim is cleaned up before the verified profile goes to the manager and the
            // matches are cleared, and only then does the screen close.
            profileClaim.cleanup();
            ProfileMatchingManager.getInstance().onProfileClaimVerified(e.getProfile());
            ProfileMatchingManager.getInstance().clear();
            finishClaim();
        }
    }

    /**
     * This handler reacts to every claim error event without checking which claim it carries.
     */
    @Subscribe
    public void onProfileClaimError(ProfileClaimErrorEvent e) {
        showClaimFailed();
    }

    @UiThread
    void showVerificationCodeDialog(boolean retry) {
        dismissSpinnerDialog();

        // A new field is made for each dialog. The OK listener reads the field it captured and
        // trims the text before verifying.
        final EditText codeEditText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.claim_profile_dialog_title_enter_code)
                .setMessage(retry ? R.string.claim_profile_dialog_message_wrong_code
                        : R.string.claim_profile_dialog_message_enter_code)
                .setView(codeEditText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showSpinnerDialog(getString(R.string.claim_profile_verifying));
                        // The verified and verification-failed handlers above pick up the result
                        // of this call. Cancel just closes the dialog, and the spinner is already
                        // gone by then.
                        profileClaim.verify(codeEditText.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @UiThread
    void showClaimFailed() {
        dismissSpinnerDialog();
        Toast.makeText(this, R.string.claim_profile_failed, Toast.LENGTH_LONG).show();
    }

    @UiThread
    void finishClaim() {
        dismissSpinnerDialog();
        finish();
    }

    @UiThread
    void showSpinnerDialog(String message) {
        if (spinnerDialogFragment == null) {
            spinnerDialogFragment = ProgressDialogFragment.newInstance(message);
        } else {
            spinnerDialogFragment.setMessage(message);
        }

        // The tag check keeps a spinner that is still attached from being shown twice; in that
        // case only its message changes.
        if (getFragmentManager().findFragmentByTag("spinner") == null) {
            spinnerDialogFragment.show(getFragmentManager(), "spinner");
        }
    }

    @UiThread
    void dismissSpinnerDialog() {
        if (spinnerDialogFragment != null) {
            spinnerDialogFragment.dismiss();
        }
    }
}
