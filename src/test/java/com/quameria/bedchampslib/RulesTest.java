/*
 * Robolectric unit tests that fix the app's rules with hand-worked inputs: scores and ranks, a
 * stopwatch on an injected clock, the stats and tracker worker threads, the session and stats
 * database queries, the cipher, and the audio, shake, image and date helpers. Threaded tests cut
 * the sleep interval to 1 ms and wait with timeouts, so a loop that never ends makes an assertion
 * fail instead of hanging the run.
 */
package com.quameria.bedchampslib;

import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.SoundPool;

import com.quameria.lib.Helper;
import com.quameria.lib.ImageHandler;
import com.quameria.lib.MCrypt;
import com.quameria.lib.SimpleShakeDetector2;
import com.quameria.lib.Stopwatch;
import com.quameria.lib.Tracker;
import com.quameria.lib.audio.AudioAnalyzer;
import com.quameria.lib.audio.AudioHelper;
import com.quameria.lib.audio.AudioPlayerRAW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void pointsScoreEachWindowOverTenSecondsWithItsOwnPeaks() {
        SessionPoints points = new SessionPoints();
        points.setCurrent(5, 3, 65);
        points.setCurrent(10, 2, 40);
        // The first two calls score nothing; the third is expected to add 1 + 6 + 3 = 10, and the
        // fourth to raise the total to 10 + 2 + 2 + 2 = 16.
        assertEquals(0, points.getPoints());
        points.setCurrent(12, 1, 30);
        assertEquals(1 + 6 + 3, points.getPoints());
        points.setCurrent(34, 2, 20);
        assertEquals(10 + 2 + 2 + 2, points.getPoints());
    }

    @Test
    public void rankBoundaries() {
        // Each rank's upper bound is inclusive: 99 is rank 1, 100 to 300 rank 2, 301 to 600 rank
        // 3, 601 to 1200 rank 4, and 1201 starts rank 5.
        assertEquals(Session.RANK_1, Session.getRankFromPoints(99));
        assertEquals(Session.RANK_2, Session.getRankFromPoints(100));
        assertEquals(Session.RANK_2, Session.getRankFromPoints(300));
        assertEquals(Session.RANK_3, Session.getRankFromPoints(301));
        assertEquals(Session.RANK_3, Session.getRankFromPoints(600));
        assertEquals(Session.RANK_4, Session.getRankFromPoints(601));
        assertEquals(Session.RANK_4, Session.getRankFromPoints(1200));
        assertEquals(Session.RANK_5, Session.getRankFromPoints(1201));
    }

    @Test
    public void stopwatchCountsOnlyRunningTimeAcrossPauses() {
        long[] now = { 1000 };
        // The clock is a one-element array read by the lambda, so the test moves time by hand
        // instead of sleeping.
        Stopwatch watch = new Stopwatch(() -> now[0]);
        watch.start();
        now[0] += 4000;
        watch.pause();
        // The 60000 ms spent paused must not count; only the 4000 running ms do.
        now[0] += 60000;
        assertEquals(4000, watch.getElapsedTime());
        watch.start();
        now[0] += 2500;
        // 4000 plus 2500 is 6500 ms, expected as 6 seconds, so whole seconds are cut off, not
        // rounded.
        assertEquals(6, watch.getElapsedTimeSec());
        watch.pause();
        watch.reset();
        assertEquals(0, watch.getElapsedTime());
    }

    @Test
    public void sessionStatsLeaveZeroSamplesOutOfAverages() throws Exception {
        SessionStats stats = new SessionStats(new SessionController(RuntimeEnvironment.getApplication()));
        stats.setTracker(new Tracker() {
            {
                // Tracks are (vib, dB, time), as the envelope test's getters show; zeros are
                // placed so that averaging over every sample would give other results.
                addTrack(new Track(0, 0, 0));
                addTrack(new Track(4, 60, 2000));
                addTrack(new Track(2, 0, 4000));
            }

            @Override
            protected void trackChanges() {
            }
        });
        // The latch opens on the first change callback; awaiting at most 5 s turns a stalled stats
        // thread into a failed assertion.
        CountDownLatch changed = new CountDownLatch(1);
        stats.setOnSessionStatsChangeListener(changed::countDown);
        stats.setThreadSleepIntervalMS(1);
        new Thread(stats).start();
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        stats.terminate();
        // The dB average is 60 and not 20, since the two zero samples are left out; the vib
        // average is (4+2)/2 = 3, not 2.
        assertEquals(60, stats.getDBAvg());
        assertEquals(3, stats.getVibAvg());
        assertEquals(60, stats.getDBMax());
        assertEquals(4, stats.getVibMax());
    }

    @Test
    public void statsAndTrackerThreadsEndWhenTerminatedWhilePaused() throws Exception {
        SessionStats stats = new SessionStats(new SessionController(RuntimeEnvironment.getApplication()));
        Tracker tracker = new Tracker() {
            @Override
            protected void trackChanges() {
            }
        };
        stats.setTracker(tracker);
        stats.setThreadSleepIntervalMS(1);
        tracker.setThreadSleepIntervalMS(1);
        Thread statsThread = new Thread(stats), trackerThread = new Thread(tracker);
        // Both runnables are paused before their threads start, so terminate has to end loops that
        // never ran unpaused.
        stats.pause();
        tracker.pause();
        statsThread.start();
        trackerThread.start();
        Thread.sleep(100);
        stats.terminate();
        tracker.terminate();
        // Joins are capped at 2 s; a thread still alive after that means terminate did not end the
        // paused loop.
        statsThread.join(2000);
        trackerThread.join(2000);
        assertFalse(statsThread.isAlive());
        assertFalse(trackerThread.isAlive());
    }

    /**
     * Saves a new session with these three fields and returns the object, which callers may change
     * and upsert again.
     */
    private static Session stored(long startTime, float rating, long duration) {
        Session s = new Session();
        s.setStartTime(startTime);
        s.setRating(rating);
        s.setDuration(duration);
        new SessionDAO().upsert(s);
        return s;
    }

    @Test
    public void sessionDaoOrdersAndUpdatesInsteadOfInserting() {
        stored(2000, 1, 300);
        stored(3000, 5, 100);
        stored(1000, 3, 200);
        SessionDAO dao = new SessionDAO();
        // Expected start times per order: 0 and 1 start time down and up, 2 and 3 rating down
        // (ratings 5, 3, 1) and up, 4 and 5 duration down (300, 200, 100) and up.
        long[][] expected = { { 3000, 2000, 1000 }, { 1000, 2000, 3000 }, { 3000, 1000, 2000 },
                { 2000, 1000, 3000 }, { 2000, 1000, 3000 }, { 3000, 1000, 2000 } };
        for (int order = 0; order < 6; order++) {
            List<Session> sessions = dao.loadAll(order);
            for (int i = 0; i < 3; i++) {
                assertEquals("order " + order, expected[order][i], sessions.get(i).getStartTime());
            }
        }

        Session last = new Session();
        assertTrue(last.loadLast());
        last.setNote("edited");
        dao.upsert(last);
        // Upserting a loaded session keeps the count at 3, so a session with an id updates its row
        // instead of adding one.
        assertEquals(3, dao.loadAll(0).size());
        Session again = new Session();
        again.load(last.getId());
        assertEquals("edited", again.getNote());
    }

    @Test
    public void statsDaoAggregatesAndCountsWeekdays() {
        Calendar monday = Calendar.getInstance();
        monday.set(2026, Calendar.DECEMBER, 14, 22, 0, 0);
        Calendar sunday = Calendar.getInstance();
        sunday.set(2026, Calendar.DECEMBER, 13, 23, 0, 0);
        for (Calendar day : new Calendar[] { monday, monday, sunday }) {
            // stored saves the first row; the id is then read back so the second upsert updates
            // that row with sound, max sound and points.
            Session s = stored(day.getTimeInMillis() / 1000, 4, 600);
            s.setId(new SessionDAO().getLastSessionId());
            s.setSound(day == sunday ? 70 : 40);
            s.setSoundMax(day == sunday ? 90 : 50);
            s.setPoints(day == sunday ? 350 : 20);
            new SessionDAO().upsert(s);
        }
        Stats stats = new Stats(0);
        stats.load();
        // Three sessions of 600 give 1800; sounds 40, 40 and 70 average 50; max sound 90 and best
        // score 350 come from the one Sunday row, and Monday counts the other two.
        assertEquals(3, stats.getCount());
        assertEquals(1800, stats.getTotalDuration());
        assertEquals(50, stats.getAvgSound());
        assertEquals(90, stats.getMaxSound());
        assertEquals(350, stats.getBestScore());
        assertEquals(2, stats.getCountMon());
        assertEquals(1, stats.getCountSun());
        assertEquals(0, stats.getCountSat());
    }

    @Test
    public void statsEnvelopeTakesPerPositionMaximaOverTracksOfUnequalLength() {
        Stats stats = new Stats(0);
        ArrayList<List<Track>> tracks = new ArrayList<List<Track>>();
        // Lists of 3 and 5 tracks: the envelope is as long as the longest list, and the positions
        // only the second list reaches take its values.
        tracks.add(Arrays.asList(new Track(1, 50, 0), new Track(7, 10, 0), new Track(2, 20, 0)));
        tracks.add(Arrays.asList(new Track(3, 40, 0), new Track(2, 30, 0), new Track(1, 10, 0),
                new Track(5, 60, 0), new Track(4, 70, 0)));
        stats.setTracks(tracks);
        List<Track> envelope = stats.getMaxTracks();
        assertEquals(5, envelope.size());
        // Position 0 takes vib max(1,3) = 3 and dB max(50,40) = 50; position 1 takes vib 7 and dB
        // 30 from different lists.
        assertEquals(3, envelope.get(0).getVib());
        assertEquals(50, envelope.get(0).getdB());
        assertEquals(7, envelope.get(1).getVib());
        assertEquals(30, envelope.get(1).getdB());
        assertEquals(70, envelope.get(4).getdB());
        // Every input time is 0, yet envelope entries are expected 2000 apart, so their times are
        // generated, not copied.
        assertEquals(envelope.get(0).getTime() + 2000, envelope.get(1).getTime());
    }

    @Test
    public void mcryptRoundTripsThroughLowerCaseHexOfWholeBlocks() throws Exception {
        MCrypt mcrypt = new MCrypt("YOUR_SECRET_KEY_", "YOUR_INIT_VECTOR");
        String hex = MCrypt.bytesToHex(mcrypt.encrypt("{\"orderBy\":2}"));
        // The 13-byte JSON is padded to one 16-byte block, which bytesToHex writes as 32
        // lower-case hex digits.
        assertEquals(32, hex.length());
        assertTrue(hex.matches("[0-9a-f]+"));
        assertEquals("{\"orderBy\":2}", new String(mcrypt.decrypt(hex)).trim());
        // In CBC a different IV changes the first decrypted block, which here is the whole text.
        assertNotEquals("{\"orderBy\":2}", new String(new MCrypt("YOUR_SECRET_KEY_", "YOUR_IV_16_BYTES").decrypt(hex)).trim());
        // 17 bytes round up to 32, giving 64 hex digits.
        assertEquals(64, MCrypt.bytesToHex(mcrypt.encrypt("0123456789abcdefX")).length());
    }

    @Test
    public void audioAnalyzerMeasuresLevelAndZeroCrossingFrequency() {
        AudioAnalyzer analyzer = new AudioAnalyzer();
        short[] square = new short[1024];
        for (int i = 0; i < square.length; i++) {
            // i/4 alternates every 4 samples: four at +1000 and four at -1000, a period of 8
            // samples.
            square[i] = (short) ((i / 4) % 2 == 0 ? 1000 : -1000);
        }
        double first = analyzer.processAudioFrame(square);
        double second = analyzer.processAudioFrame(square);
        assertEquals(20 * Math.log10(2500 / Math.pow(10, 4.5) * 100) + 25, first, 1e-9);
        // The same frame is expected to score higher the second time, so the analyzer keeps state
        // from one frame to the next.
        assertTrue(second > first);
        // a period of 8 samples at 8000 Hz: 255 crossings over the 1023 samples read
        assertEquals(997, analyzer.getFrequency(8000, square, AudioAnalyzer.Method.ZERO_CROSSING));
    }

    @Test
    public void audioHelperTimesProgressAndJoinsRecordings() throws Exception {
        AudioHelper helper = new AudioHelper();
        // 3725000 ms is 1 h 2 min 5 s; 65000 ms has no hours and shows only minutes and seconds.
        assertEquals("1:02:05", helper.milliSecondsToTimer(3725000));
        assertEquals("1:05", helper.milliSecondsToTimer(65000));
        // 30000 of 60000 ms is 50 percent.
        assertEquals(50, helper.getProgressPercentage(30000, 60000));
        assertEquals(1000, helper.progressToTimer(50, 2500));

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File out = new File(dir, "out.amr"), part = new File(dir, "part.amr");
        Files.write(out.toPath(), "#!AMR\nAAA".getBytes());
        Files.write(part.toPath(), "#!AMR\nBBB".getBytes());
        assertTrue(AudioHelper.combineAudioFiles(part.getPath(), out.getPath()));
        // The part's leading "#!AMR\n" header is dropped, so only its data follows the existing
        // file's data.
        assertEquals("#!AMR\nAAABBB", new String(Files.readAllBytes(out.toPath())));
        // A missing source file reports false.
        assertFalse(AudioHelper.combineAudioFiles(new File(dir, "missing.amr").getPath(), out.getPath()));
    }

    @Test
    public void shakeDetectorReportsLogAmplitudeAboveThreshold() {
        SimpleShakeDetector2 detector = new SimpleShakeDetector2();
        List<Float> shakes = new ArrayList<Float>();
        detector.setOnShakeListener(shakes::add);
        float[] resting = { 0, 0, 9.8f };
        // 31 identical resting readings let the low-pass filter settle on them before any event is
        // sent.
        detector.lowPass(resting);
        for (int i = 0; i < 30; i++) {
            detector.lowPass(resting);
        }
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorEvent still = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(resting.clone()).build();
        // An event equal to the settled readings has no linear part and must not reach the
        // listener.
        detector.onSensorChanged(still);
        assertTrue(shakes.isEmpty());

        // after settling, a jump of 0.44 leaves half of it as linear acceleration: 0.22
        SensorEvent jolt = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0.44f, 0, 9.8f }).build();
        detector.onSensorChanged(jolt);
        assertEquals(1, shakes.size());
        // Exactly one callback is expected, with 5.0 as its value.
        assertEquals(5.0f, shakes.get(0), 1e-3);
    }

    @Test
    public void soundOnEventPlaysApplause() {
        SoundOnEventPlayer player = new SoundOnEventPlayer(RuntimeEnvironment.getApplication(), 0);
        player.playSound(player.eventStart());
        // soundPool is private, so the test reads it by reflection to ask the shadow which
        // resources were played.
        SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.applause));
        shadowOf(pool).clearPlayed();
        player.playSound(player.eventStop(0));
        // Stopping with 0 is expected not to play the applause.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.applause));
    }

    @Test
    public void imagesShrinkToFitTheTallerSide() {
        BitmapFactory.Options tall = new BitmapFactory.Options();
        tall.outWidth = 500;
        tall.outHeight = 4000;
        // Fitting 4000 into 1000 takes a sample size of 4; the 500 side needs no shrinking.
        assertEquals(4, ImageHandler.calculateInSampleSize(tall, 1000, 1000));
    }

    @Test
    public void rawPlayerPlaysToTheEndAndStopsOnAMissingFile() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.raw");
        // 16000 zero bytes form a silent raw PCM file.
        Files.write(pcm.toPath(), new byte[16000]);
        AudioPlayerRAW player = AudioPlayerRAW.getInstance();
        // The proxy answers every listener method with null, giving a listener that does nothing.
        player.onStateChangeListener((AudioPlayerRAW.OnPlayerStateChangeListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { AudioPlayerRAW.OnPlayerStateChangeListener.class }, (p, m, a) -> null));
        assertTrue(player.play(pcm.getPath()));
        Wait.until(() -> !player.isPlaying());
        // A missing file still returns true from play, and playback is expected to end on its own.
        assertTrue(player.play(new File(pcm.getParent(), "missing.raw").getPath()));
        Wait.until(() -> !player.isPlaying());
    }

    @Test
    public void f4DateNamesTheYearOnce() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 18, 14, 5);
        // F4 is expected to give year-month-day, then a 12-hour time with a non-padded hour and AM
        // or PM right after the minutes.
        assertEquals("2026-12-18 2:05PM", Helper.getFormatedDate(c.getTime(), Helper.DateFormatTypes.F4));
    }
}
