/*
 * Builds a view intent whose data is an app URI naming one schedule item within an event, so
 * whichever activity handles that URI can open it.
 */
package com.pelnolin.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnolin.R;

public class ScheduleItemViewIntent extends Intent {

    public ScheduleItemViewIntent(Context context, String scheduleItemRemoteId, String eventId) {

        // Host and query keys come from string resources, so they must match what the URI's
        // handler reads.
        Uri uri = new Uri.Builder()
                .scheme("com.feathrapp.ocp")
                .authority(context.getString(R.string.app_uri_host_schedule_item))
                .appendQueryParameter(context.getString(R.string.app_uri_id_key), scheduleItemRemoteId)
                .appendQueryParameter(context.getString(R.string.app_uri_event_Id_key), eventId)
                .build();

        setData(uri);
    }
}
