/*
 * Plays a chosen song through an AudioPlayerFragment and shows its title and image above the
 * player. The song comes from the launching intent's EXTRA_SONG_OBJECT or from the song-selection
 * dialog. onCreate stores the song, builds the views and adds or reattaches the fragment with the
 * song as its argument. onResume then loads and plays the intent's song on every resume, and
 * onNewIntent swaps the intent so the latest song is the one played.
 */
package com.quameria.bedchampslib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.GATrackerName;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.Song;
import com.quameria.bedchampslib.Track;
import com.quameria.bedchampslib.dialog.DialogGraph;
import com.quameria.bedchampslib.dialog.DialogSelectSong;
import com.quameria.lib.drawable.AudioSpectrumDrawable;
import com.quameria.lib.drawable.BarLevelDrawable;
import com.quameria.lib.drawable.TextProgressBar;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.util.List;

import org.achartengine.model.TimeSeries;

public class SessionNoiseActivity extends BaseActivity 
								  implements View.OnClickListener, ISharedPreferencesItems {
	private static final int FREE_MAX_RECORDER_TIME = 300;
	// true if in app and paid version
	private boolean isPaid = false;
	
	/**
	 * While true, start() disables the player instead of starting it.
	 */
	private boolean isAudioRecorderOn = false;
	private TextView tvRecDuration, tvRecMindB, tvRecRecordedTime, tvRecONFF;
	private TextView tvSwitchOFFRecorderAfter5Min;
	
	private TextProgressBar recorderNoiseBar;
	private ImageButton btnList, btnAudioRecorderONFF;
	private TextView tvSongName;
	private ImageView imageSongIcon;
	private AudioSpectrumDrawable audioSpectrum;
	private BarLevelDrawable bardBLevel;
	private SessionController sessionController;
	private Song preselectedSong;
	private AudioPlayerFragment fragmentAudioPlayer;
	private SharedPreferences sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noise);
		Song song = null;

		// get song to play from the calling intent
		Bundle extras =	getIntent().getExtras();
		// Without extras, preselectedSong stays null, so the fragment receives a null song
		// argument.
		if(extras != null){
			song = (Song)extras.getSerializable(SessionController.EXTRA_SONG_OBJECT);
			setSelectedSong(song);					
		}
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isPaid = ((App)getApplication()).isPaid();
		// tracking
		((App)getApplication()).getTracker(GATrackerName.APP_TRACKER);

		// Views are bound before initSong, which writes to tvSongName and imageSongIcon.
		// initFragments runs after setSelectedSong so the new fragment is created with the song.
		buildControlView();
		initFragments(savedInstanceState);
		if(song != null){
			initSong();
		}
	}

    @Override
	public void onStart() {
	    super.onStart();	   
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}	

	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}	

	@Override
	public void onResume(){
		super.onResume();

		// This also runs right after onCreate and on every later return, so the intent's song is
		// reloaded and played from the start each time.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			Song song = (Song)extras.getSerializable(SessionController.EXTRA_SONG_OBJECT);
			// play song
			playSong(song);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Replacing the intent lets the following onResume read the new song instead of the one
	    // from the first launch.
	    setIntent(intent);

	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnList){
			openSelectSongDialog();
		}
	}

	/**
	 * Stops only a player that is in the PLAYING state; fragmentAudioPlayer must already be set by
	 * initFragments.
	 */
	public void stop() {
		if(fragmentAudioPlayer.getState() == AudioPlayerFragment.PlayerState.PLAYING){
			fragmentAudioPlayer.stop();
		}
	}

	public void start() {
		// disable if recorder is on!
		if(isAudioRecorderOn){
			fragmentAudioPlayer.disable();
		}
		else{
			// play automaticlly after initialization
			if(fragmentAudioPlayer.isAutoPlay()){
				fragmentAudioPlayer.start();
			}
		}
	}
	
	public void reset(){
		
	}
	
	private void buildControlView() {
		btnList = (ImageButton)findViewById(R.id.btnList);
		btnList.setOnClickListener(this);
		
		tvSongName = (TextView)findViewById(R.id.TextViewSongInfoName);
		Typeface typeFace =	Typeface.createFromAsset(getAssets(),App.DEFAULT_FONT_LIGHT);
		tvSongName.setTypeface(typeFace);		
		imageSongIcon = (ImageView)findViewById(R.id.ImageViewSongThumbnail);
		
	}
	
	public void setSelectedSong(Song song) {
		this.preselectedSong = song;
	}

	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void callbackGUIUpdate() {
	}


	public void initSong() {
		if(preselectedSong != null){
			tvSongName.setText(preselectedSong.getName());
			if(preselectedSong.getImage() != null){
				// The song's image name is looked up as a raw resource in this package;
				// getIdentifier returns 0 when no resource matches.
				int resId = getResources().getIdentifier(preselectedSong.getImage(), "raw", getPackageName());
				imageSongIcon.setImageResource(resId);
			}
		}
		else{
			tvSongName.setText(getString(R.string.text_nosong));
			imageSongIcon.setImageResource(R.drawable.no_picture);
		}
		
	}

	private void initFragments(Bundle savedInstanceState){
		// On first creation a new fragment is added with the song as argument. After recreation,
		// the restored fragment is looked up instead, so no second player is added.
		if(savedInstanceState == null){
			Bundle bundle = new Bundle();
	    	bundle.putSerializable(SessionController.EXTRA_SONG_OBJECT, preselectedSong);
			fragmentAudioPlayer = new AudioPlayerFragment();
			fragmentAudioPlayer.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.audio_player_fragment_container, fragmentAudioPlayer).commit();
		}
		else{
			fragmentAudioPlayer = ((AudioPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.audio_player_fragment_container));
		}
	}
	
	public void switchAudioRecorder(boolean isOn){
	}

	private void openSelectSongDialog(){
		final DialogSelectSong dialog = new DialogSelectSong(this, true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// A null selection means the dialog closed without a choice, and the current song
				// is kept.
				Song song = dialog.getSelectedSong();
				if(song != null){
					setSelectedSong(song);
					// initialize song properties: title, image
					initSong();
					// initialize song player properites 
					fragmentAudioPlayer.initSong(song,SessionNoiseActivity.this);
					 // set autoplay to true
					fragmentAudioPlayer.setAutoPlay(true);
				}
			}
	    });
		dialog.show();
	}

	/**
	 * Sets the song as selected, refreshes the title and image, loads the song into the player and
	 * plays its first entry, index 0.
	 */
	private void playSong(Song song){
		setSelectedSong(song);
		initSong();
		fragmentAudioPlayer.initSong(song,this);
		// Playback failures are printed and skipped so the screen stays open; a file that can't be
		// read also shows the not-found toast.
		try {
			fragmentAudioPlayer.playSong(0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.err_media_file_not_found), Toast.LENGTH_SHORT).show();
		}
	}

	private void openGraphDetailDialog(Track.TrackValType type){
		// Graphs are shown only when the controller is neither running nor in its initial state.
		// sessionController must have been set through setSessionController first. Unlike the
		// detail screen, this dialog consumes touches without dismissing.
		if(!sessionController.isRunning() && !sessionController.isInitial()){
		String chartLabel = "";
		String chartXLabel = "";
		String chartYLabel = "";
		String chartLineLabel = "";
		DialogGraph graphDetail = new DialogGraph(this){
			@Override
			public boolean onTouchEvent(MotionEvent event){
				return true;
			}
		};
		
		// The tracks come from the controller's current session, not from a stored one.
		List<Track> trackList = sessionController.getSession().getTrackList();
		
		// compute chart graph series
		TimeSeries series = SessionController.getGraphSeries(trackList, type);
		int chartColor = getResources().getColor(R.color.chart);
		int lineColor = getResources().getColor(R.color.chart_line);
		int lineBelowColor = getResources().getColor(R.color.chart_line_below);

		double y_size = 0;
		// set unique chart values according sensor type
		if(type == Track.TrackValType.ACTIVITY){
			chartLabel = getString(R.string.chart_vib_label);
			chartXLabel = getString(R.string.chart_vib_x);
			chartYLabel = getString(R.string.chart_vib_y);	
			chartLineLabel = getString(R.string.chart_vib_line_label);	
			y_size = 10;
		}
		else if(type == Track.TrackValType.SOUND){
			chartLabel = getString(R.string.chart_sound_label);
			chartXLabel = getString(R.string.chart_sound_x);
			chartYLabel = getString(R.string.chart_sound_y);	
			chartLineLabel = getString(R.string.chart_sound_line_label);
			y_size = 100;
		}
		
		series.setTitle(chartLineLabel);

		graphDetail.buildRenderer(chartLabel, chartXLabel, chartYLabel, y_size, chartColor, lineColor, lineBelowColor);
		graphDetail.buildDataset(series);
		graphDetail.buildGraph();
		
		graphDetail.show();
		}
	}
}
