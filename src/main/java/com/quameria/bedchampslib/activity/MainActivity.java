/*
 * Home menu screen that connects its buttons to the session, history, stats, settings, help and
 * upgrade screens. On start it shows AppEULA for paid builds and AppRater otherwise. It also sends a
 * once-a-day heartbeat: checkHeartBeatStatus compares a stored day string with today. If a beat is
 * due and the device is connected, a background task calls callHeartBeat once a second until it
 * posts, saves the date and sets finished. The callHeartBeat and finished flags, the shared
 * preferences and the day string are shared between the UI thread and that task.
 */
package com.quameria.bedchampslib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.dialog.DialogInfo;
import com.quameria.lib.AppEULA;
import com.quameria.lib.AppRater;
import com.quameria.lib.HeartBeat;
import com.quameria.lib.NetHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener, ISharedPreferencesItems {

    private boolean isPaid=false;
    Button buttonSession;
    Button buttonHistory;
    Button buttonStats;
    Button buttonSettings;
    ImageView buttonHelp;
    TextView tvUpgrade;
    Button buttonUpgrade;
    TextView tvVersion;
    BackgroundTask bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isPaid=((App)getApplication()).isPaid();

        // With readAgain set to false, the defaults from the preferences XML are applied only
        // once, so values the user changes later are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        init();

        // Show eula
        if (isPaid){
            new AppEULA(this).show();
        }
        else{
            // Show Rater
            AppRater.appLaunched(this);
        }

        // Must run before the check below. It may clear callHeartBeat, and it sets sharedPrefs and
        // sToday, which callHeartBeat uses later.
        checkHeartBeatStatus();

        // With no connection, no task starts and no date is saved, so the next launch tries again.
        if (callHeartBeat && NetHelper.isConnected(getBaseContext())){
            bt=new BackgroundTask();
            bt.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Settings activity
            Intent intent=new Intent(this,PreferencesActivity.class);
            startActivity(intent);

            return true;
        }

        // Every item is reported as handled, including ids other than action_settings.
        return true;
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.ButtonMainSession){
            // Session activity
            startActivity(new Intent(v.getContext(), SessionActivity.class));
        }else if (v.getId()==R.id.ButtonMainHistory){
            // Session history activity
            startActivity(new Intent(v.getContext(), SessionListActivity.class));
        }else if(v.getId()==R.id.ButtonMainStats){
            // Stats activity
            startActivity(new Intent(v.getContext(), StatsActivity.class));
        }else if (v.getId()==R.id.ButtonMainSettings){
            // Preferences activity
            startActivity(new Intent(v.getContext(), PreferencesActivity.class));
        }else if(v.getId()== R.id.ButtonMainHelp){
            // Help activity
            startActivity(new Intent(v.getContext(), WebActivity.class));
        }else if (v.getId()==R.id.ButtonUpgradeGooglePlay){
            startActivity(new Intent(v.getContext(), UpgradeActivity.class));

        }else if (v.getId()==R.id.TextViewMainVersion){
            openVersionHelpDialog();
        }
    }
    private void init() {

        buttonSession=(Button)findViewById(R.id.ButtonMainSession);
        buttonSession.setOnClickListener(this);

        buttonHistory=(Button)findViewById(R.id.ButtonMainHistory);
        buttonHistory.setOnClickListener(this);

        buttonSettings=(Button)findViewById(R.id.ButtonMainSettings);
        buttonSettings.setOnClickListener(this);

        buttonStats=(Button)findViewById(R.id.ButtonMainStats);
        buttonStats.setOnClickListener(this);

        buttonHelp=(ImageView)findViewById(R.id.ButtonMainHelp);

        buttonHelp.setOnClickListener(this);

        tvVersion=(TextView)findViewById(R.id.TextViewMainVersion);
        tvVersion.setText(((App)getApplication()).getVersionText());
        tvVersion.setOnClickListener(this);

        buttonUpgrade=(Button) findViewById(R.id.ButtonUpgradeGooglePlay);
        buttonUpgrade.setOnClickListener(this);

        // Paid builds hide the upgrade button, but its listener stays attached.
        if (isPaid){
            buttonUpgrade.setVisibility(View.GONE);
        }
    }

    private void openVersionHelpDialog(){

        DialogInfo infoDialog=new DialogInfo(this);
        infoDialog.setMessage(R.string.hlp_version);
        infoDialog.show();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // HEART BEAT
        if (bt!=null && !bt.isCancelled()){
            bt.cancel(true);
        }
        finished=true;
    }

    // Heartbeat state
    private boolean finished=false;
    private SharedPreferences sharedPrefs;
    private boolean callHeartBeat =true;
    private String sToday;

    private void checkHeartBeatStatus(){
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default means no beat was ever stored, which leaves callHeartBeat true.
        String lastBeat=sharedPrefs.getString(SPREF_LAST_HEARTBEAT, "");
        Date lastBeatDate=null;

        DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        Date today=new Date();
        Date todayWithZeroTime = null;

        try {
            // Formatting and then parsing removes the time of day, so today compares as midnight
            // against the stored day, which also parses to midnight.
            todayWithZeroTime = dateFormatter.parse(dateFormatter.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sToday=dateFormatter.format(today);

        if (!lastBeat.isEmpty()){
            try {
                lastBeatDate=dateFormatter.parse(lastBeat);

                // A beat is due only if today is strictly after the stored day. A beat stored
                // earlier today gives equal dates, so none is sent; one stored on any earlier day
                // lets it run.
                if (!todayWithZeroTime.after(lastBeatDate)) callHeartBeat =false;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread. After posting, it stores today's date so later launches today
     * skip the beat. It then clears the flag and sets finished so the loop ends after this pass.
     */
    private void callHeartBeat(){
        if (callHeartBeat){
            HeartBeat hb=new HeartBeat(getBaseContext(), isPaid);
            hb.postData();

            // Save current date
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(SPREF_LAST_HEARTBEAT, sToday);
            editor.commit();

            callHeartBeat =false;
            // Called from inside the task, this interrupts the task's own thread, so the sleep
            // that follows throws and is caught. finished still ends the loop.
            bt.cancel(true);
            finished=true;
        }
    }

    private class BackgroundTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){

        }

        protected String doInBackground(String... args){

            // Polls once a second. callHeartBeat returns at once when no beat is due, so only
            // finished, set after a post or in onDestroy, ends the loop.
            while (!finished){

                try {
                    callHeartBeat();

                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }

            return "";
        }

        protected void onProgressUpdate(Void... params) {

        }

        protected void onPostExecute(String result){

        }

    }

}
