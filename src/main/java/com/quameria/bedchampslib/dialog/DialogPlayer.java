/*
 * Shows a dialog built from the dialog_player layout for a given song, keeping the context and
 * song in fields. The constructor calls buildView after setContentView so the No button can be
 * found, and clicking that button only dismisses the dialog.
 */
package com.quameria.bedchampslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Song;
import com.quameria.bedchampslib.activity.AudioPlayerFragment;

public class DialogPlayer extends Dialog implements View.OnClickListener {

	private Button buttonNo;
	
	private Context context = null;
	private Song song;
	private AudioPlayerFragment fragmentAudioPlayer;

	public DialogPlayer(Context context, Song song) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.song = song;
		setContentView(R.layout.dialog_player);
		buildView();
	}

	private void buildView() {		
		
		// Must run after setContentView, otherwise findViewById finds no button to attach the
		// listener to.
		buttonNo = (Button) findViewById(R.id.ButtonNo);
		buttonNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// check if the buttonNo was clicked
		if (view.getId() == R.id.ButtonNo) {
			this.dismiss();
		}
	}

}
