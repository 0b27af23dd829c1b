package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 map, which needs Google Play services: it draws
 * nothing and keeps the markers it is given.
 */
public final class GoogleMap {
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	/**
	 * Returns void here; the real addMarker returns a Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
