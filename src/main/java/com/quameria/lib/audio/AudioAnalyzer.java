package com.quameria.lib.audio;

/**
 * <p>The AudioAnalyzer class provides methods to use to analyze an incoming audio stream.
 *
 */
public class AudioAnalyzer {

	/**
	 * Offset added to the computed dB level.
	 */
	public static final double DB_MIN_LEVEL_OFFSET = 25;

	/**
	 * Starts at 0, so the first frames read lower while the filter builds up.
	 */
	double mRmsSmoothed; // Temporally filtered version of RMS.
	double mAlpha; // Coefficent of a 1st order filter.


	/**
	 * How much to offset the rms dB so lowest level is 0.
	 */
	double mOffsetdB = 10; // Arbitrary offset for zero level.

	/**
	 * Gain to apply to the signal before calculating RMS.
	 */
	double mGain = 2500 / Math.pow(10, 4.5);

	/**
	 * <p>Inits filter properties.
	 */
	public AudioAnalyzer() {
		// Each new RMS counts for 10 percent, and the smoothed value keeps 90 percent of its old
		// value.
		this.mAlpha = 0.9;
	}


	/**
	 * <p>The processAudioFrame method is used to extract the power of a buffer audio in Db
	 *
	 * @param audioFrame the frame containing the audio buffer
	 * @return power measured in dB
	 */
	public double processAudioFrame(short[] audioFrame) {
		double rms = 0;

		// Calculate the sum of squares.
		for (int i = 0; i < audioFrame.length; i++) {
			// The product is computed in int, and the sum is kept in a double.
			rms += audioFrame[i] * audioFrame[i];
		}
		// An empty frame divides 0 by 0 and gives NaN.
		rms = Math.sqrt(rms / audioFrame.length);
		// Smooth the RMS signal.
		mRmsSmoothed = (mRmsSmoothed * mAlpha) + (1 - mAlpha) * rms;
		// Convert raw rms to decibels
		double rmsdB = 20.0 * Math.log10(mGain * mRmsSmoothed) + DB_MIN_LEVEL_OFFSET;
		return rmsdB;
	}


	/**
	 * Get frequency from signal
	 * 
	 * @param sampleRate
	 * @param audioFrame
	 * @param method: ZERO_CROSSING | ...
	 * @return frequency
	 */
	public int getFrequency(int sampleRate, short[] audioFrame, Method method) {
		
		int frequency = 0;
		
		if( method == Method.ZERO_CROSSING ) {
			frequency = zeroCrossing(sampleRate, audioFrame);
		}		
		
		return frequency;
	}	

	private int zeroCrossing(int sampleRate, short[] audioFrame) {
		int numCrossing = 0;
		int numSamples = 0;	
		
		// The unrolled loop reads up to p+4, so it stops 4 samples before the end of the frame.
		int mod = audioFrame.length - 4;
	
		int p;
		for (p = 0; p < mod; p += 4) {
			if (audioFrame[p]   > 0  && audioFrame[p+1] <= 0) { numCrossing++; }
			if (audioFrame[p]   < 0  && audioFrame[p+1] >= 0) { numCrossing++; }
			if (audioFrame[p+1] > 0  && audioFrame[p+2] <= 0) { numCrossing++; }
			if (audioFrame[p+1] < 0  && audioFrame[p+2] >= 0) { numCrossing++; }
			if (audioFrame[p+2] > 0  && audioFrame[p+3] <= 0) { numCrossing++; }
			if (audioFrame[p+2] < 0  && audioFrame[p+3] >= 0) { numCrossing++; }
			if (audioFrame[p+3] > 0  && audioFrame[p+4] <= 0) { numCrossing++; }
			if (audioFrame[p+3] < 0  && audioFrame[p+4] >= 0) { numCrossing++; }
	
			numSamples += 4;
		}
	
		// Handle the remaining values.
		for (;p < audioFrame.length - 1; p++) {
			if (audioFrame[p]   > 0 && audioFrame[p+1] <= 0) { numCrossing++; }
			if (audioFrame[p]   < 0 && audioFrame[p+1] >= 0) { numCrossing++; }
			numSamples++;
		}
		
		// A period has two crossings. A frame of one sample or none leaves numSamples 0 and gives
		// NaN, which the cast turns into 0.
		int frequency = (int) ((double) sampleRate * numCrossing / numSamples / 2);		
		
		return frequency;
	}	
	
	
	
	
	public enum Method {
		ZERO_CROSSING
	}	

}
