/*
 * Runs a polling loop on whatever thread executes run. Each pass sleeps threadSleep milliseconds,
 * blocks while paused, and then calls the subclass's trackChanges. pause, resume and terminate
 * change their flags under mPauseLock, and resume and terminate wake a waiting loop.
 */
package com.quameria.lib;

import com.quameria.bedchampslib.Track;

import java.util.ArrayList;
import java.util.List;

public abstract class Tracker implements Runnable {
	
	
	/* Used to pause/resume the tracking loop */
    private Object mPauseLock = new Object();
    private boolean mPaused = false;
    private int threadSleep = 0; 
	
	private volatile boolean finished = false;
	
	private List<Track> trackList = new ArrayList<Track>();		
	
	protected abstract void trackChanges();
	protected OnTrackChangeListener trackChangeListener;
	
	public interface OnTrackChangeListener {
        void onChangeTrack();
    }
	
	public void setOnTrackChangeListener(OnTrackChangeListener trackChangeListener) {
		this.trackChangeListener = trackChangeListener;		
	}
	
	@Override
	public void run() {
		try {			
			while (!finished) {
				// An interrupt here ends the loop through the outer catch, while an interrupt
				// during the wait below is ignored and the paused check runs again.
				Thread.sleep( threadSleep );						
				
	            synchronized (mPauseLock) {
	                // Checking finished here too lets terminate end a paused loop; a pause set
	                // after this check takes effect only on the next pass, after trackChanges.
	                while (mPaused && !finished) {
	                    try {
	                        mPauseLock.wait();
	                    } catch (InterruptedException e) { }
	                }
	            }				
								
				trackChanges();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
	
	/**
     * Call this on pause.
     */
    public void pause() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }

    /**
     * Call this on resume.
     */
    public void resume() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }
	
	
	public List<Track> getTrackList() {
		return trackList;
	}
	
	protected void addTrack( Track track ) {
		trackList.add(track);
	}
	
	public void terminate() {
		synchronized (mPauseLock) {
			finished = true;
			// Wakes a thread waiting while paused so that it sees finished and exits.
			mPauseLock.notifyAll();
		}
	}
	
	public void setThreadSleepIntervalMS( int sleep ) {
		this.threadSleep = sleep;
	}	
	
	public void reset() {
		trackList = new ArrayList<Track>();
	}

}
