/*
 * Supplies one event's announcements feed to BaseNewsfeedPageFragment. newInstance stores the
 * event id under event_id, and both loadNewsfeed and getEventId read it back. As a result, the
 * request targets that event and uses the app namespace and the user's auth token.
 */
package com.pelnolin.fragments;

import android.net.Uri;
import android.os.Bundle;

import com.pelnolin.app.App;
import com.pelnolin.app.requests.GetEventNewsfeedRequest;
import com.pelnolin.app.sessions.UserSession;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import org.androidannotations.annotations.EFragment;

@EFragment
public class NewsfeedEventPageFragment extends BaseNewsfeedPageFragment {
	private static final String TAG = "NewsfeedEventPageFragment";
	
	/**
	 * Reuses an existing argument bundle if there is one, and stores the event id under the same
	 * key the getters read.
	 */
	public static NewsfeedEventPageFragment newInstance(String eventId) {
        NewsfeedEventPageFragment frag = new NewsfeedEventPageFragment_();
        Bundle args = frag.getArguments();
        if (args == null) {
        	args = new Bundle();
        }
        args.putString("event_id", eventId);
        frag.setArguments(args);        
        
        return frag;
    }
	
	@Override
	@Subscribe
	public void onWebbyResponse(WebbyResponse response) {
		super.onWebbyResponse(response);
	}

	@Override
	protected Uri loadNewsfeed(WebbyManager webby) {
    	// Expects the arguments set by newInstance; if the event_id key is missing,
    	// Bundle.getString gives null as the id.
    	GetEventNewsfeedRequest request = new GetEventNewsfeedRequest(App.getInstance().getAppConfig().getNamespace(), UserSession.getInstance().getUser().getAuthToken(), getArguments().getString("event_id"));
    	webby.addRequest(request);
    	return request.getUri();
	}
	
	/**
	 * Returns the event id from the arguments rather than the app-level 0 used by the app feed.
	 */
	@Override
	protected String getEventId() {
		return getArguments().getString("event_id");
	}
}
