/*
 * Coordinate pair from the server's JSON; MapV2 turns it into a marker's LatLng, and it is
 * serialized inside Club and Event parcels.
 */
package com.rentero.ninepmglobal.models;

import java.io.Serializable;

public class Location implements Serializable {
	double latitude;
	double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
