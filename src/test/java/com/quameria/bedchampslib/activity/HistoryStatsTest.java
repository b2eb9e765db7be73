/*
 * Checks the history list, the session detail screen and the statistics screen against sessions
 * written straight to local storage through SessionDAO. store() builds a Session with derived
 * maxima and two tracks, upserts it and returns it. Each test seeds sessions, builds a screen,
 * idles the main looper so the screen's loading finishes, and then reads views. The tests cover
 * list ordering and opening the detail screen, the empty history, playback of a kept recording in
 * the paid build, and statistics limited by period.
 */
package com.quameria.bedchampslib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quameria.bedchampslib.PaidApp;
import com.quameria.bedchampslib.PhoneMedia;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionDAO;
import com.quameria.bedchampslib.Track;
import com.quameria.bedchampslib.dialog.DialogGraph;
import com.quameria.lib.drawable.TextProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryStatsTest {

    /**
     * Derives the remaining fields from the arguments. The activity maximum is twice the activity,
     * the sound maximum is the sound plus 10, and the two tracks sit one step apart at 2000 and
     * 4000. For example, activity 4 and sound 40 give tracks (4, 40) and (5, 41). The returned
     * object is the one passed to upsert, with no id read back.
     */
    static Session store(long startTime, float rating, long duration, int activity, int sound, int points, String note) {
        Session s = new Session();
        s.setStartTime(startTime);
        s.setRating(rating);
        s.setDuration(duration);
        s.setActivity(activity);
        s.setActivityMax(activity * 2);
        s.setSound(sound);
        s.setSoundMax(sound + 10);
        s.setPoints(points);
        s.setNote(note);
        s.setJsonTracksFromList(Arrays.asList(new Track(activity, sound, 2000), new Track(activity + 1, sound + 1, 4000)));
        new SessionDAO().upsert(s);
        return s;
    }

    /**
     * Runs the tasks posted to the main looper, where the screens finish loading their data.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListsInChosenOrderAndOpensDetail() {
        // Start times are stored in seconds; 86400 puts the older session one day earlier.
        long now = System.currentTimeMillis() / 1000;
        store(now - 86400, 2, 3600, 4, 40, 120, "older");
        store(now, 5, 1800, 6, 50, 320, "newer");

        SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        idle();
        ListView view = (ListView) list.findViewById(R.id.ListViewSession);
        assertEquals(2, view.getAdapter().getCount());
        // In the default order the session rated 5 comes first.
        assertEquals(5f, ((Session) view.getAdapter().getItem(0)).getRating(), 0);

        ((Spinner) list.findViewById(R.id.SpinnerSessionListOrderBy)).setSelection(4);
        idle();
        // Spinner position 4 reorders the list so the 3600-second session, the older one, comes
        // first.
        assertEquals(3600, ((Session) view.getAdapter().getItem(0)).getDuration());

        // Row 0 is now the older session, so its detail screen opens with the note "older".
        shadowOf(view).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());

        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, detail).setup().get();
        assertEquals("older", ((TextView) activity.findViewById(R.id.TextViewSessionDetailNote)).getText().toString());
        assertEquals(2f, ((RatingBar) activity.findViewById(R.id.RatingBarSessionDetail)).getRating(), 0);
        // The 3600-second duration is shown as 01:00:00. The 45 dB average equals the mean of the
        // two stored sessions' sounds, 40 and 50.
        assertEquals("01:00:00", ((TextView) activity.findViewById(R.id.TextViewSessionDetailTimer)).getText().toString());
        assertEquals("Avg 45dB", ((TextView) activity.findViewById(R.id.TextViewdBAvg)).getText().toString());
        // activity 4 against the overall average 5
        assertEquals("80%", textOfBar(activity, R.id.TextProgressBarSessionDetailActivity));
        activity.findViewById(R.id.TextProgressBarSessionDetailSound).performClick();
        // Tapping the sound bar opens the graph dialog for that measure.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogGraph);
        // The default, free application shows no audio player here.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.audio_player_fragment_container));
    }

    /**
     * Appends a percent sign to the bar's progress so it can be compared with text such as "80%".
     */
    private static String textOfBar(SessionDetailActivity activity, int id) {
        TextProgressBar bar = (TextProgressBar) activity.findViewById(id);
        return bar.getProgress() + "%";
    }

    @Test
    public void emptyHistoryShowsNoRecordsText() {
        SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        idle();
        // With no stored sessions the no-records text replaces the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.TextViewSessionListNoRecords).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ListViewSession).getVisibility());
    }

    @Test
    @Config(application = PaidApp.class)
    public void paidDetailPlaysTheKeptRecording() {
        Session s = store(System.currentTimeMillis() / 1000, 3, 600, 2, 30, 50, "");
        s.setAudioRecord("2612180101.amr");
        // The id is taken from the last stored row, so the second upsert writes the recording's
        // file name onto the row that store() created.
        s.setId(new SessionDAO().getLastSessionId());
        new SessionDAO().upsert(s);
        String path = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/2612180101.amr";
        // Registers media at that path in the app's files directory with 3000 as its length; the
        // player's total label then reads 0:03.
        PhoneMedia.register(RuntimeEnvironment.getApplication(), Uri.parse(path), 3000);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class);
        // The detail screen is opened by session id, the same extra the history list uses.
        i.putExtra(SessionListActivity.SESSION_HISTORY_LIST_ITEM, s.getId());
        SessionDetailActivity activity = Robolectric.buildActivity(SessionDetailActivity.class, i).setup().get();
        AudioPlayerFragment player = (AudioPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.audio_player_fragment_container);
        assertEquals("0:03", ((TextView) activity.findViewById(R.id.AudioPlayerTotalDurationLabel)).getText().toString());
        idle();
        // Playback starts only after the main looper has run its posted tasks.
        assertEquals(AudioPlayerFragment.PlayerState.PLAYING, player.getState());
    }

    @Test
    public void statisticsFollowChosenPeriod() {
        long now = System.currentTimeMillis() / 1000;
        store(now - 3600, 4, 1000, 4, 40, 120, "");
        // One session is an hour old and the other 100 days old. Across all time this gives 2
        // sessions, the better rank RANK_4 and 1000 + 3000 = 4000 seconds, shown as 01:06:40.
        store(now - 3600 * 24 * 100, 2, 3000, 8, 60, 700, "");

        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        idle();
        TextView count = (TextView) stats.findViewById(R.id.TextViewSessionsStatSessionCountValue);
        assertEquals("2", count.getText().toString());
        assertEquals(Session.RANK_4, ((TextView) stats.findViewById(R.id.TextViewSessionsStatBestRankValue)).getText().toString());
        assertEquals("01:06:40", ((TextView) stats.findViewById(R.id.TextViewSessionsStatTotalDurationValue)).getText().toString());

        ((Spinner) stats.findViewById(R.id.SpinnerSessionsStatPeriod)).setSelection(1);
        idle();
        // Spinner position 1 narrows the period so that only the recent session counts: one
        // session, with 120 as the best score.
        assertEquals("1", count.getText().toString());
        assertEquals("120", ((TextView) stats.findViewById(R.id.TextViewSessionsStatBestScoreValue)).getText().toString());

        stats.findViewById(R.id.ImageViewSessionsStatChartActivity).performClick();
        // The chart icon opens a graph dialog for activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogGraph);
    }
}
