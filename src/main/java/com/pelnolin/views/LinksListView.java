/*
 * Lays out a vertical list of LinkItemView rows from a list of links, and opens a link's URI in a
 * viewing activity when its row is tapped. One shared click listener serves every row. It holds
 * the event id from the latest setLinks call, so all rows resolve their URIs against that event.
 */
package com.pelnolin.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnolin.app.models.db.entities.LinkEntity;
import com.pelnolin.utils.FLog;

import java.util.List;

public class LinksListView extends LinearLayout {

    private LinkClickListener linkClickListener;

    public LinksListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        linkClickListener = new LinkClickListener();
    }

    public void setLinks(List<LinkEntity> links, String eventId) {
        linkClickListener.setEventId(eventId);

        // Old rows are removed first, so calling again replaces rather than appends; a null list
        // leaves the view empty.
        this.removeAllViews();
        if (links != null) {
            for (LinkEntity link : links) {
                LinkItemView view = new LinkItemView(getContext(), link);
                view.setOnClickListener(linkClickListener);
                addView(view);
            }
        }
    }

    private static class LinkClickListener implements OnClickListener {

        private String eventId;

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        @Override
        public void onClick(View v) {
            // This cast holds because setLinks attaches the listener only to LinkItemView rows.
            LinkItemView linkView = (LinkItemView) v;
            LinkEntity link = linkView.getLink();

            Uri uri = link.getUri(linkView.getContext(), eventId);
            // A link type this app version does not know has no uri to open.
            if (uri == null) {
                return;
            }
            FLog.d("LinkedListView", "Link uri: " + uri.toString());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            linkView.getContext().startActivity(intent);
        }
    }
}
