/*
 * Extends the event adapter so that heading strings sit between the events. setData passes the
 * events through addDateLabels. That method adds day headings for events less than a whole month
 * from today: "Today", "Tomorow" or a full UK date. Later events get "N Months from now" headings
 * instead. There are two row types, a date_list_item for String headings and the event row for
 * everything else, and only event rows are enabled, so headings cannot be tapped. The input should
 * be in date order, because a heading is only added when the day or month count changes from the
 * previous event.
 */
package com.rentero.ninepmglobal.aroundme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentero.ninepmglobal.R;
import com.rentero.ninepmglobal.models.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FavoriteListAdapter extends EventListAdapter {
	
	/**
	 * ListView needs view type ids from 0 to getViewTypeCount()-1 to recycle rows, hence 0 and 1
	 * with a count of 2.
	 */
	private static int TYPE_DATE = 0;
	private static int TYPE_EVENT = 1;
	
	public FavoriteListAdapter(Context context) {
        super(context);
    }
	 @Override
    public long getItemId(int position) {
        // Row ids are just positions, because headings are not Events and have no id of their own.
        return position;
    }
	 
	 @Override
	 public int getItemViewType(int position) {
		 return (getItem(position) instanceof String) ? TYPE_DATE : TYPE_EVENT;
	 }
	 
	 @Override
	 public int getViewTypeCount() {
		return 2;
	 }
	 
	 /**
	  * Returning false makes ListView ask isEnabled for each row, so heading rows get no selector
	  * and no clicks.
	  */
	 @Override
	 public boolean areAllItemsEnabled() {
		 return false;
	 }
	 @Override
	 public boolean isEnabled(int position) {
		 return getItemViewType(position) == TYPE_EVENT;
	 }
	 
	 @Override
	 public <T> void setData(List<T> data) {
		 	clear();
	        allEvents.clear();
	        if (data != null) {        	
	            // This is an unchecked cast. Callers must pass Event objects, or the loop in
	            // addDateLabels fails with a ClassCastException.
	            List<Object> dataWithLabels = addDateLabels((List<Event>) data);
	        	for (int i = 0; i < dataWithLabels.size(); i++) {
                    add(dataWithLabels.get(i));
                    if (dataWithLabels.get(i) instanceof Event)
                    	allEvents.add((Event) dataWithLabels.get(i));
	            }
	        }
	        notifyDataSetChanged();
	    }
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {

		 View view;
	        
	        // ListView only reuses a convertView of the same view type, so a reused view already
	        // has the right layout.
	        if (convertView == null) {
	        	if(getItemViewType(position) == TYPE_DATE ) {
	        		view = mInflater.inflate(R.layout.date_list_item, parent, false);
	        	}
	        	else {
	        		view = mInflater.inflate(R.layout.event_list_item, parent, false);
	        	}
	        }
	        else {
	            view = convertView;
	        }
	        
	        if(getItemViewType(position) == TYPE_DATE ) {
	        	String dateLabel = (String)getItem(position);
	        	((TextView) view.findViewById(R.id.date_label)).setText(dateLabel);	        	
	        }
	        else
	        	view = bindEventToList((Event)getItem(position), view);
       
		 return view;
	 }
	    
	 private List<Object> addDateLabels(List<Event> data) {
		 
		 // A null lastDateLabel means no day heading has been added yet; a lastMonthLabel of 0
		 // means no month heading yet.
		 DateTime lastDateLabel = null;
		 int lastMonthLabel = 0;
		 String label;
		 
		 List<Object> dataWithLabels = new ArrayList<Object>();
		 DateTime today = new DateTime();
		 DateTimeFormatter fmt = DateTimeFormat.fullDate(); 
         fmt = fmt.withLocale(Locale.UK);
		 for (Event event : data) {
	         
			 // This counts whole months from the event to today, so it is 0 when the two are less
			 // than a month apart. For example, an event 20 days ahead gives 0 and gets a day
			 // heading, while one about 40 days ahead gives -1 and falls to the month branch.
			 int monthDiff = Months.monthsBetween(event.getDate(), today).getMonths();
			 if(monthDiff == 0) {
				 // Adding the date label
                if(lastDateLabel == null) {
                	
                	// Both times are cut to midnight, so the time of day is ignored: an event
                	// later today gives 0 and the next day gives 1.
                	if(Days.daysBetween(today.toDateMidnight(), event.getDate().toDateMidnight()).getDays()==0)
                		label = "Today";
                	else if(Days.daysBetween(today.toDateMidnight(), event.getDate().toDateMidnight()).getDays()==1)
                		label = "Tomorow";
                	else label = event.getDate().toString(fmt);
                	
                	lastDateLabel = event.getDate();
                	dataWithLabels.add(label);
                	dataWithLabels.add(event);
                }
                else {
                		// A new heading is added only when this event falls on a later day than
                		// the last headed one; events on the same day join that group without a
                		// heading.
                		if (Days.daysBetween(lastDateLabel.toDateMidnight(), event.getDate().toDateMidnight()).getDays() > 0) {
		                	lastDateLabel = event.getDate();	                	
		                	// Date label for the new day
		                	if(Days.daysBetween(today.toDateMidnight(), event.getDate().toDateMidnight()).getDays()==1)
		                		label = "Tomorow";
		                	else label = event.getDate().toString(fmt);
		                	
		                	dataWithLabels.add(label);
		                	dataWithLabels.add(event);
                		}
                		else dataWithLabels.add(event);			                
                }
             }
			 else {
				 // The first event outside the current month gets a header with its whole-month count
				 // from today, and later ones when that count changes. For example, events 1, 1 and 2
				 // months ahead get headers before the first and third.
				 if(lastMonthLabel == 0) {
						 lastMonthLabel = Months.monthsBetween(today, event.getDate()).getMonths();
						 label = lastMonthLabel == 1 ? "1 Month from now" : lastMonthLabel + " Months from now";
						 dataWithLabels.add(label);
						 dataWithLabels.add(event);
				 }
				 else if (Months.monthsBetween(today, event.getDate()).getMonths() != lastMonthLabel) {
						 lastMonthLabel = Months.monthsBetween(today, event.getDate()).getMonths();
						 label = lastMonthLabel + " Months from now";
						 dataWithLabels.add(label);
						 dataWithLabels.add(event);
						
				 }
				 else {
					 dataWithLabels.add(event);
				 }
			 }
		 }
	    // The result mixes String headings and Event objects, each heading placed directly before
	    // the first event of its group.
	    return dataWithLabels;
	 }
}
