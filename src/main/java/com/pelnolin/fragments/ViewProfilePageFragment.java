/*
 * Shows one profile chosen by the fragment arguments, rendering it from the local cache and, when
 * the cache has no entry, fetching it over the network. The fetch goes through WebbyManager, and
 * its result arrives as a WebbyResponse on the Otto bus, matched by request URI. The result is
 * saved at full depth and then read back from the cache to render. The follow, connect, email and
 * save buttons are gated by a per-event connection counter, and each posts a
 * ProfileConnectionEvent before acting. Bus registration and the Webby start/stop calls are paired
 * in onStart and onStop, so responses and task result events reach this fragment only while it is
 * started.
 */
package com.pelnolin.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.R;
import com.pelnolin.activities.ProfileTakeNotesActivity_;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.connections.ProfileConnectionEvent;
import com.pelnolin.app.models.db.entities.LinkEntity;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.models.db.entities.SocialFieldEntity;
import com.pelnolin.app.models.db.entities.TagEntity;
import com.pelnolin.app.requests.BaseAuthAppWebbyRequest;
import com.pelnolin.app.requests.GetEventProfileRequest;
import com.pelnolin.app.requests.GetProfileRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.tasks.ConnectUserOnLinkedInTask;
import com.pelnolin.app.tasks.FollowUserOnTwitterTask;
import com.pelnolin.app.tasks.events.LinkedInConnectFailureEvent;
import com.pelnolin.app.tasks.events.LinkedInConnectSuccessEvent;
import com.pelnolin.app.tasks.events.TwitterFollowFailureEvent;
import com.pelnolin.app.tasks.events.TwitterFollowSuccessEvent;
import com.pelnolin.intents.AddContactIntent;
import com.pelnolin.utils.EventConnectionCounter;
import com.pelnolin.utils.FLog;
import com.pelnolin.utils.intents.EmailIntent;
import com.pelnolin.views.LinksListView;
import com.pelnolin.views.TagListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_profile)
public class ViewProfilePageFragment extends Fragment {

    private final static String TAG = "ViewProfilePageFragment";
    protected final static String ARG_PROFILE_ID = "profile_id";
    /**
     * A missing event id is normalised to "0" by retrieveProfileId, and "0" selects the non-event
     * profile request.
     */
    protected final static String ARG_EVENT_ID = "event_id";
    private String profileId;
    private String eventId;
    /**
     * Stays null until the cache lookup finds the profile; while it is null, onStart queues a
     * network fetch and updateView takes its clearing branch.
     */
    private ProfileEntity profile;
    /**
     * The bus comes from the application singleton when the fragment is constructed, and it is the
     * same bus handed to the Twitter and LinkedIn tasks.
     */
    private Bus bus = App.getInstance().getBus();
    private WebbyManager webby;
    /**
     * The URI of the profile request queued last, used to pick that request's answer out of every
     * WebbyResponse posted on the bus.
     */
    private Uri profileRequestId;
    private EventConnectionCounter eventConnectionCounter;

    @ViewById(R.id.imageview_avatar)
    ImageView avatarImageView;
    @ViewById(R.id.textview_title)
    TextView titleTextView;
    @ViewById(R.id.textview_subtitle)
    TextView subtitleTextView;
    @ViewById(R.id.button_follow)
    Button followButton;
    @ViewById(R.id.button_connect)
    Button connectButton;
    @ViewById(R.id.button_email)
    Button emailButton;
    @ViewById(R.id.button_save)
    Button saveButton;
    @ViewById(R.id.button_take_notes)
    Button takeNotesButton;
    @ViewById(R.id.textview_content)
    TextView aboutTextView;
    @ViewById(R.id.section_header_about)
    TextView aboutSectionHeader;
    @ViewById(R.id.linkslistview)
    LinksListView linksListView;
    @ViewById(R.id.section_header_links)
    TextView linksSectionHeader;
    @ViewById(R.id.tags_list_view)
    TagListView tagListView;
    @ViewById(R.id.section_header_tags)
    TextView tagsSectionHeader;
    @ViewById(R.id.socialLinksListView)
    LinksListView socialLinksListView;
    @ViewById(R.id.section_header_social)
    TextView socialSectionHeader;

    /**
     * Sets no arguments, so retrieveProfileId leaves profileId null and both load methods do
     * nothing.
     */
    public static ViewProfilePageFragment newInstance() {
        return new ViewProfilePageFragment_();
    }

