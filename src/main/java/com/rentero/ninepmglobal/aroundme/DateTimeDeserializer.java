/*
 * Gson hook that turns a JSON string into a joda DateTime by passing it to DateTime's parsing
 * constructor.
 */
package com.rentero.ninepmglobal.aroundme;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Reads the server's ISO 8601 date strings into joda DateTimes.
 */
public class DateTimeDeserializer implements JsonDeserializer<DateTime> {
	@Override
	public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// A value that is not a string, or not parsable as ISO 8601, throws here and fails the
		// whole Gson parse.
		return new DateTime(json.getAsString());
	}
}
