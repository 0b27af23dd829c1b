/*
 * Data holder filled from the server's JSON and passed between activities as a Parcelable. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * because a Parcel stores no field names. The nested City, Image[] and Location go through Java
 * serialization.
 */
package com.rentero.ninepmglobal.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A club as the server sends it. distance and distanceString are not in the JSON: the loader
 * sets them from the last known location.
 */
public class Club implements Parcelable {
	int id;
	String name;
	String address;
	City city;
	String description;
	Image[] images;
	String website;
	String facebookId;
	Location location;
	int distance;
	String distanceString;

	/**
	 * No-argument constructor for reflective creation; the fields keep their defaults until they
	 * are filled.
	 */
	Club() {
	}

	Club(Parcel in) {
		id = in.readInt();
		name = in.readString();
		address = in.readString();
		// readSerializable gives back null for a field written as null, so a club without a city,
		// images or location survives the round trip.
		city = (City) in.readSerializable();
		description = in.readString();
		images = (Image[]) in.readSerializable();
		website = in.readString();
		facebookId = in.readString();
		location = (Location) in.readSerializable();
		distance = in.readInt();
		distanceString = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public City getCity() {
		return city;
	}

	public String getDescription() {
		return description;
	}

	public Image[] getImages() {
		return images;
	}

	public String getWebsite() {
		return website;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public Location getLocation() {
		return location;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getDistanceString() {
		return distanceString;
	}

	public void setDistanceString(String distanceString) {
		this.distanceString = distanceString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Mirrors the order in Club(Parcel); a new field has to be added at the same position in
		// both.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeSerializable(city);
		dest.writeString(description);
		dest.writeSerializable(images);
		dest.writeString(website);
		dest.writeString(facebookId);
		dest.writeSerializable(location);
		dest.writeInt(distance);
		dest.writeString(distanceString);
	}

	/**
	 * The framework looks up CREATOR by name to rebuild clubs from extras such as MapV2's "data"
	 * list.
	 */
	public static final Parcelable.Creator<Club> CREATOR = new Parcelable.Creator<Club>() {
		@Override
		public Club createFromParcel(Parcel in) {
			return new Club(in);
		}

		@Override
		public Club[] newArray(int size) {
			return new Club[size];
		}
	};
}
