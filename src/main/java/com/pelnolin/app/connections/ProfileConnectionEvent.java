package com.pelnolin.app.connections;

import com.pelnolin.app.models.db.entities.ProfileEntity;

/**
 * Posted when a connection with a Profile has been made, so that the
 * {@link com.pelnolin.app.connections.ConnectionManager} can record it.
 */
public class ProfileConnectionEvent {
    /**
     * The profile to record; ConnectionManager compares it with equals to skip duplicates.
     */
    private ProfileEntity targetProfile;

    public ProfileConnectionEvent(ProfileEntity targetProfile) {
        this.targetProfile = targetProfile;
    }

    public ProfileEntity getTargetProfile() {
        return targetProfile;
    }
}
