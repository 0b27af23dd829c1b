package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK: only the calls the app makes, and it sends nothing.
 */
public final class FlurryAgent {

	/**
	 * Does nothing here, whereas Flurry's SDK starts a session.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
