/*
 * Event carrying the profile claim whose verification failed, readable through getClaim.
 */
package com.pelnolin.app.sessions.events;

import com.pelnolin.app.sessions.ProfileClaim;

public class ProfileClaimVerificationFailedEvent {
	private ProfileClaim claim;

	public ProfileClaimVerificationFailedEvent(ProfileClaim claim) {
		this.claim = claim;
	}

	public ProfileClaim getClaim() {
		return claim;
	}
}
