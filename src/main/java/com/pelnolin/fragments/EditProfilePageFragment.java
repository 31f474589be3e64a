/*
 * Edits the signed-in user's profile: five text fields, an avatar photo, and the Twitter and
 * LinkedIn links. Each keystroke goes through profileFieldWatcher to onDataChange, which sets
 * dataHasChanged and rebuilds the options menu so the save action appears. Saving copies the
 * fields into the profile and runs a SaveProfileTask, whose outcome comes back as a
 * TaskCompletedEvent on the Otto bus. A picked photo is decoded in onActivityResult, kept in a
 * static field and uploaded from onResume through WebbyManager, and its reply is matched by
 * request URI. The bus delivers events to this fragment only between onStart and onStop.
 */
package com.pelnolin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.app.models.User;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.SocialFieldEntity;
import com.pelnolin.app.models.events.ProfileChangeEvent;
import com.pelnolin.app.requests.BaseAppWebbyRequest;
import com.pelnolin.app.requests.SaveProfilePhotoRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.tasks.LinkLinkedInToProfileTask;
import com.pelnolin.app.tasks.LinkTwitterToProfileTask;
import com.pelnolin.app.tasks.SaveProfileTask;
import com.pelnolin.app.tasks.TaskCompletedEvent;
import com.pelnolin.dialogs.AlertDialogFragment;
import com.pelnolin.dialogs.ProgressDialogFactory;
import com.pelnolin.utils.FLog;
import com.pelnolin.utils.intents.EmailIntent;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.mime.TypedFile;

@EFragment(R.layout.fragment_edit_profile_page)
public class EditProfilePageFragment extends Fragment {

    /**
     * Static, so a picked photo outlives this instance and is shared by every instance. It stays
     * set until an upload succeeds, and each onResume before then submits the upload again.
     */
    private static Bitmap selectedProfilePhoto;

    @ViewById(R.id.imageview_avatar)			ImageView avatarImageView;

    @ViewById(R.id.edittext_first_name)			EditText firstNameEditText;
    @ViewById(R.id.edittext_last_name)			EditText lastNameEditText;
    @ViewById(R.id.edittext_phone_number)		EditText phoneEditText;
    @ViewById(R.id.edittext_email)              EditText emailEditText;
    @ViewById(R.id.edittext_professional_headline) EditText headlineEditText;

    @ViewById(R.id.button_add_twitter)			Button addTwitterButton;
    @ViewById(R.id.button_add_linkedin)			Button addLinkedInButton;

    @ViewById(R.id.textview_logged_in_with)     TextView loggedInWithTextView;

    private static final String TAG = "EditProfilePageFragment";

    /**
     * Request code that ties the picker's result in onActivityResult to this fragment's own
     * startActivityForResult call.
     */
    static final int REQUEST_PICK_PHOTO = 1;

    /**
     * The save in progress. onTaskComplete compares events against it by identity and then clears
     * it, so completions of other tasks are ignored.
     */
    private SaveProfileTask saveProfileTask;
    /**
     * Created in onActivityCreated, shown by saveUserProfile and dismissed by both save outcomes.
     */
    private ProgressDialog spinnerDialog;
    private WebbyManager webby;

    private Bus bus = App.getInstance().getBus();
    /**
     * URI of the latest photo upload request. onWebbyResponse handles only the response whose
     * resource id equals it.
     */
    private Uri photoRequestID;

    private User user;
    /**
     * Mirror the profile's social fields as last read by updateSocialConnections. The add buttons
     * use them to choose between linking and asking to unlink.
     */
    private boolean isTwitterConnected;
    private boolean isLinkedInConnected;
    /**
     * Drives whether the save menu is inflated. Only onDataChange sets it; onProfileSaved, a
     * refill of unchanged fields and a change of user clear it.
     */
    private boolean dataHasChanged;
    /**
     * Shared by all five edit fields. Only onTextChanged reacts, so any change counts as an edit,
     * including one made by setText.
     */
    private TextWatcher profileFieldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onDataChange();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public static EditProfilePageFragment newInstance() {
        EditProfilePageFragment frag = new EditProfilePageFragment_();
        Bundle args = frag.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pass in a context here.
        webby = new WebbyManager(getActivity(), this);
        // Without this, onCreateOptionsMenu is not called and the save action can never show.
        setHasOptionsMenu(true);
    }

