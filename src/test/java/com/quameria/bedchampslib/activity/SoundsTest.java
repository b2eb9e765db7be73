/*
 * Robolectric tests of the noise session screen's audio player, driven through its views and
 * checked through the player fragment's state. The first test registers one raw sound as phone
 * media and picks it from the song dialog. It then plays, pauses, seeks, repeats and replays the
 * sound, advancing the main looper's clock by hand so that timed work runs. The second test builds
 * the screen with a song whose sound resource cannot be found. It does this once with the private
 * flag off and once with it on, and checks that the player stays disabled and shows the not-found
 * message.
 */
package com.quameria.bedchampslib.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quameria.bedchampslib.PhoneMedia;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.Song;
import com.quameria.bedchampslib.dialog.DialogSelectSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that span, so
     * delayed work posted by the player actually runs; with 0 it runs only what is already due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAPlaylistSoundWithPauseSeekAndRepeat() {
        SessionNoiseActivity activity = Robolectric.buildActivity(SessionNoiseActivity.class).setup().get();
        AudioPlayerFragment player = (AudioPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.audio_player_fragment_container);
        // Before any song is chosen, the player starts out disabled.
        assertEquals(AudioPlayerFragment.PlayerState.DISABLED, player.getState());
        // The 2000 given here is matched below by a total length shown as 0:02.
        PhoneMedia.register(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.sound_rain), 2000);

        activity.findViewById(R.id.btnList).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogSelectSong);
        ListView songs = (ListView) dialog.findViewById(R.id.ListViewSessionSelectSong);
        assertEquals(2, songs.getAdapter().getCount());
        // Clicking the first list entry loads that song, and idling for 0 ms lets work posted by
        // the click run before the labels are read.
        shadowOf(songs).performItemClick(0);
        idleFor(0);
        assertEquals("Rain", ((TextView) activity.findViewById(R.id.TextViewSongInfoName)).getText().toString());
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.AudioPlayerTotalDurationLabel)).getText().toString());
        assertEquals(AudioPlayerFragment.PlayerState.STOPPED, player.getState());
        assertTrue(player.isAutoPlay());

        // The first play click reaches PLAYING only after the looper has run for 10 ms, while a
        // second click on the same button pauses at once.
        activity.findViewById(R.id.btnPlay).performClick();
        idleFor(10);
        assertEquals(AudioPlayerFragment.PlayerState.PLAYING, player.getState());
        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(AudioPlayerFragment.PlayerState.PAUSED, player.getState());

        SeekBar seek = (SeekBar) activity.findViewById(R.id.AudioPlayerProgressBar);
        // setProgress alone does not fire the seek bar's tracking callbacks, so the end of a drag
        // is called directly; with the 2 s sound, progress 50 must show 0:01 once 150 ms of looper
        // time let the position label refresh.
        seek.setProgress(50);
        player.onStopTrackingTouch(seek);
        idleFor(150);
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.AudioPlayerCurrentDurationLabel)).getText().toString());

        // With repeat selected, playing from about 0:01 for 1.5 s runs past the 2 s end, so still
        // being PLAYING shows that the sound looped.
        activity.findViewById(R.id.btnRepeat).performClick();
        assertTrue(activity.findViewById(R.id.btnRepeat).isSelected());
        activity.findViewById(R.id.btnPlay).performClick();
        idleFor(1500);
        assertEquals(AudioPlayerFragment.PlayerState.PLAYING, player.getState());

        // like the phone's player, start on a stopped player throws
        shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mp"))
                .setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Invalid state calls now fail the test, so playing again after disable and enable must
        // reach PLAYING without any call the media player's current state forbids.
        player.disable();
        player.enable();
        activity.findViewById(R.id.btnPlay).performClick();
        idleFor(10);
        assertEquals(AudioPlayerFragment.PlayerState.PLAYING, player.getState());

        // With repeat turned off, 2.5 s is more than the 2 s length, so playback reaches its end
        // and the player must be STOPPED rather than looping.
        activity.findViewById(R.id.btnRepeat).performClick();
        idleFor(2500);
        assertEquals(AudioPlayerFragment.PlayerState.STOPPED, player.getState());
    }

    @Test
    public void songsThatCannotBeFoundLeaveThePlayerDisabled() {
        for (boolean isPrivate : new boolean[] { false, true }) {
            Song song = new Song();
            song.setName("Gone");
            song.setSound("no_such_sound");
            song.setPrivate(isPrivate);
            // Each pass builds its own activity from an intent carrying the song, so each flag
            // value is checked on a fresh player.
            Intent i = new Intent(RuntimeEnvironment.getApplication(), SessionNoiseActivity.class);
            i.putExtra(SessionController.EXTRA_SONG_OBJECT, song);
            SessionNoiseActivity activity = Robolectric.buildActivity(SessionNoiseActivity.class, i).setup().get();
            AudioPlayerFragment player = (AudioPlayerFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.audio_player_fragment_container);
            assertEquals(AudioPlayerFragment.PlayerState.DISABLED, player.getState());
            assertEquals(activity.getString(R.string.err_media_file_not_found),
                    ((TextView) activity.findViewById(R.id.TextViewAudioPlayerMediaFileState)).getText().toString());
        }
    }
}
