/*
 * Shows one stored sleep session in detail: the session whose id arrives in the launching intent
 * is loaded, the overall stats are loaded, and buildView fills every field from both. buildView
 * reads session and stats, so both loads must finish before it runs. Tapping the activity or sound
 * bar opens a graph dialog of that session's track list for that sensor type. In the paid version,
 * a session that has an audio recording also gets an audio player fragment for it.
 */
package com.quameria.bedchampslib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.GATrackerName;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.Song;
import com.quameria.bedchampslib.Stats;
import com.quameria.bedchampslib.Track;
import com.quameria.bedchampslib.dialog.DialogGraph;
import com.quameria.lib.Helper;
import com.quameria.lib.drawable.TextProgressBar;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Date;
import java.util.List;

import org.achartengine.model.TimeSeries;

public class SessionDetailActivity extends FragmentActivity implements View.OnClickListener {
	private int sessionId = 0;
	private Session session;
	private Stats stats;
	private TextView dateTime, timer;
	private RatingBar rating;
	private TextView note;
	private TextProgressBar activity, sound;
	private TextView tvMaxSound, tvAvgSound, tvMaxVib, tvAvgVib, tvScore, tvStartTime, tvRank;
	private TextView openGraphActivity, openGraphSound;
	private boolean isPaid = false;
	private AudioPlayerFragment fragmentAudioPlayer;
	private LinearLayout actionBarContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_session_detail);
		
		// get session ID from calling activity context 
		sessionId = getIntent().getExtras().getInt(SessionListActivity.SESSION_HISTORY_LIST_ITEM);
		isPaid = ((App)getApplication()).isPaid();
		((App)getApplication()).getTracker(GATrackerName.APP_TRACKER);

		// The session is loaded here, before buildView, because buildView and the graph dialog
		// read its fields and track list.
		session = new Session();
		session.load(sessionId);
		
		// buildView compares this session with these stats, using their max and average sound and
		// activity values.
		stats = new Stats(0);
		stats.load();
		buildView();
		// The audio player is set up only in the paid version; free users see the stats without
		// playback.
		if(isPaid){
			initFragments(savedInstanceState);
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
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.session_detail, menu);
		return true;
	}
	
	
	private void buildView() {
		dateTime = (TextView)findViewById(R.id.TextViewSessionDetailDateTime);
		timer = (TextView)findViewById(R.id.TextViewSessionDetailTimer);
		rating = (RatingBar)findViewById(R.id.RatingBarSessionDetail);
		note = (TextView)findViewById(R.id.TextViewSessionDetailNote);			
		
		activity = (TextProgressBar)findViewById(R.id.TextProgressBarSessionDetailActivity);
		activity.setOnClickListener(this);
		sound = (TextProgressBar)findViewById(R.id.TextProgressBarSessionDetailSound);
		sound.setOnClickListener(this);
		
		tvMaxSound = (TextView)findViewById(R.id.TextViewdBMax);
		tvAvgSound = (TextView)findViewById(R.id.TextViewdBAvg);
		tvMaxVib = (TextView)findViewById(R.id.TextViewVibMax);
		tvAvgVib = (TextView)findViewById(R.id.TextViewVibAvg);
		tvScore = (TextView)findViewById(R.id.TextViewSessionDetailScore);
		tvStartTime = (TextView)findViewById(R.id.TextViewStartTime);
		tvRank = (TextView)findViewById(R.id.TextViewRank);

		tvMaxSound.setText(getString(R.string.max)+stats.getMaxSound()+getString(R.string.dB));
		tvAvgSound.setText(getString(R.string.avg)+stats.getAvgSound()+getString(R.string.dB));
		tvMaxVib.setText(getString(R.string.max)+stats.getMaxActivity());
		tvAvgVib.setText(getString(R.string.avg)+stats.getAvgActivity());
		tvScore.setText(""+(session.getPoints()));
		// Start time is held in seconds. Multiplying by 1000L turns it into milliseconds as a
		// long, so large epoch values don't overflow int arithmetic.
		String timeString = Helper.getFormatedDate(new Date(session.getStartTime()*1000L), Helper.DateFormatTypes.TIME);
		tvStartTime.setText(getString(R.string.start_time)+" "+ timeString);
		tvRank.setText(getString(R.string.rank)+" "+session.getRank() +" ");

		
		Date d = new Date(session.getStartTime()*1000L);		
		dateTime.setText(Helper.getFormatedDate(d , Helper.DateFormatTypes.DEVICE_DATETIME));
		// Duration is converted from seconds to milliseconds. The three returned fields print as
		// zero-padded pairs, e.g. fields 1, 2 and 5 show as 01:02:05.
		long[] time = Helper.getFormatedStopwatchTime(session.getDuration()*1000L);
		timer.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
		
		// adjust score to 100%
		rating.setRating(session.getRating());
		// The ratio stays at 100 when the stored max activity is 0. Otherwise it is this session's
		// activity over the average, times 100; e.g. activity 6 against an average of 4 gives 150,
		// shown as progress 150 and the label "150%". The cast to int drops the fraction.
		float actRatio = 100;
		if(stats.getMaxActivity() > 0){
			actRatio = ((float)session.getActivity()/(float)stats.getAvgActivity())*100;
		}
		activity.setProgress((int)(actRatio));
		activity.setText(String.valueOf((int)(actRatio))+"%");
		
		// The sound bar uses the same rule against the sound stats; e.g. sound 30 against an
		// average of 40 gives 75%.
		float soundRatio = 100;
		if(stats.getMaxSound() > 0){
			soundRatio = ((float)session.getSound()/(float)stats.getAvgSound())*100;
		}
		sound.setProgress((int)(soundRatio));
		sound.setText(String.valueOf((int)(soundRatio))+"%");

		note.setText(session.getNote());
		
	}


	@Override
	public void onClick(View v) {
		// Both progress bars share this listener, and the view id decides which sensor's graph
		// opens.
		if(v.getId() == R.id.TextProgressBarSessionDetailSound){
			openGraphDetailDialog(Track.TrackValType.SOUND);
		}
		else if(v.getId() == R.id.TextProgressBarSessionDetailActivity){
			openGraphDetailDialog(Track.TrackValType.ACTIVITY);
		}
	}
	
	/**
	 * Builds a one-off graph dialog for the session's tracks of the given type. The series comes
	 * from SessionController.getGraphSeries; labels and the y-axis size depend on the type. The
	 * renderer, dataset and graph are then built in that sequence before the dialog is shown.
	 */
	private void openGraphDetailDialog(Track.TrackValType type){
		String chartLabel = "";
		String chartXLabel = "";
		String chartYLabel = "";
		String chartLineLabel = "";
		// Any touch on the dialog dismisses it and consumes the event.
		DialogGraph graphDetail = new DialogGraph(this){
			@Override
			public boolean onTouchEvent(MotionEvent event){
				this.dismiss();
				return true;
			}
		};
		
		List<Track> trackList = session.getTrackList();
		
		// compute chart graph series
		TimeSeries series = SessionController.getGraphSeries(trackList, type);
		int chartColor = getResources().getColor(R.color.chart);
		int lineColor = getResources().getColor(R.color.chart_line);
		int lineBelowColor = getResources().getColor(R.color.chart_line_below);

		// Only ACTIVITY (y size 10) and SOUND (y size 100) set values; any other type would leave
		// empty labels and a y size of 0.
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
		
		// The line title comes from the branch above, so it is set once the type has been decided.
		series.setTitle(chartLineLabel);

		graphDetail.buildRenderer(chartLabel, chartXLabel, chartYLabel, y_size, chartColor, lineColor, lineBelowColor);
		graphDetail.buildDataset(series);
		graphDetail.buildGraph();
		
		graphDetail.show();
		
	}
	
	private void initFragments(Bundle savedInstanceState){
		// Sessions without a recording get no player fragment, and fragmentAudioPlayer stays null.
		if(!session.getAudioRecord().isEmpty()){

			// On first creation, the recording path becomes both the name and the sound of a
			// private Song, which is passed to a new fragment as its serialized argument. After
			// recreation, the fragment manager has already restored the fragment, so it is only
			// looked up; adding it again would create a second player.
			if(savedInstanceState == null){
				Bundle bundle = new Bundle();
				Song song = new Song();
				song.setName(session.getAudioRecord());
				song.setPrivate(true);
				song.setSound(session.getAudioRecord());
		    	bundle.putSerializable(SessionController.EXTRA_SONG_OBJECT, song);
				fragmentAudioPlayer = new AudioPlayerFragment();
				fragmentAudioPlayer.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.audio_player_fragment_container, fragmentAudioPlayer).commit();
			}
			else{
				fragmentAudioPlayer = ((AudioPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.audio_player_fragment_container));

			}
		}	
	}



}
