/*
 * Builds the navigation drawer list from the app configuration and the selected event, and reports
 * the user's choice on the shared Otto bus. afterViews creates the adapter and runs the first
 * updateNavItems. Later rebuilds come from bus events for event selection, profile change and
 * session start. These events are received only between onStart and onStop, and each rebuild is
 * posted to a main-thread Handler before it touches views. updateNavItems splits app sections into
 * a profile item, special items and ordinary items, adds the event's sections as their own group,
 * and resets the selection when it no longer fits. A row click calls selectNavItem, which checks
 * the row and posts a NavSelectionEvent.
 */
package com.pelnolin.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnolin.R;
import com.pelnolin.adapters.NavDrawerAdapter;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.events.EventSelectedEvent;
import com.pelnolin.app.models.AppConfig;
import com.pelnolin.app.models.NavItem;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.models.db.entities.SectionEntity;
import com.pelnolin.app.models.events.ProfileChangeEvent;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.sessions.events.UserSessionStartedEvent;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_nav_drawer)
public class NavDrawerFragment extends Fragment {
    private static final String TAG = "NavDrawerFragment";

    /**
     * Attaches an argument bundle even though no keys are put into it.
     */
    public static NavDrawerFragment newInstance() {
        NavDrawerFragment frag = new NavDrawerFragment_();

        Bundle args = frag.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        frag.setArguments(args);

        return frag;
    }

    ///////////////////////////  END STATIC LAUNCHER  ////////////////////////////

    private NavDrawerAdapter adapter;
    /**
     * Shared application bus, fetched in onCreate. Registration is tied to onStart and onStop.
     */
    private Bus bus;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run there. This lets bus
     * callbacks arriving on any thread update the list safely on the main thread.
     */
    private Handler uiHandler;

    @ViewById(R.id.listview)
    ListView listView;

    // Icons and titles for each navigation section key.
    private HashMap<String, Integer> navIconMap = new HashMap<String, Integer>();
    /**
     * Both maps are keyed by section type. A type missing from them produces a NavItem with a null
     * icon and title.
     */
    private HashMap<String, String> navTitleMap;

