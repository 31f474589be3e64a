/*
 * Bus event that carries one ProfileEntity, set at construction and never changed.
 */
package com.pelnolin.app.models.events;

import com.pelnolin.app.models.db.entities.ProfileEntity;

public class ProfileChangeEvent {

    private ProfileEntity profile;

    public ProfileChangeEvent(ProfileEntity profile) {
        this.profile = profile;
    }

    public ProfileEntity getProfile() {
        return profile;
    }
}
