/*
 * Coordinates one recording session. An accelerometer shake listener and an audio recorder
 * listener each raise two pairs of running peaks. The tracker reads one pair and clears it after
 * each track. The other pair is kept for display and cleared only by resetSensors4UI. The stats
 * thread folds new tracks into averages, maxima and points, and pushes them into the Session
 * through updateSession. startActivity and stopActivity switch between RUNNING and STOPPED,
 * starting, resuming or pausing both loops, and saveSession writes the Session through SessionDAO.
 */
package com.quameria.bedchampslib;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.quameria.lib.Helper;
import com.quameria.lib.SimpleShakeDetector2;
import com.quameria.lib.Stopwatch;
import com.quameria.lib.audio.AudioAnalyzer;
import com.quameria.lib.audio.AudioRecorder;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.achartengine.model.TimeSeries;

public class SessionController implements ISharedPreferencesItems{

	public static final String AUDIO_RECORDER_OUTPUT_FILE = "bedchamps.amr"; //.amr
	public static final String AUDIO_FILE_EXTENSION = "amr";
	public static final int AUDIO_FILE_FORMAT = 2;	// index into AudioRecorder's output formats: AMR_NB
	private static final String AUDIO_RECORDER_REC_DURATION_SEC = "40";
	private static final String AUDIO_RECORDER_MIN_DB_TRESHOLD = "55";	
	public static final int REALTIME_STATS_THREAD_SLEEP_MS = 2000;	// min max values calculation interval
	public static final int TRACKER_THREAD_SLEEP_MS = 2000;			// realtime needed for graph on result screen
	public static final long ZERO_TIME_MILLIS = 5180400000L;
	public static String EXTRA_RECORDER_ON = "RECORDER";	
	public static String EXTRA_SONG_OBJECT = "SONG";
	
	String tmpImageFilePath;
	private int screenWidth;
	private int screenHeight;
	private Context context; 
	private Session session;
	private State state;
	private SharedPreferences sharedPrefs;
	private SensorManager sensorManager;
	private SimpleShakeDetector2 shakeDetector;
	private AudioRecorder audioRecorder;
	private AudioAnalyzer audioAnalyzer;
	private Stopwatch stopwatch;
	private SessionStats stats;		
	private Thread statsThread;
	private SessionTracker tracker;	
	private Thread trackerThread;
	private SoundOnEventPlayer soundPlayer;	
	/**
	 * These peaks are written by sensor and recorder callbacks and read from the tracker's thread,
	 * hence volatile; resetSensors zeroes them after every track, so each track holds only its own
	 * interval's peak.
	 */
	private volatile int currentMaxVib = 0;
	private volatile int currentMaxdB = 0;
	/**
	 * A second pair of peaks that resetSensors leaves untouched; only resetSensors4UI clears it,
	 * so display code reads its own window independent of the tracker.
	 */
	private volatile int currentMaxVib4UI = 0;
	private volatile int currentMaxdB4UI = 0;
	/**
	 * Becomes false in startActivity and true again only in saveSession or init.
	 */
	private boolean canExitWithoutSavePrompt = true;


	public enum State {
		INITIAL, STOPPED, RUNNING
	}

