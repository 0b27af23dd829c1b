/*
 * City name carried inside a Club parcel through Java serialization.
 */
package com.rentero.ninepmglobal.models;

import java.io.Serializable;

public class City implements Serializable {
	String name;

	public String getName() {
		return name;
	}
}
