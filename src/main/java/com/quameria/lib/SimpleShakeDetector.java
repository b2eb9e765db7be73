/*
 * Turns each three-axis sensor reading into a shake amplitude and hands it to the registered
 * OnShakeListener. onSensorChanged gets the vector length from getAcceleration, drops readings
 * below MIN_ACCELERATION, and maps the rest through a base-2 log.
 */
package com.quameria.lib;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.FloatMath;

public class SimpleShakeDetector implements SensorEventListener {
	
	public interface OnShakeListener {
        public void onShake(float value);
    }
    
	private OnShakeListener mShakeListener; 
	
	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}	
	
	float last_x = 0.0f;
	float last_y = 0.0f;
	float last_z = 0.0f;	
	
	private static final float MIN_ACCELERATION = 0.05f; // min acceleration for shake, i.e. where we ignore readings
	private static final float VIB_COEF_1 = 40; //used for vibration calculation
	private static final float VIB_COEF_2 = 1; //used for vibration calculation
	private static final float VIB_COEF_3 = 0.05f; //used for vibration calculation	
	
	
	
	/**
	 * Returns the length of the (x, y, z) vector only when the components sum to a positive value,
	 * and 0 otherwise, so (0, 0, 9.81) gives 9.81 but (-9.81, 0, 0) gives 0.
	 */
	private float getAcceleration(SensorEvent event) {
		// Movement
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
				
		float totAccel = x+y+z;
		
		float f = 0;
		
		if( totAccel > 0 ) {		 
			f = FloatMath.sqrt( x*x + y*y + z*z );	 
		}
		
		float acceleration = Math.abs(f);		
		return acceleration;
	}		
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {		
		
		float currAccel = getAcceleration(sensorEvent);		
		
		// readings below the minimum are ignored
		if( currAccel  >= MIN_ACCELERATION ) {  
			
			/** vibration amplitude is calculated here **/  
            float shake_amp = 1.0f * log2( (VIB_COEF_3 + currAccel) * VIB_COEF_1 );
            // At the threshold the amplitude is log2((0.05 + 0.05) * 40) = log2(4) = 2, and a
            // reading of 9.81 gives log2(394.4), about 8.6.
            mShakeListener.onShake(shake_amp);
            
		}
		
		
	}
	
	private float log2(float val) {
		return  (float)(Math.log(val) / Math.log(2));
	}
 
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	

}
