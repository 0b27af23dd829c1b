/*
 * Shows one event by reusing the list row layout and the list adapter's binding, so the details
 * and the row look alike.
 */
package com.rentero.ninepmglobal.aroundme;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.models.Event;

/**
 * Details of the Event passed as the "event" extra, shown as its list row shows them.
 */
public class EventDetails extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with an "event" extra, as the event rows do; without one,
		// event is null here.
		Event event = getIntent().getParcelableExtra("event");
		setTitle(event.getName());
		setContentView(new EventListAdapter(this).bindEventToList(event,
				getLayoutInflater().inflate(R.layout.event_list_item, null)));
	}
}