    @AfterViews
    public void afterViews(){
        // Runs once the views are bound. From then on every setText on these fields, including
        // fillFields' own, reaches onDataChange.
        firstNameEditText.addTextChangedListener(profileFieldWatcher);
        lastNameEditText.addTextChangedListener(profileFieldWatcher);
        headlineEditText.addTextChangedListener(profileFieldWatcher);
        phoneEditText.addTextChangedListener(profileFieldWatcher);
        emailEditText.addTextChangedListener(profileFieldWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before saveUserProfile runs, because that method calls show() on it.
        spinnerDialog = ProgressDialogFactory.createProgressDialog(getActivity(), getString(R.string.dialog_title_saving));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with bus.unregister in onStop, so the @Subscribe methods run only while the
        // fragment is started.
        bus.register(this);
        webby.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.page_title_edit_profile));
        // Order matters. The user reference must be current before fillFields reads it, and a
        // changed user resets dataHasChanged so that user's stored values are shown.
        updateUserRef();
        fillFields();
        // A photo decoded in onActivityResult is uploaded here. A failed upload leaves it set, so
        // the next resume tries again.
        if (selectedProfilePhoto != null) {
            saveProfilePhoto(selectedProfilePhoto);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
        webby.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Read each time the menu is rebuilt, which onDataChange and onProfileSaved request
        // through invalidateOptionsMenu.
        if (dataHasChanged) {
            inflater.inflate(R.menu.save, menu);
        }
    }

    @Subscribe
    public void onProfileChange(ProfileChangeEvent event){
        // Identity comparison: only an event carrying the very profile object this user holds
        // counts. It refreshes the social buttons and marks the form as changed so it can be
        // saved.
        if (event.getProfile()== user.getProfile()) {
            updateSocialConnections();
            onDataChange();
        }

    }

