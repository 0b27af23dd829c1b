/*
 * Fetches a JSON array of clubs from the URL given at construction, computes each club's distance
 * from the last known network-provider location, and returns the clubs sorted nearest first. The
 * result is cached in mClubs, so a restart delivers it again without fetching. If the download
 * fails, the list is empty. If parsing or processing throws partway, the list holds the clubs
 * added so far, unsorted.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.gson.Gson;
import com.rentero.ninepmglobal.models.Club;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A custom Loader that loads clubs from the given url and computes
 * their distance from the last known location.
 */
public class ClubDetailsLoader extends AsyncTaskLoader<List<Club>> {
	List<Club> mClubs;
	LocationManager lm;
	Context context;
	String url;

	public ClubDetailsLoader(Context context, String url) {
		super(context);
		this.url=url;
		lm=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Sorts in ascending order of the Club's distance value, so the nearest club comes first.
	 */
	static final Comparator<Club> CLUB_COMPARATOR = new Comparator<Club>() {
		@Override
		public int compare(Club lhs, Club rhs) {
			return Float.compare(lhs.getDistance(), rhs.getDistance());
		}
	};
	
	/**
	 * Case-insensitive order by club name.
	 */
	static final Comparator<Club> ALPHABET_COMPARATOR = new Comparator<Club>() {
		@Override
		public int compare(Club lhs, Club rhs) {
			
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	};

	@Override
	public List<Club> loadInBackground() {
		List<Club> list=new ArrayList<Club>();
		
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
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
				// On a non-200 status the body stays empty, Gson yields null, and clubs.length
				// throws. That exception is caught below, and an empty list is returned.
				Log.e("greska", "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		String json=builder.toString();
		
		try
		{
			Gson gson=new Gson();
			Club[] clubs=gson.fromJson(json, Club[].class);
			
			for (int i=0;i<clubs.length; i++) {
				Club club=clubs[i];
				
				// Clubs without coordinates keep a Location at 0,0, but it is never used, because
				// a distance is computed only when getLocation is non-null.
				Location clubLoc=new Location("club");
				if (club.getLocation() != null) {
					clubLoc.setLatitude(club.getLocation().getLatitude());
					clubLoc.setLongitude(club.getLocation().getLongitude());
				}
				
				// Read again for each club. A null last known location, or a club with no
				// location, leaves an empty distance string.
				Location myLoc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (myLoc != null && club.getLocation() != null) {
					int distance=(int)myLoc.distanceTo(clubLoc);
					
					String distanceString;
					if (distance >= 1000) {
						// Worked example: 12345 m gives 12345/10 = 1234 by integer division, then
						// 1234/100f = 12.34, so the string is "12.34km". Below 1000 the metres are
						// shown as is, for example "850m".
						distanceString= Math.round(distance/10)/(float)100+"km";
					} else {
						distanceString=distance+"m";
					}
					
					club.setDistanceString(distanceString);
					club.setDistance(distance);
				} else {
					club.setDistanceString("");
				}
				list.add(club);
			}
			Collections.sort(list, CLUB_COMPARATOR);
				return list;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}

   /**
    * Called when there is new data to deliver to the client.
    */
   @Override
   public void deliverResult(List<Club> clubs) {
       // Stored even when the loader is not started, so that onStartLoading can deliver it later.
       mClubs = clubs;
       if (isStarted()) {
           // If the Loader is started, immediately deliver its results.
           super.deliverResult(clubs);
       }
   }

   /**
    * Handles a request to start the Loader.
    */
   @Override
   protected void onStartLoading() {
       if (mClubs != null) {
           // If we currently have a result available, deliver it
           // immediately.
           deliverResult(mClubs);
       }

       if (takeContentChanged() || mClubs == null) {
           // If the data has changed since the last time it was loaded
           // or is not currently available, start a load.
           forceLoad();
       }
   }
}
