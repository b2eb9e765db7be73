/*
 * Builds each row of the song selection list from the layout resource given to the constructor,
 * filling the name and description of the Song at that position. Rows handed back by the list for
 * reuse keep their views and only get new texts.
 */
package com.quameria.bedchampslib.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Song;

/**
 * Shows one song row with its name and description.
 */
public class DialogSelectSongAdapter extends ArrayAdapter<Song> {

	/**
	 * Layout inflated into every new row; the base adapter gets the same id, but getView inflates
	 * it itself.
	 */
	int resource;

	public DialogSelectSongAdapter(Context context, int resource, Song[] items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout songView;
		Song song = getItem(position);

		// A new row is a fresh LinearLayout with the layout inflated into it (attach set to true),
		// so a recycled convertView can always be cast back to LinearLayout.
		if (convertView == null) {
			songView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, songView, true);
		} else {
			songView = (LinearLayout) convertView;
		}

		// These lookups and setText calls also run for recycled rows, which still show the texts
		// of the song they held before.
		TextView name = (TextView) songView.findViewById(R.id.TextViewSelectSongName);
		TextView desc = (TextView) songView.findViewById(R.id.TextViewSelectSongDesc);
		name.setText(song.getName());
		desc.setText(song.getDesc());

		return songView;
	}
}
