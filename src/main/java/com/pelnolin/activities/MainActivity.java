package com.pelnolin.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.pelnolin.R;
import com.pelnolin.activities.authentication.LoginActivity_;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.config.SectionIdToFragmentFactory;
import com.pelnolin.app.events.EventSelectedEvent;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.app.sessions.events.UserSessionEndedEvent;
import com.pelnolin.fragments.NavDrawerFragment;
import com.pelnolin.utils.FLog;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Hosts the nav drawer and the content frame, and sends the user to the login screen whenever
 * there is no active session.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends ActionBarActivity {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_CODE_LOGIN = 10;
    private Bus bus;
    private CharSequence pageTitle = "";

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    private PelnolinActionBarDrawerToggle drawerToggle;
    private NavDrawerFragment navDrawer;


    @AfterViews
    public void afterViews() {
        //Get the Bus
        bus = App.getInstance().getBus();

        //Set up the nav drawer
        if (getFragmentManager().findFragmentById(R.id.left_drawer) == null) {
            // Only add a new drawer fragment when none is attached. After recreation the framework
            // restores the old one, which the else branch picks up, so a second drawer is never
            // stacked on the first.
            navDrawer = NavDrawerFragment.newInstance();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.left_drawer, navDrawer)
                    .commit();
        } else {
            navDrawer = (NavDrawerFragment) getFragmentManager().findFragmentById(R.id.left_drawer);
        }

        //Set up the actionbar-...to-drawer toggle
        drawerToggle = new PelnolinActionBarDrawerToggle(this, drawerLayout);
        // The toggle listens to the drawer so that opening and closing it switch the action-bar
        // title.
        drawerLayout.setDrawerListener(drawerToggle);

        //No dimming scrim behind the open drawer
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        //We need to explicitly display the home-button
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //Set default push handler
        PushService.setDefaultPushCallback(this, SplashActivity_.class);
        ParseInstallation.getCurrentInstallation().saveInBackground();

        Crashlytics.start(this);
        // This runs in onPostCreate, after the drawer layout has restored its open or closed
        // state, so the indicator matches that state.
        drawerToggle.syncState();

        //Logs 'open' triggered by opening this activity with push notification
        ParseAnalytics.trackAppOpened(getIntent());
    }



    @Override
    public void onStart() {
        FLog.w(TAG, "onStart()");
        super.onStart();
        // Registered only between onStart and onStop, so bus events reach this activity only while
        // it is started.
        bus.register(this);
        navDrawer.updateNavItems();

        //Register the current active event as the base push subscription.
        //Change this when the user selects a new event.
        SelectedEventManager.getInstance().refreshSelectedEventPushNotificationSubscription();



        //Check for valid user session, and if valid, check nav item.
        //Else, launch login screen
        if (!UserSession.getInstance().isUserLoggedIn()) {
            // Login is started for a result. A cancelled login finishes this activity.
            onUserLoggedOut();
        } else {
            if (navDrawer.getNavSelection() == null) {
                // The first item is selected only when nothing is selected yet, so returning to
                // this screen keeps the current page.
                navDrawer.selectNavItem(0, true);
            }
        }
    }

    @Override
    public void onStop() {
        FLog.w(TAG, "onStop()");
        super.onStop();
        bus.unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer. Other items
        // fall through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Called when the login screen returns.  If we finally successfully log in, res code would be OK
     * Otherwise, close the app
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FLog.w(TAG, "onActivityResult(), requestCode: " + requestCode);
        switch (requestCode) {
            //TODO: Do appropriate actions depending upon login success/fail
            case REQUEST_CODE_LOGIN:
                // A cancelled login closes this screen. Any other result continues, and onStart
                // checks the session again when this activity is started again.
                if (resultCode == RESULT_CANCELED) {
                    FLog.w(TAG, "finish()'ing MainActivity");
                    //User is not logged in:
                    finish();
                    return;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
    ******* EVENTS
     */

    @Subscribe
    public void onNavSelection(NavDrawerFragment.NavSelectionEvent event) {
        // The drawer is closed before the new page is shown.
        drawerLayout.closeDrawers();

        //When selected, open the appropriate item
        FLog.i(TAG, "Processing nav drawer selection of section: " + event.getSelectedItem().getId());
        openPageWithId(event.getSelectedItem().getId());
    }

    @Subscribe
    public void onEventSelected(EventSelectedEvent selectionEvent) {
        // A null selection is ignored and leaves the drawer as it is.
        if (selectionEvent.getSelectedEvent() != null) {
            //Once a new event is selected, just open the navigation-drawer.  The user will see that the selected
            //Event name has changed.
            drawerLayout.openDrawer(Gravity.LEFT);
        }

    }

    @Subscribe
    public void onUserSessionEnded(UserSessionEndedEvent event) {
        // Ending the session anywhere in the app sends the user back to login.
        onUserLoggedOut();
    }




    /**
     * Need to picksup any title-changes
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title is kept so the toggle can restore it when the drawer closes. While the drawer
        // is open, the toggle shows its own title instead.
        pageTitle = title;
        drawerToggle.updateTitle();
    }

    /**
     * Need to picksup any title-changes
     */
    @Override
    public void setTitle(int resid) {
        pageTitle = getString(resid);
        drawerToggle.updateTitle();
    }

    /**
     * Deal with error when user is logged-out
     */
    private void onUserLoggedOut() {
        FLog.w(TAG, "Launching LoginActivity");
        Intent intent = new Intent(this, LoginActivity_.class);
        // The request code must match the case handled in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * When there is a nav-drawer click, open the corresponding page
     */
    private void openPageWithId(String id) {
        SectionIdToFragmentFactory factory = new SectionIdToFragmentFactory();
        // Pass the selected event's id, or null when no event is selected.
        Fragment pageFrag = factory.createPageForId(id, SelectedEventManager.getInstance().getSelectedEvent() != null ? SelectedEventManager.getInstance().getSelectedEvent().getMyId() : null);
        // An unknown section id leaves the current page in place.
        if (pageFrag == null) {
            FLog.e(TAG, "Could not create page frag for id: " + id);
        } else {
            //Clear any current pushed fragments
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // The back stack is popped inclusively first, so Back does not return to fragments
            // pushed over the previous page.
            getFragmentManager().
                    beginTransaction().
                    replace(R.id.content_frame, pageFrag).
                    commit();
        }
    }

    /**
     * Inner class to manage the actionbar toggle drawer
     */
    private static class PelnolinActionBarDrawerToggle extends ActionBarDrawerToggle {

        private MainActivity activity;
        /**
         * Set only by the open and close callbacks. It starts false, matching a closed drawer.
         */
        private boolean isOpen;

        public PelnolinActionBarDrawerToggle(MainActivity activity, DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
            this.activity = activity;
        }


        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            isOpen = false;
            updateTitle();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            isOpen = true;
            updateTitle();
        }

        public void updateTitle() {
            if (isOpen) {
                //TODO: fix this by retrieving a string resource
                activity.getActionBar().setTitle("Select Item");
            } else {
                // Shows the last title passed to setTitle, which is empty until one is set.
                activity.getActionBar().setTitle(activity.pageTitle);
            }
        }
    }

}
