package com.quameria.bedchampslib;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // Shared pref file name
    private static final String PREF_NAME = "BedChampsPref";
    
    // All Shared Preferences Keys
    public static final String KEY_RATE_US = "rate_us";
    private static final boolean KEY_RATE_US_VAL = false; 

    public static final String KEY_HIDE_SPLASH = "hide_splash";
    private static final boolean KEY_HIDE_SPLASH_VAL = false; 
    
    // Shared preferences reference
    SharedPreferences pref;
     
    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;
     
    // Context 
    Context _context;
     
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
   
    // Constructor
    public PrefManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    
	/**
	 * @param rate_us the rate_us to set
	 */
	public void setRateUs(boolean rate_us) {
		editor.putBoolean(KEY_RATE_US, rate_us);
		editor.commit();
	}

	public boolean isRated() {
		return pref.getBoolean(KEY_RATE_US, KEY_RATE_US_VAL);
	}	

	/**
	 * @param hide_splash the hide_splash to set
	 */
	public void setSplashHide(boolean hide_splash) {
		editor.putBoolean(KEY_HIDE_SPLASH, hide_splash);
		editor.commit();
	}
	
	public boolean isSplashHidden() {
		return pref.getBoolean(KEY_HIDE_SPLASH, KEY_HIDE_SPLASH_VAL);
	}

		
	/**
	 * Sets all settings to default values
	 */
	public void setDefault() {
		editor.clear();		
		editor.putBoolean(PrefManager.KEY_RATE_US, KEY_RATE_US_VAL);
		editor.putBoolean(PrefManager.KEY_HIDE_SPLASH, KEY_HIDE_SPLASH_VAL);
		
		editor.commit();
	}
	
}
