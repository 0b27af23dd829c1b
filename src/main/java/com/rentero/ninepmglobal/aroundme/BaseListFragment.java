/*
 * Base for the location-driven lists: each subclass implements restartLoader, which runs whenever
 * a new network fix arrives while the fragment is resumed. The order matters: lm is fetched in
 * onActivityCreated before onResume uses it, and updates are registered in onResume and dropped in
 * onPause. Subclasses and tests read location, cityId and isLoading directly.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.rentero.ninepmglobal.R;

/**
 * A list around the user's location. It takes the network provider's last known fix, and every
 * later one, and hands it to restartLoader; without a fix nothing is requested.
 */
public abstract class BaseListFragment extends SherlockListFragment implements LocationListener {

	/**
	 * City to filter by, or null for no filter.
	 */
	Integer cityId;
	/**
	 * The last location the list was loaded for.
	 */
	Location location;
	/**
	 * Set true on each fix and cleared once the subclass's load ends; the tests poll it to know a
	 * list is ready.
	 */
	boolean isLoading = false;
	LocationManager lm;
	View.OnClickListener mapButtonListener;

	public abstract void restartLoader(Location location);

	/**
	 * Sets what the map item of the menu does.
	 */
	public void onViewMapButtonListener(View.OnClickListener listener) {
		mapButtonListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for updates at most every 60 s (60000 ms) and only after moves of 100 m or more, so
		// smaller moves leave the list as it is.
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, this);
		Location lastKnown = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Only a fragment that has never had a location uses the cached fix; later resumes keep
		// the old list until an update arrives.
		if (location == null && lastKnown != null) {
			onLocationChanged(lastKnown);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Without this the listener would keep receiving fixes, and keep restarting loads, while
		// the fragment is paused.
		lm.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
		isLoading = true;
		restartLoader(newLocation);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.viewMap) {
			// The fragment's root view is passed as the clicked view; the listener has to be set
			// beforehand through onViewMapButtonListener.
			mapButtonListener.onClick(getView());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
