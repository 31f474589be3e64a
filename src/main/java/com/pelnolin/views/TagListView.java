/*
 * Builds a vertical list of TagItemView rows and, when one is tapped, starts the filtered profile
 * list for that tag within the current event. One listener instance serves all rows. setTags
 * stores the event id in it before rebuilding the rows, so every tap uses the event from the
 * latest call.
 */
package com.pelnolin.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnolin.activities.FilteredProfileListActivity;
import com.pelnolin.activities.FilteredProfileListActivity_;
import com.pelnolin.app.models.db.entities.TagEntity;
import com.pelnolin.utils.FLog;

import java.util.List;

public class TagListView extends LinearLayout {
    private static final String TAG = "TagListView";

    private Context context;
    private TagClickListener tagClickListener;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept for the listener, which needs a Context to start the activity. init runs after this
        // assignment so the listener receives it.
        this.context = context;

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        tagClickListener = new TagClickListener(context);
    }

    public void setTags(List<TagEntity> tags, String eventId) {
        tagClickListener.setEventId(eventId);

        // Clearing first makes each call a full replace; null tags leave the list empty.
        this.removeAllViews();
        if (tags != null) {
            for (TagEntity tag : tags) {
                TagItemView view = new TagItemView(getContext(), tag);
                view.setOnClickListener(tagClickListener);
                addView(view);
            }
        }
    }

    private static class TagClickListener implements OnClickListener {

        private String eventId;
        private Context context;

        public TagClickListener(Context context) {
            this.context = context;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        @Override
        public void onClick(View v) {
            TagItemView tagItemView = (TagItemView) v;
            TagEntity tag = tagItemView.getTag();

            FLog.d(TAG, "Tag clicked: " + tag.getValue());
            // Both the event id and the tag's own id travel as extras under the activity's key
            // constants.
            Intent intent = FilteredProfileListActivity_.intent(context).get();
            intent.putExtra(FilteredProfileListActivity.EXTRA_EVENT_ID, eventId);
            intent.putExtra(FilteredProfileListActivity.EXTRA_TAG_ID, tag.getMyId());
            context.startActivity(intent);
        }
    }
}
