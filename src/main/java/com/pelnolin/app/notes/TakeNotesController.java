package com.pelnolin.app.notes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

/**
 * Manages the notes edit text box and the SharedPreferences for a single User Profile.  Is only usable for one profile (in practice);
 * to edit a different profiles notes, make sure to call destroy() on the previous instance and construct a new instane.
 *
 * It's worth noting that when a TakeNotesController instance is in edit mode, it will not update the view and will not receive updates
 * from the UserNotesManager.  When not in edit mode, the View associated with a controller will be automatically updated after a
 * call to .update(), which is usually triggered by being subscribed to on a NotesChangedEvent.
 */
public class TakeNotesController {
    private static final String TAG = "TakeNotesController";

    private boolean isInEditMode;
    private Bus bus;
    private NotesEditTextWatcher notesWatcher;
    private ProfileEntity profile;
    private EditText editText;

    private UserNotesManager notesManager;

    /**
     * editText must be assigned before the watcher is built, because the watcher attaches itself
     * to it at once. notesManager is null until UserNotesManager.init has run.
     */
    public TakeNotesController(ProfileEntity profile, EditText editText, Bus bus) {
        this.bus = bus;
        this.profile = profile;
        this.editText = editText;
        this.notesManager = UserNotesManager.getInstance();
        this.notesWatcher = new NotesEditTextWatcher(this);
    }

    /**
     * Listeners are detached before editText is cleared, since the watcher reads
     * controller.editText. Any later call fails on the null fields.
     */
    public void destroy() {
        this.notesWatcher.destroy();
        this.profile = null;
        this.editText = null;
        this.notesManager = null;
        this.notesWatcher = null;
    }

    /**
     * Updates the edit text view associated with this instance.  Will not do anything if the edit text is in the process of being edited.
     */
    public void update() {
        // Skipped while editing, so incoming note changes never overwrite text the user is typing.
        if (!isInEditMode) {
            this.editText.setText(notesManager.getNotesFor(profile));
        }
    }

    /**
     * Sets whether or not to exit or enter edit mode.  Does nothing if this instance of TakeNotesController is already in the requested mode.
     */
    public void setIsInEditMode(boolean isInEditMode) {
        // Repeated focus callbacks with the same state cause no extra reload or save.
        if (this.isInEditMode != isInEditMode) {
            if (isInEditMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    private void enterEditMode() {
        // setText here fires afterTextChanged, but isInEditMode is still false, so reloading the
        // stored notes does not save them back.
        FLog.d(TAG, "Entering notes edit mode with profile: " + profile);
        //first, make sure we have the most up to date data before we start
        //this puts the call in the critical path notifying the user that our edit view has focus, but not for any long amount of time (shared prefs lookup)
        this.editText.setText(notesManager.getNotesFor(profile));

        //then set isInEditMode so that further text changes are saved and the view is no longer updated
        this.isInEditMode = true;
    }

    /**
     * Saving runs before the flag is cleared. Otto delivers the NotesChangedEvent on the same
     * thread, so an update() it triggers still sees edit mode and leaves the text alone.
     */
    private void exitEditMode() {
        saveNotes();
        this.isInEditMode = false;
    }

    private void saveNotes() {
        saveNotes(editText.getText().toString());
    }

    /**
     * Commits to SharedPreferences, then notifies other controllers showing the same profile.
     */
    private void saveNotes(String newNotes) {
        notesManager.setNotesFor(profile, newNotes);
        bus.post(new NotesChangedEvent(profile, notesManager));
    }

    //not a TextWatcher only; also handles focus changes and does setup / teardown of the listeners
    private static class NotesEditTextWatcher implements View.OnFocusChangeListener, TextWatcher {

        private TakeNotesController controller;

        public NotesEditTextWatcher(TakeNotesController controller) {
            this.controller = controller;
            controller.editText.setOnFocusChangeListener(this);
            controller.editText.addTextChangedListener(this);
        }

        public void destroy() {
            controller.editText.setOnFocusChangeListener(null);
            controller.editText.removeTextChangedListener(this);
        }

        /**
         * Gaining focus loads the notes and starts editing. Losing focus saves and stops editing.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            controller.setIsInEditMode(hasFocus);
        }

        /**
         * Each text change in edit mode commits to prefs and posts an event.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (controller.isInEditMode) {
                controller.saveNotes();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
}
