/*
 * Supplies the app-wide announcements feed to BaseNewsfeedPageFragment. It names the resource,
 * queues a newsfeed request for the app namespace with the user's auth token, and reports event id
 * 0 for this app-level feed.
 */
package com.pelnolin.fragments;

import android.net.Uri;

import com.pelnolin.app.App;
import com.pelnolin.app.requests.GetNewsfeedRequest;
import com.pelnolin.app.sessions.UserSession;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import org.androidannotations.annotations.EFragment;

@EFragment
public class NewsfeedAppPageFragment extends BaseNewsfeedPageFragment {
	private static final String TAG = "NewsfeedAppPageFragment";

    public static NewsfeedAppPageFragment newInstance() {
        return new NewsfeedAppPageFragment_();
    }
    
    @Override
	protected String getResourceName() {
		return "app_newsfeed";
	}

	@Override
	@Subscribe
	public void onWebbyResponse(WebbyResponse response) {
		super.onWebbyResponse(response);
	}

	@Override
	protected Uri loadNewsfeed(WebbyManager webby) {
    	// Needs a signed-in user, because the auth token comes from UserSession's current user.
    	GetNewsfeedRequest request = new GetNewsfeedRequest(App.getInstance().getAppConfig().getNamespace(), UserSession.getInstance().getUser().getAuthToken());
    	webby.addRequest(request);
    	// Returns the URI of the queued request to the caller.
    	return request.getUri();
	}

    @Override
	protected String getEventId() {
		return "0";
	}
}
