/*
 * Runs the live session screen: it builds the controls and starts a background loop that wakes
 * every 250 ms. Each wake-up is handed to the UI thread, which reads the SessionController's
 * current values into the timer, score donut, vibration graph, dB bar and text fields, then clears
 * the per-tick sensor maxima. The Start, Stop, Resume, Save and Delete buttons swap visibility to
 * match the session state. Back stops the session and either exits or asks first, resuming only if
 * it was running. In the free version the audio recorder is cut after a time limit, and a
 * heartbeat is posted from the loop unless today's date is already stored.
 */
package com.quameria.bedchampslib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.Champion;
import com.quameria.bedchampslib.GATrackerName;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.PrefManager;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.Song;
import com.quameria.bedchampslib.Track;
import com.quameria.bedchampslib.dialog.DialogGraph;
import com.quameria.bedchampslib.dialog.DialogInfo;
import com.quameria.bedchampslib.dialog.DialogSave;
import com.quameria.bedchampslib.dialog.DialogScore;
import com.quameria.bedchampslib.dialog.DialogYesNo;
import com.quameria.lib.GraphDonut;
import com.quameria.lib.GraphXY;
import com.quameria.lib.HeartBeat;
import com.quameria.lib.Helper;
import com.quameria.lib.NetHelper;
import com.quameria.lib.drawable.BarLevelDrawable;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;

public class SessionActivity extends BaseActivity implements View.OnClickListener, ISharedPreferencesItems {

	public static String EXTRA_SONG_OBJECT = "SONG";
	public static String EXTRA_RECORDER_ON = "RECORDER";
	private LinearLayout actionBarContainer;
	private FBFragment fbFragment;
	SessionController sessionController;
	BarLevelDrawable bardBLevel;
	GraphXY graphVib;
	GraphDonut graphDonut;
	private LinearLayout graphLayoutVib, graphLayoutPoints;
	private Button buttonStart, buttonStop, buttonResume, buttonSave, buttonDelete, buttonReset;
	private ImageButton buttonMic, buttonPlay;
	private TextView tvTimer, tvPoints, tvdBCurrVal, tvdBAvgVal, tvVibCurrVal, tvVibAvgVal,
			tvdBMaxVal, tvVibMaxVal, tvStartTime, tvRank, tvAudioRecON;
	private ScrollView scrollView;
	// max recording time of audio recorder in seconds, limited only in the free version
	
	private static final int MAX_RECORDING_TIME_SEC = 60 * 5;
	/**
	 * Passed as the history length on every updateAndShiftChart call, once per 250 ms tick while
	 * the session runs.
	 */
	private static final int VIB_GRAPH_X_VAL_HISTORY = 100;

	private PrefManager prefManager;

	/**
	 * Starts at 0, so the first click passes the debounce check in onClick because elapsedRealtime
	 * counts from boot.
	 */
	private long mLastClickTime = 0;
	/**
	 * Set on the UI thread in onDestroy and read by the background loop, which ends on its next
	 * check of this flag.
	 */
	private boolean finished = false;

	/**
	 * The user's recorder choice, loaded from preferences in onCreate and flipped in memory by
	 * switchRecorder.
	 */
	private boolean isRecorderON = false;
	private boolean isMicPresent = false;
	/**
	 * Becomes false once the free-version limit is hit, which blocks switchRecorder until reset
	 * sets it back to true.
	 */
	private boolean isRecorderEnabled = true;

	/**
	 * Records whether the session was running at the moment back was pressed, so the exit dialog's
	 * "No" knows whether to resume it.
	 */
	private boolean runningBeforeBackPressed = false;
	private SharedPreferences sharedPrefs;

	/**
	 * Counts GUI ticks while running and wraps to 0 on reaching 60, which is 15 s at the 250 ms
	 * tick rate.
	 */
	int GUICycleCnt = 0;

	private boolean onCreateRunned = false;
	private boolean isPaid = false;
	
	/**
	 * Set while a recording is running, then read once after stop by setAudioRecordText to show
	 * the "done" state and the play button.
	 */
	private boolean audioRecordExists = false;

	BackgroundTask backgroundTask;
	
