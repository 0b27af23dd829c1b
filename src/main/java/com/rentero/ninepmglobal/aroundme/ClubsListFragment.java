/*
 * Shows clubs near a location as a list loaded over the network. restartLoader builds the query
 * URL from the location and the inherited cityId, then restarts loader 0. onCreateLoader turns
 * that loader into a ClubDetailsLoader, and onLoadFinished puts its result in the adapter and
 * reveals the list. Tapping a row opens ClubDetails with that club's id, and the map button sends
 * the adapter's current clubs to MapV2. The adapter is created in onActivityCreated, so every
 * callback that reads mClubsAdapter expects that method to have run first.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.map.MapV2;
import com.rentero.ninepmglobal.models.Club;

import java.util.ArrayList;
import java.util.List;

public class ClubsListFragment extends BaseListFragment implements

LoaderManager.LoaderCallbacks<List<Club>> {

	ClubsListAdapter mClubsAdapter;
	boolean settingsComeBack = false;
	boolean changeToMyLocation = false;

	public static ClubsListFragment newInstance() {
		return new ClubsListFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The clubs go to MapV2 as a parcelable list under "data", with "isClubs" set to true. The
		// event list sends the same "data" key without this flag.
		onViewMapButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MapV2.class);
				ArrayList<Club> list = mClubsAdapter.getData();
				intent.putExtra("isClubs", true);
				intent.putParcelableArrayListExtra("data", list);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This text shows when a load finishes with no rows.
		setEmptyText("Check your Internet connection!");
		setHasOptionsMenu(true);
		mClubsAdapter = new ClubsListAdapter(getActivity());

		getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.pressed_9pm_global_light)));
		getListView().setDividerHeight(2);
		getListView().setPadding(getResources().getDimensionPixelSize(R.dimen.default_padding), 
								0, 
								getResources().getDimensionPixelSize(R.dimen.default_padding), 
								0);
		getListView().setSelector(R.drawable.selectable_background_9pm_global_light);
		
		setListAdapter(mClubsAdapter);
		// The list stays hidden behind the progress indicator until onLoadFinished shows it.
		setListShown(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When clubs are already loaded, the rows are redrawn on return to the screen. An empty
		// adapter is left alone.
		if (mClubsAdapter.isEmpty() != true)
			mClubsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void restartLoader(Location location ) {
		
		// The list is hidden again for each new query, so stale rows are not shown while it loads.
		setListShown(false);
		
		Bundle args = new Bundle();

		// For example, longitude 2.5 and latitude 41.0 give
		// "...clubs/?longitude=2.5&latitude=41.0". When cityId is set, "&city=" and its value are
		// appended.
		String url = "http://api.nightlife.example/api/clubs/?longitude=" +
				location.getLongitude()+
				"&latitude="+location.getLatitude();
		if(cityId!=null)
			url+="&city="+cityId;
		args.putString("url", url);
		Log.w("restart", args.getString("url"));
		// restartLoader, unlike initLoader, drops any load already running under id 0 and starts
		// one with these args, so the latest location wins.
		getLoaderManager().restartLoader(0, args, this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.around_you_menu_clubs, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// No menu items are handled here; every selection goes to the superclass.
		switch (item.getItemId()) {
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ClubDetails.class);
		
		// Only the club id is passed, whereas the event list passes the whole Event object.
		intent.putExtra("clubId", mClubsAdapter.getItem(position).getId());

		startActivity(intent);
	}
	
	@Override
	public Loader<List<Club>> onCreateLoader(int id, Bundle args) {
		String url = args.getString("url");
		return new ClubDetailsLoader(getActivity(), url);	
	}

	@Override
	public void onLoadFinished(Loader<List<Club>> loader, List<Club> data) {
        mClubsAdapter.setData(data);
        
        // The list animates in only while the fragment is resumed; otherwise it is shown at once.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        isLoading = false;
	}

	@Override
	public void onLoaderReset(Loader<List<Club>> loader) {
		// The rows are cleared when the loader resets, so the adapter stops holding the old list.
		mClubsAdapter.setData(null);	
	}

}
