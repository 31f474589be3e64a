/*
 * Singleton that logs the app in with an account session. login resets pending state, stores the
 * session and sends a login request through the WebbyManager started once in the constructor,
 * marking authorization as in progress. onWebbyResponse handles only the response whose resource
 * id equals the latest request URI. On success it parses a LoginResponse, saves the returned
 * profiles and posts UserAuthorizedWithMatchesEvent when possible matches exist, or
 * UserAuthorizedEvent otherwise. On failure it closes all account sessions and posts
 * UserAuthorizationFailedEvent. init must run before getInstance.
 */
package com.pelnolin.app.sessions;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.App;
import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.accounts.sessions.GuestAccountSession;
import com.pelnolin.app.sessions.events.UserAuthorizationFailedEvent;
import com.pelnolin.app.sessions.events.UserAuthorizedEvent;
import com.pelnolin.app.sessions.events.UserAuthorizedWithMatchesEvent;
import com.pelnolin.app.sessions.models.LoginResponse;
import com.pelnolin.app.sessions.requests.PelnolinLoginRequest;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

public class UserAuthorizor {
	private static final String TAG = "UserAuthorizor";

	/**
	 * Assigned only by the first init call; later calls are ignored and the first context and bus
	 * stay in use.
	 */
	private static UserAuthorizor instance;
	private Context context;
	private Bus bus;

	private Gson gson;

	private WebbyManager webby;

	private AccountSession primaryAccountSession;
	/**
	 * True from submission until the matching response is handled or a new login resets it.
	 */
	private boolean isAuthorizing;
	private Uri activeRequestUri;


	/*****************************************************************************************
	 * 	Init
	 *****************************************************************************************/

	private static void assertInitialized() {
		if ( instance == null ) {
			throw new RuntimeException( "You forgot to initialize UserAuthorizor. You can't use it until you do." );
		}
	}

	public static void init(Context context, Bus bus) {
		if ( instance == null ) {
			instance = new UserAuthorizor(context, bus);
		}
	}

	public static UserAuthorizor getInstance() {
		assertInitialized();
		return instance;
	}

	private UserAuthorizor(Context context, Bus bus) {
		this.context = context;
		this.bus = bus;

		// The date pattern ends in a general time-zone field, so server timestamps must carry a
		// zone suffix after the seconds.
		this.gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ssz")
			.create();

		webby = new WebbyManager(context, this);
		// Started once and never stopped in this class, so a single manager carries every login
		// request.
		webby.onStart();
	}


	/*****************************************************************************************
	 * 	Public Methods
	 *****************************************************************************************/


    public void login(AccountSession accountSession) {
        FLog.i(TAG, "Sending login request to server with a linked account of type " + accountSession.getName());

        // Resetting first means only the URI recorded by the new request below is matched in
        // onWebbyResponse.
        cancelPendingRequest();

        primaryAccountSession = accountSession;

        submitLoginRequest();
    }


	public boolean isAuthorizing() {
		return isAuthorizing;
	}



	/*****************************************************************************************
	 * 	Subscribers
	 *****************************************************************************************/
	@Subscribe
	public void onWebbyResponse(WebbyResponse response) {
		if (response.getResourceId().equals(activeRequestUri)) {

			if (response.wasRequestSuccessful()) {
				LoginResponse loginResponse = gson.fromJson(response.getResponse(), LoginResponse.class);

                FLog.d(TAG, "Just after deserialization app config reports isAssociation: " + loginResponse.getAppConfig().isAssociation());

                // Both profiles are saved before any event is posted; the title profile is
                // optional and skipped when null.
                loginResponse.getMyProfile().saveFullDepth();
                if (loginResponse.getAppConfig().getTitleProfile() != null) {
                    loginResponse.getAppConfig().getTitleProfile().saveFullDepth();
                }
				onSuccessfulLogin(loginResponse);
				isAuthorizing = false;
			}
			
			else {
                isAuthorizing = false;

                // A failed login closes every account session, not only the primary one used for
                // the request.
                AccountSessionManager.getInstance().closeAllAccountSessions();
                bus.post(new UserAuthorizationFailedEvent());
			}
		}
	}


	/**
	 * Sends the login request for the primary account session.
	 * The result is reported through bus events.
	 */
	private void submitLoginRequest() {
		isAuthorizing = true;

		PelnolinLoginRequest loginRequest = new PelnolinLoginRequest(App.getInstance().getAppConfig().getNamespace(),
                primaryAccountSession.getName(),
				primaryAccountSession.getAccountUserId(),
				primaryAccountSession.getAccountAuthToken());

		activeRequestUri = loginRequest.getUri();
		webby.addRequest(loginRequest);
	}


	/**
	 * Clears the state of any pending login request so its response is ignored.
	 */
	private void cancelPendingRequest() {
		primaryAccountSession = null;
		activeRequestUri = null;
		isAuthorizing = false;
	}


	private void onSuccessfulLogin(LoginResponse loginResponse) {
		// The cast assumes any session named "guest" is a GuestAccountSession; that session then
		// takes the auth token issued by the server.
		if ("guest".equals(primaryAccountSession.getName())) {
			GuestAccountSession guestAccountSession = (GuestAccountSession) primaryAccountSession;
			guestAccountSession.setAccountAuthToken(loginResponse.getAuthToken());
		}

		//User may have been authenticated, but may have possible account matches.
		//Dispatch a different event in this case so we can inform user that they may claim an existing profile
		if (loginResponse.getPossibleMatches().size() > 0) {
			FLog.i(TAG, "User authorized but reporting possible account matches.");
			// With two possible matches, for example, only UserAuthorizedWithMatchesEvent is
			// posted and the return skips UserAuthorizedEvent, so UserSession does not start a
			// session yet.
			bus.post(new UserAuthorizedWithMatchesEvent(loginResponse, primaryAccountSession));
			return;
		}

		//Plain user login
		FLog.i(TAG, "User authorization successful, dispatching UserAuthorizedEvent.");
		bus.post(new UserAuthorizedEvent(loginResponse, primaryAccountSession));
	}
}
