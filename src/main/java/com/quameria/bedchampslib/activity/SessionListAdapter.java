/*
 * Turns each Session into a list row showing its start date and time, its duration and its rating.
 * A recycled row is reused when one is offered; otherwise a new container is built around the row
 * layout.
 */
package com.quameria.bedchampslib.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.lib.Helper;

import java.util.Date;
import java.util.List;

public class SessionListAdapter extends ArrayAdapter<Session>{

		Context context; 
	    /**
	     * Row layout id inflated into each new row container.
	     */
	    int resource; 
	    String response;
	       	    
	    public SessionListAdapter(Context context, int resource, List<Session> items) {
	           super(context, resource, items);
	           this.resource = resource;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	           LinearLayout sessionView;           
	           Session session = getItem(position);

	           // A new row is a LinearLayout with the row layout inflated into it. A recycled
	           // convertView can be cast back to LinearLayout because this adapter built it the
	           // same way.
	           if (convertView == null) { 
	        	   sessionView = new LinearLayout(getContext()); 
	               LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	               vi.inflate(resource, sessionView, true);	               
	           }else { 
	        	   sessionView = (LinearLayout)convertView;
	           } 
	           
	           TextView dateTime = (TextView)sessionView.findViewById(R.id.TextViewSessionListDateTime);
	           TextView duration = (TextView)sessionView.findViewById(R.id.TextViewSessionListDuration);
	           RatingBar rating = (RatingBar)sessionView.findViewById(R.id.RatingBarSessionList); 			                 
	                                                    
	           // Start time is stored in seconds and becomes milliseconds as a long for Date.
	           Date d = new Date(session.getStartTime()*1000L);
	           dateTime.setText(Helper.getFormatedDate(d , Helper.DateFormatTypes.DEVICE_DATETIME));
	           // Duration uses the same three-field zero-padded format as the detail screen, e.g.
	           // 01:02:05.
	           long[] time = Helper.getFormatedStopwatchTime(session.getDuration()*1000L);
	           duration.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
	           rating.setRating(session.getRating());
	             
	           return sessionView;  
	    }


}
