/*
 * Reads the favorite club ids from shared preferences, builds an events URL from them and hands it
 * to an EventListLoader with id 0. The loaded list goes to FavoriteListAdapter. Unlike the
 * location lists it needs no fix, and each restartLoader call replaces the previous load.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.gson.Gson;
import com.rentero.ninepmglobal.models.Event;

import java.util.List;

/**
 * Events of the favorite clubs, in the server's date order under FavoriteListAdapter's date
 * headers. It loads again each time it resumes and when MainActivity.refreshFavorites() asks.
 */
public class FavoritesListFragment extends SherlockListFragment implements
LoaderManager.LoaderCallbacks<List<Event>> {

	FavoriteListAdapter mFavoritesAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFavoritesAdapter = new FavoriteListAdapter(getActivity());
		setListAdapter(mFavoritesAdapter);
		// Shows the progress spinner until onLoadFinished swaps the list in.
		setListShown(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		restartLoader();
	}

	public void restartLoader() {
		// The ids are stored as a JSON array string, e.g. "[2]" after ticking club 2; if nothing
		// has been saved, the default "[]" gives an empty array.
		String fav = getActivity().getSharedPreferences("favorites", Context.MODE_PRIVATE)
				.getString("favorite_club_ids", "[]");
		Integer[] ids = new Gson().fromJson(fav, Integer[].class);
		Bundle args = new Bundle();
		// Ids are joined with commas, so [1,3] gives club=1,3; an empty array leaves nothing after
		// club=, and the tests show that this list then has no rows.
		args.putString("url", "http://clubs.example/api/events/?club=" + TextUtils.join(",", ids));
		// restartLoader, not initLoader, so a changed URL is fetched again instead of the old
		// result being delivered again.
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), EventDetails.class);
		intent.putExtra("event", (Event) mFavoritesAdapter.getItem(position));
		startActivity(intent);
	}

	@Override
	public Loader<List<Event>> onCreateLoader(int id, Bundle args) {
		// The server sends them by date, which the date headers need, so they are not sorted.
		return new EventListLoader(getActivity(), args.getString("url"), false);
	}

	@Override
	public void onLoadFinished(Loader<List<Event>> loader, List<Event> data) {
		mFavoritesAdapter.setData(data);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<List<Event>> loader) {
		// Empties the adapter so that it keeps no rows from the reset loader's data.
		mFavoritesAdapter.setData(null);
	}
}
