package com.quameria.lib.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioHelper {
	
    private final static int AMR_BUFFER_SIZE = 512;
    private final static int AMR_SKIP_BYTES = 6;	
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
 
		// Convert total duration into time
		int hours = (int)(milliseconds / (1000*60*60));
		// Worked example: 3725000 ms gives 1 hour, 2 minutes, 5 seconds, shown as "1:02:05".
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int)((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
		}
 
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			// Minutes are padded only after hours, so 65000 ms gives "1:05".
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}
 
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
 
		// return timer string
		return finalTimerString;
	}
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
 
		long currentSeconds = (int) (currentDuration / 1000);
		// A total under 1000 ms gives totalSeconds 0, and the division yields Infinity or NaN
		// before intValue.
		long totalSeconds = (int) (totalDuration / 1000);
 
		// calculating percentage
		
		percentage =(((double)currentSeconds/totalSeconds)*100);
		
 
		// return percentage
		
		return percentage.intValue();
	}
 
	/**
	 * Function to change progress to timer
	 * @param progress - 
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// The duration is cut to whole seconds first, so 50 percent of 2500 ms gives 1000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
		// return current duration in milliseconds
		return currentDuration * 1000;
	}
	
	/**
	 * Combine two audio files into one
	 * @param filePathFrom 
	 * @param filePathTo
	 * @return false when a file could not be read or written
	 * */	
	public static boolean combineAudioFiles( String filePathFrom, String filePathTo ) {
		try {
		    //Write from tmp to output
			File outputFile = new File(filePathTo);
		    // Opens in append mode, so the source data goes after what the target file already
		    // holds.
		    FileOutputStream fos = new FileOutputStream(outputFile, true);			    
		    File inputFile = new File(filePathFrom);
		    FileInputStream fis = new FileInputStream(inputFile);
		    
		    byte[] buffer = new byte[AMR_BUFFER_SIZE];
		    // The first AMR_SKIP_BYTES of the source are read and dropped before the copy; the
		    // read's return value is not checked.
		    fis.read(buffer, 0, AMR_SKIP_BYTES); //Skip same headers from TMP file output
		    
		    int i;
		    while ( (i = fis.read(buffer)) > 0 ) {
		        fos.write(buffer, 0, i);
		    }
		    fis.close();
		    fos.close();		    
		    return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

}
