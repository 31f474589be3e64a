/*
 * Event carrying the profile claim that was just submitted, readable through getClaim.
 */
package com.pelnolin.app.sessions.events;

import com.pelnolin.app.sessions.ProfileClaim;

public class ProfileClaimSubmittedEvent {
	private ProfileClaim claim;

	public ProfileClaimSubmittedEvent(ProfileClaim claim) {
		this.claim = claim;
	}

	public ProfileClaim getClaim() {
		return claim;
	}
}
