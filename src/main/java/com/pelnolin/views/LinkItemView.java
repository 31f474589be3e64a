/*
 * Shows one link row by inflating a layout with an icon, title and subtitle and filling them from
 * a LinkEntity. The entity is kept so click handlers can read it back through getLink. setLink
 * must run after init has found the child views, which both constructors ensure.
 */
package com.pelnolin.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.LinkEntity;
import com.squareup.picasso.Picasso;

public class LinkItemView extends FrameLayout {

    private LinkEntity link;

    private ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;

    public LinkItemView(Context context) {
        super(context);
        init();
    }

    public LinkItemView(Context context, LinkEntity link) {
        super(context);
        init();
        setLink(link);
    }

    private void init() {
        // Attaching to this FrameLayout makes the inflated layout its child, so the findViewById
        // calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.listitem_link, this, true);

        imageView = (ImageView) findViewById(R.id.imageview_icon);
        titleTextView = (TextView) findViewById(R.id.textview_title);
        subtitleTextView = (TextView) findViewById(R.id.textview_subtitle);
    }

    public LinkEntity getLink() {
        return link;
    }

    public void setLink(LinkEntity link) {
        this.link = link;

        setIcon(link.getIconUrl());
        setTitle(link.getTitle());
        setSubtitle(link.getSubtitle());
    }

    private void setIcon(String iconUrl) {
        // With a URL, the placeholder shows while the image loads; with none, the placeholder
        // drawable is loaded directly and without a fade.
        if (iconUrl != null)
            Picasso.with(getContext()).load(iconUrl).placeholder(R.drawable.no_image).into(imageView);
        else
            Picasso.with(getContext()).load(R.drawable.no_image).noFade().into(imageView);
    }

    private void setTitle(String title) {
        titleTextView.setText(TextUtils.isEmpty(title) ? "No Title" : title);
    }

    private void setSubtitle(String subtitle) {
        subtitleTextView.setText(subtitle);
        // An empty or null subtitle hides the second line with GONE, so it takes no space in the
        // row.
        subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }


}
