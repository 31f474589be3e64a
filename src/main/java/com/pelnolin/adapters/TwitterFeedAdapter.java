/*
 * Adapts a list of tweets for a list view, reusing recycled TweetItemView rows and rebinding each
 * row to the tweet at its position.
 */
package com.pelnolin.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnolin.app.models.db.entities.TweetEntity;
import com.pelnolin.views.TweetItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * One TweetItemView row per tweet, in list order.
 */
public class TwitterFeedAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setTweets is called.
     */
    private List<TweetEntity> tweets = new ArrayList<>(0);

    public TwitterFeedAdapter(Context context) {
        this.context = context;
    }

    public void setTweets(List<TweetEntity> tweets) {
        // The caller's list is stored by reference, so later changes to it appear on the next
        // redraw.
        this.tweets = tweets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Object getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its tweet is replaced.
        TweetItemView view = convertView == null ? new TweetItemView(context) : (TweetItemView) convertView;
        view.setTweet(tweets.get(position));
        return view;
    }
}
