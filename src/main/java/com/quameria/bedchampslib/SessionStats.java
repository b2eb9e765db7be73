/*
 * Runs as a loop on its own thread that sleeps for the set interval, waits while paused, then
 * recalculates from the tracker's list. Each pass reads only the tracks added since the previous
 * pass and adds them to running sums and maxima. It then passes the batch peaks and the elapsed
 * second to SessionPoints and notifies the listener. pause, resume and terminate coordinate with
 * the loop through mPauseLock.
 */
package com.quameria.bedchampslib;

import com.quameria.lib.Tracker;

import java.util.List;

public class SessionStats implements Runnable {
	
	/** Listener that listens for changes in stats */
	public interface OnSessionStatsChangeListener {
		/** Called when statistics changes. */
		void onChange();
	}
	
	private OnSessionStatsChangeListener statsChangeListener;
	private Tracker tracker;
	private Object mPauseLock = new Object();
	private boolean mPaused = false;
	private int dBAvg = 0;
	private int vibAvg = 0;
	private int dBMax = 0;
	private int vibMax = 0;
	/**
	 * Sums, counts and list position carried between passes so that each pass reads only new
	 * tracks.
	 */
	private int lastdBSum = 0;
	private int lastVibSum = 0;
	private int lastListSize = 0;
	private int vibSize = 0;
	private int dBSize = 0;
	private boolean calculating = false;
	private int threadSleep = 0;
	private SessionController sessionController;
	private SessionPoints sessionPoints;
	private volatile boolean finished = false;
	
	public SessionStats (SessionController sessionController){
		this.sessionController = sessionController;
		sessionPoints = new SessionPoints();
	}
	
	public void setOnSessionStatsChangeListener(OnSessionStatsChangeListener statsChangeListener) {
		this.statsChangeListener = statsChangeListener;
	}
	
	public void setTracker(Tracker tracker) {
		this.tracker = tracker;
	}
	
	private synchronized void recalculate(){
		if (!calculating){
			calculating = true;
			int dB = lastdBSum;
			int vib = lastVibSum;
			int currentdB = 0, currentVib = 0;
			int batchMaxdB = 0, batchMaxVib = 0;
			Track track;
			List<Track> trackList = tracker.getTrackList();
			int listSize = trackList.size();
			// Tracks appended since the last pass; when none were added, nothing is updated and
			// the listener isn't called.
			int size =  listSize - lastListSize;
			if (size > 0){ // tracks changed
				for (int i = 0; i < size; i++){
					track = trackList.get(lastListSize + i);
					currentdB = track.getdB();
					// Zero readings are left out of sums and counts, so readings 60, 0, 70 average
					// 130/2 = 65 rather than 43.
					if (currentdB > 0){
						dB += currentdB;
						dBSize++;
					}
					if (currentdB > dBMax){
						dBMax = currentdB;
					}
					batchMaxdB = Math.max(batchMaxdB, currentdB);
					currentVib = track.getVib();
					if (currentVib > 0){
						vib += currentVib;
						vibSize++;
					}
					if (currentVib > vibMax){
						vibMax = currentVib;
					}
					batchMaxVib = Math.max(batchMaxVib, currentVib);
				}
				// The peaks over this batch of new tracks are scored.
				sessionPoints.setCurrent(sessionController.getStopwatch().getElapsedTimeSec(), batchMaxVib, batchMaxdB);
				lastdBSum = dB;
				lastVibSum = vib;
				lastListSize = listSize;
				// Integer division truncates; an average keeps its previous value until a positive
				// reading arrives.
				if (dBSize > 0)
					dBAvg = dB/dBSize;
				if (vibSize > 0)
					vibAvg = vib/vibSize;			
				// Called inside this synchronized method, so the listener runs on the stats thread
				// while this object's lock is held.
				statsChangeListener.onChange();
				calculating = false;
			}else
				calculating = false;			
		}
	}
	
	public void run() {
		try{
			while (!finished){
				   // Sleeping comes before each pass, so the first recalculation happens one
				   // interval after start; an interrupt during sleep ends the loop.
				   Thread.sleep(threadSleep);
				   synchronized (mPauseLock) {
						while (mPaused && !finished) {
							try {
								// An interrupt during the pause wait is swallowed, and the loop
								// checks the pause and finished flags again.
								mPauseLock.wait();
							} catch (InterruptedException e) {}
						}
				   }
				   recalculate();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();				
		}
	}
	
	public void terminate(){
		synchronized (mPauseLock) {
			finished = true;
			// Wakes a paused thread so that it sees finished and ends.
			mPauseLock.notifyAll();
		}
	}
	
	public void pause(){
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	public void resume(){
		synchronized (mPauseLock) {
			mPaused = false;
			mPauseLock.notifyAll();
		}
	}
	
	/**
	 * Read by run before every pass; left at the default 0, there is no pause between passes.
	 */
	public void setThreadSleepIntervalMS(int sleep){
		threadSleep = sleep;
	}
	
	/**
	 * Synchronized like recalculate, so a reset is not overwritten by a pass on the stats thread.
	 */
	public synchronized void reset(){
		dBAvg = 0;
		vibAvg = 0;
		lastdBSum =  0;
		lastVibSum = 0;
		lastListSize = 0;
		dBSize = 0;
		vibSize = 0;
		dBMax = 0;
		vibMax = 0;
	}

	public int getDBAvg() {
		return dBAvg;
	}

	public int getVibAvg() {
		return vibAvg;
	}

	public int getDBMax() {
		return dBMax;
	}

	public int getVibMax() {
		return vibMax;
	}
	
	public SessionPoints getSessionPoints(){
		return sessionPoints;
	}

}
