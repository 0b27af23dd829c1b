/*
 * Data holder for one event, filled from the server's JSON and passed between screens as a
 * Parcelable extra. Like Club, its Parcel constructor and writeToParcel share one field order.
 */
package com.rentero.ninepmglobal.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * An event as the server sends it, with the name and location of its club. distance and
 * distanceString are not in the JSON: the loader sets them from the last known location.
 */
public class Event implements Parcelable {
	String name;
	String clubName;
	DateTime date;
	Image image;
	Location location;
	int distance;
	String distanceString;

	/**
	 * No-argument constructor for reflective creation; distance and distanceString stay at 0 and
	 * null until they are set.
	 */
	Event() {
	}

	Event(Parcel in) {
		name = in.readString();
		clubName = in.readString();
		// Joda DateTime is Serializable, so it is carried through Java serialization like Image
		// and Location.
		date = (DateTime) in.readSerializable();
		image = (Image) in.readSerializable();
		location = (Location) in.readSerializable();
		distance = in.readInt();
		distanceString = in.readString();
	}

	public String getName() {
		return name;
	}

	public String getClubName() {
		return clubName;
	}

	public DateTime getDate() {
		return date;
	}

	public Image getImage() {
		return image;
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
		// Must match the read order in Event(Parcel) exactly; any mismatch shifts every later
		// value.
		dest.writeString(name);
		dest.writeString(clubName);
		dest.writeSerializable(date);
		dest.writeSerializable(image);
		dest.writeSerializable(location);
		dest.writeInt(distance);
		dest.writeString(distanceString);
	}

	/**
	 * Looked up by name whenever an Event extra is read, as in EventDetails and the tests'
	 * getParcelableExtra calls.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
