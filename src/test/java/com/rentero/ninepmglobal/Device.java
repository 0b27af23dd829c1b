/*
 * Static helpers shared by the Robolectric tests. startMain starts api.ApiServer and simulates a
 * fix before it builds MainActivity, so the lists find a cached location at their first resume.
 * Waiting is done by polling: waitUntil alternately sleeps and drains the main looper, where
 * loader results are delivered. The row helpers render adapter views and flatten their text, so a
 * whole row can be compared as one string.
 */
package com.rentero.ninepmglobal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the device and the user do in the tests: the API stand-in, a network fix, waiting for
 * loads, reading a row.
 */
public final class Device {
	/** A spot in the city centre of the stand-in's data. */
	public static final double LATITUDE = 44.8150, LONGITUDE = 20.4600;

	public static MainActivity startMain() throws Exception {
		api.ApiServer.start();
		fix(LATITUDE, LONGITUDE);
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** The network provider reports this position. */
	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Robolectric stores this as the last known network location and notifies registered
		// listeners, such as resumed list fragments.
		shadowOf(lm).simulateLocation(location);
		// Drains the main looper so the listener callbacks, and anything they post, run before fix
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before the first sleep, so a condition that already holds
		// returns at once without idling.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep lets work on other threads move on; idle() then runs whatever they
			// posted to the main thread.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the activity's options menu and picks the item with this id; returns the menu. */
	public static RoboMenu menu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// Calls the panel callbacks the way the framework does, so fragments add their items
		// before one is picked.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		// Selection is passed to onOptionsItemSelected of the activity and its fragments that are
		// not hidden, which is how BaseListFragment's map item is reached.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		return menu;
	}

	/** The rows the adapter gives, each as row() reads it. */
	public static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(row(adapter, i));
		}
		return rows;
	}

	/** The texts a row shows, joined by " | ". */
	public static String row(ListAdapter adapter, int position) {
		// A null convertView and parent force a new view on each call, so no state from another
		// row is reused.
		return texts(adapter.getView(position, null, null));
	}

	public static String texts(View view) {
		if (view instanceof TextView) {
			// A TextView gives its own text even when empty; the caller's loop then skips empty
			// pieces.
			return ((TextView) view).getText().toString();
		}
		StringBuilder builder = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					// Non-empty texts are joined depth-first, so a row with name, club and date
					// TextViews reads "a | b | c"; other views add nothing.
					builder.append(builder.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return builder.toString();
	}
}
