/*
 * Lets the logged-in user review and edit their profile, then join the app on the server before
 * moving on. Choosing the continue menu item copies the text fields into the session profile and
 * runs a save task. When the bus reports that same task succeeded, a join request is queued with
 * the Webby manager, and its response is matched by request URI. A joined response stores the app
 * config and any event, and may start the event survey for a result. A 403 response opens a
 * password dialog whose listener stores the password and resends the join.
 */
package com.pelnolin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.models.User;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.SocialFieldEntity;
import com.pelnolin.app.models.events.ProfileChangeEvent;
import com.pelnolin.app.requests.JoinAppRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.tasks.BaseTask;
import com.pelnolin.app.tasks.LinkLinkedInToProfileTask;
import com.pelnolin.app.tasks.LinkTwitterToProfileTask;
import com.pelnolin.app.tasks.SaveProfileTask;
import com.pelnolin.app.tasks.TaskCompletedEvent;
import com.pelnolin.dialogs.JoinWithPasswordDialogFragment;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_join_app)
public class JoinAppActivity extends Activity
{
	private static final String TAG = "JoinAppActivity";

	/**
	 * Request code for the survey activity; onActivityResult finishes this screen only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_EVENT_SURVEY = 10;

	/**
	 * The same tag is used to look up an existing password dialog and to show a new one, so an
	 * existing instance is reused rather than duplicated.
	 */
	private static final String FRAG_TAG_ENTER_PASSWORD_DIALOG = "dialog_enter_password";
	private static final String FRAG_TAG_PASSWORD_REQUIRED_DIALOG = "dialog_password_required";

	private Bus bus;
	private WebbyManager webby;

	private User user;

	@ViewById(R.id.imageview_avatar)
	ImageView avatarImageView;

	@ViewById(R.id.edittext_first_name)
	EditText firstNameEditText;

	@ViewById(R.id.edittext_last_name)
	EditText lastNameEditText;

	@ViewById(R.id.edittext_professional_headline)
	EditText headlineEditText;

	@ViewById(R.id.edittext_phone_number)
	EditText phoneEditText;

	@ViewById(R.id.edittext_email)
	EditText emailEditText;

	@ViewById(R.id.button_add_twitter)
	Button addTwitterButton;
	/**
	 * Set only by updateSocialConnections from the profile's social fields; it decides whether a
	 * tap on the Twitter button links an account or asks to disconnect it.
	 */
	private boolean isTwitterConnected;

	@ViewById(R.id.button_add_linkedin)
	Button addLinkedInButton;
	private boolean isLinkedInConnected;

	/**
	 * Kept so onTaskCompleted can tell this save apart from other tasks posted on the shared bus;
	 * the match is by reference.
	 */
	private BaseTask saveProfileTask;

	private boolean isPasswordRequired;
	private String passwordPrompt;
	/**
	 * Null until the password dialog reports a password; once set, every later join request from
	 * this screen carries it.
	 */
	private String joinPassword;
	/**
	 * URI of the latest join request; each new join replaces it, and onWebbyResponse ignores
	 * responses with any other resource id.
	 */
	private Uri joinAppRequestId;

	JoinWithPasswordDialogFragment passDialogFrag;

	/**
	 * Runs after the views are injected. loadUser throws when nobody is logged in, so
	 * fillProfileFields can rely on a user. A password dialog that the fragment manager already
	 * holds is given this instance's listener, so a password entered there reaches this activity.
	 */
	@AfterViews
	public void afterViews()
	{
		this.bus = App.getInstance().getBus();
		this.webby = new WebbyManager(this, this);

		loadUser();
		fillProfileFields();

		// Try to find the dialog if it exists
		passDialogFrag = (JoinWithPasswordDialogFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_ENTER_PASSWORD_DIALOG);
		if (passDialogFrag != null)
		{
			passDialogFrag.setDialogListener(passwordListener);
		}
	}

	@Override
	public void onStart()
	{
		FLog.d(TAG, "onStart");
		super.onStart();
		// Registering here and unregistering in onStop bounds when the @Subscribe handlers below
		// receive bus events.
		this.bus.register(this);
		this.webby.onStart();
	}

