/*
 * Measures elapsed milliseconds across repeated start and pause cycles, using a replaceable
 * GetTime clock that defaults to System.currentTimeMillis. Each start saves the time gathered so
 * far in pauseOffset and begins a new span. getElapsedTime adds the current or last span to that
 * total, and lap records the result in laps.
 */
package com.quameria.lib;

import java.util.ArrayList;
import java.util.List;

public class Stopwatch {
	
	public interface GetTime {
		public long now();
	}	

	private GetTime systemTime = new GetTime() {
		@Override
		public long now() {		
			return System.currentTimeMillis();
		}
	};
	

	private GetTime time;

	public enum State { STOPPED, RUNNING }

	private State state;
	private long startTime;
	private long stopTime;
	private long pauseOffset;
	private List<Long> laps = new ArrayList<Long>();
	

	/**
	 * Example: running from 1000 to 6000, pausing, then starting at 9000 leaves pauseOffset 5000
	 * and startTime 9000, so at 10000 this returns 1000 + 5000 = 6000.
	 */
	public long getElapsedTime() {
		long r;
		if (state == State.STOPPED) {
			r = stopTime - startTime + pauseOffset;
		} else {
			long now = time.now();
			r = now - startTime + pauseOffset;
		}
		return r;
	}
	
	public int getElapsedTimeSec() {
		long msec = getElapsedTime();
		return (int) msec / 1000;
	}
	
	public List<Long> getLaps() {
		return laps;
	}
	
	public Stopwatch() {
		this.time = systemTime;
		reset();
	}

	public Stopwatch( GetTime timeSource ) {
		this.time = timeSource;
		reset();
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStartTimeSec() {
		return startTime/1000;
	}	
	
	public boolean isRunning() {
		return state == State.RUNNING;
	}

	public void lap() {
		laps.add( getElapsedTime() );
	}

	public void pause() {
		if (state == State.RUNNING) {
			stopTime = time.now();
			state = State.STOPPED;
		}
	}

	public void reset() {
		state = State.STOPPED;
		startTime = 0;
		stopTime = 0;
		pauseOffset = 0;
		laps.clear();
	}

	public void start() {
		if (state == State.STOPPED) {
			pauseOffset = getElapsedTime();
			stopTime = 0;
			startTime = time.now();
			state = State.RUNNING;
		}
	}

}
