/*
 * Turns each Champion of a list into one row of the champions wall. The constructor passes the
 * list to ArrayAdapter and keeps the row layout id. getView reuses a recycled row when one is
 * given, or else wraps a new inflation of that layout in a LinearLayout. It then fills the
 * nickname, location, rank, activity, noise, duration, points and rank image from the champion at
 * that position.
 */
package com.quameria.bedchampslib.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameria.bedchampslib.Champion;
import com.quameria.bedchampslib.R;
import com.quameria.lib.Helper;

import java.util.List;

/**
 * This adapter load the views for the WallListActivity
 */
public class WallListAdapter extends ArrayAdapter<Champion>{

    /**
     * Layout id used by getView to inflate each new row.
     */
    int resource;
    String response;
    Context context;

    //Initialize adapter
    public WallListAdapter(Context context, int resource, List<Champion> items) {
        super(context, resource, items);
        this.resource= resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout championView;
        //Get the current champion
        Champion champion = getItem(position);
        //Inflate view
        if(convertView==null)
        {
            // With attachToRoot set to true, the inflated layout becomes a child of this new
            // LinearLayout. Every row from this adapter is therefore a LinearLayout, which is what
            // the cast for recycled views relies on.
            championView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, championView, true);
        }
        else {
            championView = (LinearLayout) convertView;
        }
        //Update the view with the champion information
        TextView tvNickname = (TextView)championView.findViewById(R.id.TextViewNickname);
        tvNickname.setText(champion.getNickname());
        TextView tvLocation = (TextView)championView.findViewById(R.id.TextViewLocation);
        tvLocation.setText(champion.getLocation());
        TextView tvRank = (TextView)championView.findViewById(R.id.TextViewRank);
        tvRank.setText(champion.getRank());
        TextView tvActivity = (TextView)championView.findViewById(R.id.TextViewActivityVal);
        tvActivity.setText(String.valueOf(champion.getActivity()));
        TextView tvSound = (TextView)championView.findViewById(R.id.TextViewNoiseVal);
        tvSound.setText(String.valueOf(champion.getNoise()));
        TextView tvDuration = (TextView)championView.findViewById(R.id.TextViewDurationVal);
        // The duration is scaled by 1000L, so the multiply runs in long. A duration of 90 gives
        // 90000.
        long[] time = Helper.getFormatedStopwatchTime(champion.getDuration() * 1000L);
        tvDuration.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
        TextView tvPoints = (TextView)championView.findViewById(R.id.TextViewPointsVal);
        tvPoints.setText(String.valueOf(champion.getPoints()));
        //Image rank
        ImageView img = (ImageView)championView.findViewById(R.id.ImageRank);
        // getRankImage supplies a drawable resource id, which is set straight on the image view.
        img.setImageResource(champion.getRankImage());
        //Return the row view
        return championView;
    }
}
