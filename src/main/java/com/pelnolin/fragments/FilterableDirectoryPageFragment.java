/*
 * Lists directory profiles and narrows them by role and by a typed query. When the parent delivers
 * data, updateUiWithResource builds an action bar spinner from the roles found in the profiles.
 * Picking an entry stores its label in filterGroup and reruns filterProfiles on a background
 * thread, which applies the role filter, then the query filter, and hands the result to the
 * adapter. onResume switches the action bar into list navigation mode and onPause restores
 * standard mode, so the spinner shows only while this fragment is resumed. Tapping a row opens
 * that profile.
 */
package com.pelnolin.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.pelnolin.R;
import com.pelnolin.activities.ProfileActivity_;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.RoleEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class FilterableDirectoryPageFragment extends DirectoryPageFragment {
	private static final String TAG = "FilterableDirectoryPageFragment";
	
	private static final String ARG_KEY_TITLE = "title";
    private static final String ARG_KEY_ROLES = "roles";
    private static final String ARG_KEY_EVENT_ID = "event_id";
    
    /**
     * Stores the title and role names in the argument bundle, reusing the existing bundle when
     * there is one.
     */
    public static FilterableDirectoryPageFragment newInstanceForApp(String title, String[] roles) {
		FilterableDirectoryPageFragment frag = new FilterableDirectoryPageFragment_();
		Bundle bundle;
		if (frag.getArguments() == null) {
			bundle = new Bundle();
		} else {
			bundle = frag.getArguments();
		}
		bundle.putString(ARG_KEY_TITLE, title);
		bundle.putStringArray(ARG_KEY_ROLES, roles);
		frag.setArguments(bundle);
		return frag;
    }
    
    /**
     * Builds the app variant first, then adds the event id to the same bundle, so the arguments
     * hold all three keys.
     */
    public static FilterableDirectoryPageFragment newInstanceForEvent(String title, String[] roles, String eventId) {
    	FilterableDirectoryPageFragment frag = newInstanceForApp(title, roles);
        frag.getArguments().putString(ARG_KEY_EVENT_ID, eventId);
        return frag;
    }
	
	//////////////// // RESOURCES // /////////////////
	@ViewById(R.id.list)
	ListView listView;
	
	@ViewById(R.id.edittext_filter)
	EditText filterEditText;
	
	private SpinnerAdapter filterAdapter;
	/**
	 * Label of the chosen spinner entry. It is null until the user picks one, and null, empty or
	 * Everyone all mean no role filter.
	 */
	private String filterGroup;
	
	@AfterViews
	@Override
	public void afterViews() {
		listView.setAdapter(getAdapter());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Finds the clicked profile through the adapter by position and passes its remote
				// id under profile_id.
				Intent intent = ProfileActivity_.intent(getActivity()).get();
				intent.putExtra("profile_id", ((ProfileEntity) getAdapter().getItem(position)).getMyId());
				startActivity(intent);
			}
		});		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title is blanked and hidden because list navigation mode puts the role spinner in
		// its place.
		getActivity().setTitle("");
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		// Clearing the callbacks takes the spinner down, so the next screen does not keep this
		// fragment's adapter and listener.
		getActivity().getActionBar().setListNavigationCallbacks(null, null);
	}
	
	@Override
	@UiThread
	protected void updateUiWithResource() {
		super.updateUiWithResource();
		// The role list is rebuilt each time data arrives, after the parent has refreshed the
		// list.
		createProfileFilters(getProfiles());
	}
	
	@Override
    @Background
    public void filterProfiles() {
		List<ProfileEntity> filteredProfiles = getProfiles();
		if(!TextUtils.isEmpty(filterGroup) && !"Everyone".equals(filterGroup)) {
			// The match depends on RoleEntity equality between a role built from the label and the
			// roles held by each profile.
			filteredProfiles = doFilterProfilesByGroup(filteredProfiles, new RoleEntity(filterGroup));
		}
		
		filteredProfiles = doFilterProfilesByQuery(filteredProfiles);
		
		setAdapterData(filteredProfiles);
	}
	
	/**
	 * Keeps profiles in their original order. The result can be no longer than the input, so the
	 * list is presized to the input.
	 */
	private List<ProfileEntity> doFilterProfilesByGroup(List<ProfileEntity> profiles, RoleEntity group) {
		List<ProfileEntity> filteredProfiles = new ArrayList<ProfileEntity>(profiles.size());
		
		for(ProfileEntity profile : profiles) {
			if(profile.getRoles().contains(group)) {
				filteredProfiles.add(profile);
			}
		}
		return filteredProfiles;
	}
	
	private List<ProfileEntity> doFilterProfilesByQuery(List<ProfileEntity> profiles, String query) {
		// A null or empty query returns the input list itself, unfiltered.
		if(!TextUtils.isEmpty(query)) {
			// Case-insensitive substring match. For example, "ann" matches "Joanna". Pattern.quote
			// makes the typed text literal, so a bracket or parenthesis in it is matched as itself.
			String regexQuery = String.format("(?i:.*%s.*)", Pattern.quote(query));
			
			List<ProfileEntity> filteredProfiles = new ArrayList<ProfileEntity>(profiles.size());
			for(ProfileEntity profile : profiles) {
				if(profile.getFullName().matches(regexQuery)) {
					filteredProfiles.add(profile);
				}
			}
			profiles = filteredProfiles;
		}
		
		return profiles;
	}
	
	private void createProfileFilters(List<ProfileEntity> profiles) {
		// This UI-thread call can arrive after the fragment has left its activity; with no
		// activity there is no action bar to fill.
		if(getActivity() == null) return;
		
		// The LinkedHashSet drops repeated roles but keeps the order they were first seen. For
		// example, profiles with roles [Speaker, Staff] and [Staff, Vendor] give Everyone,
		// Speaker, Staff, Vendor.
		LinkedHashSet<RoleEntity> groups = new LinkedHashSet<RoleEntity>();
		for(ProfileEntity profile : profiles) {
			groups.addAll(profile.getRoles());
		}
		
		// Add an Everyone group for when there is no filtering
		List<String> groupList = new ArrayList<String>(groups.size() + 1);
		groupList.add("Everyone");
		for(RoleEntity role : groups) {
			groupList.add(role.getType());
		}
		
		filterAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listitem_actionbar_spinner, groupList.toArray(new String[]{}));
		
		getActivity().getActionBar().setListNavigationCallbacks(filterAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// The label at this position becomes filterGroup. Position 0 is Everyone, which
				// clears the role filter.
				filterGroup = (String) filterAdapter.getItem(itemPosition);
				filterProfiles();
				return true;
			}
		});
	}
}
