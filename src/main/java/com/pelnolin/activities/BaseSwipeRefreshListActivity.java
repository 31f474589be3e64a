package com.pelnolin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.R;

/**
 * The activity form of SwipeRefreshListFragment: the subclass content sits inside a swipe-refresh
 * layout, and a pull reaches onRefresh. The subclass calls onRefreshComplete when its load ends.
 */
public abstract class BaseSwipeRefreshListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView swipeInfoTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is in place when this returns, so subclasses can look up their views right after.
        View v = getLayoutInflater().inflate(R.layout.fragment_swipe_refresh, null);
        swipeInfoTextView = (TextView) v.findViewById(R.id.textview_swipe_info);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.addView(getContentView(getLayoutInflater()));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        setContentView(v);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pulling refreshes only while the list is scrolled to its top.
                swipeRefreshLayout.setEnabled(absListView.getChildCount() == 0 || absListView.getChildAt(0).getTop() >= 0);
            }
        });
        getListView().setEmptyView(findViewById(R.id.textview_empty_view));
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected abstract ListView getListView();

    /**
     * Shows the loading state; subclasses start their load after calling through.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        swipeInfoTextView.setText(getString(R.string.label_refreshing));
    }

    /**
     * May be called from any thread.
     */
    protected void onRefreshComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                swipeInfoTextView.setText(getString(R.string.label_swipe_to_refresh));
            }
        });
    }
}
