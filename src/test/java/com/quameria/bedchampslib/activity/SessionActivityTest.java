/*
 * Drives the live session screen under Robolectric with a shadow accelerometer whose readings the
 * test injects. Tests cover start, stop and resume, graph dialogs, the start tip, the free build's
 * audio recording limit and playback, saving, deleting, and back-press exit with a rating prompt,
 * as well as the heartbeat. setUp registers the sensor and turns the start tip off. launch()
 * builds the activity, record() taps Start and then feeds alternating readings, and click() moves
 * the looper clock past the screen's click guard. tearDown takes any launched activity through
 * pause, stop and destroy.
 */
package com.quameria.bedchampslib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quameria.bedchampslib.PrefManager;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.SessionDAO;
import com.quameria.bedchampslib.Song;
import com.quameria.bedchampslib.Wait;
import com.quameria.bedchampslib.dialog.DialogGraph;
import com.quameria.bedchampslib.dialog.DialogInfo;
import com.quameria.bedchampslib.dialog.DialogSave;
import com.quameria.bedchampslib.dialog.DialogScore;
import com.quameria.bedchampslib.dialog.DialogYesNo;
import com.quameria.lib.Stopwatch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    /**
     * Set by launch(). Holds the last launched controller, which tearDown shuts down.
     */
    private ActivityController<SessionActivity> controller;
    private SessionActivity activity;
    /**
     * One sensor instance is used for both registration and events, so readings from shake() reach
     * the listener the screen registered for it.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adding the sensor to the shadow SensorManager lets the screen find an accelerometer when
        // it starts listening.
        shadowOf(sm).addSensor(accelerometer);
        // The tip is turned off so that no info dialog becomes the latest dialog in other tests;
        // sessionStartTipShowsUntilTicked turns it back on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tip_session_start", false).commit();
    }

    @After
    public void tearDown() {
        // Runs only if a test launched the screen. In the heartbeat test this shuts down the
        // second launch, since the first was already destroyed there.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void launch() {
        controller = Robolectric.buildActivity(SessionActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Sends one reading with x along the first axis and 9.8 on the third, timestamped now, to
     * every listener registered with the SensorManager.
     */
    private void shake(float x) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(System.nanoTime()).setValues(new float[] { x, 0, 9.8f }).build());
    }

    /** The screen ignores a click within 500 ms of the one before. */
    private void click(View view) {
        // 600 ms is above the 500 ms guard, so each click counts. idleFor also runs any tasks that
        // fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void recordsSessionFromAccelerometerWithStartStopResume() throws Exception {
        // After about 2.6 seconds of shaking, the session is still running and shows its stop
        // button.
        launch();
        record(2600);
        assertTrue(activity.sessionController.isRunning());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ButtonSessionStop).getVisibility());
        // Activity, timer and maximum are updated off the click path, so each is polled until it
        // moves off zero.
        Wait.until(() -> activity.sessionController.getSession().getActivity() > 0);
        Wait.until(() -> !text(R.id.TextViewSessionTimer).getText().toString().equals("00:00:00"));
        Wait.until(() -> Integer.parseInt(text(R.id.TextViewActMaxVal).getText().toString()) > 0);

        // Stopping shows the score dialog, offers resume and save, and keeps the recorded tracks.
        click(activity.findViewById(R.id.ButtonSessionStop));
        assertFalse(activity.sessionController.isRunning());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogScore);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ButtonSessionResume).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ButtonSessionSave).getVisibility());
        assertFalse(activity.sessionController.getSession().getTrackList().isEmpty());

        // Resuming runs the session again and hides the resume button.
        click(activity.findViewById(R.id.ButtonSessionResume));
        assertTrue(activity.sessionController.isRunning());
        assertEquals(View.GONE, activity.findViewById(R.id.ButtonSessionResume).getVisibility());
    }

    @Test
    public void graphDetailDialogsOpenAfterStopOnly() throws Exception {
        launch();
        click(activity.findViewById(R.id.ButtonSessionStart));
        // While the session runs, tapping the sound bar opens no graph dialog.
        click(activity.bardBLevel);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogGraph);
        click(activity.findViewById(R.id.ButtonSessionStop));

        // After stop, the same tap opens a graph dialog that is showing.
        click(activity.bardBLevel);
        Dialog sound = ShadowDialog.getLatestDialog();
        assertTrue(sound instanceof DialogGraph);
        assertTrue(sound.isShowing());

        click(activity.graphVib.getChart());
        Dialog vib = ShadowDialog.getLatestDialog();
        // The vibration chart opens its own dialog, not the sound one again.
        assertNotSame(sound, vib);
        assertTrue(vib instanceof DialogGraph);
    }

    @Test
    public void sessionStartTipShowsUntilTicked() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tip_session_start", true).commit();
        // With the tip flag on, launching shows an info dialog with the session help text.
        launch();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof DialogInfo);
        assertEquals(activity.getString(R.string.hlp_session),
                ((TextView) tip.findViewById(R.id.TextViewMessage)).getText().toString());
        tip.findViewById(R.id.ButtonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK, once the looper has run, clears the flag; the default true passed to getBoolean
        // would show if nothing were stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tip_session_start", true));
    }

    /**
     * Taps Start, then every 100 ms flips x between -5 and 5 until the time is up. x flips before
     * each send, so the first reading is -5, and 300 ms gives about three readings.
     */
    private void record(long millis) throws InterruptedException {
        click(activity.findViewById(R.id.ButtonSessionStart));
        long end = System.currentTimeMillis() + millis;
        float x = 5;
        while (System.currentTimeMillis() < end) {
            shake(x = -x);
            Thread.sleep(100);
        }
    }

    private void launchWithMicOn() {
        // Declares a microphone so the mic button is offered, then turns recording on before any
        // test starts a session.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        launch();
        click(activity.findViewById(R.id.ImageButtonMicON));
    }

    @Test
    public void recordingPlaysBackInSoundsScreenAndFreeBuildCutsItAfterFiveMinutes() throws Exception {
        launchWithMicOn();
        // Before start, the label says only that the recorder is on; once started, it says
        // recording is in progress.
        assertEquals(activity.getString(R.string.text_audio_recorder_on), text(R.id.TextViewRecordingInProgress).getText().toString());
        record(300);
        assertEquals(activity.getString(R.string.text_recording_in_progress), text(R.id.TextViewRecordingInProgress).getText().toString());

        Stopwatch stopwatch = activity.sessionController.getStopwatch();
        // Replaces the stopwatch's time source with one 301000 ms ahead, just over five minutes,
        // so the free build's limit is reached without waiting.
        ReflectionHelpers.setField(stopwatch, "time", (Stopwatch.GetTime) () -> System.currentTimeMillis() + 301000L);
        // The recorder is stopped off the click path, hence the wait; the label then reads not
        // available.
        Wait.until(() -> !activity.sessionController.getAudioRecorder().isRecorderON());
        assertEquals(activity.getString(R.string.text_audio_recorder_NA), text(R.id.TextViewRecordingInProgress).getText().toString());
        click(activity.findViewById(R.id.ImageButtonMicON));
        // Tapping the mic again after the cut does not restart the recorder.
        assertFalse(activity.sessionController.getAudioRecorder().isRecorderON());
    }

    @Test
    public void playingTheRecordingOpensSoundsScreenWithIt() throws Exception {
        launchWithMicOn();
        record(300);
        // the phone's recorder writes this file; Robolectric's MediaRecorder writes none
        new File(activity.getFilesDir(), SessionController.AUDIO_RECORDER_OUTPUT_FILE).createNewFile();
        click(activity.findViewById(R.id.ButtonSessionStop));
        // Once stopped with a file present, the label reads done and the play button appears.
        assertEquals(activity.getString(R.string.text_recording_done), text(R.id.TextViewRecordingInProgress).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageButtonPlayRecord).getVisibility());

        click(activity.findViewById(R.id.ImageButtonPlayRecord));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionNoiseActivity.class.getName(), next.getComponent().getClassName());
        // Playing opens the sounds screen with a Song for the recording, named "bedchamps.amr" and
        // marked private.
        Song song = (Song) next.getSerializableExtra(SessionController.EXTRA_SONG_OBJECT);
        assertEquals("bedchamps.amr", song.getSound());
        assertTrue(song.isPrivate());
    }

    @Test
    public void saveStoresRatingAndNoteThenOpensCloseScreen() throws Exception {
        launch();
        record(300);
        click(activity.findViewById(R.id.ButtonSessionStop));
        click(activity.findViewById(R.id.ButtonSessionSave));
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof DialogSave);
        // The store-audio box is disabled in this free-build test with no recording.
        assertFalse(save.findViewById(R.id.ChckSessionDialogStoreAudio).isEnabled());
        ((RatingBar) save.findViewById(R.id.RatingBarSessionDialog)).setRating(4);
        ((EditText) save.findViewById(R.id.EditTextSessionDialogNote)).setText("great night");
        save.findViewById(R.id.ButtonSessionSaveOK).performClick();
        // Saving runs on the main looper, so it is idled before storage is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Session> stored = new SessionDAO().loadAll(0);
        assertEquals(1, stored.size());
        Session session = new Session();
        // The stored row is reloaded by its id, so the note and rating are checked as stored, not
        // as held on the screen.
        session.load(stored.get(0).getId());
        assertEquals("great night", session.getNote());
        assertEquals(4f, session.getRating(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionCloseActivity.class.getName(), next.getComponent().getClassName());
        // After saving, the close screen opens and the session screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteClosesWithoutSaving() throws Exception {
        launch();
        record(300);
        click(activity.findViewById(R.id.ButtonSessionStop));
        click(activity.findViewById(R.id.ButtonSessionDelete));
        // Delete stores nothing but still opens the close screen with the session in its extra.
        assertTrue(new SessionDAO().loadAll(0).isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionCloseActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra(SessionCloseActivity.EXTRA_SESSION));
    }

    @Test
    public void backAsksBeforeExitingUnsavedSessionThenAsksForRating() throws Exception {
        launchWithMicOn();
        record(300);
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof DialogYesNo);
        // The exit question pauses the audio recorder while it is open.
        assertFalse(activity.sessionController.getAudioRecorder().isRunning());
        exit.findViewById(R.id.ButtonNo).performClick();
        // Answering no resumes both the session and the recorder.
        assertTrue(activity.sessionController.isRunning());
        assertTrue(activity.sessionController.getAudioRecorder().isRunning());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonYes).performClick();
        // Answering yes leads to the rating alert, whose message is rate_us_text.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_us_text), shadowOf(rate).getMessage().toString());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its negative button still sets the rated flag, and the screen finishes.
        assertTrue(new PrefManager(activity).isRated());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heartbeatReachesServerOncePerDay() throws Exception {
        AppServer server = new AppServer(80);
        server.start();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            // A value that is not a date still leads to a heartbeat on launch, after which today's
            // date replaces it.
            prefs.edit().putString("last_heartbeat", "not a date").commit();
            launch();
            String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            Wait.until(() -> today.equals(prefs.getString("last_heartbeat", "")));
            // The stored date and the server count are polled separately, as each is written from
            // the app's own threads.
            Wait.until(() -> server.getHeartbeatCount() == 1);
            controller.pause().stop().destroy();

            launch();
            Thread.sleep(1000);
            // A relaunch on the same day sends nothing; the pause gives a stray request time to
            // arrive before the count is checked.
            assertEquals(1, server.getHeartbeatCount());
        } finally {
            server.stop();
        }
    }
}
