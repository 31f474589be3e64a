package com.pelnolin.fragments;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.utils.FLog;

import org.androidannotations.annotations.EFragment;

/**
 * Page within the Twitter View Pager for the general app wide event hashtag
 *
 */
@EFragment(R.layout.fragment_twitter_feed_page)
public class TwitterFeedAppPageFragment extends BaseTwitterFeedPageFragment {

  @SuppressWarnings("unused")
  private static final String TAG = "TwitterFeedAppPageFragment";

  public static BaseTwitterFeedPageFragment newInstance() {
    FLog.d(TAG, "App Hashtag: " + App.getInstance().getAppConfig().getTwitterHashtag());
    // The app-wide page passes event id "0" together with the hashtag from the app config.
    return BaseTwitterFeedPageFragment.newInstance("0" /* eventId */,
        App.getInstance().getAppConfig().getTwitterHashtag());
  }

}