	/**
	 * Starts true and is cleared either by checkHeartBeatStatus when today's beat is already
	 * stored or by callHeartBeat after a post.
	 */
	private boolean callHeartBeat = true;
	/**
	 * Today's date as dd-MM-yyyy, set in checkHeartBeatStatus and written to preferences after a
	 * heartbeat is posted.
	 */
	private String sToday;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session);

		onCreateRunned = true;
		
		isPaid = ((App) getApplication()).isPaid();
		((App) getApplication()).getTracker(GATrackerName.APP_TRACKER);

		// Must run before the background task starts, because the loop reads callHeartBeat and
		// sToday from its first iteration.
		checkHeartBeatStatus();
		
		isMicPresent = getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The recorder defaults to off when the preference has never been stored.
		isRecorderON = sharedPrefs.getBoolean(SPREF_REC_ONFF, false);
		sessionController = new SessionController(this);
		sessionController.setAudioRecording(isRecorderON);

		prefManager = new PrefManager(this);

		// Needs sessionController to exist already, since setAudioRecordText at the end of the
		// build asks the controller's recorder for its state.
		buildControlView();

		// Starts the 250 ms tick that drives callbackGUIUpdate and the heartbeat; it runs until
		// onDestroy sets finished.
		backgroundTask = new BackgroundTask();
		backgroundTask.execute();

		openInitHelpDialog();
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The running state is captured before stopActivity, so openExitDialog can resume only a
		// session that was actually running.
		if (sessionController.isRunning()) {
			runningBeforeBackPressed = true;
		} else {
			runningBeforeBackPressed = false;
		}
		sessionController.stopActivity();
		// If the controller reports nothing that needs saving, the screen exits directly;
		// otherwise the user must confirm leaving unsaved.
		if (sessionController.canExitWithoutSavePrompt())
			terminateExit();
		else {
			openExitDialog();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) only interrupts the current sleep, which the loop catches before
		// continuing; setting finished is what actually ends the loop on its next check.
		backgroundTask.cancel(true);
		finished = true;
	}

	/**
	 * Wires every control to this activity's single onClick and hides Resume, Save and Delete
	 * until a session is stopped.
	 */
	private void buildControlView() {

		// buttons
		buttonStart = (Button) findViewById(R.id.ButtonSessionStart);
		buttonStart.setOnClickListener(this);

		buttonStop = (Button) findViewById(R.id.ButtonSessionStop);
		buttonStop.setOnClickListener(this);

		buttonResume = (Button) findViewById(R.id.ButtonSessionResume);
		buttonResume.setOnClickListener(this);
		buttonResume.setVisibility(View.GONE);

		buttonSave = (Button) findViewById(R.id.ButtonSessionSave);
		buttonSave.setOnClickListener(this);
		buttonSave.setVisibility(View.GONE);

		buttonDelete = (Button) findViewById(R.id.ButtonSessionDelete);
		buttonDelete.setOnClickListener(this);
		buttonDelete.setVisibility(View.GONE);

		graphLayoutVib = (LinearLayout) findViewById(R.id.LinearLayoutGraphVib);
		graphLayoutPoints = (LinearLayout) findViewById(R.id.LinearLayoutGraphPoints);

		// text views
		tvTimer = (TextView) findViewById(R.id.TextViewSessionTimer);
		tvPoints = (TextView) findViewById(R.id.TextViewSessionPoints);
		tvdBCurrVal = (TextView) findViewById(R.id.TextViewdBLevelVal);
		tvdBAvgVal = (TextView) findViewById(R.id.TextViewdBAvgVal);
		tvdBMaxVal = (TextView) findViewById(R.id.TextViewdBMaxVal);
		tvStartTime = (TextView) findViewById(R.id.TextViewStartTimeVal);
		tvRank = (TextView) findViewById(R.id.TextViewRankVal);

		tvVibCurrVal = (TextView) findViewById(R.id.TextViewActLevelVal);
		tvVibAvgVal = (TextView) findViewById(R.id.TextViewActAvgVal);
		tvVibMaxVal = (TextView) findViewById(R.id.TextViewActMaxVal);

		tvAudioRecON = (TextView) findViewById(R.id.TextViewRecordingInProgress);

		bardBLevel = (BarLevelDrawable) findViewById(R.id.bar_level_drawable_view);
		bardBLevel.setOnClickListener(this);

		bardBLevel.setSize(40, 0.4f);
		bardBLevel.setSegmentColors(BarLevelDrawable.mode.ALL_GREEN);

		graphVib = new GraphXY(graphLayoutVib, this, "title", getString(R.string.chart_vib_x),
				getString(R.string.chart_vib_line_label),
				getResources().getColor(R.color.chart_activity_real_time), PointStyle.CIRCLE, true,
				4.0f, 0.0, 60.0, -10.0, 10.0, getResources().getColor(R.color.chart), getResources()
						.getColor(R.color.chart));

		// The chart is a click target that opens the vibration detail dialog, and it starts empty.
		graphVib.getChart().setOnClickListener(this);
		graphVib.clear();

		graphDonut = new GraphDonut();
		// Uses the same split as callbackGUIUpdate (score versus 1000 minus score), so a fresh
		// screen shows a score of 0 out of 1000.
		double[] points = new double[] { 0, 1000 };
		graphDonut.execute(this, graphLayoutPoints, points);

		scrollView = (ScrollView) findViewById(R.id.ScrolViewSessionControl);

		// mic ON
		buttonMic = (ImageButton) findViewById(R.id.ImageButtonMicON);
		buttonMic.setOnClickListener(this);

		// play record
		buttonPlay = (ImageButton) findViewById(R.id.ImageButtonPlayRecord);
		buttonPlay.setOnClickListener(this);

		// Sets the recorder text and the mic/play buttons to match the recorder state read from
		// the controller.
		setAudioRecordText();

	}

	@Override
	public void onClick(View v) {

		// ignore clicks that follow the previous one within 500 ms
		if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 500L) {
			// Example: a click at 10000 ms is accepted; one at 10300 ms is dropped and leaves the
			// stored time at 10000; one at 10520 ms is accepted again.
			mLastClickTime = SystemClock.elapsedRealtime();
		} else {
			return;
		}

		// Two separate if-chains follow: this one handles the graphs, mic and playback, and the
		// one below handles the session buttons; both are checked for every accepted click.
		if (v.getId() == R.id.bar_level_drawable_view) {
			openGraphDetailDialog(Track.TrackValType.SOUND);
		} else if (v == graphVib.getChart()) {
			openGraphDetailDialog(Track.TrackValType.ACTIVITY);
		} else if (v.getId() == R.id.ImageButtonMicON) {
			switchRecorder();
			setAudioRecordText();
		} else if (v.getId() == R.id.ImageButtonPlayRecord) {

			// Null when no recording file exists; the playback screen is then opened without a
			// song extra.
			Song song = getRecordedSong();
			// Recorder activity
			Intent i = new Intent(this, SessionNoiseActivity.class);
			
			if (song != null) {
				i.putExtra(SessionController.EXTRA_SONG_OBJECT, song);
			}
			// If a playback screen already exists in the task, it is brought forward instead of
			// creating another instance.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}

		// buttons
		if (v.getId() == R.id.ButtonSessionStart)
			start(false);
		else if (v.getId() == R.id.ButtonSessionStop)
			stop();
		else if (v.getId() == R.id.ButtonSessionResume)
			start(true);
		else if (v.getId() == R.id.ButtonSessionSave) 
			openSaveDialog();
		else if (v.getId() == R.id.ButtonSessionDelete) 
			terminate();
	}

	/**
	 * Opens a full-size chart of the recorded track, but only for a session that has data and is
	 * not running; it returns early while running or in the initial state.
	 */
	private void openGraphDetailDialog(Track.TrackValType type) {
		if (sessionController.isRunning() || sessionController.isInitial()) {
			return;
		}

		String chartLabel, chartXLabel, chartYLabel, chartLineLabel;
		chartLabel = chartXLabel = chartYLabel = chartLineLabel = "";
		// Overriding onTouchEvent to return true consumes every touch that reaches the dialog
		// itself.
		DialogGraph graphDetail = new DialogGraph(this){
            @Override
            public boolean onTouchEvent(MotionEvent touchevent) {
                return true;
            }
        };

		List<Track> trackList = sessionController.getSession().getTrackList();
		TimeSeries series = SessionController.getGraphSeries(trackList, type);

		int chartColor = getResources().getColor(R.color.chart);
		int lineColor = getResources().getColor(R.color.chart_line);
		int lineBelowColor = getResources().getColor(R.color.chart_line_below);
		// Sets the y-axis size to 10 for activity and 100 for sound; any other type keeps 0 and
		// empty labels.
		double y_size = 0;

		if (type == Track.TrackValType.ACTIVITY) {
			chartLabel = getString(R.string.chart_vib_label);
			chartXLabel = getString(R.string.chart_vib_x);
			chartYLabel = getString(R.string.chart_vib_y);
			chartLineLabel = getString(R.string.chart_vib_line_label);
			y_size = 10;
		} else if (type == Track.TrackValType.SOUND) {
			chartLabel = getString(R.string.chart_sound_label);
			chartXLabel = getString(R.string.chart_sound_x);
			chartYLabel = getString(R.string.chart_sound_y);
			chartLineLabel = getString(R.string.chart_sound_line_label);
			y_size = 100;
		}

		series.setTitle(chartLineLabel);

		graphDetail.buildRenderer(chartLabel, chartXLabel, chartYLabel, y_size, chartColor,
				lineColor, lineBelowColor);
		graphDetail.buildDataset(series);
		graphDetail.buildGraph();

		graphDetail.show();

	}

	/**
	 * Called on the UI thread from onProgressUpdate every 250 ms, and does nothing unless the
	 * session is running.
	 */
	public void callbackGUIUpdate() {
		if (sessionController.isRunning()) {
			GUICycleCnt++;
			// check if audio recorder should be disabled
			if (!isPaid && isRecorderON) disableAudioRec();

			// TIMER
			long[] time = sessionController.getElapsedTime();
			// The three elapsed-time values are printed zero-padded, so {1, 5, 9} becomes
			// 01:05:09.
			tvTimer.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));

			// GRAPH POINTS
			int score = sessionController.getSession().getPoints();
			tvPoints.setText(String.valueOf(score));
			// Example: a score of 250 gives {250, 750}, filling a quarter of the donut against a
			// 1000-point total.
			double[] points = new double[] { score, 1000 - score };
			graphDonut.execute(this, graphLayoutPoints, points);

			// GRAPH VIB
			int vibMagnitude = sessionController.getMaxVibration4UI();
			graphVib.updateAndShiftChart(vibMagnitude, VIB_GRAPH_X_VAL_HISTORY);

			double vib = sessionController.getMaxVibration4UI();
			// The "##" pattern drops decimals with DecimalFormat's default half-even rounding, so
			// 42.5 shows as "42" and 43.5 as "44".
			DecimalFormat df = new DecimalFormat("##");
			tvVibCurrVal.setText(df.format(vib));

			double dB = sessionController.getMaxdB4UI();
			tvdBCurrVal.setText(df.format(dB) + getString(R.string.dB));

			

			// scale db to lvl. between 0 - 1
			double iMinLevel = 10; 
			double iMaxLevel = 100;
			// Maps 10 to 100 dB linearly onto 0 to 1: 55 dB gives (55 - 10) / 90 = 0.5. Values
			// outside that range are passed on unclamped, below 0 or above 1.
			double dbLevel = (dB - iMinLevel) / (iMaxLevel - iMinLevel);
			bardBLevel.setLevel(dbLevel);

			// VALUES
			tvdBAvgVal.setText(String.valueOf(sessionController.getSession().getSound())
					+ getString(R.string.dB));
			tvdBMaxVal.setText(String.valueOf(sessionController.getSession().getSoundMax())
					+ getString(R.string.dB));
			tvVibAvgVal.setText(String.valueOf(sessionController.getSession().getActivity()));
			tvVibMaxVal.setText(String.valueOf(sessionController.getSession().getActivityMax()));
			tvRank.setText(sessionController.getSession().getRank() + " ");

			if (GUICycleCnt == 60)
				GUICycleCnt = 0;
		}
	}

	/**
	 * Moves the screen into the stopped state: Start and Stop are hidden, and Resume, Save and
	 * Delete are shown.
	 */
	public void stop() {

		// scroll down scroll view to show save button
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		sessionController.stopActivity();
		buttonStart.setVisibility(View.GONE);
		buttonStop.setVisibility(View.GONE);
		buttonResume.setVisibility(View.VISIBLE);
		buttonSave.setVisibility(View.VISIBLE);
		buttonDelete.setVisibility(View.VISIBLE);

		openRankDialog();
		
		// Called after stopActivity, so it sees a non-running session and can switch to the
		// "recording done" state.
		setAudioRecordText();
		
	}

	/**
	 * The UI changes only when the controller accepts the start; if it refuses, the buttons and
	 * texts stay as they were.
	 */
	public void start(boolean isResume) {
		if (sessionController.startActivity(isResume)) {
			buttonStart.setVisibility(View.GONE);
			buttonStop.setVisibility(View.VISIBLE);
			buttonResume.setVisibility(View.GONE);
			buttonSave.setVisibility(View.GONE);
			buttonDelete.setVisibility(View.GONE);

			// Reapplies the recorder choice on every start or resume; if the recorder fails to
			// initialise, only a toast is shown and the session keeps running.
			if (isMicPresent) {
				try {
					sessionController.setAudioRecording(isRecorderON);
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.err_audio_recorder_init),
							Toast.LENGTH_SHORT).show();
				}
			}
		// The start time is stored in seconds and multiplied by 1000 to give the milliseconds Date
		// expects.
		String time = Helper.getFormatedDate(new Date(sessionController.getSession().getStartTime() * 1000L), Helper.DateFormatTypes.TIME);
			tvStartTime.setText(time);
			tvRank.setText(sessionController.getSession().getRank() + " ");
			setAudioRecordText();

		} 

	}

	/**
	 * Returns the controller and all controls to the initial state, and lifts the free-version
	 * recorder block by setting isRecorderEnabled back to true.
	 */
	public void reset() {

		sessionController.resetActivity();
		isRecorderEnabled = true;
		buttonStart.setVisibility(View.VISIBLE);
		buttonStop.setVisibility(View.GONE);
		buttonResume.setVisibility(View.GONE);
		buttonSave.setVisibility(View.GONE);
		buttonDelete.setVisibility(View.GONE);

		// controls
		tvTimer.setText(getString(R.string.timer_0));
		graphVib.clear();
		bardBLevel.setLevel(0);
		tvStartTime.setText(getString(R.string.start_time));
		tvRank.setText(getString(R.string.rank));
		tvdBAvgVal.setText(getString(R.string.dB_0));
		tvdBCurrVal.setText(getString(R.string.dB_0));
		tvdBMaxVal.setText(getString(R.string.dB_0));
		tvVibAvgVal.setText(getString(R.string.vib_0));
		tvVibCurrVal.setText(getString(R.string.vib_0));
		tvVibMaxVal.setText(getString(R.string.vib_0));

	}

	/**
	 * Ends the session, hands it to the close screen as an extra, and finishes this screen.
	 */
	private void terminate() {
		sessionController.terminate();
		Intent i = new Intent(this, SessionCloseActivity.class);

		i.putExtra(SessionCloseActivity.EXTRA_SESSION, sessionController.getSession());
		startActivity(i);

		finish();
	}

	/**
	 * Exit path used by back and by the exit dialog: the session is terminated first, then the
	 * rate prompt is shown if it has not been answered before.
	 */
	private void terminateExit() {
		sessionController.terminate();

		// Rate us dialog

		if (prefManager.isRated() == false) {

			AlertDialog.Builder alert = new AlertDialog.Builder(SessionActivity.this);

			alert.setTitle(getString(R.string.rate_us_title));
			alert.setMessage(getString(R.string.rate_us_text));
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// The market: scheme opens the store app; if no app handles it, the browser
					// page for the same package id is opened instead.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ getPackageName())));
					}
					dialog.dismiss();
					// Both the Yes and No buttons mark the prompt as answered, so after either one
					// it is not shown again.
					prefManager.setRateUs(true);

					// dismiss activity - exit
					finish();
				}
			});
			// add cancel button
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					prefManager.setRateUs(true);
					finish();
				}
			});
			alert.create();
			alert.show();

		} else {
			// dismiss activity - exit
			finish();
		}
	}

	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * While the recorder is on: a running session shows "in progress"; the first call after a run
	 * shows "done" with the play button and clears the flag; later calls show plain "on". While it
	 * is off, the text reads "not available" after the free limit and "off" otherwise.
	 */
	public void setAudioRecordText() {

		if (sessionController.getAudioRecorder().isRecorderON()) {
			if (sessionController.isRunning()) {
				tvAudioRecON.setText(R.string.text_recording_in_progress);
				buttonPlay.setVisibility(View.INVISIBLE);
				buttonMic.setVisibility(View.VISIBLE);
				audioRecordExists = true;
			} else {		
				if (audioRecordExists) {
					audioRecordExists = false;
					tvAudioRecON.setText(R.string.text_recording_done);
					buttonPlay.setVisibility(View.VISIBLE);
					buttonMic.setVisibility(View.INVISIBLE);
					
				} else {
					tvAudioRecON.setText(R.string.text_audio_recorder_on);
					buttonPlay.setVisibility(View.INVISIBLE);
					buttonMic.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (!isRecorderEnabled)
				tvAudioRecON.setText(R.string.text_audio_recorder_NA);
			else
				tvAudioRecON.setText(R.string.text_audio_recorder_off);

			buttonPlay.setVisibility(View.INVISIBLE);
			buttonMic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a private Song for the recorder's output file in the app's files directory, or
	 * returns null when that file does not exist.
	 */
	private Song getRecordedSong() {

		Song song;
		// check if file exists by path
		File temp_file = new File(getFilesDir().getAbsolutePath() + "/"
				+ SessionController.AUDIO_RECORDER_OUTPUT_FILE);

		if (temp_file.exists()) {

			song = new Song();
			song.setName("recorded sound");
			song.setDesc("sound recorded during your session");
			song.setSound(SessionController.AUDIO_RECORDER_OUTPUT_FILE);
			song.setPrivate(true);
			song.setImage("mic_img");

		} else {
			song = null;
		}

		return song;
	}

	// *** Dialogs ***

	private void openSaveDialog() {
		// After the save dialog closes, the session is closed only if the controller now reports
		// that nothing is left unsaved; otherwise the stopped screen remains.
		Dialog dialog = new DialogSave(SessionActivity.this, sessionController);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (sessionController.canExitWithoutSavePrompt()) {
					terminate();
				}
			}
		});
		dialog.show();
	}

	/**
	 * "Yes" exits without saving; "No" resumes the session only if it was running when back was
	 * pressed, and otherwise leaves it stopped.
	 */
	private void openExitDialog() {
		DialogYesNo dialog = new DialogYesNo(SessionActivity.this, "",
				getString(R.string.exit_without_saving));
		dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {

			@Override
			public void OnButtonClick(boolean isYes) {
				if (isYes) {
					terminateExit();
				} else {
					if (runningBeforeBackPressed) {
						// "No" resumes the session, with its recorder, only if it was running when
						// back was pressed.
						start(true);
					}
				}

			}
		});
		dialog.show();

	}

	/**
	 * Shows the session's rank and closes it 2000 ms later from the Timer's own thread, which is
	 * then cancelled so it does not linger.
	 */
	private void openRankDialog() {

		final DialogScore dialog = new DialogScore(SessionActivity.this);
		Champion champ = new Champion();
		champ.setRank(sessionController.getSession().getRank());
		dialog.setRank(champ);
		dialog.show();

		// Timer for closing the dialog
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				dialog.dismiss(); // when the task runs, close the dialog
				t.cancel(); // also stop the timer thread
			}
		}, 2000); // after 2 seconds (2000 milliseconds) the task runs

	}

	private void openInitHelpDialog() {

		
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Shown when the global tips preference is on, or when the session tip has not been turned
		// off yet (it defaults to true).
		if (sharedPrefs.getBoolean(SPREF_SHOW_TIPS, false) || sharedPrefs.getBoolean(SPREF_TIP_SESSION_START, true)) {

		final DialogInfo dialog = new DialogInfo(this);
		dialog.setMessage(R.string.hlp_session);
		// The checkbox starts checked, so dismissing without unchecking it turns the session tip
		// off.
		dialog.setCheckbox(R.string.dialog_not_show_again, true);
		

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (dialog.isChecked()) {
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean(SPREF_TIP_SESSION_START, false);
					editor.commit();
				}
			}
		});
		
		dialog.show();
	}
		
	}

	/**
	 * Refreshes the recorder text and the mic/play buttons when the recorder changes state.
	 */
	public void onAudioRecorderChangeState() {
		// recorder state has changed so refresh text
		setAudioRecordText();

	}

	// *** private helper inner classes & methods ***

	private class BackgroundTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread, so the heartbeat's network post happens here; each pass sleeps
		 * 250 ms and then asks for a UI update.
		 */
		@Override
		protected String doInBackground(String... params) {

			while (!finished) {
				try {
					if (callHeartBeat) callHeartBeat();
					Thread.sleep(250L);
					publishProgress();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
		}

		/**
		 * Runs on the UI thread. Sensors are reset after the update so the next tick shows fresh
		 * maxima rather than carried-over ones.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			callbackGUIUpdate();
			sessionController.resetSensors4UI();
		}
	}
	
	/**
	 * Flips only the in-memory flag and the controller's recording mode; the stored SPREF_REC_ONFF
	 * read in onCreate is not written here. Does nothing without a microphone or after the free
	 * limit.
	 */
	private void switchRecorder() {
		if (isMicPresent && isRecorderEnabled) {
			isRecorderON = !isRecorderON;
			sessionController.setAudioRecording(isRecorderON);
		}
	}
	
	/**
	 * Called from the background loop; while offline it does nothing and is retried on the next
	 * 250 ms pass. After one post it stores today's date and stops further posts.
	 */
	private void callHeartBeat() {
		
		if (NetHelper.isConnected(getBaseContext()) && callHeartBeat) {
			
		    HeartBeat hb = new HeartBeat(getBaseContext(), isPaid);
		    hb.postData();
		    
			final SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(SPREF_LAST_HEARTBEAT, sToday);
			editor.commit();
				
			callHeartBeat = false;
		}
		
	}
	
	/**
	 * Compares today at midnight with the stored date. If the stored date is today, both parse to
	 * the same midnight, after() is false, and the beat is skipped. A stored earlier date, an
	 * empty value or an unparseable value leaves callHeartBeat true.
	 */
	private void checkHeartBeatStatus() {
		
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lastBeat = sharedPrefs.getString(SPREF_LAST_HEARTBEAT, "");
		
		DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
		Date today = new Date();

		Date todayWithZeroTime = null;
		try {
			// Formatting and then re-parsing with the day-only pattern drops the time of day, so
			// the comparison is by calendar date.
			todayWithZeroTime = dateFormatter.parse(dateFormatter.format(today));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		sToday = dateFormatter.format(today);
		
		if (!lastBeat.isEmpty()) {

			try {
				Date lastHeartBeat = dateFormatter.parse(lastBeat);
				
				if (!todayWithZeroTime.after(lastHeartBeat)) {
					callHeartBeat = false;
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Order matters here: switchRecorder must run while isRecorderEnabled is still true, because
	 * it does nothing once that flag is false. The text is then updated to show "not available".
	 */
	private boolean disableAudioRec() {
		boolean isDisabled = false;
		
		// check if free version, time has elapsed and recorder is still running
		if (sessionController.getStopwatch().getElapsedTimeSec() > MAX_RECORDING_TIME_SEC && isRecorderON && !isPaid) {
			switchRecorder();
			isRecorderEnabled = false;
			setAudioRecordText();
			isDisabled = true;
		}
		return isDisabled;
	}

}
