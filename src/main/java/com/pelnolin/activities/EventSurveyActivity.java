package com.pelnolin.activities;

import android.app.Activity;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.SelectedEventManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The survey step after joining with an event. There is no survey content to show, so it names the
 * selected event and returns RESULT_OK when the user goes on. Backing out returns RESULT_CANCELED.
 */
@EActivity(R.layout.activity_event_survey)
public class EventSurveyActivity extends Activity {

    @ViewById(R.id.textview_title)
    TextView eventNameTextView;

    @AfterViews
    public void afterViews() {
        // JoinAppActivity selects the event before starting this screen.
        eventNameTextView.setText(SelectedEventManager.getInstance().getSelectedEvent().getName());
    }

    @Click(R.id.button_submit)
    public void onDoneClick() {
        setResult(RESULT_OK);
        finish();
    }
}