    @Subscribe
    public void onTaskComplete(TaskCompletedEvent event){
        // Only the completion of this fragment's current save task is handled. Clearing the
        // reference first means a repeated event for the same task is ignored.
        if(event.getTask() == saveProfileTask	) {
            saveProfileTask = null;
            if(event.wasSuccessful()) {
                onProfileSaved();
            } else {
                onProfileSaveFailed();
            }
        }
    }

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        FLog.d(TAG, "onWebbyResponse()");
        // Responses to other requests are ignored. Before any upload, photoRequestID is null and
        // nothing matches.
        if (response.getResourceId().equals(photoRequestID)) {
            if (response.wasRequestSuccessful()) {
                FLog.d(TAG, "WebbyResponse response: " + response.getResponse());
                // The body is read as {"profile": {"picture_url": ...}}. The new URL goes into the
                // profile, fillFields reloads the avatar, and the pending bitmap is dropped so
                // onResume stops resubmitting it. On failure only a log line is written.
                JsonObject myProfile = response.getResponse().getAsJsonObject().get("profile").getAsJsonObject();
                user.getProfile().setPictureUrl(myProfile.get("picture_url").getAsString());
                fillFields();
                selectedProfilePhoto = null;
            } else {
                FLog.d(TAG, "Failed to upload photo");
            }
        }
    }

    /*
	ActionBar
	 */

    @OptionsItem(R.id.action_save)
    public void onSaveClick() {
        saveUserProfile();
    }

    /*
    Avatar image view
     */
    @Click(R.id.imageview_avatar)
    public void onAvatarImageViewClicked() {
        // Asks first before opening a picker; "no" only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_photo)
                .setMessage(R.string.dialog_message_photo)

                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");  // Filter the choice screen to only allow images.
                        if (photoPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // onActivityResult picks up the result by REQUEST_PICK_PHOTO. With no
                            // picker app installed nothing happens.
                            startActivityForResult(photoPickerIntent, REQUEST_PICK_PHOTO);
                        }
                    }
                })

                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();

    }



    /*
    Social buttons
     */
    @Click(R.id.button_add_twitter)
    public void onAddTwitterClick() {
        // Not linked yet: the link task runs with the bus and the profile. The button text changes
        // only when updateSocialConnections next runs, for example on a matching
        // ProfileChangeEvent or in fillFields. Linked: the user confirms, then the field is
        // removed.
        if (isTwitterConnected == false) {
            LinkTwitterToProfileTask task = new LinkTwitterToProfileTask(getActivity().getApplicationContext(), bus, user.getProfile());
            task.run();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_confirm)
                    .setMessage(R.string.dialog_message_are_sure_disconnect_twitter)

                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            unlinkTwitterConnection();
                        }
                    })

                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Click(R.id.button_add_linkedin)
    public void onAddLinkedInClick() {
        // Same flow as onAddTwitterClick, for LinkedIn.
        if (isLinkedInConnected == false) {
            LinkLinkedInToProfileTask task = new LinkLinkedInToProfileTask(getActivity().getApplicationContext(), bus, user.getProfile());
            task.run();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_confirm)
                    .setMessage(R.string.dialog_message_are_sure_disconnect_linkedin)

                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            unlinkLinkedInConnection();
                        }
                    })

                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }
    }

    /*
    Feedback / logout section
     */
    @Click(R.id.button_user_submit_feedback)
    void onSubmitFeedbackClick() {
        Intent intent = new EmailIntent(
                new String[] {getString(R.string.email_recipient_feedback)},
                getString(R.string.email_subject_feedback),
                getString(R.string.email_message_feedback));
        startActivity(intent);
    }

    @Click(R.id.button_user_logout)
    void onLogoutClick() {
        UserSession.getInstance().logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only REQUEST_PICK_PHOTO is handled. A cancelled pick leaves any earlier
        // selectedProfilePhoto in place.
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri;
                    try {
                        imageUri = imageReturnedIntent.getData();
                        final InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                        // Only decodes the photo. The upload waits for onResume, which follows
                        // this callback.
                        selectedProfilePhoto = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    } catch (FileNotFoundException e) {
                        FLog.e(TAG, "FileNotFoundException: " + e.toString());
                    } catch (IOException e) {
                        FLog.e(TAG, "IOException: " + e.toString());
                    }
                }

                break;
        }
    }

    private void saveProfilePhoto(Bitmap selectedImage) {
        try {
            // Scaled to exactly 120 by 120 without filtering, so a non-square photo is stretched.
            selectedImage = Bitmap.createScaledBitmap(selectedImage, 120, 120, false);
            // Every upload overwrites the same cache file.
            File f = new File(getActivity().getCacheDir(), "picture.png");
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so compress ignores the quality argument 0.
            selectedImage.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            bos.flush();
            bos.close();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            TypedFile typedPhoto = new TypedFile("image/png", f);
            // The token and profile are read from UserSession here, not from the user field.
            BaseAppWebbyRequest request = new SaveProfilePhotoRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), UserSession.getInstance().getUser().getProfile(), typedPhoto);
            // Kept so onWebbyResponse can tell this upload's reply apart from other responses.
            photoRequestID = request.getUri();
            webby.addRequest(request);
            FLog.d(TAG, "Submitting request to upload profile photo");
        } catch (FileNotFoundException e) {
            FLog.e(TAG, "FileNotFoundException: " + e.toString());
        } catch (IOException e) {
            FLog.e(TAG, "IOException: " + e.toString());
        }
    }

    /*
    Helpers
     */
    @UiThread
    void fillFields(){
        // Nothing to show until updateUserRef has found a user.
        if (user==null) {
            return;
        }
        ProfileEntity profile = user.getProfile();
        // A null or empty URL leaves the current avatar in place. Otherwise the old bitmap is
        // cleared before Picasso loads the new one.
        if (!TextUtils.isEmpty(profile.getPictureUrl())) {
            avatarImageView.setImageBitmap(null);
            Picasso.with(getActivity())
                    .load(profile.getPictureUrl())
                    .into(avatarImageView);
        }
        // Unsaved edits are kept: the fields are refilled from the stored profile only while
        // nothing was changed.
        if (!dataHasChanged) {
            firstNameEditText.setText(profile.getFirstName());
            lastNameEditText.setText(profile.getLastName());
            headlineEditText.setText(profile.getHeadline());
            phoneEditText.setText(profile.getPhone());
            emailEditText.setText(profile.getEmail());
            // The watcher took the stored values for edits; they are not changes.
            dataHasChanged = false;
        }
        updateSocialConnections();

        // Maps the primary account's name to a display title. An unknown name leaves only the
        // label and its trailing space.
        String accountName = user.getPrimaryAccountSession().getName();
        String loggedInWithText = getString(R.string.label_logged_in_with) + " ";
        if ("linkedin".equals(accountName)){
            loggedInWithText += getString(R.string.account_title_linkedin);
        } else if ("twitter".equals(accountName)){
            loggedInWithText += getString(R.string.account_title_twitter);
        } else if ("google_plus".equals(accountName)){
            loggedInWithText += getString(R.string.account_title_google);
        } else if ("pelnolin".equals(accountName)){
            loggedInWithText += getString(R.string.account_title_pelnolin);
        } else if ("guest".equals(accountName)){
            loggedInWithText += getString(R.string.account_title_guest);
        }
        loggedInWithTextView.setText(loggedInWithText);
    }


    @UiThread
    void updateSocialConnections(){
        // Works on local copies and writes the fields back once at the end. Each button starts
        // with empty text and gets its "connected" string when a matching social field is found,
        // so a removed link clears the button. Duplicate entries of one type give the same result.
        boolean isTwitterConnected = this.isTwitterConnected;
        boolean isLinkedInConnected = this.isLinkedInConnected;
        addTwitterButton.setText("");
        isTwitterConnected = false;

        addLinkedInButton.setText("");
        isLinkedInConnected = false;

        for (SocialFieldEntity connectedAccount: user.getProfile().getSocialFields()) {
            if (connectedAccount.getType().equals("twitter")) {
                addTwitterButton.setText(getString(R.string.edit_profile_button_twitter_connected));
                isTwitterConnected = true;
            } else if (connectedAccount.getType().equals("linkedin")) {
                addLinkedInButton.setText(getString(R.string.edit_profile_button_linkedin_connected));
                isLinkedInConnected = true;
            }
        }
        this.isTwitterConnected = isTwitterConnected;
        this.isLinkedInConnected = isLinkedInConnected;
    }

    private void updateUserRef() {
        User previousUser = user;
        user = UserSession.getInstance().getUser();
        // Unsaved edits belong to the user who made them.
        if (user != previousUser) {
            dataHasChanged = false;
        }
    }

    private void unlinkTwitterConnection() {
        // Removes the field and saves through the profile, then rebuilds the buttons from the
        // updated field list.
        user.getProfile().removeSocialFieldByNameAndSave("twitter");
        updateSocialConnections();
    }

    private void unlinkLinkedInConnection() {
        user.getProfile().removeSocialFieldByNameAndSave("linkedin");
        updateSocialConnections();
    }

    private void onDataChange(){
        // Only the first edit since the flag was cleared rebuilds the menu; later keystrokes
        // change nothing. getActivity is null when the fragment is detached, and then the rebuild
        // is skipped.
        if (!dataHasChanged) {
            dataHasChanged = true;
            if (getActivity()!=null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    private void saveUserProfile(){
        // Shown before the task runs and dismissed in onProfileSaved or onProfileSaveFailed.
        spinnerDialog.show();
        String token = user.getAuthToken();
        ProfileEntity profile = user.getProfile();
        // The current text of all five fields is written into the profile before the task is built
        // from it.
        profile.setFirstName(firstNameEditText.getText().toString());
        profile.setLastName(lastNameEditText.getText().toString());
        profile.setHeadline(headlineEditText.getText().toString());
        profile.setPhone(phoneEditText.getText().toString());
        profile.setEmail(emailEditText.getText().toString());

        // Stored so that onTaskComplete can recognise this task's completion.
        saveProfileTask = new SaveProfileTask(bus, getActivity(), token, profile);
        saveProfileTask.run();
    }

    @UiThread
    public void onProfileSaved(){
        // Tells the other subscribers the profile changed, then clears the flag and rebuilds the
        // menu so the save action disappears.
        bus.post(new ProfileChangeEvent(user.getProfile()));
        spinnerDialog.dismiss();
        dataHasChanged = false;
        if (getActivity()!=null) {
            getActivity().invalidateOptionsMenu();
        }
        Toast.makeText(getActivity(), getString(R.string.toast_profile_saved), Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void onProfileSaveFailed(){
        // The flag stays set, so the save action remains visible and the edits stay for another
        // try.
        spinnerDialog.dismiss();
        AlertDialogFragment.newInstance(getString(R.string.dialog_title_failed_to_save_profile),
                getString(R.string.dialog_message_failed_to_save_profile),
                getString(R.string.button_ok))
                .show(getFragmentManager(), "alert");
    }

}
