/*
 * An ArrayAdapter of clubs that also keeps its own copy, allClubs, of whatever setData received;
 * getData returns that copy. Each row shows the club's name, address and distance string, its
 * first medium image, and a favorite checkbox. The checkbox state comes from the favorite ids
 * stored in shared preferences. Toggling it updates those ids, writes them back under
 * "favorite_club_ids" and calls refreshFavorites on the parent, which must be a MainActivity or
 * the cast throws.
 */
package com.rentero.ninepmglobal.aroundme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentero.ninepmglobal.MainActivity;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.models.Club;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter that holds all clubs and controls binding clubs to items,
 * and has the logic for dealing with favorite check box changes
 * @see android.widget.ArrayAdapter
 *
 */
public class ClubsListAdapter extends ArrayAdapter<Club> {
	private final LayoutInflater mInflater;
	private ArrayList<Club> allClubs=new ArrayList<Club>();
	Activity mParentActivity;
	ImageLoader imageLoader=ImageLoader.getInstance();
	SharedPreferences favoritesPrefs;
	ArrayList<Integer> favorites;

	public ClubsListAdapter(Activity activity) {
		super(activity, R.layout.club_list_item);
		mInflater = (LayoutInflater)activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mParentActivity=activity;
		
		favoritesPrefs =  activity.getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Gson gson=new Gson();
		String fav=favoritesPrefs.getString("favorite_club_ids", "[]");
		
		// The stored JSON array of ids is parsed into a list the adapter can change; a missing key
		// gives an empty list through the "[]" default.
		favorites=new ArrayList<Integer>(Arrays.asList(gson.fromJson(fav, Integer[].class)));
	}

	/**
	 * Puts our custom clubs in data.
	 * @param data
	 */
	public void setData(List<Club> data) {
		// Both lists are cleared and refilled together, so that getData always matches the
		// adapter's contents.
		clear();
		allClubs.clear();
		if (data != null) {
			for (int i=0;i<data.size();i++){
				add(data.get(i));
				allClubs.add(data.get(i));
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Favorites are read again from preferences on every refresh, so ids changed elsewhere
		// under the same key show up in the checkboxes.
		Gson gson=new Gson();
		String fav=favoritesPrefs.getString("favorite_club_ids", "[]");
		
		favorites=new ArrayList<Integer>(Arrays.asList(gson.fromJson(fav, Integer[].class)));
		
		super.notifyDataSetChanged();
	}
	
	public ArrayList<Club> getData() {
		return allClubs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.club_list_item, parent, false);
		} else {
			view=convertView;
		}
	
		Club item=getItem(position);
		
		((TextView) view.findViewById(R.id.firstLineClub)).setText(item.getName());
		((TextView) view.findViewById(R.id.secondLineClub)).setText(item.getAddress());
		((TextView) view.findViewById(R.id.distanceLineClub)).setText(item.getDistanceString());
		
		CheckBox fav=((CheckBox) view.findViewById(R.id.fav_check_box));
		// The tag carries the club id to the shared listener, which reads it back to know which
		// club was toggled.
		fav.setTag(new Integer(item.getId()));
		fav.setOnCheckedChangeListener(favoriteListener);
		fav.setChecked(favorites.contains(item.getId()));
		ImageView image=((ImageView) view.findViewById(R.id.iconClub));
		
		// Only the first image's medium variant is loaded, and only when the club has at least one
		// image.
		if (item.getImages().length>0) {
			String imageUrl=item.getImages()[0].getImageMedium();
			imageLoader.displayImage(imageUrl, image);
		}
		
		return view;
	}
	
	private CompoundButton.OnCheckedChangeListener favoriteListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Integer clubId=(Integer) buttonView.getTag();
			
			if (isChecked) {
				// The contains checks keep each id at most once. Because clubId is an Integer,
				// remove resolves to remove(Object) and removes the id itself.
				if (!favorites.contains(clubId)) {
					favorites.add(clubId);
				}
			} else {
				if (favorites.contains(clubId)) {
					favorites.remove(clubId);
				}
			}
			SharedPreferences.Editor editor = favoritesPrefs.edit();
			Gson gson=new Gson();
			// Saved as a JSON array under the same key that ClubDetails reads and writes.
			editor.putString("favorite_club_ids",gson.toJson(favorites.toArray(), Integer[].class));
			editor.commit();
			
			((MainActivity) mParentActivity).refreshFavorites();
		}
	};
}
