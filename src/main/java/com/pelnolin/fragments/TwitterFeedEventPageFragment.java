/*
 * Twitter feed page for the currently selected event, built from that event's id and hashtag. It
 * names its resource from both values so that each event's feed has its own key.
 */
package com.pelnolin.fragments;

import com.pelnolin.R;
import com.pelnolin.app.SelectedEventManager;

import org.androidannotations.annotations.EFragment;

/**
 * Page within the Twitter View Pager for the selected event
 *
 */
@EFragment(R.layout.fragment_twitter_feed_page)
public class TwitterFeedEventPageFragment extends BaseTwitterFeedPageFragment {

  @SuppressWarnings("unused")
  private static final String TAG = "TwitterFeedEventPageFragment";

  public static BaseTwitterFeedPageFragment newInstance() {
    return BaseTwitterFeedPageFragment.newInstance(SelectedEventManager.getInstance().getSelectedEvent().getMyId(),
        SelectedEventManager.getInstance().getSelectedEvent().getTwitterHashtag());
  }

  @Override
  protected String getResourceName() {
    String query = getQuery();
    // Every '#' is stripped: a query of "#news" with event id "12" gives "news:12", and a null
    // query gives "no_hashtag:12".
    String hashtag = query != null ? query.replace("#", "") : "no_hashtag";
    return hashtag + ":" + getEventId();
  }

}