    /**
     * The tables are filled in the constructor, so they already exist when afterViews makes the
     * first updateNavItems call.
     */
    public NavDrawerFragment() {
        navIconMap.put("app.title_profile", R.drawable.side_navigation_spotlight);
        navIconMap.put("app.newsfeed", R.drawable.side_navigation_newsfeed);
        navIconMap.put("app.schedule", R.drawable.side_navigation_schedule);
        navIconMap.put("app.connections", R.drawable.side_navigation_people);
        navIconMap.put("app.membership_directory", R.drawable.side_navigation_directory);
        navIconMap.put("app.candidates", R.drawable.side_navigation_directory);
        navIconMap.put("app.my_events", R.drawable.side_navigation_events);
        navIconMap.put("app.twitter", R.drawable.side_navigation_twitter);

        navTitleMap = new HashMap<String, String>();
        navTitleMap.put("app.title_profile", "App Sponsor");
        navTitleMap.put("app.newsfeed", "Announcements");
        navTitleMap.put("app.schedule", "Schedule");
        navTitleMap.put("app.connections", "Connections");
        navTitleMap.put("app.membership_directory", "Member Directory");
        navTitleMap.put("app.candidates", "Candidates");
        navTitleMap.put("app.my_events", "Events");
        navTitleMap.put("app.twitter", "Twitter");

        navIconMap.put("event.attendees", R.drawable.side_navigation_people);
        navIconMap.put("event.sponsors", R.drawable.side_navigation_sponsors);
        navIconMap.put("event.exhibitors", R.drawable.side_navigation_exhibitors);
        navIconMap.put("event.newsfeed", R.drawable.side_navigation_lobby);
        navIconMap.put("event.schedule", R.drawable.side_navigation_schedule);
        navIconMap.put("event.info", R.drawable.side_navigation_event_info);
        navIconMap.put("event.map_web", R.drawable.side_navigation_event_map_webview);
        navIconMap.put("event.title_profile", R.drawable.side_navigation_spotlight);
        navIconMap.put("event.twitter", R.drawable.side_navigation_twitter);

        navTitleMap.put("event.attendees", "People");
        navTitleMap.put("event.sponsors", "Sponsors");
        navTitleMap.put("event.exhibitors", "Exhibitors");
        navTitleMap.put("event.newsfeed", "Announcements");
        navTitleMap.put("event.schedule", "Schedule");
        navTitleMap.put("event.info", "Event Info");
        navTitleMap.put("event.map_web", "Event Map");
        navTitleMap.put("event.title_profile", "Featured Sponsor");
        navTitleMap.put("event.twitter", "Twitter Feed");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus and the handler must both exist before onStart registers with the bus.
        bus = App.getInstance().getBus();
        uiHandler = new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @AfterViews
    void afterViews() {
        // The adapter is created only here, so updateNavItems and selectNavItem must not run
        // before the views are bound.
        adapter = new NavDrawerAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // User clicks always broadcast, unlike selectNavItem(int).
                selectNavItem(position, true);
            }
        });

        updateNavItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted on the bus while the fragment is stopped never reach this drawer.
        bus.register(this);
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
        bus.unregister(this);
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


    ////////////////////////////// NAV ITEM SELECTION STUFFS //////////////////////////////

    private Integer selectionIndex;

    @Subscribe
    public void onEventSelected(EventSelectedEvent selectionEvent) {
        FLog.d(TAG, "Received an EventSelectedEvent");
        if(selectionEvent.getSelectedEvent() != null) {
            FLog.d(TAG, "Event selected: "+ selectionEvent.getSelectedEvent().getMyId());
        }
        // Otto delivers on the posting thread, so the rebuild is handed to uiHandler to run on the
        // main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNavItems();
            }
        });
    }

    @Subscribe
    public void onProfileChange(ProfileChangeEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNavItems();
            }
        });
    }

    @Subscribe
    public void onUserSessionStarted(UserSessionStartedEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNavItems();
            }
        });
    }

    /**
     * Null until the first selection is made.
     */
    public Integer getNavSelection() {
        return selectionIndex;
    }

    /**
     * Selects a row in code without posting a NavSelectionEvent.
     */
    public void selectNavItem(int position) {
        selectNavItem(position, false);
    }

    public void selectNavItem(int position, boolean broadcastEvent) {

        // Nothing to do if this item is already selected
        if( selectionIndex != null && position == selectionIndex ) {
            return;
        }

        FLog.d(TAG, "Nav drawer is selecting item at position: " + position);
        // If the adapter item at this position is null, nothing changes and the previous selection
        // stays.
        if (adapter.getItem(position) != null) {
            selectionIndex = position;
            // setItemChecked marks the row in the ListView, and notifyDataSetChanged redraws the
            // rows so the adapter's views show the new state.
            listView.setItemChecked(position, true);
            adapter.notifyDataSetChanged();

            if (broadcastEvent) {
                FLog.d(TAG, "Selected NavItem: " + ((NavItem) adapter.getItem(position)).getId());
                // The event carries the NavItem at this position, read after the checks above have
                // passed.
                bus.post(new NavSelectionEvent((NavItem) adapter.getItem(position)));
            }
        }
    }

    ////////////////////////// LOAD THE NAV ITEMS /////////////////////////////////

    public void updateNavItems() {
        // Rebuilds every adapter group from global state: app config sections, the signed-in
        // user's profile and SelectedEventManager's current event.
        FLog.d(TAG, "updateNavItems()");
        EventEntity selectedEvent = SelectedEventManager.getInstance().getSelectedEvent();

        List<NavItem> specialAppNavItems = new ArrayList<NavItem>();
        List<NavItem> appNavItems = new ArrayList<NavItem>();

        // grab the App Config from the App instance
        AppConfig config = App.getInstance().getAppConfig();
        // A null or empty section list leaves the adapter's app groups as they were instead of
        // clearing them.
        List<String> appSections = config.getSections();

        FLog.d(TAG, "updateNavItems(), do we have a real AppConfig? "+ config.isJoined());

        NavItem.NavItemProfile profileNavItem = null;

        // Sections listed here get their own group instead of going with the ordinary app items.
        // Only app.title_profile is listed now.
        List<String> specialAppSections = Arrays.asList(new String[]{
                "app.title_profile",
        });

        if( appSections != null && appSections.size() > 0 ) {

            for (String appSection : appSections) {
                FLog.d(TAG, "Adding nav for app section: " + appSection);
                // app.edit_profile becomes the profile item, built from the signed-in user's
                // profile. If the section appears more than once, the last one wins.
                if (appSection.equals("app.edit_profile")) {
                    profileNavItem = new NavItem.NavItemProfile(appSection, UserSession.getInstance().getUser().getProfile());
                } else if (specialAppSections.contains(appSection)) {
                    specialAppNavItems.add(new NavItem.NavItemSimple(appSection, navIconMap.get(appSection), navTitleMap.get(appSection)));
                } else {
                    appNavItems.add(new NavItem.NavItemSimple(appSection, navIconMap.get(appSection), navTitleMap.get(appSection)));
                }
            }

            // profileNavItem stays null when there is no app.edit_profile section, so the adapter
            // receives null.
            adapter.setProfileItem(profileNavItem);
            adapter.setSpecialAppItems(specialAppNavItems);
            adapter.setAppItems(appNavItems);

        } else {
            FLog.w(TAG, "There are no nav sections for this app. Is that intentional?  If this happened right after logout, ignore it.");
        }

        FLog.d(TAG, "Selected event: " + selectedEvent);
        if (selectedEvent == null) {
            FLog.i(TAG, "There is currently no event selected.");
        } else if (selectedEvent.getSections() == null || selectedEvent.getSections().size() == 0) {
            FLog.w(TAG, "There are no nav sections for the selected event. Is that intentional?  The selected event's remote id is: " + selectedEvent.getMyId() + ". Its DB id is: " + selectedEvent.getId());
        }

        if (selectedEvent != null && selectedEvent.getSections() != null) {
            // Keeps the event's section order.
            List<NavItem> eventNavItems = new ArrayList<NavItem>(selectedEvent.getSections().size());

            for (SectionEntity section : selectedEvent.getSections()) {
                eventNavItems.add(new NavItem.NavItemSimple(section.getType(), navIconMap.get(section.getType()), navTitleMap.get(section.getType())));
            }

            adapter.setEvent(selectedEvent.getName(), eventNavItems);
        } else {
            // With no selected event, or no section list, the event group is removed.
            adapter.clearEvent();
        }

        // If a rebuild shrinks the list below the old selection, the first row is selected and
        // broadcast. For example, a selection of 9 with 7 rows resets to 0.
        if( selectionIndex != null && selectionIndex >= adapter.getCount() ) {
            selectNavItem(0 , true);
        }
    }


    ///////////////////////////// EVENT TYPES /////////////////////////////////////

    public static class NavSelectionEvent {
        /**
         * The NavItem chosen in the drawer, fixed when the event is built and posted on the bus.
         */
        private NavItem selectedItem;

        public NavSelectionEvent(NavItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        public NavItem getSelectedItem() {
            return selectedItem;
        }
    }

}
