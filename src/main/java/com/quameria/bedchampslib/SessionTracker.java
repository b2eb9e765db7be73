/*
 * Records one Track per trackChanges call from the controller's elapsed stopwatch milliseconds and
 * its current sound and vibration peaks. It then clears those peaks so that the next track covers
 * only the following interval, and notifies any listener.
 */
package com.quameria.bedchampslib;

import com.quameria.lib.Tracker;

public class SessionTracker extends Tracker{

	private long startTime = 0;
	private SessionController sessionController;
	
	public SessionTracker (SessionController sessionController){
		this.sessionController = sessionController;
	}
	
	protected synchronized void trackChanges() {
		
		long time= sessionController.getStopwatch().getElapsedTime();			
		int dB= sessionController.getMaxdB();
		int vib= sessionController.getMaxVibration();
		addTrack(new Track(vib, dB, time));
		sessionController.resetSensors();
		
		if (trackChangeListener != null)
			trackChangeListener.onChangeTrack();			
	}	
	
}
