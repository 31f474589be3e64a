/*
 * Shows a list of profiles for a set of roles, either across the app or for one event, with a text
 * box that filters the list by name. Profiles are read from the local database into the profiles
 * field, and a list is fetched over the network through WebbyManager. Each network result is saved
 * in one transaction and then read back from the database, so the list always shows database rows.
 * Typing in the filter schedules filterProfiles on a Timer thread, which reads profiles and
 * filterQuery and posts the matches to the adapter on the UI thread. webby is only created in
 * onActivityCreated, so onStart, onStop and network loads rely on that step having run first.
 */
package com.pelnolin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.pelnolin.R;
import com.pelnolin.activities.ProfileActivity_;
import com.pelnolin.adapters.ProfilesAdapter;
import com.pelnolin.app.App;
import com.pelnolin.app.apis.PelnolinApi;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.requests.GetAppProfilesRequest;
import com.pelnolin.app.requests.GetEventProfilesRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.utils.FLog;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyRequest;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class DirectoryPageFragment extends SwipeRefreshListFragment {
	
	
	private static final String TAG = "BaseDirectoryPageFragment";
	private static final String ARG_KEY_TITLE = "title";
	private static final String ARG_KEY_ROLES = "roles";
	private static final String ARG_KEY_EVENT_ID = "event_id";
	
	public static DirectoryPageFragment newInstanceForApp(String title, String[] roles) {
		DirectoryPageFragment frag = new DirectoryPageFragment_();
		Bundle bundle;
		if (frag.getArguments() == null)
			bundle = new Bundle();
		else
			bundle = frag.getArguments();
		bundle.putString(ARG_KEY_TITLE, title);
		bundle.putStringArray(ARG_KEY_ROLES, roles);
		bundle.putString(ARG_KEY_EVENT_ID, "0");
		frag.setArguments(bundle);
		return frag;
	}
	
	/**
	 * Builds the app-wide version and then replaces the event id, so passing "0" here gives the
	 * same result as newInstanceForApp.
	 */
	public static DirectoryPageFragment newInstanceForEvent(String title, String[] roles, String eventId) {
		DirectoryPageFragment frag = newInstanceForApp(title, roles);
		Bundle args = frag.getArguments();
		args.putString(ARG_KEY_EVENT_ID, eventId);
		frag.setArguments(args);
		return frag;
	}
	
	
	private WebbyManager webby;
	private Uri directoryRequestId;
	private Bus bus = App.getInstance().getBus();
	
	/**
	 * Null until the first cache load; the filter reads it from the Timer thread.
	 */
	private List<ProfileEntity> profiles;
	private ProfilesAdapter adapter;
	
	@ViewById(R.id.list)
	ListView listView;
	@ViewById(R.id.edittext_filter)
	EditText filterEditText;
	private EditTextChangeTextWatcher filterWatcher;
	/**
	 * Written on the Timer thread just before filterProfiles runs.
	 */
	private String filterQuery;
	
	
	/**
	 * Default constructor
	 */
	public DirectoryPageFragment(){
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the first role goes to the adapter, and an empty roles array throws here.
		String role = getArguments().getStringArray(ARG_KEY_ROLES)[0];
		adapter = new ProfilesAdapter(getActivity(), role);
	}
	
	
	
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.fragment_directory_app_page, parent, false);
	}
	
	
	@Override
	protected ListView getListView() {
		// getView() is null before the view is created, so this lookup only works once the layout
		// is inflated.
		return (ListView) getView().findViewById(R.id.list);
	}
	
	
	@AfterViews
	public void afterViews() {
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The activity receives the clicked profile's id and this page's event id as
				// extras.
				Intent intent = ProfileActivity_.intent(getActivity()).get();
				intent.putExtra("profile_id", ((ProfileEntity) adapter.getItem(position)).getMyId());
				intent.putExtra("event_id", getArguments().getString(ARG_KEY_EVENT_ID));
				startActivity(intent);
			}
		});
		
		
		
		// Any filter text typed since the last view was built is lost, because this watcher starts
		// with no pending timer.
		filterWatcher = new EditTextChangeTextWatcher(this);
		filterEditText.addTextChangedListener(filterWatcher);
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Created here instead of in onCreate. onStart and onStop call it, and both run after this
		// in the lifecycle.
		webby = new WebbyManager(getActivity(), this);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		webby.onStart();
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Set on each resume, so the title comes back when the user returns to this page.
		getActivity().setTitle(getArguments().getString(ARG_KEY_TITLE));
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		
		webby.onStop();
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the last keystroke's Timer thread; afterViews makes a new watcher for a new view.
		if (filterWatcher != null) {
			filterWatcher.timer.cancel();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	
	
	
	@Subscribe
	public void onWebbyResponse(WebbyResponse response){
		// Only the response whose URI matches the latest request is handled. A failed response
		// only ends the load; other resources are ignored.
		if (response.getResourceId().equals(directoryRequestId)) {
			if (response.wasRequestSuccessful()) {
				processNetworkResource(response.getResponse());
			} else {
				FLog.d(TAG, "Failed to load profiles: " + response.getResponseStatusCode());
				onResourceLoadedFromNetwork();
			}
		}
	}
	
	
	
	protected ProfilesAdapter getAdapter() {
		return adapter;
	}
	
	
	protected List<ProfileEntity> getProfiles() {
		return profiles;
	}
	
	private String getEventId(){
		return getArguments().getString(ARG_KEY_EVENT_ID);
	}
	
	
	@Override
	protected String getResourceName() {
		// Spaces are removed from the title and it is lowercased. For example, event "12" with
		// title "Board Members" gives "directory:12:boardmembers".
		return "directory:" + getEventId() + ":" + getArguments().getString(ARG_KEY_TITLE).replaceAll(" ", "").toLowerCase();
	}
	
	
	@Override
	protected void doLoadResourceFromCache() {
		// Replaces the whole list without applying any filter text the user has typed.
		profiles = ProfileEntity.load(getEventId(), getArguments().getStringArray(ARG_KEY_ROLES));
		FLog.d(TAG, "Loaded " + profiles.size() + " profiles from cache.");
		
		onResourceLoadedFromCache();
	}
	
	
	@Override
	protected void doLoadResourceFromNetwork() {
		FLog.d("BaseViewNetworkResourceFragment", "doLoadResourceFromNetwork()");
		super.doLoadResourceFromNetwork();
		
		WebbyRequest<PelnolinApi> request;
		
		// The app's directory, with event id "0" or none, asks for the app's profiles.
		if (!"0".equals(getArguments().getString(ARG_KEY_EVENT_ID, "0"))) {
			request = new GetEventProfilesRequest("ocp",
					UserSession.getInstance().getUser().getAuthToken(),
					getArguments().getString(ARG_KEY_EVENT_ID),
					getArguments().getStringArray(ARG_KEY_ROLES));
		}
		else {
			request = new GetAppProfilesRequest("ocp",
					UserSession.getInstance().getUser().getAuthToken(),
					getArguments().getStringArray(ARG_KEY_ROLES));
		}
		
		// The URI is stored before the request is sent, so onWebbyResponse can match the reply.
		directoryRequestId = request.getUri();
		webby.addRequest(request);
		
	}
	
	
	public void processNetworkResource(JsonElement json) {
		// The response must be an object with a "profiles" array. If that key is missing, get
		// returns null and this line throws.
		JsonArray profilesJson = json.getAsJsonObject().get("profiles").getAsJsonArray();
		
		Gson gson = new GsonBuilder()
				.setExclusionStrategies(new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes fieldAttributes) {
						// Applies to fields with these names in every class Gson fills, so a JSON
						// key such as "id" never sets a field named id. Those fields keep their
						// defaults.
						if ("application".equals(fieldAttributes.getName())
								|| "context".equals(fieldAttributes.getName())
								|| "database".equals(fieldAttributes.getName())
								|| "id".equals(fieldAttributes.getName())
								|| "tableName".equals(fieldAttributes.getName())) {
							return true;
						}
						else {
							return false;
						}
					}
					
					@Override
					public boolean shouldSkipClass(Class<?> clazz) {
						// No whole class is skipped; only fields are skipped, by name.
						return false;
					}
				})
				.create();
		// The TypeToken keeps the element type, which erasure would otherwise lose, so Gson builds
		// ProfileEntity objects.
		List<ProfileEntity> profiles = gson.fromJson(profilesJson, new TypeToken<ArrayList<ProfileEntity>>() {
		}.getType());
		
		// All profiles are saved together. If any save throws, setTransactionSuccessful is never
		// reached, endTransaction rolls the transaction back, and the exception propagates without
		// ending the load.
		try {
			ActiveAndroid.beginTransaction();
			for(ProfileEntity profile : profiles){
				FLog.d(TAG, "Saving full profile hierarchy for : " + profile.getMyId());
				profile.saveFullDepth();
			}
			ActiveAndroid.setTransactionSuccessful();
			
		}
		finally {
			ActiveAndroid.endTransaction();
		}
		
		// The list is read back from the database rather than taken from the parsed objects. That
		// way it has the same event and role selection as a cache load.
		onResourceLoadedFromNetwork();
		loadResourceFromCache();
		FLog.d(TAG, "Done deserializing profiles");
		
	}
	
	
	@Override
	@UiThread
	protected void updateUiWithResource() {
		// @UiThread posts this to the main thread, because cache loads can follow network work.
		adapter.setProfiles(profiles);
	}
	
	
	
	
	
	
	/**
	 * Runs on the Timer thread. An empty query returns profiles unchanged, including when it is
	 * null.
	 */
	public void filterProfiles() {
		List<ProfileEntity> filteredProfiles = profiles;
		
		filteredProfiles = doFilterProfilesByQuery(filteredProfiles);
		
		setAdapterData(filteredProfiles);
	}
	
	
	
	protected List<ProfileEntity> doFilterProfilesByQuery(List<ProfileEntity> profiles) {
		String query = filterQuery;
		if (!TextUtils.isEmpty(query)) {
			// Pattern.quote makes the query literal, (?i:...) ignores case, and .* on both sides
			// makes it a substring test. For example, "ann" matches "Joanne", and "a.b" only
			// matches a literal dot.
			String regexQuery = String.format("(?i:.*%s.*)", Pattern.quote(query));
			// A new list is built, so the stored profiles are never changed by filtering.
			List<ProfileEntity> filteredProfiles = new ArrayList<>(profiles.size());
			for (ProfileEntity profile : profiles) {
				if (profile.getFullName().matches(regexQuery)) {
					filteredProfiles.add(profile);
				}
			}
			profiles = filteredProfiles;
		}
		return profiles;
	}
	
	@UiThread
	public void setAdapterData(List<ProfileEntity> profiles) {
		adapter.setProfiles(profiles);
	}
	
	
	
	/**
	 * Applies the filter text only after typing has paused for the given delay.
	 */
	private static class EditTextChangeTextWatcher implements TextWatcher {
		private Timer timer;
		/**
		 * Both constructors overwrite this value; the one-argument constructor passes 500.
		 */
		private int delayInMillis = 500;
		private DirectoryPageFragment frag;
		
		public EditTextChangeTextWatcher(int delayInMillis, DirectoryPageFragment frag) {
			this.delayInMillis = delayInMillis;
			this.timer = new Timer();
			this.frag = frag;
		}
		
		public EditTextChangeTextWatcher(DirectoryPageFragment frag) {
			this(500, frag);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			/* Do nothing. */
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			/* Do nothing. */
		}
		
		@Override
		public void afterTextChanged(final Editable s) {
			// Cancelling the previous timer drops a pending filter, so only the last change within
			// the delay runs. A cancelled Timer cannot schedule again, so a new one is made.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The Editable is read when the task fires, so it gives the text as it is
					// after the pause, not at the keystroke.
					frag.filterQuery = s.toString();
					frag.filterProfiles();
				}
			}, delayInMillis);
		}
	}
}
