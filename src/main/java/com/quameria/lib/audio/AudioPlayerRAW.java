package com.quameria.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays raw 16-bit mono PCM at 8000 Hz from a file through a streaming AudioTrack on a worker
 * thread.
 */
public class AudioPlayerRAW {
	
	public static final int RECORDER_CHANNELS_OUT = AudioFormat.CHANNEL_OUT_MONO;
	private static final int RECORDER_SAMPLER8000 = 8000;	
	
	
	private AudioTrack audioTrack;	
	private boolean attemptStop = false;
	private String audioFile = "";
	private static AudioPlayerRAW instance;
	/**
	 * Set to the track's minimum buffer size before each play; it sizes both the AudioTrack and
	 * the read buffer.
	 */
	private int bufferSize = 0;
	private State playerState = AudioPlayerRAW.State.STOPPED;

	
	private OnPlayerStateChangeListener stateChangeListener;
    public interface OnPlayerStateChangeListener {
    	void onStateChange(State state);
    }
    
    public void onStateChangeListener(OnPlayerStateChangeListener listener) {
    	stateChangeListener = listener;
    }
	
	protected enum State {
		STOPPED, PLAYING, PAUSED;
	}
	
	
	/**
	 * Lazy creation with no locking, so it should be called from one thread only.
	 */
	public static AudioPlayerRAW getInstance( ) {
		if (instance == null) {
			instance = new AudioPlayerRAW();
		}
		return instance;
	}
		
			
	
	private void playAudioStream() {

        int sampleRate = RECORDER_SAMPLER8000;
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSize,AudioTrack.MODE_STREAM);
        
        byte[] samples = new byte[bufferSize];
        
        try {        	
        	
        	FileInputStream fileInputStream = new FileInputStream(audioFile);
    		BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
	        DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);	        
	                
	        audioTrack.play();
	        // Runs on the worker thread, so the listener is called there as well as from the
	        // callers of play, pause and resume.
	        this.setState( AudioPlayerRAW.State.PLAYING );
	        
	        int read;
	        // A blocking write keeps the loop in step with playback; while paused, each write
	        // waits until play is called again.
	        while( (read = dataInputStream.read(samples, 0, bufferSize)) > -1 ) {
	        	audioTrack.write(samples, 0, read);
	        }			
			
	            audioTrack.stop();
	            audioTrack.release();
	            
	            dataInputStream.close();
	            bufferedInputStream.close();
	            fileInputStream.close();	            
	            
	        	this.setState( AudioPlayerRAW.State.STOPPED );
        } catch (FileNotFoundException e) {
			e.printStackTrace();
			this.setState( AudioPlayerRAW.State.STOPPED );
		} catch (IOException e) {
			e.printStackTrace();
			this.setState( AudioPlayerRAW.State.STOPPED );
		}          
        
    }
	
	private void setState( State state ) {
		playerState = state;
		// A listener must be set first, or this throws NullPointerException.
		stateChangeListener.onStateChange(state);
	}
	
	public State getState()  {
		return playerState;
	}
	
	public boolean play( String filePath ) {
		audioFile = filePath;
		
		// audioFile is already replaced when a call is refused here. A paused track still holds
		// its worker, so it must be resumed, not replaced.
		if( playerState != AudioPlayerRAW.State.STOPPED )
			return false;
		
				
        // Set on the calling thread before the worker starts, so isPlaying is true before the
        // worker has opened the file and a worker that fails at once leaves it STOPPED.
        this.setState( AudioPlayerRAW.State.PLAYING );
        
		/* Play audio on a separate thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                playAudioStream();
            }
        }, "AudioPlayer Thread").start();
        
        return true;
	}
	
	
	public void pause() {		
		if( audioTrack != null ) {
			if( playerState == AudioPlayerRAW.State.PLAYING ) {				
				audioTrack.pause();
				this.setState( AudioPlayerRAW.State.PAUSED );
			}
		}
			
	}
	
	public void resume() {		
		if( audioTrack != null ) {
			if( playerState == AudioPlayerRAW.State.PAUSED ) {				
				audioTrack.play();	
				this.setState( AudioPlayerRAW.State.PLAYING );
			}
		}	        
	}	
	

	
	public boolean isPlaying() {
		
		if( playerState == AudioPlayerRAW.State.PLAYING )
			return true;
		
		return false;
	}

}
