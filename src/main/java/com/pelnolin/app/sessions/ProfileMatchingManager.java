package com.pelnolin.app.sessions;

import android.content.Context;

import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.models.User;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.events.UserAuthorizedEvent;
import com.pelnolin.app.sessions.events.UserAuthorizedWithMatchesEvent;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Holds the result of a login that reported possible profile matches.
 * <p/>
 * The user can select one of the matches to claim it (see {@link ProfileClaim}), or ignore
 * the matches and continue with their new profile. Once a claim is verified, a new user
 * is built from the claimed profile and authorized.
 */
public class ProfileMatchingManager {
	private static final String TAG = "ProfileMatchesWatcher";

	private static ProfileMatchingManager instance;
	private Context context;
	private Bus bus;

	private UserAuthorizedWithMatchesEvent event;


	/*****************************************************************************************
	 * 	Init
	 *****************************************************************************************/
	private static void assertInitialized() {
		if ( instance == null ) {
			throw new RuntimeException( "You forgot to initialize ProfileMatchesWatcher. You can't use it until you do." );
		}
	}

	public static void init(Context context, Bus bus) {
		if ( instance == null ) {
			instance = new ProfileMatchingManager(context, bus);
		}
	}

	public static ProfileMatchingManager getInstance() {
		assertInitialized();
		return instance;
	}

	private ProfileMatchingManager(Context context, Bus bus) {
		this.context = context;
		this.bus = bus;
	}


	/*****************************************************************************************
	 * 	Public Methods
	 *****************************************************************************************/

	public User getOriginalUser() {
		return event == null ? null : event.getOriginalUser();
	}


	public List<ProfileEntity> getProfileMatches() {
		return event == null ? null : event.getProfileMatches();
	}


	public void onAuthorizedWithMatches(UserAuthorizedWithMatchesEvent event) {
		this.event = event;
	}


	/**
	 * Creates an instance to handle a profile claim and starts claiming the selected profile.
	 */
	public ProfileClaim selectMatch(ProfileEntity matchedProfile) {
		FLog.i(TAG, "User selected to claim profile for " + matchedProfile.getFirstName() + " " + matchedProfile.getLastName());

		ProfileClaim profileClaim = new ProfileClaim(context, bus);
		profileClaim.claim(matchedProfile, event.getPrimaryAccountSession(), event.getOriginalUser().getAuthToken());

		return profileClaim;
	}


	/*
	 * None of the matches are considered relevant; the user's new profile is authorized as is.
	 */
	public void ignoreMatchesAndAuthorize() {
		FLog.i(TAG, "User claims that none of the profile matches are relevant, authorizing the user's new profile.");
		bus.post(new UserAuthorizedEvent(event.getOriginalUser(), event.getPrimaryAccountSession()));
	}


	public void onProfileClaimVerified(ProfileEntity claimedProfile) {
		AppConfig appConfig = event.getOriginalUser().getAppConfig();
		String authToken = event.getOriginalUser().getAuthToken();

		//Create a new user object from the claimed profile
		User user;
		if (event.isSingleEventApp()) {
			user = new User(claimedProfile, appConfig, authToken, event.getPrimaryAccountSession(), event.getSingleEvent());
		} else {
			user = new User(claimedProfile, appConfig, authToken, event.getPrimaryAccountSession());
		}

		bus.post(new UserAuthorizedEvent(user, event.getPrimaryAccountSession()));
	}


	public void clear() {
		this.event = null;
	}
}
