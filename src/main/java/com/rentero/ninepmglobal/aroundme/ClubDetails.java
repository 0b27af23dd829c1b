/*
 * Shows one club's details as a list: the first row is the club header and the rows after it are
 * that club's events. onCreate reads the club id from the intent and the saved favorite ids from
 * shared preferences, then starts the nested loader through the callbacks. The loader fetches the
 * club and then its events over HTTP and returns one mixed list, which onLoadFinished hands to the
 * adapter. The adapter binds row 0 as a Club and later rows as Events. The favorites list read at
 * creation is what the menu toggles and writes back as JSON under the same preference key.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.models.Club;
import com.rentero.ninepmglobal.models.Event;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;

/**
 * Activity for details about a club.
 */
public class ClubDetails extends SherlockFragmentActivity {
	Context mContext;
	ClubDetailsAdapter mAdapter;
	ListView mListView;
	ProgressBar mProgressBar;
	ImageLoader imageLoader= ImageLoader.getInstance();	
	Integer clubId;
	SharedPreferences favoritesPrefs;
	ArrayList<Integer> favorites;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext=this;
		// A missing extra gives 0, and that 0 goes into the request URLs as is.
		clubId=getIntent().getIntExtra("clubId", 0);
		
		mAdapter=new ClubDetailsAdapter(this);
		setContentView(R.layout.list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mProgressBar=(ProgressBar)findViewById(R.id.progress_bar);
		
		mListView=(ListView)findViewById(R.id.list);
		mListView.setDividerHeight(0);
		// With dividers turned off, this blank footer, one default_padding tall, gives the last
		// row some space below it. It is not selectable, so a tap on it reaches no listener.
		View footer = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
		        AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.default_padding));
		footer.setLayoutParams(params );
		mListView.addFooterView(footer, null, false);
		mListView.setSelector(android.R.color.transparent);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the club header row, so only event rows open EventDetails.
				if (position != 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, EventDetails.class);
					intent.putExtra("event", (Event) mAdapter.getItem(position));
					startActivity(intent);	
				}
			}
		});
		
		favoritesPrefs =  this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Gson gson=new Gson();
		String fav=favoritesPrefs.getString("favorite_club_ids", "[]");
		
		// The preference holds a JSON array of ids, which is parsed to Integer[] and copied into
		// an ArrayList so the menu can add and remove entries. The "[]" default gives an empty
		// list.
		favorites=new ArrayList<Integer>(Arrays.asList(gson.fromJson(fav, Integer[].class)));
		
		// Loader id 0 with these callbacks; if a loader with that id already exists, initLoader
		// reuses it instead of creating a new one.
		getSupportLoaderManager().initLoader(0, new Bundle(), callbacks);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();

	    // The session opened here is closed in onStop, so it spans the activity's visible
	    // lifetime.
	    FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_id));
	    
	}

	@Override
	protected void onStop() {
	    super.onStop();

	    FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Shared by every adapter instance. It shows no_club while loading and clears the view first,
	 * caches in memory and on disc, decodes at power-of-two sample sizes in RGB_565, and fades in
	 * over 300 ms.
	 */
	static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.no_club)
	.resetViewBeforeLoading()
	.cacheInMemory()
	.cacheOnDisc()
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(300))
	.build();

	/**
	 * Expects setData to receive a list whose item 0 is a Club and whose remaining items are
	 * Events. getView casts by position, so any other order throws ClassCastException.
	 */
	public static class ClubDetailsAdapter extends EventListAdapter {
		Context mContext;
		private int TYPE_CLUB=0;
		private int TYPE_EVENT=1;

		public ClubDetailsAdapter(Context context) {
			super(context);
			mContext=context;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The two view types let the ListView recycle header and event rows separately, so a
		 * non-null convertView always comes from the layout this position needs.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position ==0) {
				return TYPE_CLUB;
			}
			return TYPE_EVENT;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				if (getItemViewType(position)==TYPE_CLUB) {
					view=mInflater.inflate(R.layout.activity_club_details, parent, false);
				} else {
					view=mInflater.inflate(R.layout.event_list_item, parent, false);
				}
			} else {
				view=convertView;
			}
			
			if (getItemViewType(position)==TYPE_CLUB) {
				final Club club=(Club)getItem(position);
							
				((TextView) view.findViewById(R.id.club_name)).setText(club.getName());
				
				// With an address the line reads "address, city name"; without one it shows only
				// the city name.
				if (club.getAddress() != null) {
					((TextView) view.findViewById(R.id.city_address)).setText(club.getAddress()+", "+club.getCity().getName());
				} else {
					((TextView) view.findViewById(R.id.city_address)).setText(club.getCity().getName());
				}
				
				((TextView) view.findViewById(R.id.club_description)).setText(club.getDescription());
				
				ImageView image=(ImageView) view.findViewById(R.id.club_image);
				
				// Only the first image's big variant is shown. With no images, no load is started.
				if (club.getImages().length>0) {
					String imageUrl=club.getImages()[0].getImageBig();
					imageLoader.displayImage(imageUrl, image,options);
				}
				
				TextView website=((TextView) view.findViewById(R.id.website));
				website.setText(club.getWebsite());
				website.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        String url=club.getWebsite();
				        // A null website makes the tap do nothing.
				        if (url == null) {
				        	return;
				        }
				        if (!url.startsWith("http://") && !url.startsWith("https://")) {
				        	url="http://"+url;
				        }
				        intent.setData(Uri.parse(url));
				        mContext.startActivity(intent);
				    }
				});
				
				((TextView) view.findViewById(R.id.facebook_page)).setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	String urlFb = "fb://page/"+club.getFacebookId();
				    	Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse(urlFb));

				        final PackageManager packageManager = mContext.getPackageManager();
				        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				        if(list.size() == 0){
				            urlFb = "http://www.facebook.com/"+club.getFacebookId();  //catches Facebook pages
				            intent.setData(Uri.parse(urlFb));
				        }
				        mContext.startActivity(intent);
				    }
				});
				
			} else {
				// Event rows are filled by EventListAdapter.bindEventToList, and the view it
				// returns is used.
				view=bindEventToList((Event) getItem(position), view);
			}
		
			return view;
		}
	}
	
	/**
	 * A custom Loader that loads the club details and its events from the server,
	 * using the club id passed into the constructor
	 */
	public static class ClubDetailsLoader extends AsyncTaskLoader<List<Object>> {
		/**
		 * Last result delivered, kept so that onStartLoading can hand it out again without a new
		 * fetch.
		 */
		List<Object> data;
		int clubId;
		Context context;

		public ClubDetailsLoader(Context context, int clubId) {
			super(context);
			this.clubId=clubId;
		}

		@Override
		public List<Object> loadInBackground() {
			List<Object> list = new ArrayList<Object>();
			
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://clubs.example/api/clubs/"+clubId);
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// On a non-200 status only a log line is written and the body stays empty. Gson
				// parses an empty document to null, which leads to the early return below.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} else {
					Log.e("greska", "Failed to download file");
				}
				
				String json=builder.toString();
				
				Gson gson=new Gson();
				Club club=gson.fromJson(json, Club.class);
				if (club == null) {
					// No club came back, so there is no header row and the list stays empty.
					return list;
				}
				// Added first so the club becomes row 0 in the adapter.
				list.add(club);
				//dohvatanje eventa
				HttpGet eventsGet = new HttpGet("http://clubs.example/api/events/?club="+clubId);
				response = client.execute(eventsGet);
				statusCode = response.getStatusLine().getStatusCode();
				
				StringBuilder eventsBuilder = new StringBuilder();
				// On a non-200 status eventsBuilder stays empty, so events is null and
				// events.length throws. That exception is caught below, and the list returned
				// holds just the club.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						eventsBuilder.append(line);
					}
				} else {
					Log.e("greska", "Failed to download file");
				}
				
				json=eventsBuilder.toString();
				GsonBuilder gsonBuilder=new GsonBuilder();
				// The deserializer is registered so that Joda DateTime fields in Event can be
				// parsed from the events JSON.
				gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeDeserializer());
				gson=gsonBuilder.create();
				Event[] events=gson.fromJson(json, Event[].class);
				
				for (int i=0;i<events.length; i++) {
					list.add(events[i]);
				}
				
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including both returns inside the try, and releases the
				// client's connections.
				client.getConnectionManager().shutdown();
			}

			return list;
		}

		/**
		 * Called when there is new data to deliver to the client.
		 */
		@Override
		public void deliverResult(List<Object> evs) {
			data = evs;
			// When the loader is not started, the result is only stored in data and is delivered
			// at the next onStartLoading.
			if (isStarted()) {
				// If the Loader is started, immediately deliver its results
				super.deliverResult(evs);
			}
		}

		@Override
		protected void onStartLoading() {
			if (data != null) {
				deliverResult(data);
			}
			// A fetch starts only when nothing is cached yet or a content change was flagged;
			// otherwise the cached list just delivered is enough.
			if (takeContentChanged() || data == null) {
				forceLoad();
			}
		}
	}
	
	LoaderManager.LoaderCallbacks<List<Object>> callbacks = new LoaderManager.LoaderCallbacks<List<Object>>() {

		@Override
		public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
			// clubId is the activity field set in onCreate before initLoader runs.
			return new ClubDetailsLoader(mContext, clubId);
		}

		/**
		 * Move the Loader's data into the adapter once it is finished
		 */
		@Override
		public void onLoadFinished(Loader<List<Object>> loader,
				List<Object> events) {
			// The list is the club followed by its events, or empty if the club could not be
			// loaded.
			mAdapter.setData(events);

			// The list should now be shown.
			setListShown(true);
		}

		@Override
		public void onLoaderReset(Loader<List<Object>> loader) {
			// Passing null empties the adapter, so it stops holding the loader's data.
			mAdapter.setData(null);
		}
	};
	
	/**
	 * Show or hide the loading icon.
	 * @param shown
	 */
	private void setListShown(boolean shown) {
		if (shown) {
			mProgressBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflate the activity's menu in the action-bar.
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_club_details, menu);
		
		return true;
	}
	
	/**
	 * What happens when a menu item is selected in the action-bar
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			//Up Navigation
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.club_share:
			//Share
			if (!mAdapter.isEmpty()) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.facebook.com/"+((Club) mAdapter.getItem(0)).getFacebookId());
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share..."));
			}
			return true;
		case R.id.club_favorite:
			//Favorite
								
			if (!favorites.contains(clubId)) {
				favorites.add(clubId);
				item.setIcon(R.drawable.ic_favorites);
			} else {
				favorites.remove(clubId);
				item.setIcon(R.drawable.ic_unchecked_favorite);
			}
			SharedPreferences.Editor editor = favoritesPrefs.edit();
			Gson gson=new Gson();
			// Written back as a JSON array under the key that ClubsListAdapter also reads. commit
			// writes it synchronously.
			editor.putString("favorite_club_ids",gson.toJson(favorites.toArray(), Integer[].class));
			editor.commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Sets the favorite icon before the menu is shown
	 * @param menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (favorites.contains(clubId)) {
			// The icon is set on the item at index 1 of the menu inflated from
			// activity_club_details, to match the current favorite state.
			menu.getItem(1).setIcon(R.drawable.ic_favorites);
		} else {
			menu.getItem(1).setIcon(R.drawable.ic_unchecked_favorite);
		}
		return true;
	}
}
