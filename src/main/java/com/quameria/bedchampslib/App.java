/*
 * Holds the application context in a static field, filled in onCreate, so that static helpers
 * elsewhere can reach resources and settings; getContext, getResource and getAndroidID only work
 * after onCreate has run. Whether the build is paid is worked out from the package name, and that
 * answer picks the version text, the store link and the analytics tracker configuration. Analytics
 * trackers are created on first request and cached per GATrackerName key in a map guarded by the
 * synchronized getTracker.
 */
package com.quameria.bedchampslib;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class App extends Application {

	/**
	 * Stays null until onCreate stores the application context; every static accessor here
	 * dereferences it.
	 */
	private static Context context;
	public static final int EULA_VERSION = 6; // EULA version number to check if EULA has been updated; change this value to reset and recheck
	public static final String URL_APP_PAID = "market://details?id=com.quameria.bedchamps";
	public static final String URL_APP_FREE = "market://details?id=com.quameria.bedchampsfree";
	public static final String URL_CONTACT = "http://www.nightscore.example/#contact";
	public static final String URL_HELP = "file:///android_asset/hlp/info.html";
	public static final String GOOGLE_PLAY_PAID_VERSION = "market://details?id=com.quameria.bedchamps";
	public static final String AMAZON_PAID_VERSION = "http://www.amazon.com/gp/mas/dl/android?p=com.quameria.bedchamps";
	public static final String WEBSITE = "http://www.nightscore.example";
	public static final String DEFAULT_FONT_LIGHT = "fonts/RobotoCondensed-Light.ttf";
	public static final String DEFAULT_FONT_NORMAL = "fonts/RobotoCondensed-Regular.ttf";
	public static final String APPFILE = "bedchamps";
	public static final String APPNAME = "Bed Champions";
	public static final String TAG = "BedChamps";
	public static final boolean DEBUG = false;
	public static final int ID_DISTRIBUTOR = 1; //1 - GOOGLE PLAY, 5 - AMAZON
	
	public static Context getContext() {
		return App.context;
	}

	public static Resources getResource() {
		return App.context.getResources();
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		App.context = getApplicationContext();
	}
	
    /**
     * One Tracker per key, filled lazily by getTracker and only changed inside that synchronized
     * method.
     */
    HashMap<GATrackerName, Tracker> mTrackers = new HashMap<GATrackerName, Tracker>();
    
	/**
	 * Any package name that lacks "bedchampsfree", compared in lower case, counts as paid:
	 * "com.quameria.bedchamps" gives true and "com.quameria.bedchampsfree" gives false.
	 */
	public boolean isPaid() {
		return !this.getPackageName().toLowerCase().contains("bedchampsfree");
	}
    
    /**
     * ANDROID ID
     */
    public static String getAndroidID() {
    	// Goes through the static context, so calling it before onCreate fails.
    	return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
    }
    
    /**
     * GET VERSION TEXT
     */
    public String getVersionText() {
    
		PackageInfo pinfo = null;
		try	{
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch(PackageManager.NameNotFoundException e)	{
			e.printStackTrace();
		}
		
		// A failed package lookup leaves pinfo null, and the result then ends with an empty
		// version, as in "BedChamps FREE, version ".
		String strVersion = (pinfo == null) ? "" : pinfo.versionName;
		
		String strRet = (this.isPaid() ? "BedChamps PRO, version " : "BedChamps FREE, version ");
		strRet = strRet + strVersion;
		
		return strRet;
    }
    
	public void getAppKeyHash() {

	    try {
	        PackageInfo info = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            // Each signing certificate is hashed with SHA and Base64-encoded with flags 0
	            // (DEFAULT), so the logged value ends with a newline.
	            String keyHash = new String(Base64.encode(md.digest(), 0));
	            Log.e("Hash key", keyHash);            		
	        }
	    } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
	    }
	}
	
	public static String getPaidRedirect(){
		String paidRedirect = "";
		// ID_DISTRIBUTOR is the constant 1, so the Google Play link is returned; 5 selects the
		// other store, and any other value falls back to Google Play.
		switch(App.ID_DISTRIBUTOR){
			case 1: paidRedirect = GOOGLE_PLAY_PAID_VERSION; break;
			case 5: paidRedirect = AMAZON_PAID_VERSION; break;
			default: paidRedirect = GOOGLE_PLAY_PAID_VERSION; break;
		}		
		return paidRedirect;
	} 
	
	public String getAppGooglePlayURL(){
		return (this.isPaid() ? App.URL_APP_PAID : App.URL_APP_FREE);
	}

    
	/**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getTracker(GATrackerName trackerId) {
        // The first request for a key builds the tracker and later requests reuse it. Every key
        // gets the same XML configuration, chosen only by isPaid.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            int appTrackerConf = (this.isPaid() ? R.xml.app_tracker : R.xml.app_tracker_free);
			Tracker t = analytics.newTracker(appTrackerConf);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
