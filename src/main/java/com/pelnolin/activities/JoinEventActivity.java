/*
 * Lists events from the server in a swipe-to-refresh list and lets the user join one. Each onStart
 * queues a fetch; its events are saved to the database in one transaction and then handed to the
 * adapter. Tapping an item asks for confirmation and queues a join request. Responses are routed
 * to the fetch or the join by stored request URI. A 403 on a join opens a password dialog that
 * retries the last attempted event, and a successful join saves the returned event and finishes
 * the screen.
 */
package com.pelnolin.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.pelnolin.R;
import com.pelnolin.adapters.AllEventsAdapter;
import com.pelnolin.app.App;
import com.pelnolin.app.models.db.entities.EventEntity;
import com.pelnolin.app.requests.GetAllEventsRequest;
import com.pelnolin.app.requests.JoinEventRequest;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.dialogs.JoinWithPasswordDialogFragment;
import com.pelnolin.dialogs.ProgressDialogFactory;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

@EActivity
public class JoinEventActivity extends BaseSwipeRefreshListActivity
{
	private static final String TAG = "JoinEventActivity";

	private WebbyManager webby;
	private AllEventsAdapter adapter;

	ListView listView;

	/**
	 * Taken from the App singleton when the activity is constructed.
	 */
	private Bus bus = App.getInstance().getBus();

	/**
	 * Created on the first join attempt and reused for later ones.
	 */
	private ProgressDialog spinnerDialog;
	/**
	 * Event id of the latest join attempt; the password dialog uses it to retry the same event.
	 */
	private String lastJoinAttemptEventId;

