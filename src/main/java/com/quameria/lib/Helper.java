/*
 * Static utilities with no shared state: external-storage paths and file checks, content URI
 * resolution, intent availability, millisecond durations split into hours, minutes and seconds,
 * date formatting by DateFormatTypes, screen size, conversion between shorts and bytes, and
 * human-readable file sizes. Each method stands alone and may be called in any order.
 */
package com.quameria.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.quameria.bedchampslib.App;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Helper {	

	/**
	 * Selects a layout in getFormatedDate; F2 and DEVICE_DATETIME follow the device's locale
	 * settings, while the others use fixed patterns.
	 */
	public enum DateFormatTypes {
		F1,
		F2,
		F3,
		F4,
		DATE,
		TIME,
		DEVICE_DATETIME
	}

	/**
	 * Creates the directory under external storage if it is missing and ignores whether mkdirs
	 * succeeded; the file itself is not created, only its absolute path is returned.
	 */
	public static String getFilename(String path, String filename) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath(), path);
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath() + "/" + filename;
	}
	
	/**
	 * Reads the "_data" column of the first row that the content resolver returns for the URI, and
	 * closes the cursor before returning.
	 */
	public static String getRealPathFromURI(Uri contentUri, Context context) {
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		int i = cursor.getColumnIndex("_data");		
		String path = cursor.getString(i);
		cursor.close();
		return path;
	}
	
	public static boolean isIntentAvailable(Context context, String action) {
		// True when at least one activity can handle a plain intent with this action under
		// MATCH_DEFAULT_ONLY.
		return context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
	
	public static boolean fileExists(String filename) {
		File file = new File(filename);
		return file.exists();
	}
	
	/**
	 * Example: 3723000 ms gives 1 hour; 3723000 % 3600000 = 123000 gives 2 minutes; 123000 % 60000
	 * = 3000 gives 3 seconds. Hours do not wrap at 24, and leftover milliseconds are dropped.
	 */
	public static long[] getFormatedStopwatchTime(long ticks) {
		long lngHours, lngMinutes, lngSeconds;
		// 3600000 One hour has 3600000 milliseconds
		lngHours = ticks / 3600000;
		// 60000 One minute has 60000 milliseconds
		lngMinutes = ticks % 3600000 / 60000;
		// 1000 One second has 1000 milliseconds
		lngSeconds = ticks % 3600000 % 60000 / 1000;
	  
		return new long[] {lngHours, lngMinutes, lngSeconds};
	}
	
	
	@SuppressLint("SimpleDateFormat")	
    public static String getFormatedDate(Date d, DateFormatTypes type) {
    	   
    	// Stays empty when the switch matches no case.
    	String retDateString = "";    	          	
    	
    	// SImpleDateFormat not recomended for proper Internationalization
    	DateFormat dateFormat;
    	// The android.text.format.DateFormat methods are static; this instance only serves to call
    	// them.
    	dateFormat = new DateFormat();
    	    	
    	// Formats dates according to output type    	
    	switch (type) {
			case F1:
				// E = Day of week      Md = Month      y = Year  h = Hours m = minutes a = AM / PM
				retDateString = (String) dateFormat.format("E, MMMM d, yyyy h:mmaa", d);
				break;
			case F2:
				// Date-only format from the app context's current locale settings, so the time is
				// left out.
				java.text.DateFormat df2 = dateFormat.getDateFormat(App.getContext());
				retDateString = df2.format(d);
				break;
			case F3:
				// E = Day of week      Md = Month      y = Year  h = Hours m = minutes a = AM / PM
				retDateString = (String) dateFormat.format("MMMM d, yyyy h:mmaa", d);
				break;
			case F4:
				// "h" is the 12-hour clock and "aa" the AM/PM marker, so this stamp does not sort
				// as a 24-hour time would.
				retDateString = (String) dateFormat.format("yyyy-MM-dd h:mmaa", d);
				break;
			case DATE:
				// E = Day of week      Md = Month      y = Year  h = Hours m = minutes a = AM / PM
				retDateString = (String) dateFormat.format("MMMM d, yyyy", d);
				break;
			case TIME:
				// E = Day of week      Md = Month      y = Year  h = Hours m = minutes a = AM / PM
				retDateString = (String) dateFormat.format("h:mmaa", d);
				break;
			case DEVICE_DATETIME:
				// MEDIUM date style with SHORT time style, in the default locale.
				java.text.DateFormat f = java.text.DateFormat.getDateTimeInstance(
						java.text.DateFormat.MEDIUM,
						java.text.DateFormat.SHORT,
						Locale.getDefault());
				retDateString = f.format(d);
				break;			
			default: break;			
		}
    	
    	return retDateString;       
    }
    
	/**
	 * subset is subset of superset
	 * @param subset
	 * @param superset
	 * @return true if every element of subset is contained in superset
	 */
	public static boolean isSubsetOf(final Collection<String> subset, 
            final Collection<String> superset) {
                       
        // An empty subset returns true; duplicates in subset are each checked against superset.
        for (String element : subset) {
            if (!superset.contains(element)) {
                return false;
            }
        }
        return true;
    }
	
	public static int getScreenWidth(){		
	    // Resources.getSystem gives system-wide display metrics in pixels, not those of a
	    // particular window.
	    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	    return metrics.widthPixels;
	}
	
	public static int getScreenHeight(){
	    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	    return metrics.heightPixels;
	}
	
	/**
	 * Same split as getFormatedStopwatchTime, done with TimeUnit: 3723000 ms gives {1, 2, 3}.
	 * Minutes and seconds subtract the whole hours and whole minutes already counted.
	 */
	public static int[] getTimeFromMs(long timeInMs) {
		
	    int hours = (int)TimeUnit.MILLISECONDS.toHours(timeInMs);
	    
	    int minutes = (int)(
	    TimeUnit.MILLISECONDS.toMinutes(timeInMs) - 
	    TimeUnit.HOURS.toMinutes(
	    TimeUnit.MILLISECONDS.toHours(timeInMs))
	    );
	    
	    int seconds = (int)(
	    TimeUnit.MILLISECONDS.toSeconds(timeInMs) - 
	    TimeUnit.MINUTES.toSeconds(
	    TimeUnit.MILLISECONDS.toMinutes(timeInMs))
	    );
	    
	    return new int[] {hours,minutes,seconds};
	}

	/**
	 * Writes each short low byte first (little-endian), so 0x1234 becomes 0x34 then 0x12. The
	 * input array is zeroed as it is read, so callers lose their samples.
	 */
	public static byte[] short2byte(short[] sData) {
	    int shortArrsize = sData.length;
	    byte[] bytes = new byte[shortArrsize * 2];

	    for (int i = 0; i < shortArrsize; i++) {
	        bytes[i * 2] = (byte) (sData[i] & 0x00FF);
	        bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
	        sData[i] = 0;
	    }
	    return bytes;

	}
	
	@SuppressWarnings("static-method")
	public static short byteToShort(byte b1, byte b2, ByteOrder order){
	    ByteBuffer bb = ByteBuffer.allocate(2);       
	    bb.order(order);
	 
	    bb.put(b1);
	    bb.put(b2);
	 
	    return bb.getShort(0);
	}

	 public static String readableFileSize(long size) {
	     // Zero or negative sizes give "0" with no unit.
	     if(size <= 0) return "0";
	     final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	     // Counts the powers of 1024 in size by logarithm. For 1536, log10(1536)/log10(1024) ≈
	     // 1.06, which truncates to 1, so the output is 1536/1024 = "1.5 KB".
	     int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	     return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	 }	
}
