package com.pelnolin.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelnolin.R;

/**
 * Wraps a fragment which requires swipe to reload. It handles the loading state for getting new data.
 */
public abstract class SwipeRefreshListFragment extends SwipeRefreshFragment {

  @SuppressWarnings("unused")
  private static final String TAG = "SwipeRefreshListFragment";

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getListView().setOnScrollListener(new SwipeRefreshOnScrollListener(this));
    // The list shows this view from the fragment layout whenever it has nothing to display.
    getListView().setEmptyView(view.findViewById(R.id.textview_empty_view));
  }

  protected abstract ListView getListView();

  private static class SwipeRefreshOnScrollListener implements AbsListView.OnScrollListener {

    private SwipeRefreshListFragment frag;

    public SwipeRefreshOnScrollListener(SwipeRefreshListFragment frag) {
      this.frag = frag;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Swipe is enabled when the list has no children or its first row is shown with its top not
      // above the list edge, so pulling while scrolled moves the list instead.
      boolean enable =  absListView.getChildCount() == 0 ? true : absListView.getFirstVisiblePosition() == 0 && absListView.getChildAt(0).getTop() >= 0;
      frag.setSwipeRefreshEnabled(enable);
    }
  }

}
