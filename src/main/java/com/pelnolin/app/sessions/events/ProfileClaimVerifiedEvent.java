/*
 * Event pairing a verified profile claim with the profile entity that was claimed; getClaim and
 * getProfile return exactly what the constructor was given.
 */
package com.pelnolin.app.sessions.events;

import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.ProfileClaim;

public class ProfileClaimVerifiedEvent {
	private ProfileClaim claim;
	private ProfileEntity claimedProfile;

	public ProfileClaimVerifiedEvent(ProfileClaim claim, ProfileEntity claimedProfile) {
		this.claim = claim;
		this.claimedProfile = claimedProfile;
	}

	public ProfileClaim getClaim() {
		return claim;
	}

	public ProfileEntity getProfile() {
		return claimedProfile;
	}
}