    /**
     * Both ids travel in the arguments Bundle, so they survive the fragment being recreated by the
     * framework.
     */
    public static ViewProfilePageFragment newInstance(String profileId, String eventId) {
        ViewProfilePageFragment frag = new ViewProfilePageFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, profileId);
        args.putString(ARG_EVENT_ID, eventId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webby = new WebbyManager(getActivity(), this);

        // The counter is kept per event, so the event id is read first.
        retrieveProfileId();
        // The counter is built from the application context, so it does not hold on to the
        // activity.
        eventConnectionCounter = new EventConnectionCounter(getActivity().getApplicationContext(), eventId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reading the arguments again on every start is harmless, because the same Bundle always
        // gives the same ids.
        retrieveProfileId();
        // Registration happens before any request is queued, so the response for the request
        // queued just below can be delivered to onWebbyResponse.
        bus.register(this);
        webby.onStart();

        // The cache is read first because the network load checks the profile field and fetches
        // only when the cache left it null.
        loadProfileFromCache();
        loadProfileFromNetworkIfNecessary();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this point bus events are not delivered to this fragment; the next onStart repeats
        // the cache lookup and, if still needed, the fetch.
        bus.unregister(this);
        webby.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onWebbyResponse(WebbyResponse response) {
        // Responses for other requests are ignored, and a failed profile response is dropped
        // silently, leaving whatever the cache showed.
        if (response.getResourceId().equals(profileRequestId)) {
            if (response.wasRequestSuccessful()) {
                onProfileLoadedFromNetwork(response.getResponse());
            }
        }
    }

    @Subscribe
    public void onTwitterFollowSuccess(TwitterFollowSuccessEvent event) {
        showToastIfAble(getString(R.string.toast_twitter_follow_success));
        recordEventConnection();
    }

    @Subscribe
    public void onTwitterFollowFailure(TwitterFollowFailureEvent event) {
        showToastIfAble(getString(R.string.toast_twitter_follow_failed));
        recordEventConnection();
    }

    /**
     * LinkedIn results only show a toast; no event connection is recorded here.
     */
    @Subscribe
    public void onLinkedInConnectSuccess(LinkedInConnectSuccessEvent event) {
        showToastIfAble(getString(R.string.toast_linkedin_connect_success));
    }

    @Subscribe
    public void onLinkedInConnectFailure(LinkedInConnectFailureEvent event) {
        showToastIfAble(getString(R.string.toast_linkedin_connect_failed));
    }

    /**
     * The generated subclass runs this method on the main thread, so bus handlers and load methods
     * can call it from any thread.
     */
    @UiThread
    public void updateView() {
        if (profile != null) {
            // Put profile properties into the views.
            Picasso.with(getActivity()).load(profile.getPictureUrl()).placeholder(R.drawable.no_image).into(avatarImageView);
            titleTextView.setText(profile.getFullName());
            subtitleTextView.setText(profile.getHeadline());
            // An empty or null headline hides the subtitle row instead of leaving a blank line.
            subtitleTextView.setVisibility(TextUtils.isEmpty(profile.getHeadline()) ? View.GONE : View.VISIBLE);
            // Buttons are enabled from the profile's own data: a Twitter field, a LinkedIn field
            // with a username, and a non-empty email.
            followButton.setEnabled(isProfileTwitterAvailable());
            connectButton.setEnabled(isProfileLinkedInAvailable());
            emailButton.setEnabled(!TextUtils.isEmpty(profile.getEmail()));

            String appFeatureProfileId = App.getInstance().getAppConfig().getTitleProfileId();
            SelectedEventManager.getInstance().getSelectedEvent();
            String name;
            // Only the profile whose id matches the configured title profile id gets its full
            // name; for example, any other profile with first name "Ann" gives "<take notes about>
            // Ann".
            if (profile.getMyId().equals(appFeatureProfileId)) {
                name = profile.getFullName();
            } else {
                name = profile.getFirstName();
            }
            takeNotesButton.setText(getString(R.string.button_take_notes_about) + " " + name);

            // An empty or null about text hides both the section header and the text view.
            if (!TextUtils.isEmpty(profile.getAbout())) {
                aboutTextView.setText(profile.getAbout());
            } else {
                // hide the views
                aboutSectionHeader.setVisibility(View.GONE);
                aboutTextView.setVisibility(View.GONE);
            }

            List<TagEntity> tags = profile.getTags();
            // A null list and an empty list are treated alike, and both hide the tag section; the
            // links and social sections below follow the same rule.
            if (tags != null && !tags.isEmpty()) {
                tagListView.setTags(profile.getTags(), eventId);
            } else {
                // hide the views
                tagsSectionHeader.setVisibility(View.GONE);
                tagListView.setVisibility(View.GONE);
            }

            List<LinkEntity> socialLinks = profile.getSocialLinks();
            if (socialLinks != null && !socialLinks.isEmpty()) {
                socialLinksListView.setLinks(profile.getSocialLinks(), eventId);
            } else {
                // hide the views
                socialSectionHeader.setVisibility(View.GONE);
                socialLinksListView.setVisibility(View.GONE);
            }

            List<LinkEntity> links = profile.getLinks();
            if (links != null && !links.isEmpty()) {
                linksListView.setLinks(profile.getLinks(), eventId);
            } else {
                // hide the views
                linksSectionHeader.setVisibility(View.GONE);
                linksListView.setVisibility(View.GONE);
            }

        } else {
            // With no profile the content is cleared, and the list views are given null to empty
            // themselves.
            avatarImageView.setImageBitmap(null);
            titleTextView.setText("");
            aboutTextView.setText("");
            tagListView.setTags(null, eventId);
            linksListView.setLinks(null, eventId);
            socialLinksListView.setLinks(null, eventId);
        }
    }


    @Click(R.id.button_follow)
    public void onFollowClick() {
        FLog.i(TAG, "Twitter follow requested.");
        // The limit is checked before anything happens, so a refused click posts no event and
        // starts no task.
        if (canMakeConnectionRequest()) {
            bus.post(new ProfileConnectionEvent(profile));

            String twitterUserId = null;
            // The first social field of type "twitter" supplies the user id; any later ones are
            // ignored.
            for (SocialFieldEntity field : profile.getSocialFields()) {
                if (field.getType().equals("twitter")) {
                    FLog.d(TAG, "Located the Profile's Twitter account.  The Profile's Twitter User ID is: " + field.getUserId());
                    twitterUserId = field.getUserId();
                    break;
                }
            }

            // With no Twitter field the click ends here, after the connection event was already
            // posted but before any connection is recorded.
            if (twitterUserId == null) {
                //TODO respond - look up if it's been updated?
                FLog.w(TAG, "Could not find a TwitterAccountSession connected to the given Profile.");
                return;
            }

            FLog.d(TAG, "Starting task to follow user on Twitter.");
            // The task gets the bus, and its outcome comes back through onTwitterFollowSuccess or
            // onTwitterFollowFailure.
            FollowUserOnTwitterTask task = new FollowUserOnTwitterTask(bus, getActivity(), twitterUserId);
            task.run();
        }
    }

    @Click(R.id.button_connect)
    public void onConnectClick() {
        if (canMakeConnectionRequest()) {
            bus.post(new ProfileConnectionEvent(profile));
            String firstName = profile.getFirstName();
            String lastName = profile.getLastName();

            String linkedInUserId = null;
            for (SocialFieldEntity field : profile.getSocialFields()) {
                if (field.getType().equals("linkedin")) {
                    FLog.w(TAG, "Found LinkedInAccount.  Listed username: " + field.getUsername() + ", user ID: " + field.getUserId());
                    // The LinkedIn username, not the user id, is what gets passed as the LinkedIn
                    // id, which matches isProfileLinkedInAvailable requiring a username.
                    linkedInUserId = field.getUsername();
                    break;
                }
            }
            FLog.w(TAG, "After searching for LinkedIn account, LinkedIn User Id: " + linkedInUserId);

            // The task is started even when no LinkedIn field was found, in which case the id
            // argument is null.
            ConnectUserOnLinkedInTask task = new ConnectUserOnLinkedInTask(bus, getActivity(), linkedInUserId, firstName, lastName);
            task.run();
        }
    }

    @Click(R.id.button_email)
    public void onEmailClick() {
        if (canMakeConnectionRequest()) {
            bus.post(new ProfileConnectionEvent(profile));
            // The subject and body are fixed strings from resources, and the single recipient is
            // the profile's email.
            Intent i = new EmailIntent(new String[] {
                    profile.getEmail() }, getString(R.string.email_subject_follow_up),
                    getString(R.string.email_message_follow_up));
            startActivity(i);

            // The connection is recorded once the email activity has been launched, without
            // waiting for the email to be sent.
            recordEventConnection();
        }
    }

    @Click(R.id.button_save)
    public void onSaveClick() {
        if (canMakeConnectionRequest()) {
            bus.post(new ProfileConnectionEvent(profile));
            // Builds the contact from the profile entity, and the connection is then recorded as
            // with email.
            Intent i = new AddContactIntent(profile);
            startActivity(i);

            recordEventConnection();
        }

    }

    @Click(R.id.button_take_notes)
    public void onTakeNotesClick() {
        // Taking notes is not gated by the connection limit and posts no ProfileConnectionEvent;
        // the target activity receives the id under the "profile_id" extra.
        Intent intent = ProfileTakeNotesActivity_.intent(getActivity()).get();
        intent.putExtra("profile_id", profileId);
        startActivity(intent);
    }

    private void retrieveProfileId() {
        // Without a profile id key the fields keep their previous values, so the event id is read
        // only alongside a profile id.
        if (getArguments() != null && getArguments().containsKey(ARG_PROFILE_ID)) {
            profileId = getArguments().getString(ARG_PROFILE_ID);
            eventId = getArguments().getString(ARG_EVENT_ID);
            // For example, newInstance("42", null) leaves eventId as "0", which later selects
            // GetProfileRequest rather than GetEventProfileRequest.
            eventId = eventId == null ? "0" : eventId;
        }
    }

    protected String getProfileId() {
        return profileId;
    }

    protected String getProfileEventId() {
        return eventId;
    }


    protected void loadProfileFromCache() {
        if (getProfileId() == null) {
            FLog.d(TAG, "Could not load profile to view because the profileId was null.");
            return;
        }
        FLog.d(TAG, "Loading profile with id: " + profileId);
        // Whatever the cache returns replaces the field, including null, and updateView then
        // renders or clears accordingly.
        profile = ProfileEntity.getByRemoteId(profileId);
        FLog.d(TAG, "Loaded profile: " + profile);
        updateView();
    }

    protected void loadProfileFromNetworkIfNecessary() {
        // TODO: check TTL in cache for staleness & possibly load network items.
        // TODO: unless otherwise handled, we should get notifications when stuff is updated in the cache & refresh.
        if (profile == null && getProfileId() != null) {
            BaseAuthAppWebbyRequest request;

            // The value "0" is the no-event marker set by retrieveProfileId; any other id requests
            // the profile within that event.
            if ("0".equals(eventId)) {
                request = new GetProfileRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), getProfileId());
            } else {
                request = new GetEventProfileRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), eventId, getProfileId());
            }

