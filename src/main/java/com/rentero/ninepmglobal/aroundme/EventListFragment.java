/*
 * Lists events near a location for one chosen day. dateSet holds that day and starts as today. The
 * change-date menu item opens a date picker, and its onDateSet callback updates dateSet, rewrites
 * the empty text and reloads. restartLoader builds the URL from the location, the date and the
 * optional city, then restarts loader 0 with it. onCreateLoader turns that into an
 * EventListLoader, and onLoadFinished shows its result. Row taps pass the whole Event to
 * EventDetails, and the map button passes the adapter's events to MapV2.
 */
package com.rentero.ninepmglobal.aroundme;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.dialogs.DatePickerFragment;
import com.rentero.ninepmglobal.map.MapV2;
import com.rentero.ninepmglobal.models.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventListFragment extends BaseListFragment implements 
LoaderManager.LoaderCallbacks<List<Event>>, DatePickerDialog.OnDateSetListener {

	EventListAdapter mEventsAdapter;
	/**
	 * dateSet keeps the last picked day across reloads. The one-argument restartLoader reuses it,
	 * and it is handed to the date picker.
	 */
	Calendar dateSet = Calendar.getInstance();
	
	public static EventListFragment newInstance() {
		return new EventListFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onViewMapButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MapV2.class);
				// Only Event items are sent to the map, taken from the adapter's event-only list.
				ArrayList<Event> list = mEventsAdapter.getData();
				intent.putParcelableArrayListExtra("data", list);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // This is today's empty text; onDateSet replaces it once another day is picked.
        setEmptyText("There are no announced events for today");
        setHasOptionsMenu(true);

		mEventsAdapter = new EventListAdapter(getActivity());
		

		getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.pressed_9pm_global_light)));
		getListView().setDividerHeight(2);
		getListView().setPadding(getResources().getDimensionPixelSize(R.dimen.default_padding), 
								0, 
								getResources().getDimensionPixelSize(R.dimen.default_padding), 
								0);
		getListView().setSelector(R.drawable.selectable_background_9pm_global_light);
		
		setListAdapter(mEventsAdapter);
		setListShown(false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), EventDetails.class);
		// The cast is needed because the adapter stores its items as Object.
		intent.putExtra("event", (Event)mEventsAdapter.getItem(position));
		startActivity(intent);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.around_you_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.changeDate:
			SherlockDialogFragment newFragment = new DatePickerFragment(this, dateSet);
			newFragment.show(getSherlockActivity().getSupportFragmentManager(), "datePicker");

			// Returning true marks the selection as handled, so it is not passed on.
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void restartLoader(Location location) {
		// A location-only reload keeps the day the user picked rather than going back to today.
		restartLoader(location, dateSet);
	}
	
	public void restartLoader(Location location, Calendar c) {
		
		setListShown(false);
		Bundle args = new Bundle();
		
		// Calendar.MONTH is zero-based, so January (0) is sent as 1. The date is written as
		// month.day.year followed by a trailing dot.
		String url = "http://api.nightlife.example/api/events/?longitude=" +
				location.getLongitude()+
				"&latitude="+location.getLatitude()+
				"&date="+(c.get(Calendar.MONTH)+1)+"."+c.get(Calendar.DAY_OF_MONTH)+"."+c.get(Calendar.YEAR)+".";
		if(cityId!=null)
			url+="&city="+cityId;
		args.putString("url", url);
		Log.e("URL", url);
		getLoaderManager().restartLoader(0, args, this);
	}
	
	@Override
	public Loader<List<Event>> onCreateLoader(int id, Bundle args) {
		
		String url = args.getString("url");
		return new EventListLoader(getActivity(), url);
	}

	@Override
	public void onLoadFinished(Loader<List<Event>> loader, List<Event> data) {
		mEventsAdapter.setData(data);
        
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        // The inherited isLoading flag is cleared once the results are in the list.
        isLoading = false;
	}

	@Override
	public void onLoaderReset(Loader<List<Event>> loader) {
		mEventsAdapter.setData(null);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		// DatePickerDialog also gives monthOfYear zero-based, matching Calendar.MONTH, so no
		// adjustment is needed. The time of day in dateSet is left unchanged.
		dateSet.set(Calendar.YEAR, year);
		dateSet.set(Calendar.MONTH, monthOfYear);
		dateSet.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// Format the joda date
		 DateTime dt = new DateTime(dateSet);
         DateTimeFormatter fmt = DateTimeFormat.fullDate(); 
         fmt = fmt.withLocale(Locale.UK);
		 setEmptyText("There are no announced events on "+dt.toString(fmt));
		 // The inherited location field is reused, so only the date changes in the new query.
		 restartLoader(location, dateSet);
	}
}
