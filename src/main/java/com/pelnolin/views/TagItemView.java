/*
 * Shows one tag as a text row from a TagEntity, kept for click handlers. getTag() overrides
 * View.getTag() with a narrower return type, while setTag(TagEntity) is an overload beside
 * View.setTag(Object).
 */
package com.pelnolin.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.TagEntity;

public class TagItemView extends FrameLayout {

    private TagEntity tag;
    private TextView titleTextView;

    public TagItemView(Context context) {
        super(context);
        init();
    }

    public TagItemView(Context context, TagEntity tag) {
        super(context);
        init();
        setTag(tag);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.listitem_tag, this, true);
        titleTextView = (TextView) findViewById(R.id.textview_tag);
    }

    public TagEntity getTag() {
        return tag;
    }

    public void setTag(TagEntity tag) {
        this.tag = tag;

        setTitle(tag.getValue());
    }

    private void setTitle(String title) {
        // A null or empty value shows "No Tag" instead of a blank row.
        titleTextView.setText(TextUtils.isEmpty(title) ? "No Tag" : title);
    }
}