	public SessionController(Context ctx){
		context = ctx;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		sensorManager= (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		init();
	}

	/**
	 * Builds a fresh Session, stopwatch, recorder, stats, tracker and two unstarted threads;
	 * resetActivity calls it again, replacing every one of them and returning the state to
	 * INITIAL.
	 */
	private void init(){
		setState(State.INITIAL);
		canExitWithoutSavePrompt = true;
		shakeDetector = new SimpleShakeDetector2();
		shakeDetector.setOnShakeListener(new SimpleShakeDetector2.OnShakeListener() {			
			@Override
			public void onShake(float vibValue) {
				// Shake values are truncated to int when stored, so a reading of 3.7 over a peak
				// of 3 stores 3.
				if (vibValue > currentMaxVib)
					currentMaxVib = (int)vibValue;									
				if (vibValue > currentMaxVib4UI)
					currentMaxVib4UI = (int)vibValue;
			}
		});
		session = new Session();
		stopwatch= new Stopwatch();
		
		// audio
		String filepath=context.getFilesDir().getAbsolutePath();
		File f=new File(filepath+"/"+AUDIO_RECORDER_OUTPUT_FILE);
		if (f.exists()) f.delete(); // if it's not finished, remove it

		audioRecorder = new AudioRecorder(filepath, AUDIO_RECORDER_OUTPUT_FILE, AUDIO_FILE_FORMAT);
		audioRecorder.setAudioRecorderListener(new AudioRecorder.AudioRecorderListener() {			
			@Override
			public void recorderInfo(int currentDb) {
				// log sound changes
				if (currentDb > currentMaxdB)
					currentMaxdB = currentDb;
				if (currentDb > currentMaxdB4UI)
					currentMaxdB4UI = currentDb;
			}
		});
		audioAnalyzer = new AudioAnalyzer();		
		
		// stats
		stats = new SessionStats(this);
		stats.setThreadSleepIntervalMS(REALTIME_STATS_THREAD_SLEEP_MS);
		stats.setOnSessionStatsChangeListener(new SessionStats.OnSessionStatsChangeListener() {			
			@Override
			public void onChange() {
				// Each stats pass refreshes averages, maxima and points only; tracks and duration
				// are written just by updateSession(true) from stopActivity and saveSession.
				updateSession(false);
			}
		});		
		// tracker
		tracker = new SessionTracker(this);
		tracker.setThreadSleepIntervalMS(TRACKER_THREAD_SLEEP_MS); // realtime needed for graph on result screen
		// The stats loop reads its tracks from this same tracker instance.
		stats.setTracker(tracker);
		// Threads are created here but started only by the first startActivity(false); a Java
		// Thread can be started once, so later runs pass isResume to wake the paused loops
		// instead.
		trackerThread = new Thread(tracker);
		statsThread = new Thread(stats);		
	}

	/**
	 * Returns false and changes nothing when already RUNNING. On every successful call, resumes
	 * included, the session start time is overwritten with the stopwatch's start second.
	 */
	public synchronized boolean startActivity(boolean isResume){
		boolean res = false;
		if (state != State.RUNNING){
			setState(State.RUNNING);
			canExitWithoutSavePrompt = false;
			stopwatch.start();
			session.setStartTime(stopwatch.getStartTimeSec());
			//Register the sensor to listen the event of shaking
			sensorManager.registerListener(shakeDetector,  sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			if (isResume){
				tracker.resume();
				stats.resume();
			}else{
				trackerThread.start();
				statsThread.start();
			}
			res = true;
		}			
		return res;
	}
	/**
	 * Acts only while RUNNING. It stops the recorder, unregisters the shake listener and pauses
	 * both loops before the final updateSession(true), which copies the track list and elapsed
	 * duration into the session.
	 */
	public void stopActivity(){
		if (state != State.INITIAL && state != State.STOPPED){					
			setState(State.STOPPED);
			stopwatch.pause();	
			audioRecorder.stopRecording();
			sensorManager.unregisterListener(shakeDetector);
			tracker.pause();
			stats.pause();
			updateSession(true);
		}
	}

	public void resetActivity(){
		init();
	}
	
	/**
	 * Setting the finished flags before interrupting lets a loop blocked in sleep or in a pause
	 * wait leave its while loop.
	 */
	public void terminate(){
		sensorManager.unregisterListener(shakeDetector);
		stats.terminate();
		tracker.terminate();
		trackerThread.interrupt();
		trackerThread = null;
		statsThread.interrupt();
		statsThread = null;
	}
	
	public void resetSensors() {
		currentMaxVib = 0;
		currentMaxdB = 0;
	}
	
	public void resetSensors4UI() {
		currentMaxVib4UI = 0;
		currentMaxdB4UI = 0;
	}
	
	public State getState() {
		return state;
	}

	private void setState(State state) {
		this.state = state;
	}
	
	public boolean isRunning(){
		return state == State.RUNNING;
	}
	public boolean isInitial(){
		return state == State.INITIAL;
	}
	
	/**
	 * The elapsed milliseconds are split into display parts by Helper, which defines the array
	 * layout.
	 */
	public long[] getElapsedTime(){
		long timeMs= stopwatch.getElapsedTime();
		return Helper.getFormatedStopwatchTime(timeMs);
	}

	public int getMaxdB() {
		return currentMaxdB;
	}

	public int getMaxVibration() {
		return currentMaxVib;
	}		

	
	public int getMaxdB4UI() {
		return currentMaxdB4UI;
	}

	public int getMaxVibration4UI() {
		return currentMaxVib4UI;
	}
	
	/**
	 * Refreshes the session with tracks, duration and stats, writes it by id through SessionDAO,
	 * and marks the session as saved.
	 */
	public void saveSession(){
		updateSession(true);
		SessionDAO sessionDAO = new SessionDAO();
		sessionDAO.upsert(session);
		canExitWithoutSavePrompt = true;
	}
	
	/**
	 * One point per track. Each point's date is today's date at call time, with hour, minute and
	 * second set from the three values Helper derives from the track's time. An empty list gives
	 * an empty series.
	 */
	public static TimeSeries getGraphSeries(List<Track>trackList, Track.TrackValType valType){
		Date date = new Date();
		TimeSeries series = new TimeSeries("");
		Track track;		
		int curVal;
		int[] time;
		int size = trackList.size();
		for (int i = 0; i < size; i++) {
			track = trackList.get(i);
			curVal = track.getVal(valType);
			time = Helper.getTimeFromMs(track.getTime());
			date.setHours(time[0]);
			date.setMinutes(time[1]);
			date.setSeconds(time[2]);
			series.add(date, curVal);
		}
		return series;
	}
	
	public Session getSession(){
		return session;
	}
	
	public boolean canExitWithoutSavePrompt(){
		return canExitWithoutSavePrompt;
	}
	
	public SessionStats getSessionStats(){
		return stats;
	}

	public void evalSessionRun(){
	}
	
	/**
	 * Stamps the score with the current elapsed second and returns that same second to the caller.
	 */
	public long setScore(Session.WhoScore who){
		long timeSec = stopwatch.getElapsedTimeSec();
		session.addScore(timeSec, who);
		return timeSec;		
	}
	
	/**
	 * isStopped adds the tracker's full track list and the elapsed duration; otherwise only the
	 * five stats fields are refreshed.
	 */
	private void updateSession(boolean isStopped){
		if (isStopped){
			session.setJsonTracksFromList(tracker.getTrackList());
			session.setDuration(stopwatch.getElapsedTimeSec());
		}
		session.setSound(stats.getDBAvg());
		session.setActivity(stats.getVibAvg());
		session.setSoundMax(stats.getDBMax());
		session.setActivityMax(stats.getVibMax());
		session.setPoints(stats.getSessionPoints().getPoints());
	}		
	public Stopwatch getStopwatch() {
		return stopwatch;
	}

	public AudioRecorder getAudioRecorder(){
		return audioRecorder;
	}	

	/**
	 * While running, the recorder is stopped and restarted in both cases, with setRecording
	 * choosing the mode before startRecording; when not running, only the flag is set.
	 */
	public void setAudioRecording(boolean isON){
		if (isRunning()){			
			if (isON){
				audioRecorder.stopRecording();				
				audioRecorder.setRecording(true);
				try {
					audioRecorder.startRecording();
				} catch (Exception e) {
					// A failed start is reported as a long toast rather than thrown, and the state
					// stays RUNNING.
					Toast.makeText(context, context.getString(R.string.err_audio_recorder_init), Toast.LENGTH_LONG).show();
				}
			}else{
				audioRecorder.stopRecording();
				audioRecorder.setRecording(false);
				try {
					audioRecorder.startRecording();
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.err_audio_recorder_init), Toast.LENGTH_LONG).show();
				}
			}
		}else{
			audioRecorder.setRecording(isON);			
		}
	}
}