	@Override
	public void onStop()
	{
		FLog.d(TAG, "onStop");
		super.onStop();
		this.bus.unregister(this);
		this.webby.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.join_app, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		// Continue starts the save-then-join chain; any other item falls through to the framework
		// default.
		if (item.getItemId() == R.id.action_continue)
		{
			sendSaveProfileRequest();
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Logout the user if they back out of this activity.
	 */
	@Override
	public void onBackPressed()
	{
		// Logout the user!
		UserSession.getInstance().logout();

		// Keep going as normal...
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FLog.w(TAG, "onActivityResult(), requestCode: " + requestCode);
		// Only the survey request is handled here: an OK result ends this screen, and any other
		// result leaves the user on it.
		switch (requestCode)
		{
			case REQUEST_CODE_EVENT_SURVEY:
				if (resultCode == Activity.RESULT_OK)
				{
					FLog.w(TAG, "finish()'ing JoinAppActivity");
					finish();
				}
				else
				{
					FLog.v(TAG, "Non ok activity result for EventSurveyActivity");
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Subscribe
	public void onProfileChange(ProfileChangeEvent event)
	{
		ProfileEntity profile = event.getProfile();
		// Reference comparison: only an event carrying the same profile object that the session
		// user holds refreshes the social buttons.
		if (profile == user.getProfile())
		{
			updateSocialConnections();
		}
	}

	@Subscribe
	public void onTaskCompleted(TaskCompletedEvent event)
	{
		// Only the save started by sendSaveProfileRequest triggers the join; a failed save is only
		// logged, and the user stays here and can press continue again.
		if (this.saveProfileTask == event.getTask())
		{
			if (event.wasSuccessful())
			{
				FLog.i(TAG, "Successfully saved profile data to server.");

				onSaveProfileSuccessful();
			}
			else
			{
				FLog.w(TAG, "Unable to save profile data to server.");
			}
		}
	}

	@Subscribe
	public void onWebbyResponse(WebbyResponse response)
	{
		// Before any join request joinAppRequestId is null, so equals returns false and every
		// response is skipped. Success parses the body, a 403 means a password is needed and its
		// body carries the prompt, and other failure codes are only logged.
		if (response.getResourceId().equals(joinAppRequestId))
		{
			if (response.wasRequestSuccessful())
			{
				FLog.i(TAG, "App join request was successful.");
				processAppJoinResponse(response.getResponse());
			}
			else
			{
				FLog.i(TAG, "App join request was unsuccessful: " + response.getResponseStatusCode() + ": " + response.getResponseStatusPhrase());

				if (response.getResponseStatusCode() == 403)
				{
					// Password required
					FLog.i(TAG, "User needs to enter password to join app.");
					onAppJoinPasswordRequired(response.getResponse());
				}
			}
		}
	}

	@Click(R.id.button_add_twitter)
	public void onAddTwitterClick()
	{
		// When no account is connected, runs the link task with the shared bus and the session
		// profile; when one is connected, asks for confirmation before removing the Twitter field.
		if (!isTwitterConnected)
		{
			LinkTwitterToProfileTask linkTwitterToProfileTask = new LinkTwitterToProfileTask(getApplicationContext(), bus, user.getProfile());
			linkTwitterToProfileTask.run();
		}
		else
		{
			new AlertDialog.Builder(this).setTitle(R.string.dialog_title_confirm)
				.setMessage(R.string.dialog_message_are_sure_disconnect_twitter)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						unlinkTwitterConnection();
					}
				}).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// No-Op
					}
				}).create().show();
		}
	}

	@Click(R.id.button_add_linkedin)
	public void onAddLinkedInClick()
	{
		// Same flow as the Twitter button, but for the LinkedIn social field.
		if (!isLinkedInConnected)
		{
			LinkLinkedInToProfileTask linkLinkedInToProfileTask = new LinkLinkedInToProfileTask(getApplicationContext(), bus, user.getProfile());
			linkLinkedInToProfileTask.run();
		}
		else
		{
			new AlertDialog.Builder(this).setTitle(R.string.dialog_title_confirm)
				.setMessage(R.string.dialog_message_are_sure_disconnect_linkedin)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						unlinkLinkedInConnection();
					}
				}).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// No-Op
					}
				}).create().show();
		}
	}

	/**
	 * Throws instead of returning, so the screen is never built without a user; the other methods
	 * dereference user without a null check.
	 */
	private void loadUser()
	{
		this.user = UserSession.getInstance().getUser();
		if (this.user == null)
		{
			throw new RuntimeException("Cannot start JoinAppActivity because a user is not logged in.");
		}
	}

	/**
	 * Copies the stored profile into the editable fields, loads the avatar through Picasso, and
	 * sets the social buttons from the profile's social fields.
	 */
	@UiThread
	void fillProfileFields()
	{
		ProfileEntity profile = user.getProfile();

		Picasso.with(this).load(profile.getPictureUrl()).into(avatarImageView);

		firstNameEditText.setText(profile.getFirstName());
		lastNameEditText.setText(profile.getLastName());
		headlineEditText.setText(profile.getHeadline());
		phoneEditText.setText(profile.getPhone());
		emailEditText.setText(profile.getEmail());

		updateSocialConnections();
	}

	/**
	 * Resets both buttons and flags first, then scans the social fields. A type equal to "twitter"
	 * or "linkedin" sets that flag and its connected label, and other types are ignored. For
	 * example, fields holding only a twitter entry leave the LinkedIn label empty and
	 * isLinkedInConnected false.
	 */
	@UiThread
	void updateSocialConnections()
	{
		this.addTwitterButton.setText("");
		this.isTwitterConnected = false;

		this.addLinkedInButton.setText("");
		this.isLinkedInConnected = false;

		ProfileEntity profile = user.getProfile();
		List<SocialFieldEntity> fields = profile.getSocialFields();
		for (SocialFieldEntity soc : fields)
		{
			if (soc.getType().equals("twitter"))
			{
				this.addTwitterButton.setText(getString(R.string.edit_profile_button_twitter_connected));
				this.isTwitterConnected = true;
			}
			else if (soc.getType().equals("linkedin"))
			{
				this.addLinkedInButton.setText(getString(R.string.edit_profile_button_linkedin_connected));
				this.isLinkedInConnected = true;
			}
		}

	}

	/**
	 * Removes and saves the field through the profile, then refreshes the buttons so Twitter goes
	 * back to its link state.
	 */
	private void unlinkTwitterConnection()
	{
		ProfileEntity profile = user.getProfile();
		profile.removeSocialFieldByNameAndSave("twitter");
		updateSocialConnections();
	}

	private void unlinkLinkedInConnection()
	{
		ProfileEntity profile = user.getProfile();
		profile.removeSocialFieldByNameAndSave("linkedin");
		updateSocialConnections();
	}

	/**
	 * The field text must be copied into the profile before the task is built, because the task
	 * receives the profile object itself.
	 */
	private void sendSaveProfileRequest()
	{
		updateProfileWithFieldData();

		// Save the profile
		saveProfileTask = new SaveProfileTask(bus, getApplicationContext(), user.getAuthToken(), user.getProfile());
		saveProfileTask.run();
	}

	/**
	 * Overwrites each profile field with the current text, so a cleared field becomes an empty
	 * string; nothing is validated here.
	 */
	private void updateProfileWithFieldData()
	{
		ProfileEntity profile = user.getProfile();
		profile.setFirstName(firstNameEditText.getText().toString());
		profile.setLastName(lastNameEditText.getText().toString());
		profile.setHeadline(headlineEditText.getText().toString());
		profile.setPhone(phoneEditText.getText().toString());
		profile.setEmail(emailEditText.getText().toString());
	}

	/**
	 * The join request is sent only after the profile has been saved to the server.
	 */
	private void onSaveProfileSuccessful()
	{
		// Send join app request
		sendJoinAppRequest();
	}

	/**
	 * Reuses a dialog already registered under the tag; otherwise creates one with the server's
	 * prompt and the shared listener. show is called in both cases.
	 */
	private void promptForJoinPassword()
	{
		passDialogFrag = (JoinWithPasswordDialogFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_ENTER_PASSWORD_DIALOG);
		if (passDialogFrag == null)
		{
			passDialogFrag = JoinWithPasswordDialogFragment.newInstance(passwordPrompt);
			passDialogFrag.setDialogListener(passwordListener);
		}

		passDialogFrag.show(getFragmentManager(), FRAG_TAG_ENTER_PASSWORD_DIALOG);
	}

	/**
	 * Sends the join with or without the stored password, records its URI so onWebbyResponse can
	 * match the reply, and queues it.
	 */
	private void sendJoinAppRequest()
	{
		JoinAppRequest req;
		if (this.joinPassword == null)
		{
			req = new JoinAppRequest("ocp", user.getAuthToken());
		}
		else
		{
			req = new JoinAppRequest("ocp", user.getAuthToken(), joinPassword);
		}

		this.joinAppRequestId = req.getUri();
		this.webby.addRequest(req);
	}

	/**
	 * The config comes from the "app" node and the optional event from "event"; a missing or
	 * JSON-null event leaves event null. The config's joined flag, not the HTTP status, decides
	 * between success and the failure dialog.
	 */
	private void processAppJoinResponse(JsonElement response)
	{
		FLog.d(TAG, "User join successful: ");
		FLog.d(TAG, response.toString());

		// The AppConfig is a node off of "app" and the event object is a different object...

		JsonObject responseObject = response.getAsJsonObject();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").create();
		AppConfig config = gson.fromJson(responseObject.get("app"), AppConfig.class);
		EventEntity event = null;
		if (responseObject.has("event") && !responseObject.get("event").isJsonNull())
		{
			event = gson.fromJson(responseObject.get("event"), EventEntity.class);
		}

		if(config.isJoined())
		{
			onAppJoinSuccessful(config, event);
		}
		else
		{
			onAppJoinUnsuccessful();
		}
	}

	/**
	 * Stores the config as the logged-in one, then selects the event if there is one. If that
	 * event has an enabled survey, the survey opens for a result and this screen stays open until
	 * onActivityResult sees OK; otherwise the screen finishes now.
	 */
	private void onAppJoinSuccessful(AppConfig config, EventEntity event)
	{
		// Set the AppConfig to our logged in AppConfig now
		App.getInstance().setLoggedInAppConfig(config);

		if (event != null)
		{
			SelectedEventManager.getInstance().setSelectedEvent(event);
			// Check if the user has to complete the event survey first
			if (event.isSurveyEnabled() && event.hasSurvey())
			{
				launchEventSurvey();
				return; // Here we return instead of falling out since we want to return to this activity
			}
		}

		FLog.w(TAG, "App config is joined: " + config.isJoined() + ", official AppConfig is joined: " + App.getInstance().getAppConfig().isJoined());
		finish();
	}

	private void launchEventSurvey()
	{
		FLog.v(TAG, "Sending user to complete event survey after successful app join for single event app");
		// Starts the survey with request code 10, so its result comes back through
		// onActivityResult.
		EventSurveyActivity_.intent(this).startForResult(REQUEST_CODE_EVENT_SURVEY);
	}

	/**
	 * Offers only an OK button; the user stays here and can press continue, which saves the
	 * profile again before rejoining.
	 */
	@UiThread
	public void onAppJoinUnsuccessful()
	{
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_join_failed)
			.setMessage(R.string.dialog_message_failed_to_join_app)
			.setNeutralButton(R.string.button_ok, null)
			.create()
			.show();
	}

	/**
	 * Alternate callback from the server that indicates we should show the enter password
	 * dialog fragment.
	 *
	 * @param response
	 */
	private void onAppJoinPasswordRequired(JsonElement response)
	{
		// Password is required for join
		this.isPasswordRequired = true;

		FLog.d(TAG, "Prompt response: " + response);
		// The 403 body must be an object with a string "prompt"; that text becomes the message
		// when a new dialog is created.
		this.passwordPrompt = response.getAsJsonObject().get("prompt").getAsString();
		// Show the enter password dialog box
		promptForJoinPassword();
	}

	//
	// Dialog listeners
	//
	private JoinWithPasswordDialogFragment.PasswordDialogListener passwordListener = new JoinWithPasswordDialogFragment.PasswordDialogListener()
	{
		// Stores the password so that this and every later join request include it, then resends
		// the join without saving the profile again.
		@Override
		public void onPasswordEntered(String pass)
		{
			// Try to join
			JoinAppActivity.this.joinPassword = pass;
			sendJoinAppRequest();
		}

		// Cancelling sends nothing; pressing continue saves and tries to join again.
		@Override
		public void onCancel()
		{
			// Noop
		}
	};
}
