/*
 * Shows the profile page of the selected event's title profile. It reuses
 * ViewProfilePageFragment's layout and behaviour and sets its own action bar title.
 */
package com.pelnolin.fragments;

import android.os.Bundle;

import com.pelnolin.R;
import com.pelnolin.app.SelectedEventManager;

import org.androidannotations.annotations.EFragment;

/**
 * Specific version of a ViewProfilePageFragment, this displays information about
 * an event sponsor.
 */
@EFragment(R.layout.fragment_profile)
public class EventSponsorPageFragment extends ViewProfilePageFragment {
	
	public static EventSponsorPageFragment newInstance() {
		EventSponsorPageFragment frag = new EventSponsorPageFragment_();
		
		Bundle args = frag.getArguments();
        if (args == null) {
        	args = new Bundle();
        }
        // The profile id is read from SelectedEventManager when the fragment is built, so an event
        // with a title profile must already be selected. The id is passed under the profile_id
        // key.
        args.putString("profile_id", SelectedEventManager.getInstance().getSelectedEvent().getTitleProfile().getMyId());
        frag.setArguments(args);
        
        return frag;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.page_title_featured_sponsor);
	}

}
