/*
 * Drives a two-step claim of an existing profile: claim sends a claim request for the chosen
 * profile, and verify then sends the user's code for that same profile with the stored auth token.
 * Each step creates and starts a fresh WebbyManager bound to this object and records the request's
 * URI. onWebbyResponse matches an incoming response against those URIs, stops that manager and
 * turns the outcome into bus events. A verified claim is read from the response's "profile" field,
 * saved and announced with ProfileClaimVerifiedEvent. claim must run before verify, and cleanup
 * releases references only once.
 */
package com.pelnolin.app.sessions;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.App;
import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.events.ProfileClaimErrorEvent;
import com.pelnolin.app.sessions.events.ProfileClaimSubmittedEvent;
import com.pelnolin.app.sessions.events.ProfileClaimVerificationFailedEvent;
import com.pelnolin.app.sessions.events.ProfileClaimVerifiedEvent;
import com.pelnolin.app.sessions.requests.ClaimProfileRequest;
import com.pelnolin.app.sessions.requests.VerifyProfileClaimRequest;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.net.HttpURLConnection;

/**
 * Represents a user's attempt to claim an existing profile.
 * <p/>
 * A claim is first submitted to the server, then verified with a code the user enters.
 * On successful verification the claimed profile is saved and a ProfileClaimVerifiedEvent is posted.
 */
public class ProfileClaim {
	private static final String TAG = "ProfileClaim";

	private Context context;
	private Bus bus;

	private ProfileEntity profile;
	private AccountSession primaryAccountSession;

	/**
	 * Set by the first cleanup call so that later cancel or cleanup calls do nothing.
	 */
	private boolean destroyed;

	private String authToken;
	private WebbyManager webby;
	/**
	 * The claim and verify URIs identify which request a response belongs to; while one is null,
	 * no response matches it.
	 */
	private Uri claimRequestUri;
	private Uri verifyClaimRequestUri;


	public ProfileClaim(Context context, Bus bus) {
		this.context = context;
		this.bus = bus;
	}


	/*
	 * Starts the flow by submitting the claim request for the user's selected profile.
	 */
	public void claim(ProfileEntity profile, AccountSession primaryAccountSession, String authToken) {
		FLog.i(TAG, "Claiming profile of user: " + profile.getId());

		this.primaryAccountSession = primaryAccountSession;
		this.profile = profile;
		this.authToken = authToken;
		// Clearing the verify URI means a verification response left over from an earlier claim on
		// this object no longer matches.
		this.verifyClaimRequestUri = null;

		// A new manager is created for each request; onWebbyResponse stops it and drops it when
		// the matching response arrives.
		webby = new WebbyManager(context, this);
		webby.onStart();

		ClaimProfileRequest claimProfileRequest = new ClaimProfileRequest(App.getInstance().getAppConfig().getNamespace(), authToken, profile.getMyId());

		claimRequestUri = claimProfileRequest.getUri();
		webby.addRequest(claimProfileRequest);
	}


	/*
	 * Takes the verification code that the user entered and submits the verification request.
	 */
	public void verify(String verificationCode) {
		FLog.i(TAG, "Sending verification code to claim profile of user: " + profile.getMyId());
		FLog.d(TAG, "Primary account is " + primaryAccountSession.getName());

		// verify reuses the profile, account session and token stored by claim, so calling it
		// before claim throws a NullPointerException on profile.
		webby = new WebbyManager(context, this);
		webby.onStart();

		VerifyProfileClaimRequest verifyProfileClaimRequest = new VerifyProfileClaimRequest(App.getInstance().getAppConfig().getNamespace(),
				authToken,
				profile.getMyId(),
				verificationCode);

		verifyClaimRequestUri = verifyProfileClaimRequest.getUri();
		FLog.d(TAG, "verifyClaimRequestUri: " + verifyClaimRequestUri);

		webby.addRequest(verifyProfileClaimRequest);
	}


	/*
	 * Called when the server accepts the verification request; saves the returned profile.
	 */
	public void processSuccessfulVerification(JsonElement response) {
		FLog.d(TAG, "Profile claim has been verified.");

		Gson gson = new Gson();
		// This local variable shadows the field, so the field keeps the originally selected match
		// while the server's copy is the one saved and posted.
		ProfileEntity profile = gson.fromJson(response.getAsJsonObject().get("profile"), ProfileEntity.class);

		profile.saveFullDepth();

		bus.post(new ProfileClaimVerifiedEvent(this, profile));
	}


	public void cancel() {
		cleanup();
	}


	public void cleanup() {
		if (!destroyed) {
			destroyed = true;

			context = null;
			bus = null;
			if (webby != null) {
				webby.onStop();
				webby = null;
			}

			profile = null;

			claimRequestUri = null;
			verifyClaimRequestUri = null;
		}
	}


	@Subscribe
	public void onWebbyResponse(WebbyResponse response) {
		FLog.d(TAG, "Webby response for: " + response.getResourceId());

		// A response whose resource id matches neither stored URI falls through both branches and
		// is ignored.
		if (response.getResourceId().equals(claimRequestUri)) {
			webby.onStop();
			webby = null;

			if (response.wasRequestSuccessful()) {
				FLog.d(TAG, "Profile claim submitted.");
				bus.post(new ProfileClaimSubmittedEvent(this));
			}

			else {
				FLog.e(TAG, "Profile was claimed, but server could not find the profile.");
				bus.post(new ProfileClaimErrorEvent());
			}
		}


		else if (response.getResourceId().equals(verifyClaimRequestUri)) {
			webby.onStop();
			webby = null;

			if (response.wasRequestSuccessful()) {
				processSuccessfulVerification(response.getResponse());
			}

			else if (response.getResponseStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
				bus.post(new ProfileClaimVerificationFailedEvent(this));
			}

			else {
				bus.post(new ProfileClaimErrorEvent());
			}
		}
	}
}
