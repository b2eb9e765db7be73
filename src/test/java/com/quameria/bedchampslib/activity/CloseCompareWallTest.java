/*
 * Drives the screen shown after a session ends, under Robolectric, with a local AppServer standing
 * in for the network side. The compare button should send free builds to the upgrade screen and
 * paid builds to a comparison screen filled from the server's reply. Publishing a nickname should
 * put it on the wall list, in the order the spinner picks. Failures should surface as a toast or a
 * message. Every test opens SessionCloseActivity through close(), and Wait.until idles the main
 * looper while the app's own threads talk to the server.
 */
package com.quameria.bedchampslib.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quameria.bedchampslib.Champion;
import com.quameria.bedchampslib.CompareResp;
import com.quameria.bedchampslib.PaidApp;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionComparator;
import com.quameria.bedchampslib.Wait;
import com.quameria.bedchampslib.dialog.DialogInfo;
import com.quameria.lib.drawable.TextProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloseCompareWallTest {

    /**
     * Set only by tests that call startServer(); it stays null otherwise, which tearDown relies on
     * to skip stopping it.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Age and sex are stored before each test because the compare screen reports the user's
        // group; with "34" stored it is expected to show "30-39".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_age", "34").putString("pref_sex", "male").commit();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees its port for the next test that starts one.
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = new AppServer(80);
        // start() has to come before any click that posts to the server; without it the post fails
        // as in compareWithoutServerShowsError.
        server.start();
    }

    /**
     * The start time is fixed, so sessions built here differ only in points, activity, sound and
     * duration, the values the assertions depend on.
     */
    private static Session session(int points, int activity, int sound, long duration) {
        Session s = new Session();
        s.setPoints(points);
        s.setActivity(activity);
        s.setSound(sound);
        s.setDuration(duration);
        s.setStartTime(1700000000L);
        return s;
    }

    /**
     * Passes the session the same way the session screen does, serialized under EXTRA_SESSION, and
     * runs the activity through setup() so its views exist before the caller reads them.
     */
    private static SessionCloseActivity close(Session session) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SessionCloseActivity.class);
        i.putExtra(SessionCloseActivity.EXTRA_SESSION, session);
        return Robolectric.buildActivity(SessionCloseActivity.class, i).setup().get();
    }

    @Test
    public void freeBuildSendsCompareToUpgrade() {
        // No @Config here means the default application, which the assertions treat as the free
        // build: the compare button carries the upgrade label and the recorder shows as not
        // available.
        SessionCloseActivity activity = close(session(50, 3, 40, 600));
        Button compare = (Button) activity.findViewById(R.id.ButtonSessionCloseCompare);
        assertEquals(activity.getString(R.string.button_upgrade_from_close_session), compare.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TextViewSessionCloseRecorderNA).getVisibility());
        compare.performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(application = PaidApp.class)
    public void compareShowsFiguresOfSessionsPostedBefore() throws Exception {
        // Posts a first score straight through SessionComparator so the server already holds one
        // session; postScore returns true when the post succeeded.
        startServer();
        assertTrue(new SessionComparator(RuntimeEnvironment.getApplication()).postScore(session(100, 20, 40, 3600), "", false));

        // With the earlier post, the server holds two sessions: count 2, average activity (20 +
        // 30) / 2 = 25, and shortest duration min(3600, 1800) = 1800.
        SessionCloseActivity activity = close(session(150, 30, 50, 1800));
        activity.findViewById(R.id.ButtonSessionCloseCompare).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
        // next line still finds it once the app's thread has started the screen.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionCompareActivity.class.getName(), result.getComponent().getClassName());
        // The server's reply reaches SessionCompareActivity as a serialized CompareResp under the
        // "RESPONSE" key.
        CompareResp resp = (CompareResp) result.getSerializableExtra("RESPONSE");
        assertEquals(2, resp.getCount());
        assertEquals(25, resp.getAvgActivity());
        assertEquals(1800, resp.getMinDuration());

        SessionCompareActivity compare = Robolectric.buildActivity(SessionCompareActivity.class, result).setup().get();
        assertEquals("2", ((TextView) compare.findViewById(R.id.TextViewSessionsCompareCountValue)).getText().toString());
        assertEquals("30-39", ((TextView) compare.findViewById(R.id.TextViewSessionsCompareAgeValue)).getText().toString());
        // This session's activity of 30 against the average of 25 gives 30 / 25 = 1.2, shown as
        // 120 on the bar.
        assertEquals(120, ((TextProgressBar) compare.findViewById(R.id.SessionCompareBarActivity)).getProgress());
        // The shortest duration, 1800 seconds, is formatted as hours, minutes and seconds:
        // 00:30:00.
        assertEquals("00:30:00", ((TextView) compare.findViewById(R.id.TextViewDurationMinVal)).getText().toString());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof DialogInfo);
        // Dismissing the tip and then opening the compare screen again leaves the latest dialog
        // unchanged, so the tip is shown once and not on later visits.
        tip.findViewById(R.id.ButtonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(SessionCompareActivity.class, result).setup();
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(application = PaidApp.class)
    public void compareWithoutServerShowsError() throws Exception {
        // No server is started, so the compare post fails.
        SessionCloseActivity activity = close(session(150, 30, 50, 1800));
        activity.findViewById(R.id.ButtonSessionCloseCompare).performClick();
        String error = activity.getString(R.string.err_post_score_compare);
        // The error toast comes from the app's own thread, hence the wait; once it shows, no
        // screen has been started.
        Wait.until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Types the nickname and taps the wall button, then waits for the published label. Success
     * also hides the wall button, which the final assertion checks.
     */
    private static void publish(Session session, String nickname) throws Exception {
        SessionCloseActivity activity = close(session);
        ((EditText) activity.findViewById(R.id.EditTextSessionCloseNickname)).setText(nickname);
        activity.findViewById(R.id.ButtonSessionCloseBedchampsWall).performClick();
        Wait.until(() -> activity.findViewById(R.id.TextViewSessionCloseWallPublished).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ButtonSessionCloseBedchampsWall).getVisibility());
    }

    private static String firstOnWall(WallListActivity wall) throws Exception {
        ListView list = (ListView) wall.findViewById(R.id.ListViewWall);
        // The adapter stays null until the wall has loaded. Requiring exactly two rows assumes
        // both publish calls reached the server.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return ((Champion) list.getAdapter().getItem(0)).getNickname();
    }

    @Test
    public void publishedNicknamesAppearOnWallInChosenOrder() throws Exception {
        startServer();
        publish(session(700, 5, 45, 1200), "Ann");
        publish(session(90, 9, 60, 5400), "Bob");
        // The nickname is kept in preferences, and the later publish overwrites the earlier one,
        // so "Bob" remains.
        assertEquals("Bob", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("pref_nickname", ""));

        WallListActivity wall = Robolectric.buildActivity(WallListActivity.class).setup().get();
        // In the default order Ann, with 700 points against Bob's 90, is the first row.
        assertEquals("Ann", firstOnWall(wall));
        ListView list = (ListView) wall.findViewById(R.id.ListViewWall);
        Champion ann = (Champion) list.getAdapter().getItem(0);
        // Ann's 700 points map to RANK_4 and to its matching rank image.
        assertEquals(Session.RANK_4, ann.getRank());
        assertEquals(R.drawable.rank_silver_metal_red32, ann.getRankImage());

        // Dropping the adapter makes firstOnWall wait for the reload that the spinner change
        // triggers, instead of reading the old list.
        list.setAdapter(null);
        ((Spinner) wall.findViewById(R.id.SpinnerWallListOrderBy)).setSelection(2);
        // Spinner position 2 puts Bob first. Bob has the higher activity, sound and duration of
        // the two.
        assertEquals("Bob", firstOnWall(wall));
    }

    @Test
    public void emptyNicknameIsRefusedAndWallStaysEmptyWithoutServer() throws Exception {
        SessionCloseActivity activity = close(session(50, 3, 40, 600));
        activity.findViewById(R.id.ButtonSessionCloseBedchampsWall).performClick();
        // The empty nickname is refused at once, on the main thread, so the toast can be read
        // without waiting.
        assertEquals(activity.getString(R.string.err_enter_nickname), ShadowToast.getTextOfLatestToast());

        WallListActivity wall = Robolectric.buildActivity(WallListActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no server, the wall load fails and the list keeps no adapter even after a second of
        // waiting and idling.
        assertNull(((ListView) wall.findViewById(R.id.ListViewWall)).getAdapter());
    }

    @Test
    public void failedFacebookPostSaysSo() {
        SessionCloseActivity activity = close(session(50, 3, 40, 600));
        FBFragment fb = (FBFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fb_fragment_container);
        // setFBControlVisibility is called directly. Each state writes its own message into the
        // same TextView, so switching to Published_OK replaces the failure text.
        fb.setFBControlVisibility(FBFragment.Show.Published_Err);
        TextView message = (TextView) activity.findViewById(R.id.TextViewFBMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.msg_fb_score_post_failed), message.getText().toString());
        fb.setFBControlVisibility(FBFragment.Show.Published_OK);
        assertEquals(activity.getString(R.string.msg_fb_score_posted), message.getText().toString());
    }
}
