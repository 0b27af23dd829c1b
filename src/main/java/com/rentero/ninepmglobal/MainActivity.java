/*
 * Builds the main screen: three list fragments share the activity's content area, and action bar
 * tabs switch which one is visible. Each tab carries its fragment as its tag, so the tab callbacks
 * and the tests both reach the fragment through getTag().
 */
package com.rentero.ninepmglobal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rentero.ninepmglobal.aroundme.ClubsListFragment;
import com.rentero.ninepmglobal.aroundme.EventListFragment;
import com.rentero.ninepmglobal.aroundme.FavoritesListFragment;

/**
 * Tabs for the events and clubs around the user and the favorite clubs' events. All three lists
 * are added at once, so each loads at start; a tab shows its own and hides the others.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Kept in a field, unlike the other two lists, so refreshFavorites() can reach it later.
	 */
	FavoritesListFragment favoritesFragment = new FavoritesListFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment[] fragments = { EventListFragment.newInstance(), ClubsListFragment.newInstance(), favoritesFragment };
		String[] titles = { "Events", "Clubs", "Favorites" };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			// Every list starts hidden; adding the first tab selects it, which shows the events
			// list, as MainActivityTest checks.
			ft.add(android.R.id.content, fragment).hide(fragment);
		}
		ft.commit();

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < fragments.length; i++) {
			// Titles and fragments are matched by the shared index i, so both arrays must stay in
			// the same order.
			bar.addTab(bar.newTab().setText(titles[i]).setTag(fragments[i]).setTabListener(this));
		}
	}

	/**
	 * Loads the favorites list again, after the favorite clubs changed.
	 */
	public void refreshFavorites() {
		favoritesFragment.restartLoader();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The framework runs this show and the previous tab's hide in the same transaction.
		ft.show((Fragment) tab.getTag());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.hide((Fragment) tab.getTag());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
