/*
 * Reads a parcelable list and a flag from its intent and puts one titled marker for each item that
 * has a location on the map fragment of R.layout.map. Nothing else is drawn and the camera is
 * never moved.
 */
package com.rentero.ninepmglobal.map;

import android.os.Bundle;
import android.os.Parcelable;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.models.Club;
import com.rentero.ninepmglobal.models.Event;
import com.rentero.ninepmglobal.models.Location;

/**
 * Map of the clubs or events passed as "data"; "isClubs" tells which. Each item that has a
 * location gets a marker with its name, and the address of a club or the club of an event.
 */
public class MapV2 extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Defaults to events, so a caller that leaves out the flag must pass Event items; a flag
		// that doesn't match the items makes the casts below throw.
		boolean isClubs = getIntent().getBooleanExtra("isClubs", false);

		// Events use their club's name as the snippet, and clubs use their address, which can be
		// null.
		for (Parcelable item : getIntent().getParcelableArrayListExtra("data")) {
			Location location;
			String title;
			String snippet;
			if (isClubs) {
				location = ((Club) item).getLocation();
				title = ((Club) item).getName();
				snippet = ((Club) item).getAddress();
			} else {
				location = ((Event) item).getLocation();
				title = ((Event) item).getName();
				snippet = ((Event) item).getClubName();
			}
			// Items without a location are skipped, so there can be fewer markers than items.
			if (location != null) {
				map.addMarker(new MarkerOptions()
						.position(new LatLng(location.getLatitude(), location.getLongitude()))
						.title(title)
						.snippet(snippet));
			}
		}
	}
}
