package com.quameria.lib.audio;

import android.media.MediaRecorder;
import android.util.Log;

import com.quameria.bedchampslib.App;

import java.io.File;
import java.io.IOException;

/**
 * Runs a MediaRecorder and, on its own thread, reports the smoothed microphone level in dB to the
 * listener every THREAD_WAIT_INTERVAL_MS.
 */
public class AudioRecorder implements Runnable {

	private String outputFilename;
	private String outputFilePath;
	
	private Thread recorderThread; //The thread who calls the listener
	private MediaRecorder recorder = null;
	private int outputFormat = 0;
	private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
							MediaRecorder.OutputFormat.THREE_GPP, 
							MediaRecorder.OutputFormat.AMR_NB };
	
	private static final int THREAD_WAIT_INTERVAL_MS = 200;
	private boolean recordAudio = false;
	private boolean isRecording = false;	
	
	private static final double EMA_FILTER = 0.6;
	private static final double DB_CONVERSION_CONST = 0.1;
	private static final int NOISE_DB_CALIBRATION = -20; //recalibrate device with -dB noise
	/**
	 * Static, so the smoothed level is shared by all recorders and carries over between sessions.
	 */
	private static double mEMA = 0.0;
	private static final String CACHE_FILENAME = "audio_cachefile"; //Cache file where all the recorder data goes to
	private static final String TMP_OUTPUT_FILENAME_1 = "tmp_bedchamps_1"; //When on pause the temp recorded data goes here
	private String cacheFile;
	
	
	
	
	long startTime = 0;
	long elapsedTime = 0;
	
	private boolean isResume = false;
	
	
	private AudioRecorderListener listener;
	public interface AudioRecorderListener {
        void recorderInfo( int amplitude);
    }	
	
	
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		   @Override
		   public void onError(MediaRecorder mr, int what, int extra) {	      
		      Log.e(this.getClass().getCanonicalName(),
		         "Media recorder error: " + what + ", " + extra);
		   }
	};	
	
	/**
	 * Construct the recorder 
	 * @param filePath folder to save file
	 * @param fileName
	 * @param format index into the supported output formats
	 * 
	 */
	public AudioRecorder(String filePath, String fileName, int format) {
		outputFilePath = filePath;
		outputFilename = fileName;
		outputFormat = format;
		String cacheDir = App.getContext().getCacheDir().getAbsolutePath();
		cacheFile = cacheDir + "/" + CACHE_FILENAME;
	}
	
	public void setAudioRecorderListener(AudioRecorderListener listener) {		
		this.listener = listener;		
	}
	
	private void initRecorder( boolean isCache ) throws IllegalStateException, IOException {
		recorder = new MediaRecorder();
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    // format must be 0 to 2, or this throws ArrayIndexOutOfBoundsException.
	    recorder.setOutputFormat(output_formats[outputFormat]);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    
	    String file;
	    // When not saving to file, the recorder still runs into the cache file so amplitude can be
	    // read.
	    if( isCache ) {
	    	file = cacheFile;
	    }
	    else {	    
	    	// After the first saved segment, new segments go to the temp file and are appended to
	    	// the output when recording stops.
	    	if( isResume ) {
	    		file = outputFilePath + "/" + TMP_OUTPUT_FILENAME_1;
	    	}
	    	else {
	    		file = outputFilePath  + "/" + outputFilename;
	    	}
	    }
	    
	    recorder.setOutputFile( file );
	    
	    recorder.setOnErrorListener(errorListener); //error listener
	    
	    try {
	    	recorder.prepare();
	    	recorder.start();
	    } catch (IOException | RuntimeException e) {
	    	// A recorder that could not start is released before the error is passed on.
	    	recorder.release();
	    	recorder = null;
	    	throw e;
	    }
	}
	
	
	public void startRecording() throws Exception {
		
	    if (!isRecording ) {
	    	// The recording flag decides the target file before the start, so setRecording must be
	    	// called before this.
	    	initRecorder( !this.isRecorderON() );
	    	
	    	if( this.isRecorderON() ) {
	    		startTime = System.currentTimeMillis();
	    	}
	    		    	
	    	// Set before the thread starts, so a stopRecording call right after this stops it.
	    	isRecording = true;
	    	recorderThread = new Thread( this );
	    	recorderThread.start();	    		    	
	    	
	    }
	}
	
	
	public void stopRecording() {
	    if (isRecording) {
	      isRecording = false;
	      // Taken before the MediaRecorder is released, so the saved time includes this segment.
	      elapsedTime = this.getElapsedTime();
	      
	      // Locked like getAmplitudeEMA, so the polling thread never reads a released recorder.
	      synchronized (this) {
		      if( recorder != null ) {
			      recorder.stop();
			      recorder.reset(); // You can reuse the object by going back to setAudioSource() step
			      recorder.release(); // Now the object cannot be reused
			      recorder = null;
		      }
	      }
	      
	      if( this.isRecorderON() ) {
	    	  
	    	  /* Combine recording temp data with the rest of data and send to outputfile */
	    	  if( isResume ) { 	    		  
	    		  
	    		  String filePathOutput = outputFilePath + "/" +  outputFilename;	//last output of recorded data	    		  
	    		  String filePath2 = outputFilePath + "/" + TMP_OUTPUT_FILENAME_1;	//temp amr file	    		  
	    		  AudioHelper.combineAudioFiles( filePath2, filePathOutput );
	    		    
	    	  }	
	    	  
	    	  // From here on initRecorder writes to the temp file, not the final output.
	    	  isResume = true;
	    	  
	      }
	      /* Not recording to file: the cache file is no longer needed */
	      else {
	    	  
	    	  File cacheFileToDelete = new File(cacheFile);
		      if( cacheFileToDelete.exists() )
		    	  cacheFileToDelete.delete();
	      }
	      
	      
	      try {
	    	  // run ends once isRecording is false, within one sleep interval.
	    	  recorderThread.join();
	      } catch ( InterruptedException e) {
	    	  Log.v(this.getClass().getName(), "Recorder Thread InterruptedException.");
	      }
	      
	    }
	}	

	
	@Override
	public void run() {
		while( isRecording ) {
			
				// listener must be set before recording starts, or this throws
				// NullPointerException.
				listener.recorderInfo( (int)getAmplitudedB() );
				
				try {
					Thread.sleep( THREAD_WAIT_INTERVAL_MS );				
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				}
			
		}		
	}
	
	
	
	
	private synchronized double getAmplitudeEMA() {
	    if( isRecording ) {
	        double amp =  recorder.getMaxAmplitude();
	        // Each new reading counts 60 percent and the old average 40 percent.
	        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
	    }
	   return mEMA;
	}
	
	private double getAmplitudedB() {
		// Worked example: an average of 1000 gives 20 * log10(10000) - 20 = 60; an average of 0
		// gives -infinity, and the int cast makes it Integer.MIN_VALUE.
		double db = 20 * Math.log10( getAmplitudeEMA() / DB_CONVERSION_CONST ) + NOISE_DB_CALIBRATION;		
		return db;
	}
	
	
	//Note: its the client responsability to call this when re-starting audio recording
	//In order to keep the recorded data smooth; so avoid calling this in startAudioRecord
	public void setRecording(boolean enableRecording) {
		recordAudio = enableRecording;
		
	}
	
	public boolean isRecorderON() {
		return recordAudio;
	}	
	
	public long getElapsedTime() {		
		long timeMs = 0;		
		if( this.isRecorderON() ) {
			// Adds the current segment to time saved from earlier segments, and returns 0 whenever
			// recording to file is off.
			timeMs = System.currentTimeMillis() - this.startTime +  this.elapsedTime;
		}
		
		return timeMs;
	}
	
	public boolean isRunning() {
		
		return isRecording;
	}
	

}
