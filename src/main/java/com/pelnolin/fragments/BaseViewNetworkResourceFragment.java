/*
 * Base class for fragments that show one named resource from a local cache and refresh it from the
 * network. On each resume it starts a cache load and, if the refresh strategy says a refresh is
 * needed, a network load. Subclasses do the loading and must call onResourceLoadedFromCache or
 * onResourceLoadedFromNetwork when done. A flag for each source stops a second load of that kind
 * from starting while one is running. A finished network load marks the refresh done on the
 * strategy.
 */
package com.pelnolin.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.pelnolin.utils.FLog;
import com.pelnolin.utils.RefreshStrategy;
import com.pelnolin.utils.TimedRefreshStrategy;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BaseViewNetworkResourceFragment extends Fragment {

    private static final String TAG = "BaseViewNetworkResourceFragment";

    private RefreshStrategy refreshStrategy;
    private boolean isLoadingFromCache;
    private boolean isLoadingFromNetwork;

    protected abstract String getResourceName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so getResourceName must already work from the fragment's arguments at
        // this point.
        refreshStrategy = createRefreshStrategy(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        FLog.d(TAG, "Loading resource from cache: " + getResourceName());
        loadResourceFromCache();
        loadResourceFromNetworkIfNeeded();
    }

    protected RefreshStrategy createRefreshStrategy(Context context) {
        // Passes 300000 milliseconds (5 * 60 * 1000), with the strategy keyed by the resource
        // name.
        return new TimedRefreshStrategy(context, getResourceName(), 5 * 60 * 1000); //5 minutes
    }

    protected boolean isLoadingFromCache() { return isLoadingFromCache; }

    protected void loadResourceFromCache() {
        // A call while a cache load is running is ignored; the flag clears in
        // onResourceLoadedFromCache.
        if(!isLoadingFromCache) {
            isLoadingFromCache = true;
            doLoadResourceFromCache();
        }
    }
    protected void onResourceLoadedFromCache() {
        isLoadingFromCache = false;
        updateUiWithResource();
    }
    protected abstract void doLoadResourceFromCache();
    protected abstract void updateUiWithResource();

    protected boolean isLoadingFromNetwork() { return isLoadingFromNetwork; }

    protected void loadResourceFromNetworkIfNeeded() {
        if(refreshStrategy.isRefreshNeeded()) {
            FLog.d(TAG, "Refresh needed, loading resource from network: " + getResourceName());
            loadResourceFromNetwork();
        } else {
            FLog.d(TAG, "No refresh of " + getResourceName() + " is needed yet.");
        }
    }

    protected void loadResourceFromNetwork() {
        // A call while a network load is running is ignored; the flag clears in
        // onResourceLoadedFromNetwork.
        if(!isLoadingFromNetwork) {
            isLoadingFromNetwork = true;
            doLoadResourceFromNetwork();
        }
    }

    /**
     * Runs on the UI thread even when a worker thread calls it, because it updates the UI.
     */
    @UiThread
    protected void onResourceLoadedFromNetwork() {
        isLoadingFromNetwork = false;
        refreshStrategy.refreshDone();
        updateUiWithResource();
    }

    protected abstract void doLoadResourceFromNetwork();

}
