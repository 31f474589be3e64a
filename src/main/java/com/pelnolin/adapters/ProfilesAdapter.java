/*
 * Backs a list of profiles that is either flat or, when a role is given, split into sections by
 * group. setProfiles stores the list and, for a non-null role, makeGroupGroups files each profile
 * under the last of its groups whose role equals that role, or under a fallback section named
 * after the role with weight 99999, then sorts the sections by weight. getCount, getItemViewType
 * and getItem all walk the same order, section by section: one header row, then that section's
 * profiles. Past the end, the last two throw in grouped mode. In flat mode positions map straight
 * onto the profile list with no headers.
 */
package com.pelnolin.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.GroupEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.utils.FLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfilesAdapter extends BaseAdapter {

	private static final String TAG = "ProfilesAdapter";

	////////////////////////////////////////////////////////////////////////////
	// Private
	////////////////////////////////////////////////////////////////////////////
	private Context context;
	private LayoutInflater inflater;
	
	private String role;
	/**
	 * Held by reference; read directly in flat mode and used as the source for groups in grouped
	 * mode.
	 */
	private List<ProfileEntity> profiles;
	/**
	 * Sections in display order, rebuilt by makeGroupGroups; stays empty when role is null.
	 */
	private List<groupGroup> groups;
	
	/**
	 * Scratch field reused by createView for the row being built; it carries nothing from one call
	 * to the next.
	 */
	private Holder holder;
	private ProfileEntity profile;
	
	/**
	 * Two groups are equal when name, a space and weight give the same string, e.g. ("Staff", 3)
	 * gives "Staff 3"; the weight holds no space, so distinct groups give distinct strings.
	 * hashCode uses that same string, so equals and hashCode stay consistent.
	 */
	private class groupGroup {
		public String name;
		public Integer weight;
		
		public List<ProfileEntity> items;
		
		public groupGroup(String name, Integer weight) {
			this.name = name;
			this.weight = weight;
			
			items = new ArrayList<ProfileEntity>();
		}
		
		private String getID() {
			return name + " " + weight;
		}
		
		@Override
		public String toString() {
			// Puts weight first, for example "3 Staff"; only the debug log lines use it.
			return weight + " " + name;
		}
		
		@Override
		public int hashCode() {
			return getID().hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o != null && o instanceof groupGroup) {
				result = ((groupGroup)o).getID().equals(getID());
			}
			return result;
		}
		
	}
	
	private class Holder {
        public ImageView avatarImageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
        public ImageView linkedInImageView;
        public ImageView twitterImageView;
        public ImageView emailImageView;
        public ImageView notesImageView;
    }
	
	private final static int VIEW_TYPE_ITEM = 1;
	private final static int VIEW_TYPE_HEADER = 0;

	////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////
	public ProfilesAdapter(Context context, String role) {
		// Initialize
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		// null for a flat list, non-null groups the profiles by their group for this role
		this.role = role;
		
		profiles = new ArrayList<ProfileEntity>(0);
		groups = new ArrayList<groupGroup>(0);
	}

	////////////////////////////////////////////////////////////////////////////
    // Public interface
    ////////////////////////////////////////////////////////////////////////////
    public void setProfiles(List<ProfileEntity> profiles) {
    	
    	// A null list is logged to Crashlytics and ignored, so the previous data stays and no
    	// refresh is sent.
    	if (profiles == null){
    		Crashlytics.log(Log.ERROR, TAG, "profiles == null");
    	} else {
    	
			FLog.d(TAG, "Setting profiles on adapter");
			this.profiles = profiles;
			// Sections are rebuilt on each call, but only in grouped mode.
			if (role != null) makeGroupGroups();
			notifyDataSetChanged();
    	}
    }
    
    private void makeGroupGroups() {
    	FLog.d(TAG, "Making group groups");
    	
    	// Cleared first so that repeated setProfiles calls neither keep old sections nor duplicate
    	// profiles.
    	groups.clear();
    	
    	if (profiles.size() > 0){
	    	for (int i = 0; i<profiles.size(); i++){
	    		
	    		ProfileEntity profile = profiles.get(i);
	    		GroupEntity selectedGroup = null;
	    		
	    		// Use the last group of the profile that matches the role
	    		List<GroupEntity> profileGroups = profile.getGroups();
	    		// There is no break, so a later matching group overwrites an earlier one and the
	    		// last match wins.
	    		for(GroupEntity g: profileGroups){
	    			FLog.d(TAG, "Checking group + " + g.toString());
	    			if(g.getRole().equals(role)){
	    				selectedGroup = g;
	    			}
	    		}
	    		
	    		groupGroup gg;
		    	if (selectedGroup == null) {
		    		// Profiles with no group for this role share one fallback section titled with
		    		// the role; a weight of 99999 sorts it after every group with a lower weight.
		    		gg = new groupGroup(role, 99999);
		    	} else {
		    		gg = new groupGroup(selectedGroup.getName(), selectedGroup.getWeight());
		    	}
				
				// contains and indexOf use groupGroup.equals, so profiles whose groups share a
				// name and weight end up in one section; the newly built groupGroup is then
				// dropped and the existing one receives the profile.
				if (!groups.contains(gg)) {
					groups.add(gg);
				} else {
					gg = groups.get(groups.indexOf(gg));
				}
				
				gg.items.add(profile);
	    	}
	    	
	    	FLog.d(TAG, "Groups array list for profile adapter: " + groups.toString());
	    	
	    	// sort based on group weights
	    	Collections.sort(groups, new Comparator<groupGroup>(){
	    		public int compare(groupGroup o1, groupGroup o2) {
	    			return o1.weight.compareTo(o2.weight);
	    		}
	    	});
	    	
	    	FLog.d(TAG, "Groups array list for profile adapter: " + groups.toString());
	    	
	    	for (groupGroup g: groups){
	    		FLog.d(TAG, "profiles in group: " + g);
	    		for (ProfileEntity p: g.items) {
	    			FLog.d(TAG, "Profile: " + p);
	    		}
	    	}
    	}
    }


	@Override
	public int getViewTypeCount() {
		// Flat mode has only item rows, so one type is enough.
		return role == null ? 1 : 2;
	}


	@Override
	public int getItemViewType(int position) {
		
		if (role != null){
			
			// n counts down the rows still to pass. With sections of 2 and 1 profiles the rows are
			// header, p, p, header, p; position 3 gives n=4, then 3 after the first header, 1
			// after its two profiles, and 0 at the second header.
			int n = position + 1;
			
			// group and group titles
			for (int i = 0; i < groups.size(); i++){
				// group title
				if (--n == 0) return VIEW_TYPE_HEADER;
				
				// profiles in group
				n -= groups.get(i).items.size();
				if (n <= 0) { return VIEW_TYPE_ITEM; }
				
			}
			
			// Reached only for a position at or past getCount.
			throw new RuntimeException("Could not find item type for position: " + position);
		}
		
		return VIEW_TYPE_ITEM;
	}


	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == VIEW_TYPE_ITEM;
	}

	
	@Override
	public Object getItem(int position) {
		
		if (role != null){
			
			// Same walk as getItemViewType, but it returns the section name for a header row and
			// the profile for an item row.
			int n = position + 1;
			
			// groups and group titles
			for (int i = 0; i < groups.size(); i++){
				// group title
				if (--n == 0) return groups.get(i).name;
				
				// profiles in group
				for (int j = 0; j < groups.get(i).items.size(); j++){
					if(--n == 0) return groups.get(i).items.get(j);
				}
				
			}
			
			throw new RuntimeException("Could not find item for position: " + position);
		}
		
		// Flat mode maps positions directly, so an out-of-range position throws from the list.
		return profiles.get(position);
	}

	
	@Override
	public int getCount() {
		
		int count;
		
		if (role != null){
			// One header per section plus its profiles; every section holds at least one profile,
			// because a section is created only when a profile is added to it.
			count = 0;
			for (int i = 0; i < groups.size(); i++){
				// group title
				count++;
				
				// profiles in group
				count += groups.get(i).items.size();
			}
			
			return count;
		}
		
		return profiles.size();
	}
	
	@Override
	public long getItemId(int position) { return 0; }	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;		
		
		if(view == null){
			// ListView recycles rows by type, so only rows without a convertView are inflated.
			view = createView(position, parent);
		}
		
		fillView(position, view);
		
		return view;
	}
	
	private View createView(int position, ViewGroup parent){
		
		View view = null;
		
		switch (getItemViewType(position)){
		
			case VIEW_TYPE_HEADER:
				FLog.d(TAG, "View of type HEADER");
				// inflate header layout
				view = inflater.inflate(R.layout.listitem_schedule_time_header, parent, false);
				break;
				
			case VIEW_TYPE_ITEM:
				FLog.d(TAG, "View of type ITEM");
				// inflate item layout
				view = inflater.inflate(R.layout.listitem_profile, parent, false);
				
				// cache views in holder
				holder = new Holder();
				
				holder.avatarImageView = (ImageView) view.findViewById(R.id.imageview_avatar);
                holder.titleTextView = (TextView) view.findViewById(R.id.textview_title);
                holder.subtitleTextView = (TextView) view.findViewById(R.id.textview_subtitle);
                holder.linkedInImageView = (ImageView) view.findViewById(R.id.imageview_icon_linkedin);
                holder.twitterImageView = (ImageView) view.findViewById(R.id.imageview_icon_twitter);
                holder.emailImageView = (ImageView) view.findViewById(R.id.imageview_icon_email);
                holder.notesImageView = (ImageView) view.findViewById(R.id.imageview_icon_notes);
                
                // The holder kept as the tag spares fillView the findViewById lookups.
                view.setTag(holder);
				break;

		}
		
		return view;
	}
	
	private void fillView(int position, View view){

		switch(getItemViewType(position)){
		
			case VIEW_TYPE_HEADER:
				FLog.d(TAG, "Filling view of type HEADER");
				// get title to fill view for
				String name = (String)getItem(position);
				
				// fill data
				((TextView)view).setText(name);
				break;
				
			case VIEW_TYPE_ITEM:
				// get item to fill view for
				ProfileEntity profile = (ProfileEntity)getItem(position);
				
				// cache lookups in holder
				holder = (Holder) view.getTag();

				// fill data
				if (profile != null) {
                    // TextUtils.isEmpty treats both null and "" as empty, so either falls back to
                    // the bundled no_image drawable.
                    if (TextUtils.isEmpty(profile.getPictureUrl())) {
                        Picasso.with(context).load(R.drawable.no_image).noFade().into(holder.avatarImageView);
                    } else {
                        Picasso.with(context).load(profile.getPictureUrl()).noFade().into(holder.avatarImageView);
                    }
                }
				
				holder.titleTextView.setText(profile.getFullName());
	            holder.subtitleTextView.setText(profile.getHeadline());

	            // Hide the subtitle when there is no headline
	            holder.subtitleTextView.setVisibility(TextUtils.isEmpty(profile.getHeadline()) ? View.GONE : View.VISIBLE);
	            
	            break;

			default:
				break;
		}
	}
}
