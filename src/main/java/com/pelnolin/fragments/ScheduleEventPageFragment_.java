package com.pelnolin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.R;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.requests.WebbyResponse;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScheduleEventPageFragment_
    extends ScheduleEventPageFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one only while init_ registers the listener,
        // then restores the previous one so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so a restored fullSchedule value is already set when the
        // base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the content view, so lookups made earlier
        // find nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the base class has set up the view, which then triggers onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScheduleEventPageFragment_.FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is assigned before afterViews runs; an id missing from the layout
        // leaves its field null.
        nextButton = ((Button) hasViews.findViewById(R.id.button_next));
        dayNavHeader = hasViews.findViewById(R.id.view_day_nav_header);
        prevButton = ((Button) hasViews.findViewById(R.id.button_prev));
        titleTextView = ((TextView) hasViews.findViewById(R.id.textview_title));
        listView = ((ListView) hasViews.findViewById(R.id.list));
        {
            View view = hasViews.findViewById(R.id.button_next);
            // Listeners are attached only to views that exist, so a layout without a button does
            // not fail.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onNextClick();
                    }

                }
                );
            }
            View view1 = hasViews.findViewById(R.id.button_prev);
            if (view1!= null) {
                view1.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPrevClick();
                    }

                }
                );
            }
        }
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_ = true;
        // The base class gets first chance at the item; the two schedule actions are handled only
        // if it declines, and any other id returns false.
        boolean superResult_ = super.onOptionsItemSelected(item);
        if (!superResult_) {
            switch (item.getItemId()) {
                case R.id.action_my_schedule:
                    onMyScheduleClick();
                    break;
                case R.id.action_full_schedule:
                    onFullScheduleClick();
                    break;
                default:
                    result_ = false;
                    break;
            }
        }
        return result_;
    }

    @Override
    @Subscribe
    public void onWebbyResponse(WebbyResponse webbyResponse) {
        super.onWebbyResponse(webbyResponse);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("fullSchedule", fullSchedule);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved state, fullSchedule keeps its initial value.
        if (savedInstanceState!= null) {
            fullSchedule = savedInstanceState.getBoolean("fullSchedule");
        }
    }

    @Override
    public void onResourceLoadedFromNetwork() {
        // Posted to the main looper so the base method always runs on the UI thread, but only
        // after this call has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ScheduleEventPageFragment_ .super.onResourceLoadedFromNetwork();
            }
        });
    }

    @Override
    public void onDayChange() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ScheduleEventPageFragment_ .super.onDayChange();
            }
        });
    }

    @Override
    public void updateUiWithResource() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ScheduleEventPageFragment_ .super.updateUiWithResource();
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args;

        private FragmentBuilder_() {
            args = new Bundle();
        }

        public ScheduleEventPageFragment build() {
            // Always builds this subclass so view binding and state saving apply; the arguments
            // bundle has no entries.
            ScheduleEventPageFragment_ fragment_ = new ScheduleEventPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
