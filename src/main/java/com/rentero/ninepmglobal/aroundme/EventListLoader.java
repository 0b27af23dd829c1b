/*
 * Downloads events from a URL on a background thread and parses the JSON array with Gson, using
 * DateTimeDeserializer for Joda dates. Each event is stamped with its distance from the device's
 * last network-provider location, and the list is sorted by distance unless sorting was turned
 * off. deliverResult caches the list in mEvents, and onStartLoading delivers it again. A restarted
 * loader therefore downloads again only when nothing is cached or the content has changed. Network
 * and parse errors are logged rather than thrown, which yields an empty list or one holding the
 * events parsed before the error.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.rentero.ninepmglobal.models.Event;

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
import org.joda.time.DateTime;

public class EventListLoader extends AsyncTaskLoader<List<Event>> {

	List<Event> mEvents;
	String url;
	/**
	 * This is true unless the three-argument constructor turns it off, in which case the server
	 * order is kept.
	 */
	boolean performSort = true;
    Context context;
	
    LocationManager lm;
    
    public EventListLoader(Context context, String url) {
        super(context);
        this.url = url;
        lm= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    
    public EventListLoader(Context context, String url, boolean performSort) {
        super(context);
        this.url = url;
        this.performSort = performSort;
        lm= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    
	@Override
	public List<Event> loadInBackground() {
		List<Event> list = new ArrayList<Event>();
	
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Any status other than 200 leaves the builder empty. Gson then returns no array, the
			// loop below throws and is caught, and the loader delivers an empty list.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops the line breaks, which is harmless for JSON because newlines
				// there are only whitespace.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e("greska", "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the connection whether the request succeeded or
			// failed.
			client.getConnectionManager().shutdown();
		}
		String json = builder.toString();
	
		try{
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeDeserializer());
			
			Event[] events = gsonBuilder.create().fromJson(json, Event[].class);
		
			for(int i=0; i< events.length; i++) {
				Event ev = events[i];
				
				// When the event has no location, this Location keeps its default coordinates, but
				// the check below then skips the distance for it.
				Location loc = new Location("club");
				
				if(ev.getLocation()!=null) {
					loc.setLatitude(ev.getLocation().getLatitude());
					loc.setLongitude(ev.getLocation().getLongitude());
				}
				
				// The fix is read again for each event and is null when the network provider has
				// no last known location, in which case no distance is set.
				Location myLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
				if(myLocation!=null && ev.getLocation()!=null) {
			
					// distanceTo returns meters as a float, which is truncated to whole meters
					// here.
					int distance = (int)myLocation.distanceTo(loc);
					
					String distanceString;
					// For example, 1234 m becomes 1234/10 = 123 by integer division, and 123/100f
					// = 1.23, giving "1.23km". A distance of 850 gives "850m".
					if(distance>=1000)
						distanceString = Math.round(distance/10)/100f + "km";
					else 
						distanceString = distance + "m";
					
					ev.setDistanceString(distanceString);
					ev.setDistance(distance);
				}
						
				else {
					// An empty string means the row shows no distance.
					ev.setDistanceString("");
				}
				
				list.add(ev);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// EVENT_COMPARATOR orders the events by ascending distance.
		if (performSort)
			Collections.sort(list, EVENT_COMPARATOR);
						
		return list;
	}

	@Override
	public void deliverResult(List<Event> evs) {
		
		mEvents = evs;
		
		// While the loader is stopped, the result is only kept in mEvents and is delivered on the
		// next onStartLoading.
		if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(evs);
        }
		
	}
	
	@Override
    protected void onStartLoading() {
        // Handle when the loader is started
        if (mEvents != null) {
            deliverResult(mEvents);
        }
 
        // takeContentChanged is true after onContentChanged was called while stopped. Either that
        // or an empty cache triggers a fresh download.
        if (takeContentChanged() || mEvents == null) {
            forceLoad();
        }
    }
	
	static final Comparator<Event> EVENT_COMPARATOR = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
            return Float.compare(lhs.getDistance(), rhs.getDistance());
        }
    };
    
    /**
     * This comparator orders events by name, ignoring case.
     */
    static final Comparator<Event> ALPHABET_COMPARATOR = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };
}
