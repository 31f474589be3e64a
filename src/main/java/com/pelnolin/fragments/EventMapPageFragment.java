/*
 * Shows the selected event's map page in a WebView with built-in zoom controls turned on. Each
 * time the fragment starts, updateView reads the event currently held by SelectedEventManager and
 * loads its map URL. The event id that newInstance stores in the arguments is not what chooses the
 * page.
 */
package com.pelnolin.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelnolin.R;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.utils.FLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Displays a web page depicting the map information received from the backend.
 */
@EFragment(R.layout.fragment_event_map_page)
public class EventMapPageFragment extends Fragment {
	private static final String TAG = "EventMapPageFragment"; 
	private static final String ARG_KEY_EVENT_ID = "event_id";
	
	@ViewById(R.id.webview)
	WebView webview;
	
	/**
	 * Reuses the fragment's argument bundle if one exists, otherwise makes one, then stores the
	 * event id under the event_id key.
	 */
	public static EventMapPageFragment newInstance(String eventId) {
		EventMapPageFragment frag = new EventMapPageFragment_();
        
		Bundle args = frag.getArguments();
        if (args == null) {
        	args = new Bundle();
        }
        args.putString(ARG_KEY_EVENT_ID, eventId);
        frag.setArguments(args);
        
        return frag;
    }
    
    @AfterViews
    public void afterViews() {
    	webview.getSettings().setBuiltInZoomControls(true);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Runs on every start, so coming back to the fragment loads the map URL again.
    	updateView();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	getActivity().setTitle(R.string.page_title_event_map);
    }
    
    @UiThread
    public void updateView() {
    	EventEntity event = SelectedEventManager.getInstance().getSelectedEvent();
    	// If no event is selected or the event has no map URL, the WebView keeps whatever it
    	// already showed.
    	if(event != null && event.getMapUrl() != null) {
    		FLog.d(TAG, "Loading map url: " + event.getMapUrl());
    		webview.loadUrl(event.getMapUrl());
    	}
    }

}
