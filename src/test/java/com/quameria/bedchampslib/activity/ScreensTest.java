/*
 * Walks through the app's navigation: routing at launch via the splash screen, preference
 * summaries, the action bar menu and overflow popup, the home buttons, the rating prompt, the paid
 * build's licence dialog, and the daily heartbeat. Most checks click a view and then read the
 * class of the next started intent with nextScreen. Several tests rely on preferences kept across
 * activities built within one test, such as the splash flag, the launch count, the rated flag and
 * licence acceptance.
 */
package com.quameria.bedchampslib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.PaidApp;
import com.quameria.bedchampslib.PrefManager;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Start;
import com.quameria.bedchampslib.Wait;
import com.quameria.bedchampslib.dialog.DialogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.support.v7.widget.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs the tasks posted to the main looper, for example the work a dialog button queues before
     * a preference is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextScreen(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Consumes the next started intent. It returns the explicit target class, or the action
        // when the intent names no component, or null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void launchShowsSplashUntilHiddenThenSession() {
        FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
        // On a first launch, FirstActivity forwards to the splash screen and finishes.
        assertEquals(SplashActivity.class.getName(), nextScreen(first));
        assertTrue(first.isFinishing());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ((CheckBox) splash.findViewById(R.id.ChckDisplaySplash)).setChecked(true);
        // With the hide box ticked, OK stores the splash-hidden flag and moves on to the session
        // screen.
        splash.findViewById(R.id.ButtonOK).performClick();
        assertEquals(SessionActivity.class.getName(), nextScreen(splash));
        assertTrue(new PrefManager(splash).isSplashHidden());

        // A later launch reads that flag and goes straight to SessionActivity, skipping the
        // splash.
        assertEquals(SessionActivity.class.getName(), nextScreen(Robolectric.setupActivity(FirstActivity.class)));
    }

    @Test
    public void settingsSummariesFollowTheirValues() {
        PreferencesActivity prefs = Robolectric.setupActivity(PreferencesActivity.class);
        ListPreference sex = (ListPreference) prefs.getPreferenceScreen().findPreference("pref_sex");
        // Until a value is stored, the sex entry shows its default summary text.
        assertEquals(prefs.getString(R.string.pref_sex_summ), sex.getSummary().toString());
        PreferenceManager.getDefaultSharedPreferences(prefs).edit().putString("pref_sex", "female").putString("pref_age", "41").commit();
        // Committing new values updates both summaries to show the stored values.
        assertEquals("female", sex.getSummary().toString());
        assertEquals("41", prefs.getPreferenceScreen().findPreference("pref_age").getSummary().toString());
    }

    @Test
    public void actionBarMenuOverflowAndGoProOpenTheirScreens() {
        // The history list serves here as a screen that carries the shared action bar and menu.
        SessionListActivity activity = Robolectric.buildActivity(SessionListActivity.class).setup().get();
        idle();
        // items and screens are paired by index: each menu item must be handled, so clickMenuItem
        // returns true, and must start the screen at the same position.
        int[] items = { R.id.item_menu_session, R.id.item_menu_player, R.id.item_menu_history,
                R.id.item_menu_stats, R.id.item_menu_champs, R.id.item_menu_settings };
        Class<?>[] screens = { SessionActivity.class, SessionNoiseActivity.class, SessionListActivity.class,
                StatsActivity.class, WallListActivity.class, PreferencesActivity.class };
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextScreen(activity));
        }

        // The action bar uses a custom view that holds the app name, the upgrade image and the
        // overflow button.
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals(activity.getString(R.string.app_name), ((TextView) bar.findViewById(R.id.TextViewAppName)).getText().toString());
        bar.findViewById(R.id.ImageGoPro).performClick();
        assertEquals(UpgradeActivity.class.getName(), nextScreen(activity));

        View overflow = bar.findViewById(R.id.item_menu_overflow);
        // Reads the PopupMenu held by the overflow's click listener, so the actions below run on
        // the same menu instance the click shows.
        PopupMenu popup = ReflectionHelpers.getField(shadowOf(overflow).getOnClickListener(), "val$popup");
        overflow.performClick();
        popup.getMenu().performIdentifierAction(R.id.overflow_menu_help, 0);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // Help opens the web screen with the help address passed under EXTRA_URL.
        assertEquals(App.URL_HELP, help.getStringExtra(BaseActivity.EXTRA_URL));
        popup.getMenu().performIdentifierAction(R.id.overflow_menu_contact, 0);
        assertEquals(App.URL_CONTACT, shadowOf(activity).getNextStartedActivity().getStringExtra(BaseActivity.EXTRA_URL));
        popup.getMenu().performIdentifierAction(R.id.overflow_menu_upgrade, 0);
        assertEquals(UpgradeActivity.class.getName(), nextScreen(activity));
        popup.getMenu().performIdentifierAction(R.id.overflow_menu_rate, 0);
        // Rate starts an intent whose data is the free app's store address, not a screen inside
        // the app.
        assertEquals(App.URL_APP_FREE, shadowOf(activity).getNextStartedActivity().getDataString());
        popup.getMenu().performIdentifierAction(R.id.overflow_menu_settings, 0);
        assertEquals(PreferencesActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void homeMenuButtonsVersionHelpAndHelpPage() {
        // Start.launcherIntent builds the intent the home screen receives when launched from the
        // launcher.
        Intent launcher = Start.launcherIntent(RuntimeEnvironment.getApplication(), "MainActivity");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Buttons and screens are paired by index, as in the menu test.
        int[] buttons = { R.id.ButtonMainSession, R.id.ButtonMainHistory, R.id.ButtonMainStats,
                R.id.ButtonMainSettings, R.id.ButtonMainHelp, R.id.ButtonUpgradeGooglePlay };
        Class<?>[] screens = { SessionActivity.class, SessionListActivity.class, StatsActivity.class,
                PreferencesActivity.class, WebActivity.class, UpgradeActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen(home));
        }

        TextView version = (TextView) home.findViewById(R.id.TextViewMainVersion);
        // The default application is the free build, which the version line names.
        assertEquals("BedChamps FREE, version 1.0", version.getText().toString());
        version.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogInfo);
        // Tapping the version text opens an info dialog whose message is the hlp_version text.
        assertEquals(home.getString(R.string.hlp_version), ((TextView) dialog.findViewById(R.id.TextViewMessage)).getText().toString());

        WebActivity web = Robolectric.setupActivity(WebActivity.class);
        // Built with no extra, the web screen loads the help address.
        assertEquals(App.URL_HELP, shadowOf((WebView) web.findViewById(R.id.WebViewContent)).getLastLoadedUrl());
        UpgradeActivity upgrade = Robolectric.setupActivity(UpgradeActivity.class);
        upgrade.findViewById(R.id.ButtonUpgradeStore).performClick();
        // The store button starts an intent whose data is the address App.getPaidRedirect returns.
        assertEquals(App.getPaidRedirect(), shadowOf(upgrade).getNextStartedActivity().getDataString());
    }

    @Test
    public void freeHomeAsksForRatingFromFifthLaunch() {
        // Launches are counted in preferences, and the first four show no rating dialog.
        for (int i = 1; i <= 4; i++) {
            Robolectric.setupActivity(MainActivity.class);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The fifth launch shows the rating prompt.
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_us_title), shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button leaves the rated flag false, so the sixth launch asks again.
        assertFalse(new PrefManager(RuntimeEnvironment.getApplication()).isRated());

        MainActivity sixth = Robolectric.setupActivity(MainActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button sets the rated flag and opens the free app's store address.
        assertTrue(new PrefManager(sixth).isRated());
        assertEquals(App.URL_APP_FREE, shadowOf(sixth).getNextStartedActivity().getDataString());
        // Clearing the recorded dialogs makes the null check below see only what the seventh
        // launch shows, and once rated it shows nothing.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(application = PaidApp.class)
    public void paidHomeShowsEulaUntilAcceptedAndDeclineCloses() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The paid build shows the licence dialog on its first launch; declining it finishes the
        // home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.get().isFinishing());
        // The paid build hides the upgrade button.
        assertEquals(View.GONE, first.get().findViewById(R.id.ButtonUpgradeGooglePlay).getVisibility());

        Robolectric.setupActivity(MainActivity.class);
        // Declining stored no acceptance, so the next launch shows the licence text again.
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eula_text), shadowOf(eula).getMessage().toString());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.reset();
        // After acceptance and a reset of recorded dialogs, a third launch shows no dialog and
        // stays open.
        MainActivity third = Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(third.isFinishing());
    }

    @Test
    public void homeSendsTheDailyHeartbeatOnce() throws Exception {
        AppServer server = new AppServer(80);
        server.start();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            // An old date in last_heartbeat differs from today, so the home screen sends a
            // heartbeat.
            prefs.edit().putString("last_heartbeat", "01-01-2020").commit();
            Robolectric.setupActivity(MainActivity.class);
            String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            // The wait ends once today's date is stored in dd-MM-yyyy form and the server has
            // counted one heartbeat.
            Wait.until(() -> today.equals(prefs.getString("last_heartbeat", "")) && server.getHeartbeatCount() == 1);
            Robolectric.setupActivity(MainActivity.class);
            Thread.sleep(1500);
            // A second launch on the same day finds today's date stored; the pause gives any extra
            // request time to arrive, and the count stays at one.
            assertEquals(1, server.getHeartbeatCount());
        } finally {
            server.stop();
        }
    }
}
