/*
 * Posted by TakeNotesController after it writes a profile's notes. It carries both the profile and
 * the UserNotesManager, so a subscriber can read the new text with getNotesFor.
 */
package com.pelnolin.app.notes;

import com.pelnolin.app.models.db.entities.ProfileEntity;

public class NotesChangedEvent {
    private ProfileEntity profile;
    private UserNotesManager notesManager;

    public NotesChangedEvent(ProfileEntity profile,
                             UserNotesManager notesManager) {
        this.profile = profile;
        this.notesManager = notesManager;
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public UserNotesManager getNotesManager() {
        return notesManager;
    }


}
