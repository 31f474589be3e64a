package com.pelnolin.app.sessions;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.events.UserAuthorizedEvent;
import com.pelnolin.app.sessions.events.UserAuthorizedWithMatchesEvent;
import com.pelnolin.app.sessions.models.LoginResponse;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.List;

/**
 * Lets the user pick one of the possible profile matches, or ignore them.
 */
public class ProfileSelector {
	private static final String TAG = "ProfileSelector";

	private Context context;
	private Bus bus;

	private AccountSession primaryAccountSession;
	private LoginResponse loginResponse;

	private WebbyManager webby;

	private Uri activeRequestUri;


	public ProfileSelector(Context context, Bus bus, UserAuthorizedWithMatchesEvent event) {
		this.context = context;
		this.bus = bus;

		webby = new WebbyManager(context, this);

		this.loginResponse = event.getLoginResponse();
		this.primaryAccountSession = event.getPrimaryAccountSession();
	}

	
	public List<ProfileEntity> getProfiles() {
		return loginResponse.getPossibleMatches();
	}

	/**
	 * Creates an instance to handle a profile claim and starts claiming the selected profile.
	 */
	public ProfileClaim selectMatch(ProfileEntity matchedProfile) {
		FLog.i(TAG, "User selected profile for " + matchedProfile.getFirstName() + " " + matchedProfile.getLastName());

		ProfileClaim profileClaim = new ProfileClaim(context, bus);
		profileClaim.claim(matchedProfile, primaryAccountSession, loginResponse.getAuthToken());

		return profileClaim;
	}


	/*
	 * None of the matches are considered relevant; the user's new profile is authorized as is.
	 */
	public void ignoreMatchesAndAuthorize() {
		FLog.i(TAG, "User claims that none of the profile matches are relevant, authorizing the user's new profile.");
		bus.post(new UserAuthorizedEvent(loginResponse, primaryAccountSession));
	}

	
	@Subscribe
	public void onWebbyResponse(WebbyResponse response) {
		if (response.getResourceId().equals(activeRequestUri)) {
			webby.onStop();
		}
	}
}
