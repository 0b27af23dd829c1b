/*
 * Tests the screens opened from list rows: ClubDetails with its header, events, links and menu
 * items, and EventDetails. clubDetails starts api.ApiServer, sets the centre fix and builds
 * ClubDetails with a clubId extra, and returns only once its adapter has data. Club 1 has full
 * details, club 2 is used for the favorite item, and club 3 has neither website nor address; the
 * server answers 404 for 99. The favorites test also traces how the date headers group events.
 */
package com.rentero.ninepmglobal.aroundme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.rentero.ninepmglobal.Device;
import com.rentero.ninepmglobal.MainActivity;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.models.Event;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/** ClubDetails of that club as a club row opens it, once its club and events are in. */
	static ClubDetails clubDetails(int clubId) throws Exception {
		api.ApiServer.start();
		Device.fix(Device.LATITUDE, Device.LONGITUDE);
		ClubDetails activity = Robolectric.buildActivity(ClubDetails.class,
				new Intent().putExtra("clubId", clubId)).setup().get();
		// ClubDetails loads asynchronously, so the adapter is empty until the load ends.
		Device.waitUntil(() -> !activity.mAdapter.isEmpty());
		return activity;
	}

	static View header(ClubDetails activity) {
		// Row 0 of the adapter is the club header; event rows start at position 1.
		return activity.mAdapter.getView(0, null, activity.mListView);
	}

	@Test
	public void clubDetailsShowTheClubAndItsEvents() throws Exception {
		ClubDetails activity = clubDetails(1);
		// The header flattens to name, address with city, description, website and the Facebook
		// label, in that order.
		assertEquals("Purple Room | Kneza Mihaila 10, Belgrade | House and techno every night. | www.purpleroom.example | Facebook",
				Device.row(activity.mAdapter, 0));
		// getData holds only the events, so the header is not among the names.
		assertEquals(List.of("Deep House Night", "Retro Party", "Spring Warmup"), ListsTest.names(activity.mAdapter.getData()));
		// Position 1 is the first event because position 0 is the header.
		activity.mListView.performItemClick(null, 1, 1);
		Event opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("event");
		assertEquals("Deep House Night", opened.getName());

		// Without an address the city stands alone.
		ClubDetails orangeYard = clubDetails(3);
		// This reads the one view directly, since Device.row would merge it with the other header
		// texts.
		assertEquals("Novi Sad", ((TextView) header(orangeYard).findViewById(R.id.city_address)).getText().toString());

		// A tap on the blank footer under the last row opens nothing.
		ListView list = orangeYard.mListView;
		// Scrolling far past the end brings the last child, the footer, into view; y is one pixel
		// inside it.
		list.scrollListBy(10000);
		shadowOf(Looper.getMainLooper()).idle();
		int y = list.getChildAt(list.getChildCount() - 1).getTop() + 1;
		long now = SystemClock.uptimeMillis();
		// A raw down/up pair at x 10 taps the footer as a finger would, through ListView's own
		// touch handling.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
		// Idling one second lets the tap's delayed click run before the test checks that nothing
		// was started.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull(shadowOf(orangeYard).getNextStartedActivity());

		// A club the server doesn't know (404) leaves the list empty.
		ClubDetails unknown = Robolectric.buildActivity(ClubDetails.class, new Intent().putExtra("clubId", 99)).setup().get();
		// An empty adapter never changes, so the wait is on the list becoming visible, which marks
		// the end of the load.
		Device.waitUntil(() -> unknown.mListView.getVisibility() == View.VISIBLE);
		assertEquals(List.of(), Device.rows(unknown.mAdapter));
	}

	@Test
	public void websiteFacebookAndShareOpenTheirIntents() throws Exception {
		ClubDetails activity = clubDetails(1);
		View header = header(activity);
		header.findViewById(R.id.website).performClick();
		assertEquals(Uri.parse("http://www.purpleroom.example"), shadowOf(activity).getNextStartedActivity().getData());

		// No app handles fb://, so the web page opens; once one does, the app's page.
		header.findViewById(R.id.facebook_page).performClick();
		assertEquals(Uri.parse("http://www.facebook.com/purpleroom"), shadowOf(activity).getNextStartedActivity().getData());
		Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/purpleroom"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
		header.findViewById(R.id.facebook_page).performClick();
		assertEquals(Uri.parse("fb://page/purpleroom"), shadowOf(activity).getNextStartedActivity().getData());

		// Without a website its label opens nothing.
		ClubDetails orangeYard = clubDetails(3);
		header(orangeYard).findViewById(R.id.website).performClick();
		assertNull(shadowOf(orangeYard).getNextStartedActivity());

		// The share item is picked on club 1's screen, whose Facebook page is the text that gets
		// shared.
		Device.menu(activity, R.id.club_share);
		// The started intent is a chooser with the ACTION_SEND intent inside EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://www.facebook.com/purpleroom", share.getStringExtra(Intent.EXTRA_TEXT));

		// Up goes to the parent the manifest names; without one NavUtils throws.
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
	}

	@Test
	public void theFavoriteItemSavesTheClubAndSwapsItsIcon() throws Exception {
		ClubDetails activity = clubDetails(2);
		RoboMenu menu = Device.menu(activity, R.id.club_favorite);
		// Saving writes the id list as JSON under the same file and key that FavoritesListFragment
		// reads.
		assertEquals("[2]", activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("favorite_club_ids", null));
		// getCreatedFromResId tells which drawable the icon was built from: the filled one once
		// the club is a favorite.
		assertEquals(R.drawable.ic_favorites, shadowOf(menu.findItem(R.id.club_favorite).getIcon()).getCreatedFromResId());

		// A new MainActivity reads the saved id at the favorites' first load; the four rows are
		// two events, each under a date header, so item 1 is an event.
		MainActivity main = Device.startMain();
		FavoritesListFragment favorites = (FavoritesListFragment) main.getSupportActionBar().getTabAt(2).getTag();
		Device.waitUntil(() -> favorites.getListAdapter().getCount() == 4);
		assertEquals("Friday Beats", ((Event) favorites.getListAdapter().getItem(1)).getName());

		// Picking the same item again toggles back: the id is removed and the outline icon
		// returns.
		menu = Device.menu(activity, R.id.club_favorite);
		assertEquals("[]", activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("favorite_club_ids", null));
		assertEquals(R.drawable.ic_unchecked_favorite, shadowOf(menu.findItem(R.id.club_favorite).getIcon()).getCreatedFromResId());
	}

	@Test
	public void anEventRowOpensEventDetails() throws Exception {
		MainActivity activity = Device.startMain();
		EventListFragment events = (EventListFragment) activity.getSupportActionBar().getTabAt(0).getTag();
		// Waiting on the flag instead of a count keeps this independent of how many events come
		// back.
		Device.waitUntil(() -> !events.isLoading);
		// Position 0 is today's nearest event; performItemClick with a null view needs only the
		// adapter position.
		events.getListView().performItemClick(null, 0, 0);
		EventDetails details = Robolectric.buildActivity(EventDetails.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// today uses the same UK long-date format the row shows; 455m is that club's distance from
		// the centre fix.
		String today = new DateTime().toString(DateTimeFormat.longDate().withLocale(Locale.UK));
		assertEquals("Deep House Night | Purple Room | " + today + " | 455m",
				Device.texts(details.findViewById(android.R.id.content)));
	}

	@Test
	public void favoritesShowTheTickedClubsEventsUnderDateHeaders() throws Exception {
		MainActivity activity = Device.startMain();
		ClubsListFragment clubs = (ClubsListFragment) activity.getSupportActionBar().getTabAt(1).getTag();
		FavoritesListFragment favorites = (FavoritesListFragment) activity.getSupportActionBar().getTabAt(2).getTag();
		Device.waitUntil(() -> clubs.mClubsAdapter.getCount() == 3);
		// Each tick saves the ids and restarts the favorites load; only the final eleven-row
		// result is waited for.
		for (int i = 0; i < 3; i++) {
			((android.widget.CheckBox) clubs.mClubsAdapter.getView(i, null, clubs.getListView())
					.findViewById(R.id.fav_check_box)).setChecked(true);
		}
		Device.waitUntil(() -> favorites.getListAdapter().getCount() == 11);

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			Object item = favorites.getListAdapter().getItem(i);
			// Headers are plain String items and events are Event items, so each row becomes
			// either a name or a header text.
			rows.add(item instanceof Event ? ((Event) item).getName() : (String) item);
		}
		String inFiveDays = new DateTime().plusDays(5).toString(DateTimeFormat.fullDate().withLocale(Locale.UK));
		// Headers go from relative days to a full date for a day under a week away, then to whole
		// months ahead.
		assertEquals(List.of("Today", "Friday Beats", "Deep House Night", "Tomorow", "Retro Party", inFiveDays,
				"Jazz Session", "1 Month from now", "Winter Opening", "2 Months from now", "Spring Warmup"), rows);

		// Header rows are disabled, so only event rows react to taps.
		assertFalse(favorites.getListAdapter().isEnabled(0));
		// Position 2 is the second event under the first header, which is position 0.
		favorites.getListView().performItemClick(null, 2, 2);
		Event opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("event");
		assertEquals("Deep House Night", opened.getName());

		// The first event past this month is headed by its own month count.
		for (int i = 1; i < 3; i++) {
			((android.widget.CheckBox) clubs.mClubsAdapter.getView(i, null, clubs.getListView())
					.findViewById(R.id.fav_check_box)).setChecked(false);
		}
		// With only club 1 left, the rows are a header, Deep House Night, a header, Retro Party,
		// then the two-month header at index 4, because no event one month away remains.
		Device.waitUntil(() -> favorites.getListAdapter().getCount() == 6);
		assertEquals("2 Months from now", favorites.getListAdapter().getItem(4));
	}
}
