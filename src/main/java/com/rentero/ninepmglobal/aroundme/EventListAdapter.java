/*
 * Turns events into list rows showing name, club name, distance, a UK-style long date and an image
 * fetched by the universal image loader. setData replaces the adapter contents. It also rebuilds a
 * second list that holds only the Event items, and getData returns that list for callers such as
 * the map screen. bindEventToList fills one event row and is reused by a subclass that mixes
 * heading strings in with events.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.models.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The item type is Object rather than Event, so subclasses can put non-event items such as heading
 * strings between events.
 */
public class EventListAdapter extends ArrayAdapter<Object> {

	protected final LayoutInflater mInflater;
	/**
	 * This list holds only the Event entries, in adapter order. getData returns this same list
	 * object, so a later setData changes what earlier callers see.
	 */
	protected ArrayList<Event> allEvents = new ArrayList<Event>();
	ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;
    
    
    public EventListAdapter(Context context) {
        super(context, R.layout.event_list_item);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }
    
    /**
     * The method is generic so that it accepts a List of Event or a mixed list. Null leaves the
     * adapter empty, and non-Event items are added to the rows but not to allEvents.
     */
    public <T> void setData(List<T> data) {
        clear();
        allEvents.clear();
        if (data != null) {        	
            for (int i= 0; i<data.size(); i++) {
                add(data.get(i));
                if (data.get(i) instanceof Event)
                	allEvents.add((Event)data.get(i));
            }
        }
        notifyDataSetChanged();
    }
    
    public ArrayList<Event> getData() {
    	return allEvents;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.event_list_item, parent, false);
        } else {
            view = convertView;
        }

        // Every item is cast to Event here, so this getView only works when the adapter holds
        // nothing but events. Subclasses with other item kinds override it.
        Event item = (Event)getItem(position);
        
        return bindEventToList(item, view);
    }
    
    protected View bindEventToList(Event item, View view) {
    	((TextView) view.findViewById(R.id.firstLine)).setText(item.getName());
        ((TextView) view.findViewById(R.id.secondLine)).setText(item.getClubName());
        ((TextView) view.findViewById(R.id.distanceLine)).setText(item.getDistanceString());
        
        // Format the joda date
        DateTimeFormatter fmt = DateTimeFormat.longDate(); 
        // The UK locale fixes English month names in day-month-year order, whatever the device
        // locale is.
        fmt = fmt.withLocale(Locale.UK);
        ((TextView) view.findViewById(R.id.dateLine)).setText(item.getDate().toString(fmt));
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        
        // Code for image loading and caching
        
        String imageUrl = item.getImage().getImageMedium();
        // displayImage loads and caches the image asynchronously, so a recycled row gets the new
        // image once it arrives.
        imageLoader.displayImage(imageUrl, imageView);        
                
        return view;
    }
    
    
}
