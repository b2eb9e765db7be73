/*
 * A fragment that plays one Song with a MediaPlayer and keeps the buttons, labels and seek bar in
 * step with it. onCreateView builds the views and the player and reads the Song from the
 * arguments. With a song it calls initSong and then start with autoplay on; with none it disables
 * the controls. initSong resolves the song to a Uri, shows its duration and leaves the player
 * STOPPED. start then either resumes a prepared player or calls playSong, which prepares
 * asynchronously and begins playing once ready. A handler task refreshes the labels and progress
 * every 100 ms, and state gates the click and seek handling.
 */
package com.quameria.bedchampslib.activity;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.Song;
import com.quameria.lib.audio.AudioHelper;

import java.io.File;
import java.io.IOException;

public class AudioPlayerFragment extends Fragment implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Set in onAttach, or by initSong while still null; it supplies strings, toasts, the files dir
	 * and the package name.
	 */
	private Activity parentActivity;

	// Media Player
	private MediaPlayer mp;

	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();

	private AudioHelper utils;

	private int seekForwardTime = 5000; // 5000 milliseconds
	// i.e. 5 seconds

	private int seekBackwardTime = 5000; // 5000 milliseconds
	// i.e. 5 seconds

	private String songPath = "";

	/**
	 * Becomes true only in onPrepared; initSong clears it when the player is not playing, and
	 * disable when it stops the player.
	 * start uses it to choose between resuming and a full prepare.
	 */
	private boolean isSongPrepared = false;
	/**
	 * Read in onCompletion to decide between replaying and reloading.
	 */
	private boolean isRepeat = false;
	/**
	 * Only stored, shown as the button's selected state and returned by isAutoPlay.
	 */
	private boolean isAutoPlay = false;

	/**
	 * The last song given to initSong, which onCompletion and enable reuse.
	 */
	private Song song;

	/**
	 * Null until the first setState; null is not DISABLED, so clicks and seeks pass the gate
	 * before any state is set.
	 */
	private PlayerState state;

	private Uri songUri;

	private TextView tvMediaFileState;

	private SeekBar songProgressBar;

	private ImageButton btnList;

	private ImageButton btnPlay;

	private ImageButton btnAutoPlay;

	private ImageButton btnRepeat;

	private TextView songTotalDurationLabel;

	private TextView songCurrentDurationLabel;

	private TextView tvSongName;

	private TextView tvSongDuration;

	private TextView tvSongSize;

	public enum PlayerState {
		DISABLED, PAUSED, PLAYING, STOPPED
	}

	// Background Runnable thread
	private Runnable mUpdateTimeTask = new Runnable() {
		// Reads the total and current positions, updates both labels and the bar, then reposts
		// itself, so it repeats until removeCallbacks is called.
		public void run() {
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();

			// Displaying Total Duration time
			songTotalDurationLabel.setText(""
					+ utils.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			songCurrentDurationLabel.setText(""
					+ utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration,
					totalDuration);
			// The percentage is on a 0-100 scale, which matches setMax(100) in playSong.
			songProgressBar.setProgress(progress);

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.audio_player_fragment, null);

		buildControlView(v);

		mp = new MediaPlayer();
		// Completion drives the repeat or reload logic in onCompletion.
		mp.setOnCompletionListener(this); // Important

		utils = new AudioHelper();

		Bundle bundle = getArguments();
		// This local shadows the song field, which initSong assigns.
		Song song = (Song) bundle
				.getSerializable(SessionController.EXTRA_SONG_OBJECT);

		if (song != null) {
			initSong(song, null);

			// Autoplay is set before start, so a song passed in begins playing at once.
			setAutoPlay(true);
			start();
		} else {
			disable();
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		parentActivity = activity;
	}

	private void buildControlView(View v) {

		// All player buttons
		btnPlay = (ImageButton) v.findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		btnRepeat = (ImageButton) v.findViewById(R.id.btnRepeat);
		btnRepeat.setOnClickListener(this);
		btnAutoPlay = (ImageButton) v.findViewById(R.id.btnAutoPlay);
		btnAutoPlay.setOnClickListener(this);
		tvMediaFileState = (TextView) v
				.findViewById(R.id.TextViewAudioPlayerMediaFileState);

		// Mediaplayer
		songProgressBar = (SeekBar) v.findViewById(R.id.AudioPlayerProgressBar);
		songProgressBar.setOnSeekBarChangeListener(this); // Important
		songCurrentDurationLabel = (TextView) v
				.findViewById(R.id.AudioPlayerCurrentDurationLabel);
		songTotalDurationLabel = (TextView) v
				.findViewById(R.id.AudioPlayerTotalDurationLabel);

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while DISABLED.
		if (state != PlayerState.DISABLED) {
			if (v.getId() == R.id.btnPlay) {
				// check for already playing
				if (mp.isPlaying()) {
					stop();
				} else {
					start();
				}

			} else if (v.getId() == R.id.btnRepeat) {
				setRepeat(!isRepeat);
			} else if (v.getId() == R.id.btnAutoPlay) {
				setAutoPlay(!isAutoPlay);
			} else {
				// Any other clicked view shows the not-found message.
				Toast.makeText(parentActivity,
						parentActivity.getString(R.string.err_media_file_not_found),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Function to play a song
	 * 
	 * @param songIndex
	 *            - not used
	 * */
	public void playSong(int songIndex) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// A song that initSong could not find left the player DISABLED without a source.
		if (state == PlayerState.DISABLED) return;
		// Returns the player to idle, which setDataSource requires before a new source is set.
		mp.reset();
		mp.setDataSource(parentActivity.getApplication(), songUri);

		// Returns at once; playback and the PLAYING state come only from the onPrepared callback.
		mp.prepareAsync();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The parameter mp here shadows the field and is the player that finished
				// preparing.
				isSongPrepared = true;
				mp.start();
				setState(PlayerState.PLAYING);
			}

		});

		// set Progress bar values
		songProgressBar.setProgress(0);
		songProgressBar.setMax(100);

		// Updating progress bar
		updateProgressBar();
	}

	private String getSongPath() {
		return songPath;
	}

	public void setSongUri(String path) {
		songUri = Uri.parse(path);
	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		if (state != PlayerState.DISABLED) {
			// Stops the refresh so that it does not move the thumb while the user drags it.
			mHandler.removeCallbacks(mUpdateTimeTask);
		}

	}

	/**
	 * When user stops moving the progress handler
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (state != PlayerState.DISABLED) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			// Converts the thumb's progress value into a millisecond position in the player using
			// utils.progressToTimer.
			int totalDuration = mp.getDuration();
			int currentPosition = utils.progressToTimer(seekBar.getProgress(),
					totalDuration);

			// forward or backward to certain seconds
			mp.seekTo(currentPosition);

			// update timer progress again
			updateProgressBar();
		} else {
			Toast.makeText(parentActivity,
					parentActivity.getString(R.string.err_media_file_not_found),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * On Song Playing completed if repeat is ON play same song again,
	 * otherwise reload the song in stopped state
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0) {

		// stop handler
		// removeCallbacks will stop callbacks from function that are sent to
		// this thread
		mHandler.removeCallbacks(mUpdateTimeTask);
		// With repeat on, the song is prepared and played again from the start; otherwise initSong
		// reloads it and leaves it STOPPED.
		if (state != PlayerState.DISABLED) {

			if (this.isRepeat) {
				// repeat is on play same song again
				try {
					playSong(0);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// no repeat - reload the same song
				initSong(song, null);
			}
		}
	}

	/**
	 * When Fragment Destroyed
	 * */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The refresh is removed before release so that the task does not query a released player.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mp.release();
	}

	private void setState(PlayerState state) {

		this.state = state;

		if (this.state == PlayerState.DISABLED) {

			songProgressBar.setEnabled(false);
			btnPlay.setEnabled(false);
			btnRepeat.setEnabled(false);
			btnAutoPlay.setEnabled(false);

		} else {

			// Controls are re-enabled only when they are currently disabled, with the progress bar
			// used as the marker.
			if (songProgressBar.isEnabled() == false) {
				songProgressBar.setEnabled(true);
				btnPlay.setEnabled(true);
				btnRepeat.setEnabled(true);
				btnAutoPlay.setEnabled(true);
			}
		}

		// DISABLED leaves the play button image unchanged.
		if (this.state == PlayerState.PAUSED) {
			// changing button image to start
			btnPlay.setImageResource(R.drawable.player_btn_play);
		} else if (this.state == PlayerState.PLAYING) {
			// changing button image to pause
			btnPlay.setImageResource(R.drawable.player_btn_pause);
		} else if (this.state == PlayerState.STOPPED) {
			// changing button image to start
			btnPlay.setImageResource(R.drawable.player_btn_play);
		}
	}

	public PlayerState getState() {
		return state;
	}

	public void disable() {
		// Does nothing if already DISABLED or if there is no player yet.
		if (state != PlayerState.DISABLED && mp != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			if (mp.isPlaying() == true) {
				mp.stop();
				// A stopped player must be prepared again before it can start.
				isSongPrepared = false;
			}
			setState(PlayerState.DISABLED);
		}
	}

	public void enable() {
		// A prepared song goes to PAUSED; otherwise initSong reloads the stored song, which ends
		// STOPPED or DISABLED, or does nothing when song is null.
		if (isSongPrepared) {
			setState(PlayerState.PAUSED);
		} else {
			initSong(song, null);
		}
	}

	public void start() {
		// A prepared player resumes from its current position.
		if (mp != null && isSongPrepared) {
			mp.start();
			setState(PlayerState.PLAYING);
		} else {
			try {
				// IllegalArgumentException and IllegalStateException are dropped without notice;
				// only an IOException shows the not-found toast.
				playSong(0);
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
				Toast.makeText(
						parentActivity,
						parentActivity
								.getString(R.string.err_media_file_not_found),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void stop() {
		// Pausing keeps the preparation, so a later start resumes where it stopped.
		mp.pause();
		setState(PlayerState.PAUSED);
	}

	public void initSong(Song song, Activity activity) {
		if (song != null) {

			// The activity argument is used only when the fragment has not been attached yet.
			if (parentActivity == null && activity != null) {
				parentActivity = activity;
			}

			this.song = song;

			if (mp != null) {
				mp.reset();
			}

			// Private songs are read by name from the app's files dir; the others are looked up by
			// name as raw resources.
			if (song.isPrivate()) {
				String path = parentActivity.getFilesDir()
						.getAbsolutePath()
						+ "/"
						+ song.getSound();
				File temp_file = new File(path);
				Uri uri = Uri.fromFile(temp_file);
				String soundFilePath = uri.getPath();
				setSongUri(soundFilePath);
			} else {
				int resId = this.getResources().getIdentifier(song.getSound(),
						"raw", parentActivity.getPackageName());
				// getIdentifier returns 0 when no resource matches; in that case the error is
				// shown and the player disabled before any metadata is read.
				if (resId <= 0) {
					tvMediaFileState.setText(R.string.err_media_file_not_found);
					setState(PlayerState.DISABLED);
					return;
				}
				// Builds an android.resource URI from the package name and the numeric resource
				// id.
				setSongUri("android.resource://"
						+ parentActivity.getPackageName() + "/" + resId);
			}

			// The duration comes from the file's metadata, so the total label can be filled before
			// any playback.
			// A missing file or one without a duration tag is shown as not found, like a missing
			// raw resource.
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			long durationMS;
			try {
				metaRetriever.setDataSource(parentActivity.getApplication(),
						songUri);

				String duration = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// The metadata duration is a string of milliseconds.
				durationMS = Long.parseLong(duration);
			} catch (RuntimeException e) {
				tvMediaFileState.setText(R.string.err_media_file_not_found);
				setState(PlayerState.DISABLED);
				return;
			} finally {
				try {
					metaRetriever.release(); // declares IOException since API 29
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			tvMediaFileState.setText(song.getName());

			// Displaying time completed playing
			songCurrentDurationLabel.setText(getString(R.string.audio_rec_0));
			// Displaying total song duration
			songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(durationMS));

			songProgressBar.setProgress(0);

			if (mp.isPlaying()) {
				try {
					playSong(0);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// reset dropped any earlier preparation, so the next start must prepare again
				// through playSong.
				isSongPrepared = false;
				setState(PlayerState.STOPPED);
			}
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		isAutoPlay = autoPlay;
		// The selected state shows whether the toggle is on.
		btnAutoPlay.setSelected(autoPlay);
	}

	public void setRepeat(boolean repeat) {
		isRepeat = repeat;
		btnRepeat.setSelected(repeat);
	}
	public boolean isAutoPlay() {
		return isAutoPlay;
	}
}
