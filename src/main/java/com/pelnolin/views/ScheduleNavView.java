/*
 * A FrameLayout built from XML attributes whose init adds no children or state, so it behaves like
 * a plain frame.
 */
package com.pelnolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScheduleNavView extends FrameLayout {

    public ScheduleNavView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {

    }

}
