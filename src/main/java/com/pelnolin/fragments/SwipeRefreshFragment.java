/*
 * Wraps subclass-supplied content in a swipe-to-refresh layout and keeps the spinner and info text
 * in step with cache and network loading. onCreateView inflates the layout, places
 * getContentView's view inside the SwipeRefreshLayout and registers this fragment as its refresh
 * listener, so a swipe starts a network load. Each load-start and load-finish hook shown here
 * calls updateSwipeLoadingState, which posts to a Handler and reads the loading flags only when
 * the post runs. onCreateView must run before any of these hooks, because the handler and views
 * are assigned there.
 */
package com.pelnolin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.utils.FLog;

/**
 * Wraps a fragment which requires swipe to reload. It handles the loading state for getting new data.
 */
public abstract class SwipeRefreshFragment extends BaseViewNetworkResourceFragment implements SwipeRefreshLayout.OnRefreshListener {

  private static final String TAG = "SwipeRefreshFragment";

  private SwipeRefreshLayout swipeRefreshLayout;
  private TextView swipeInfoTextView;
  private Handler uiHandler;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A Handler built with no looper binds to the calling thread; onCreateView runs on the main
    // thread, so the posted updates touch views on that thread.
    uiHandler = new Handler();
    View v = inflater.inflate(R.layout.fragment_swipe_refresh, container, false);

    swipeInfoTextView = (TextView) v.findViewById(R.id.textview_swipe_info);

    swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefreshlayout);
    // The content becomes a child of the refresh layout, so the pull gesture is detected over it.
    swipeRefreshLayout.addView(getContentView(inflater, container));
    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
        R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

    return v;
  }

  @Override
  public final void onRefresh() {
    // The indicator is updated after the load starts so that the in-progress flag it reads is
    // already set.
    loadResourceFromNetwork();
    updateSwipeLoadingState();
  }

  protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);

  /**
   * Lets subclasses block the pull gesture, for example while a list is not scrolled to its top.
   */
  protected void setSwipeRefreshEnabled(boolean enabled) {
    swipeRefreshLayout.setEnabled(enabled);
  }

  @Override
  protected void doLoadResourceFromCache() {
    updateSwipeLoadingState();
  }

  @Override
  protected void onResourceLoadedFromCache() {
    super.onResourceLoadedFromCache();
    FLog.d(TAG, "onResourceLoadedFromCache()");
    updateSwipeLoadingState();
  }

  @Override
  protected void doLoadResourceFromNetwork() {
    updateSwipeLoadingState();
  }

  @Override
  protected void onResourceLoadedFromNetwork() {
    super.onResourceLoadedFromNetwork();
    FLog.d(TAG, "onResourceLoadedFromNetwork()");
    updateSwipeLoadingState();
  }

  private void updateSwipeLoadingState() {
    FLog.d(TAG, "Updating swipe loading state");
    // The flags are read when the runnable runs, not when it is posted, so it shows the state at
    // that later moment.
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        FLog.d(TAG, "Running uiHandler update loading state");
        // The fragment may have been detached before the post runs, and getString needs an
        // attached activity.
        if (getActivity() == null) {
          FLog.d(TAG, "Activity doesn't exist so abandoning updating the swipe list");
          return;
        }
        // A load from either source counts as refreshing.
        if (isLoadingFromCache() || isLoadingFromNetwork()) {
          FLog.d(TAG, "Showing loading animation");
          swipeRefreshLayout.setRefreshing(true);
          swipeInfoTextView.setText(getString(R.string.label_refreshing));
        } else {
          FLog.d(TAG, "Hiding loading animation");
          swipeRefreshLayout.setRefreshing(false);
          swipeInfoTextView.setText(getString(R.string.label_swipe_to_refresh));
        }
      }
    });
  }

}
