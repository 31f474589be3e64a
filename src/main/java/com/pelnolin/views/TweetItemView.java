/*
 * Renders one tweet row with the author's avatar, name and username, the text, and a short
 * relative age. setTweet stores the tweet and redraws all fields. The age is computed once at that
 * moment, so it stays fixed until setTweet is called again.
 */
package com.pelnolin.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.TweetEntity;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class TweetItemView extends FrameLayout {

    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView usernameTextView;
    private TextView contentTextView;
    private TextView timeTextView;

    private TweetEntity tweet;

    public TweetItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.listitem_tweet, this, true);
        avatarImageView = (ImageView) findViewById(R.id.imageview_avatar);
        nameTextView = (TextView) findViewById(R.id.textview_name);
        usernameTextView = (TextView) findViewById(R.id.textview_username);
        contentTextView = (TextView) findViewById(R.id.textview_content);
        timeTextView = (TextView) findViewById(R.id.textview_time);
    }

    public void setTweet(TweetEntity tweet) {
        this.tweet = tweet;
        updateView();
    }

    private void updateView() {
        // The avatar loads from the user's URL with no placeholder.
        Picasso.with(getContext()).load(tweet.getUser().getAvatarUrl()).into(avatarImageView);

        nameTextView.setText(tweet.getUser().getName());
        usernameTextView.setText(tweet.getUser().getUsername());
        contentTextView.setText(tweet.getText());
        timeTextView.setText(getTimeSincePostPhrase());
    }

    private String getTimeSincePostPhrase() {
        Date now = new Date();
        long diff = now.getTime() - tweet.getCreatedAt().getTime();
        // The age keeps only its largest nonzero unit: hours first, then the minute remainder,
        // then seconds. For 3,725,000 ms, hours is 1, giving "1 hr". For 125,000 ms, hours is 0
        // and minutes is 2, giving "2 min".
        long hours = (diff / (60 * 60 * 1000));
        diff -= hours * (60 * 60 * 1000);
        long minutes = diff / (60 * 1000);
        long seconds = (diff - (minutes * (60 * 1000))) / 1000;

        return hours > 0 ? hours + " hr" : minutes > 0 ? minutes + " min" : seconds + " sec";
    }
}
