package com.quameria.lib;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Subtracts a low-pass gravity estimate from each reading and reports the remaining linear
 * acceleration as a shake amplitude.
 */
public class SimpleShakeDetector2 implements SensorEventListener {
	
	public interface OnShakeListener {
        public void onShake(float value);
    }
    
	private OnShakeListener mShakeListener; 
	
	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}
	
	
	
	private float[] acceleration = { 0.0f, 0.0f, 0.0f };
	private float[] gravity = { 0.0f, 0.0f, 0.0f };
	
	/**
	 * Stays 0.5 unless calcAlpha is true, since calcAlpha is never set in this class.
	 */
	private float alpha = 0.5f;	
	private boolean calcAlpha = false;
	static final float timeConstant = 0.297f; // this is time constant to calculate alpha factor
	
	private static final float MIN_ACCELERATION = 0.1f; // min acceleration for shake, i.e. where we ignore readings
	
	private float timestampOld = 0;
	
	private static final float VIB_COEF_1 = 40; //used for vibration calculation
	private static final float VIB_COEF_2 = 5; //used for vibration calculation
	private static final float VIB_COEF_3 = 0.03f; //used for vibration calculation	
	
	
	
	/**
	 * Calculate acceleration in signal sample
	 * 
	 * @param sensorEvent
	 * @return magnitude of the linear acceleration
	 */
	public float calculate(SensorEvent sensorEvent) {
		
		float[] val = { sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2] };
			
		// lowPass updates the gravity and acceleration fields, so getMagnitude must run after it.
		lowPass(val);
		
		return getMagnitude();
	}
	
	
	
	public void lowPass( float[] val ) {		
		
		if( calcAlpha ) {
			
			float timestampNew = System.currentTimeMillis() / 1000.0f;
			
			// Find the sample period (between updates) to find alpha factor
			float dt = timestampNew - timestampOld;					
			// With dt 0.03 s, alpha = 0.03 / (0.297 + 0.03) ≈ 0.092; a longer gap raises alpha and
			// gives old gravity more weight.
			alpha = dt / (timeConstant + dt); 
			
			timestampOld = timestampNew;		
		}		
		
		// The previous gravity gets weight alpha and the new sample gets 1 - alpha; with alpha 0.5
		// they count equally.
		gravity[0] = alpha * gravity[0] + (1 - alpha) * val[0];
	    gravity[1] = alpha * gravity[1] + (1 - alpha) * val[1];
	    gravity[2] = alpha * gravity[2] + (1 - alpha) * val[2];
	 
	    acceleration[0] = val[0] - gravity[0];
	    acceleration[1] = val[1] - gravity[1];
	    acceleration[2] = val[2] - gravity[2];
	        
	}
	
	
	private float getMagnitude() {
		float ret = (float) Math.sqrt( Math.pow(acceleration[0], 2) +  Math.pow(acceleration[1], 2) +  Math.pow(acceleration[2], 2));
		return Math.abs(ret);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float currAccel = calculate(sensorEvent);
		
		if( currAccel >= MIN_ACCELERATION) {
			
			// Worked example: for currAccel 0.22, (0.03 + 0.22) * 40 = 10, log base 10 is 1, times
			// 5 gives 5.
			float shake_amp = 5.0f * log( (VIB_COEF_3 + currAccel) * VIB_COEF_1, 10 );		
            mShakeListener.onShake(shake_amp);
		}	
	}
	
	
	private float log(float val, int base ) {
		return  (float)(Math.log(val) / Math.log(base));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}	

}
