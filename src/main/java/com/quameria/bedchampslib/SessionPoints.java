/*
 * Accumulates a session score. Each setCurrent call raises running noise and vibration peaks. Once
 * more than 10 seconds have passed since the last scoring, it adds points for elapsed time, the
 * noise peak and the vibration peak, then clears the peaks.
 */
package com.quameria.bedchampslib;

public class SessionPoints {

	private static final int TIME_SEC_THRESHOLD = 10;
	private static final int WEIGHT_TIME = 10;
	private static final int WEIGHT_NOISE = 10;	
	private static final int WEIGHT_VIB = 1;
	
	private int dBMax = 0;
	private int vibMax = 0;	
	private int lastTimeSec = 0;
	private int points = 0;
	
	public int getPoints(){
		return points;
	}
	
	public void reset(){
		points = 0;
	}
	
	public void setCurrent (int timeSec, int currentMaxVib, int currentMaxdB){
		int durationSec = timeSec - lastTimeSec;
		
		if (currentMaxdB > dBMax)
			dBMax = currentMaxdB;						

		if (currentMaxVib > vibMax)
			vibMax = currentMaxVib;
		
		// With lastTimeSec 0, a call at 25 s with peaks of 64 dB and vibration 3 scores 25/10=2,
		// 64/10=6 and 3*1=3. That adds 11 and moves lastTimeSec to 25; a call at exactly 10 s
		// scores nothing.
		if (durationSec > TIME_SEC_THRESHOLD){
			addToScore(durationSec);
			lastTimeSec = timeSec;
		}
	}
	
	private void addToScore(int durationSec){
		int timePoint = durationSec / TIME_SEC_THRESHOLD;
		int soundPoint = dBMax / WEIGHT_NOISE;
		int vibPoint = vibMax * WEIGHT_VIB;
		points = points + timePoint + soundPoint + vibPoint;
		// reset db, vib at each threshold event
		dBMax = 0;
		vibMax = 0;
	}
}
