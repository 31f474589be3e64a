/*
 * Renders one profile row with an avatar, full name and headline from a ProfileEntity. setProfile
 * stores the profile and redraws through updateView, and getProfile hands the same object back to
 * code that handles the row. init must finish finding the child views before any setProfile call,
 * which the constructor ensures. The icon views are looked up alongside the text views from the
 * same inflated layout.
 */
package com.pelnolin.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.squareup.picasso.Picasso;

public class ProfileListItemView extends FrameLayout {

    private ProfileEntity profile;

    private ImageView avatarImageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private ImageView linkedInImageView;
    private ImageView twitterImageView;
    private ImageView emailImageView;
    private ImageView notesImageView;


    public ProfileListItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The two-argument inflate with a non-null root attaches the layout to this view, the same
        // as passing true.
        LayoutInflater.from(getContext()).inflate(R.layout.listitem_profile, this);

        avatarImageView = (ImageView) findViewById(R.id.imageview_avatar);
        titleTextView = (TextView) findViewById(R.id.textview_title);
        subtitleTextView = (TextView) findViewById(R.id.textview_subtitle);
        linkedInImageView = (ImageView) findViewById(R.id.imageview_icon_linkedin);
        twitterImageView = (ImageView) findViewById(R.id.imageview_icon_twitter);
        emailImageView = (ImageView) findViewById(R.id.imageview_icon_email);
        notesImageView = (ImageView) findViewById(R.id.imageview_icon_notes);
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public void setProfile(ProfileEntity profile) {
        this.profile = profile;
        updateView();
    }

    private void updateView() {
        if (profile != null) {
            // An empty or missing picture URL loads the bundled no_image drawable instead; both
            // paths skip the fade-in.
            if (TextUtils.isEmpty(profile.getPictureUrl()))
                Picasso.with(getContext()).load(R.drawable.no_image).noFade().into(avatarImageView);
            else
                Picasso.with(getContext()).load(profile.getPictureUrl()).noFade().into(avatarImageView);
        }
        titleTextView.setText(profile.getFullName());
        subtitleTextView.setText(profile.getHeadline());
        // An empty headline is hidden with GONE, so the title keeps the row to itself.
        subtitleTextView.setVisibility(TextUtils.isEmpty(profile.getHeadline()) ? GONE : VISIBLE);
    }
}
