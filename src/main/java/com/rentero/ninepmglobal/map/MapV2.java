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
		boolean isClubs = getIntent().getBooleanExtra("isClubs", false);

		for (Parcelable item : getIntent().getParcelableArrayListExtra("data")) {
			if (isClubs) {
				Club club = (Club) item;
				if (club.getLocation() != null) {
					map.addMarker(new MarkerOptions()
							.position(new LatLng(club.getLocation().getLatitude(), club.getLocation().getLongitude()))
							.title(club.getName())
							.snippet(club.getAddress()));
				}
			} else {
				Event event = (Event) item;
				if (event.getLocation() != null) {
					map.addMarker(new MarkerOptions()
							.position(new LatLng(event.getLocation().getLatitude(), event.getLocation().getLongitude()))
							.title(event.getName())
							.snippet(event.getClubName()));
				}
			}
		}
	}
}
