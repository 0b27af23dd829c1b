/*
 * Checks the first screen after startMain: the events tab is selected, and both location lists
 * load for the city-centre fix.
 */
package com.rentero.ninepmglobal;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.rentero.ninepmglobal.models.Club;
import com.rentero.ninepmglobal.models.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheClubsAndEventsAroundTheFix() throws Exception {
		MainActivity activity = Device.startMain();
		ListAdapter events = ((ListFragment) activity.getSupportActionBar().getTabAt(0).getTag()).getListAdapter();
		ListAdapter clubs = ((ListFragment) activity.getSupportActionBar().getTabAt(1).getTag()).getListAdapter();
		// Waits for exact counts, two events and three clubs for that fix; item 0 is then the
		// nearest of each.
		Device.waitUntil(() -> events.getCount() == 2 && clubs.getCount() == 3);

		assertEquals("Events", activity.getSupportActionBar().getSelectedTab().getText());
		assertEquals("Deep House Night", ((Event) events.getItem(0)).getName());
		assertEquals("Purple Room", ((Club) clubs.getItem(0)).getName());
	}
}
