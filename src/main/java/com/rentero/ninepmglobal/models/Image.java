/*
 * Carried through Java serialization inside Club parcels as an array and inside Event parcels as a
 * single value.
 */
package com.rentero.ninepmglobal.models;

import java.io.Serializable;

/**
 * URLs of one picture in the sizes the server makes.
 */
public class Image implements Serializable {
	String imageMedium;
	String imageBig;

	public String getImageMedium() {
		return imageMedium;
	}

	public String getImageBig() {
		return imageBig;
	}
}