	/**
	 * URIs of the latest fetch and join; a newer request of the same kind replaces its id, so a
	 * response to an older request is ignored.
	 */
	private Uri eventsRequestId;
	private Uri joinRequestId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.adapter = new AllEventsAdapter(this);
		this.listView = (ListView) findViewById(R.id.list);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter item at the tapped position is cast to EventEntity; joining starts
				// only after the confirmation dialog.
				final EventEntity event = (EventEntity) adapter.getItem(position);
				promptToJoin(event);
			}
		});

		this.webby = new WebbyManager(this, this);
	}

	@Override
	protected View getContentView(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.activity_join_event, null);
	}

	@Override
	protected ListView getListView()
	{
		return (ListView) findViewById(R.id.list);
	}

	/**
	 * Every start, including a return from another screen, reloads the list from the server.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		this.webby.onStart();

		// Load the list
		onRefresh();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		this.webby.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.cancel, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Subscribe
	public void onWebbyResponse(WebbyResponse response)
	{
		// Handle
		if (response.getResourceId().equals(this.eventsRequestId))
		{
			// The refresh indicator and the spinner are cleared whether or not the fetch
			// succeeded; a failed fetch leaves the adapter's current list.
			onRefreshComplete();
			dismissSpinner();
			if (response.wasRequestSuccessful())
			{
				onEventsLoaded(response.getResponse());
			}
		}
		else if (response.getResourceId().equals(this.joinRequestId))
		{
			dismissSpinner();
			// Success saves the event and finishes, 403 asks for a password, and any other failure
			// shows a toast.
			if (response.wasRequestSuccessful())
			{
				onEventJoined(response.getResponse());
			}
			else if (response.getResponseStatusCode() == 403)
			{
				// We need to prompt the user for a password to join the event
				FLog.d(TAG, "This event requires a password to join.");
				onPasswordRequiredToJoinEvent(response.getResponse());
			}
			else
			{
				onFailedToJoinEvent();
			}
		}
	}

	@OptionsItem(R.id.action_cancel)
	public void onCancelClick()
	{
		finish();
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
		loadEvents(); // TODO: be able to select if including/deleting from db
	}

	private void loadEvents()
	{
		// Build request
		GetAllEventsRequest req = new GetAllEventsRequest("ocp", UserSession.getInstance().getUser().getAuthToken());
		this.eventsRequestId = req.getUri();
		this.webby.addRequest(req);
	}

	@UiThread
	protected void onEventsLoaded(JsonElement json)
	{
		// get the json obj
		JsonArray eventsJson = json.getAsJsonObject().get("events").getAsJsonArray();

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").create();

		// The TypeToken keeps the ArrayList<EventEntity> element type, which a plain class literal
		// would lose.
		List<EventEntity> events = gson.fromJson(eventsJson, new TypeToken<ArrayList<EventEntity>>() { }.getType());

		try
		{
			// All saves share one transaction; if any save throws, endTransaction runs without
			// setTransactionSuccessful, so none of them are kept and the adapter is not updated.
			ActiveAndroid.beginTransaction();

			// Save to the database first so there will be image/video urls to load
			for (EventEntity event : events)
			{
				event.save();
			}

			ActiveAndroid.setTransactionSuccessful();
		}
		finally
		{
			ActiveAndroid.endTransaction();
		}

		adapter.setEvents(events);
	}

	private void promptToJoin(final EventEntity event)
	{
		// The resource format string receives the event name as its single argument.
		String message = String.format(getString(R.string.dialog_message_format_join_event), event.getName());
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_join_event).setMessage(message)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					joinEvent(event.getMyId());
				}
			}).setNegativeButton(R.string.button_cancel, null).create().show();
	}

	private void joinEvent(String eventId)
	{
		showSpinner();
		// Recorded before sending, so a 403 reply can retry the same event with a password.
		this.lastJoinAttemptEventId = eventId;

		// Build request
		JoinEventRequest req = new JoinEventRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), eventId);
		this.joinRequestId = req.getUri();
		this.webby.addRequest(req);
	}

	private void joinEventWithPassword(String eventId, String password)
	{
		showSpinner();
		this.lastJoinAttemptEventId = eventId;

		FLog.d(TAG, "Sending event join request for event " + eventId + " with password");
		// Build request
		JoinEventRequest req = new JoinEventRequest("ocp", UserSession.getInstance().getUser().getAuthToken(), eventId, password);
		this.joinRequestId = req.getUri();
		this.webby.addRequest(req);
	}

	private void onEventJoined(JsonElement response)
	{
		// Upon joining an event, the JSON response includes the event that we
		// joined, so we should save it to the DB before moving on.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").create();
		// The join response must carry the event under "event"; saveFullDepth stores it before the
		// screen closes.
		EventEntity event = gson.fromJson(response.getAsJsonObject().get("event"), EventEntity.class);
		event.saveFullDepth();

		finish();
	}

	@UiThread
	protected void onPasswordRequiredToJoinEvent(JsonElement response)
	{
		// We should show a dialog with a password field
		String dialogMessage = response.getAsJsonObject().get("prompt").getAsString();

		final JoinWithPasswordDialogFragment passFrag = JoinWithPasswordDialogFragment.newInstance(dialogMessage);
		// Not cancelable, so the dialog closes only through its own callbacks, each of which
		// dismisses it.
		passFrag.setCancelable(false);
		passFrag.setDialogListener(new JoinWithPasswordDialogFragment.PasswordDialogListener()
		{
			@Override
			public void onPasswordEntered(String pass)
			{
				passFrag.dismiss();
				FLog.d(TAG, "Trying to join event with password");
				joinEventWithPassword(lastJoinAttemptEventId, pass);
			}

			@Override
			public void onCancel()
			{
				passFrag.dismiss();
			}
		});

		passFrag.show(getFragmentManager(), "dialog_password");
	}

	@UiThread
	protected void onFailedToJoinEvent()
	{
		Toast.makeText(this, getString(R.string.toast_failed_to_join_event), Toast.LENGTH_SHORT).show();
	}

	@UiThread
	protected void showSpinner()
	{
		if (this.spinnerDialog == null)
		{
			this.spinnerDialog = ProgressDialogFactory.createProgressDialog(this, getString(R.string.dialog_message_joining_app));
		}

		this.spinnerDialog.show();
	}

	@UiThread
	protected void dismissSpinner()
	{
		// Does nothing when no spinner has been created yet, for example when a fetch completes
		// before any join.
		if (this.spinnerDialog != null)
		{
			this.spinnerDialog.dismiss();
		}
	}
}