            // The URI is stored before the request is queued, so onWebbyResponse can already match
            // the response when it arrives.
            profileRequestId = request.getUri();
            webby.addRequest(request);
        }
    }

    private void onProfileLoadedFromNetwork(JsonElement json) {
        Gson gson = new Gson();
        // Since the entire object graph should be included, we can save all the fields & linked objects in one call.
        ProfileEntity profile = gson.fromJson(json, ProfileEntity.class);
        profile.saveFullDepth();

        // Reading back through the cache means the view shows what was stored, and it calls
        // updateView for the render.
        loadProfileFromCache();
    }

    private boolean isProfileTwitterAvailable() {
        // Any field of type "twitter" counts, whether or not it carries a user id.
        for (SocialFieldEntity field : profile.getSocialFields()) {
            if (field.getType().equals("twitter")) {
                return true;
            }
        }
        return false;
    }

    private boolean isProfileLinkedInAvailable() {
        for (SocialFieldEntity field : profile.getSocialFields()) {
            // A LinkedIn field counts only with a non-empty username, since the connect click
            // passes the username.
            if (field.getType().equals("linkedin") && !TextUtils.isEmpty(field.getUsername())) {
                return true;
            }
        }
        return false;
    }

    private boolean isUserTwitterConnected() {
        return AccountSessionManager.getInstance().getAccountSessionByName("twitter") != null;
    }

    private boolean isUserLinkedInConnected() {
        return AccountSessionManager.getInstance().getAccountSessionByName("linkedin") != null;
    }

    private boolean canMakeConnectionRequest() {
        // The counter is per event id, so the limit applies separately within each event and under
        // the "0" no-event id.
        boolean canConnect = eventConnectionCounter.isEventConnectionAllowed();

        if (!canConnect) {
            showToastIfAble(getString(R.string.event_connection_limit_reached));
        }

        return canConnect;
    }

    private void recordEventConnection() {
        eventConnectionCounter.recordEventConnection();
    }

    @UiThread
    protected void showToastIfAble(String message) {
        // getActivity is null once the fragment is detached, and then the toast is skipped,
        // because a late task result may arrive after that.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
