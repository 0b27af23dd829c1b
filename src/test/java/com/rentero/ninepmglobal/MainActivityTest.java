package com.rentero.ninepmglobal;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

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
		Device.waitUntil(() -> events.getCount() == 2 && clubs.getCount() == 3);

		assertEquals("Events", activity.getSupportActionBar().getSelectedTab().getText());
		System.out.println(Device.row(events, 0));
		System.out.println(Device.row(clubs, 0));
	}
}
