/*
 * Tests the three tabs once startMain has loaded both location lists: order and distance text, the
 * city filter, ticking favorites, the date picker, the map item and the request URL. The fragments
 * come from the tab tags. The tests drive them through views and menus, and also by setting fields
 * such as cityId and calling onLocationChanged directly.
 */
package com.rentero.ninepmglobal.aroundme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rentero.ninepmglobal.Device;
import com.rentero.ninepmglobal.MainActivity;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.map.MapV2;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	MainActivity activity;
	EventListFragment events;
	ClubsListFragment clubs;
	FavoritesListFragment favorites;

	@Before
	public void start() throws Exception {
		activity = Device.startMain();
		events = (EventListFragment) activity.getSupportActionBar().getTabAt(0).getTag();
		clubs = (ClubsListFragment) activity.getSupportActionBar().getTabAt(1).getTag();
		favorites = (FavoritesListFragment) activity.getSupportActionBar().getTabAt(2).getTag();
		// Favorites are not waited for; with nothing ticked they load no events.
		Device.waitUntil(() -> !events.isLoading && !clubs.isLoading);
	}

	@Test
	public void clubsAroundTheFixComeNearestFirstAndACityFiltersThem() throws Exception {
		// A row reads name, street and distance; the third club has no address, so its row has
		// only two parts.
		assertEquals(List.of("Purple Room | Kneza Mihaila 10 | 455m", "Teal Dock | Karadjordjeva 5 | 1.22km",
				"Orange Yard | 68.84km"), Device.rows(clubs.mClubsAdapter));

		clubs.getListView().performItemClick(null, 0, 0);
		// The row passes the club's id as the clubId extra, 1 for the nearest club.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClubDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("clubId", 0));

		// A city filter is applied by setting cityId and replaying the current location; only the
		// third club is in city 2.
		clubs.cityId = 2;
		clubs.onLocationChanged(clubs.location);
		Device.waitUntil(() -> !clubs.isLoading);
		assertEquals(List.of("Orange Yard | 68.84km"), Device.rows(clubs.mClubsAdapter));
	}

	@Test
	public void tickingAClubSavesItAndReloadsTheFavorites() throws Exception {
		CheckBox box = (CheckBox) clubs.mClubsAdapter.getView(1, null, clubs.getListView()).findViewById(R.id.fav_check_box);
		// The box must not take focus, or the row would stop receiving item clicks.
		assertFalse(box.isFocusable());
		box.setChecked(true);
		// Index 1 is the second-nearest club, id 2, saved as the JSON array "[2]".
		assertEquals("[2]", activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("favorite_club_ids", null));
		// The four rows are two events plus a date header for each, since they fall on different
		// days.
		Device.waitUntil(() -> favorites.getListAdapter().getCount() == 4);
		assertEquals(List.of("Friday Beats", "Winter Opening"), names(favorites.mFavoritesAdapter.getData()));

		box.setChecked(false);
		assertEquals("[]", activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("favorite_club_ids", null));
		// Unticking saves "[]", and the reload ends with no rows at all, not even headers.
		Device.waitUntil(() -> favorites.getListAdapter().getCount() == 0);
	}

	/**
	 * Takes the model list, such as an adapter's getData(), so header rows never appear in it.
	 */
	static List<String> names(List<com.rentero.ninepmglobal.models.Event> events) {
		List<String> names = new ArrayList<String>();
		for (com.rentero.ninepmglobal.models.Event event : events) {
			names.add(event.getName());
		}
		return names;
	}

	@Test
	public void eventsOfTheDayComeNearestFirst() {
		String today = new DateTime().toString(DateTimeFormat.longDate().withLocale(Locale.UK));
		// By default only today's events show, nearest first, with club name, long date and
		// distance.
		assertEquals(List.of("Deep House Night | Purple Room | " + today + " | 455m",
				"Friday Beats | Teal Dock | " + today + " | 1.22km"), Device.rows(events.mEventsAdapter));
	}

	@Test
	public void aPickedDateReloadsThatDayWithItsEmptyText() throws Exception {
		// Picking tomorrow replaces the list with that day's single event.
		pick(1);
		Device.waitUntil(() -> names(events.mEventsAdapter.getData()).equals(List.of("Retro Party")));

		pick(2);
		Device.waitUntil(() -> events.mEventsAdapter.isEmpty());
		// The empty view names the picked day in the full date format.
		String day = new DateTime().plusDays(2).toString(DateTimeFormat.fullDate().withLocale(Locale.UK));
		assertEquals("There are no announced events on " + day,
				((TextView) events.getListView().getEmptyView()).getText().toString());
	}

	/** Picks the day that many days from today in the date picker of the events' menu. */
	void pick(int days) throws Exception {
		Device.menu(activity, R.id.changeDate);
		// The menu item shows the picker through a fragment transaction; running it now makes the
		// "datePicker" fragment and its dialog available.
		activity.getSupportFragmentManager().executePendingTransactions();
		DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add carries over the ends of months and years.
		day.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button passes the set date to the fragment's listener, which reloads the
		// list.
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theMapItemOpensMapV2WithAMarkerPerItem() {
		// The events tab is selected at start, so the map gets events, each with its club as the
		// snippet.
		assertEquals(List.of("Deep House Night: Purple Room", "Friday Beats: Teal Dock"), markers());

		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
		// Running the tab transaction unhides the clubs fragment, so its menu handler now receives
		// the map item.
		activity.getSupportFragmentManager().executePendingTransactions();
		// A club without an address has a null snippet, which the string concatenation shows as
		// "null".
		assertEquals(List.of("Purple Room: Kneza Mihaila 10", "Teal Dock: Karadjordjeva 5", "Orange Yard: null"), markers());
	}

	List<String> markers() {
		Device.menu(activity, R.id.viewMap);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MapV2 map = Robolectric.buildActivity(MapV2.class, intent).setup().get();
		// The markers come back as the MarkerOptions MapV2 passed, in the order they were added.
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<String> markers = new ArrayList<String>();
		for (MarkerOptions marker : googleMap.getMarkers()) {
			markers.add(marker.getTitle() + ": " + marker.getSnippet());
		}
		return markers;
	}

	@Test
	public void distanceTextAndRequestUrls() throws Exception {
		Calendar day = Calendar.getInstance();
		day.set(2027, Calendar.MARCH, 7);
		// With cityId 1 and a fixed day, the URL holds the fix's longitude and latitude, the day
		// written month first with the month counted from 1, and city=1.
		events.cityId = 1;
		events.restartLoader(events.location, day);
		assertEquals("http://api.nightlife.example/api/events/?longitude=20.46&latitude=44.815&date=3.7.2027.&city=1",
				((EventListLoader) (Object) events.getLoaderManager().getLoader(0)).url);

		// Metres below 1000, else kilometres cut (not rounded) to two decimals.
		assertEquals("999m", purpleRoomAt(999));
		// 1000 m moves into kilometres and shows as 1.0km; 1239 m is 1.239 km, shown as 1.23 and
		// not 1.24.
		assertEquals("1.0km", purpleRoomAt(1000));
		assertEquals("1.23km", purpleRoomAt(1239));
	}

	/** The distance the clubs list shows for Purple Room when the fix is that many metres south of it. */
	String purpleRoomAt(int metres) throws Exception {
		Location club = new Location("club");
		club.setLatitude(44.8185);
		club.setLongitude(20.4570);
		Location fix = new Location(club);
		// Bisects the southward offset between 0 and 0.1 degrees 60 times; while the distance is
		// under metres + 0.5 the offset grows, so it ends just below that bound.
		double low = 0, high = 0.1;
		for (int i = 0; i < 60; i++) {
			fix.setLatitude(club.getLatitude() - (low + high) / 2);
			if (fix.distanceTo(club) < metres + 0.5) {
				low = (low + high) / 2;
			} else {
				high = (low + high) / 2;
			}
		}
		// Reporting the fix to the location manager as well keeps its last known location in line
		// with what the list is given.
		Device.fix(fix.getLatitude(), fix.getLongitude());
		// Moves of less than 100 m are not reported, so the list is told of this one.
		clubs.onLocationChanged(fix);
		Device.waitUntil(() -> !clubs.isLoading);
		// The distance text is read straight from the model, so no row has to be rendered.
		return clubs.mClubsAdapter.getItem(0).getDistanceString();
	}
}
