/*
 * Shows session statistics for a period picked in a spinner, and opens a chart dialog for activity
 * or sound values. onCreate inflates the layout and calls buildView, which looks up the views,
 * sets click listeners and fills the spinner. Each spinner selection stores its position in period
 * and calls updateView, which builds and loads a new Stats object and writes its values into the
 * text views and weekday cells. Clicking an average value or a chart image calls
 * openGraphDetailDialog, which reads tracks from that same Stats object, turns them into a
 * TimeSeries and passes it to a DialogGraph. So the stats field links the spinner path and the
 * click path, and it is only set after a spinner selection.
 */
package com.quameria.bedchampslib.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.GATrackerName;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.SessionsStatDAO;
import com.quameria.bedchampslib.Stats;
import com.quameria.bedchampslib.Track;
import com.quameria.bedchampslib.dialog.DialogGraph;
import com.quameria.lib.Helper;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;

import org.achartengine.model.TimeSeries;

/**
 * Activity to show the User stats.
 */
public class StatsActivity extends BaseActivity implements View.OnClickListener{

    //General vars
    private Stats stats;
    /**
     * Spinner position of the chosen period, passed as-is to the Stats constructor; it is set only
     * in the spinner listener.
     */
    private int period;
    /**
     * Loaded once in buildView and reused as the background of every weekday cell that has
     * sessions.
     */
    private Drawable drawableCalendarEmph;

    //DAOs
    private SessionsStatDAO sessionsStatDAO;

    //Views
    private TextView tvCount;
    private TextView tvAvgDuration;
    private TextView tvMaxDuration;
    private TextView tvTotalDuration;
    private TextView tvBestScore;
    private TextView tvBestRank;
    private TextView avgActivity;
    private TextView maxActivity;
    private TextView avgSound;
    private TextView maxSound;
    private ImageView chartActivity, chartSound;
    /**
     * One counter per weekday, each filled from the matching Stats count getter in updateView.
     */
    private TextView tvSun, tvMon, tvTue, tvWed, tvThu, tvFri, tvSat;
    /**
     * Weekday cells whose background shows whether that day has any sessions.
     */
    private LinearLayout layoutSun, layoutMon, layoutTue, layoutWed, layoutThu, layoutFri, layoutSat;
    private RatingBar rating;
    private Spinner spinnerPeriod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before buildView, because every findViewById call there searches
        // this layout.
        setContentView(R.layout.activity_stats);
        //Google analytics
        ((App)getApplication()).getTracker(GATrackerName.APP_TRACKER);
        //Build the view
        buildView();
    }

    /**
     * Hook method called every time the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Send a screen view.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Hook method called every time the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Build the initial view, preparing all elements.
     */
    private void buildView(){
        // Only the two average values and the two chart images get this activity as click
        // listener; the max values and the other fields are display-only.
        tvCount = (TextView)findViewById(R.id.TextViewSessionsStatSessionCountValue);
        tvAvgDuration = (TextView)findViewById(R.id.TextViewSessionsStatAvgDurationValue);
        tvMaxDuration = (TextView)findViewById(R.id.TextViewSessionsStatMaxDurationValue);
        tvTotalDuration = (TextView)findViewById(R.id.TextViewSessionsStatTotalDurationValue);
        tvBestScore = (TextView)findViewById(R.id.TextViewSessionsStatBestScoreValue);
        tvBestRank = (TextView)findViewById(R.id.TextViewSessionsStatBestRankValue);
        avgActivity = (TextView)findViewById(R.id.TextViewSessionsStatAvgActivityValue);
        avgActivity.setOnClickListener(this);
        maxActivity = (TextView)findViewById(R.id.TextViewSessionsStatMaxActivityValue);
        avgSound = (TextView)findViewById(R.id.TextViewSessionsStatAvgSoundValue);
        avgSound.setOnClickListener(this);
        maxSound = (TextView)findViewById(R.id.TextViewSessionsStatMaxSoundValue);
        chartActivity = (ImageView)findViewById(R.id.ImageViewSessionsStatChartActivity);
        chartActivity.setOnClickListener(this);
        chartSound = (ImageView)findViewById(R.id.ImageViewSessionsStatChartSound);
        chartSound.setOnClickListener(this);
        //Day of week statistic
        tvSun = (TextView)findViewById(R.id.TextViewSessionsStatSunValue);
        tvMon = (TextView)findViewById(R.id.TextViewSessionsStatMonValue);
        tvTue = (TextView)findViewById(R.id.TextViewSessionsStatTueValue);
        tvWed = (TextView)findViewById(R.id.TextViewSessionsStatWedValue);
        tvThu = (TextView)findViewById(R.id.TextViewSessionsStatThuValue);
        tvFri = (TextView)findViewById(R.id.TextViewSessionsStatFriValue);
        tvSat = (TextView)findViewById(R.id.TextViewSessionsStatSatValue);
        layoutSun = (LinearLayout)findViewById(R.id.LayoutSun);
        layoutMon = (LinearLayout)findViewById(R.id.LayoutMon);
        layoutTue = (LinearLayout)findViewById(R.id.LayoutTue);
        layoutWed = (LinearLayout)findViewById(R.id.LayoutWed);
        layoutThu = (LinearLayout)findViewById(R.id.LayoutThu);
        layoutFri = (LinearLayout)findViewById(R.id.LayoutFri);
        layoutSat = (LinearLayout)findViewById(R.id.LayoutSat);
        //Setup of the spinner
        spinnerPeriod = (Spinner)findViewById(R.id.SpinnerSessionsStatPeriod);
        // The entries come from R.array.stats_period, and the index of the chosen entry becomes
        // period.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.stats_period, R.layout.spinner_general_item);
        adapter.setDropDownViewResource(R.layout.spinner_general_list);
        spinnerPeriod.setAdapter(adapter);
        spinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The first child of the spinner is the view showing the current choice, so it is
            // restyled to white, size 16, on each selection before the stats are reloaded.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(16);

                // Stored before updateView runs, because updateView reads the field to build the
                // new Stats.
                period = pos;
                updateView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Drawables
        drawableCalendarEmph = getResources().getDrawable(R.drawable.border_calendar_emph);
    }

    /**
     * Update the view.
     */
    private void updateView(){
        //We load the stats for the selected period
        stats = new Stats(period);
        // All values below come from this one load, so every field on screen matches the same
        // period.
        stats.load();
        //We update the UI with the loaded stats
        tvCount.setText(String.valueOf(stats.getCount()));
        // The duration is multiplied by 1000 before Helper formats it, and the first three array
        // elements are printed as two-digit fields. For example, elements 1, 2 and 5 print as
        // 01:02:05.
        long[] time = Helper.getFormatedStopwatchTime(stats.getAvgDuration() * 1000);
        tvAvgDuration.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
        time = Helper.getFormatedStopwatchTime(stats.getMaxDuration() * 1000);
        tvMaxDuration.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
        time = Helper.getFormatedStopwatchTime(stats.getTotalDuration() * 1000);
        tvTotalDuration.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
        tvBestScore.setText(String.valueOf(stats.getBestScore()));
        // The rank text is derived from the best score rather than read from Stats, so both views
        // always agree.
        tvBestRank.setText(Session.getRankFromPoints(stats.getBestScore()));
        avgActivity.setText(String.valueOf(stats.getAvgActivity()));
        maxActivity.setText(String.valueOf(stats.getMaxActivity()));
        // Both sound values get the dB string resource appended, for example 42 followed by that
        // unit text.
        avgSound.setText(String.valueOf(stats.getAvgSound()) + getString(R.string.dB));
        maxSound.setText(String.valueOf(stats.getMaxSound()) + getString(R.string.dB));
        tvSun.setText(String.valueOf(stats.getCountSun()));
        tvMon.setText(String.valueOf(stats.getCountMon()));
        tvTue.setText(String.valueOf(stats.getCountTue()));
        tvWed.setText(String.valueOf(stats.getCountWed()));
        tvThu.setText(String.valueOf(stats.getCountThu()));
        tvFri.setText(String.valueOf(stats.getCountFri()));
        tvSat.setText(String.valueOf(stats.getCountSat()));
        // Only days with at least one session get the highlighted border; the others lose it.
        if (stats.getCountSun() > 0)
            layoutSun.setBackgroundDrawable(drawableCalendarEmph);
        else
            layoutSun.setBackgroundDrawable(null);
        if (stats.getCountMon() > 0)
            layoutMon.setBackgroundDrawable(drawableCalendarEmph);
        else
            layoutMon.setBackgroundDrawable(null);
        if (stats.getCountTue() > 0)
            layoutTue.setBackgroundDrawable(drawableCalendarEmph);
        else
            layoutTue.setBackgroundDrawable(null);
        if (stats.getCountWed() > 0)
            layoutWed.setBackgroundDrawable(drawableCalendarEmph);
        else
            layoutWed.setBackgroundDrawable(null);
        if (stats.getCountThu() > 0)
            layoutThu.setBackgroundDrawable(drawableCalendarEmph);
        else
            layoutThu.setBackgroundDrawable(null);
        if (stats.getCountFri() > 0)
            layoutFri.setBackgroundDrawable(drawableCalendarEmph);
        else
            layoutFri.setBackgroundDrawable(null);
        if (stats.getCountSat() > 0)
            layoutSat.setBackgroundDrawable(drawableCalendarEmph);
        else
            layoutSat.setBackgroundDrawable(null);
    }

    /**
     * The text value and the chart image of the same kind open the same dialog; clicks on any
     * other view do nothing.
     */
    @Override
    public void onClick(View v) {
        // Opening the graphic detail dialog for ACTIVITY values
        if ((v.getId() == R.id.TextViewSessionsStatAvgActivityValue) || (v.getId() == R.id.ImageViewSessionsStatChartActivity)){
            openGraphDetailDialog(Track.TrackValType.ACTIVITY);
        }
        // Opening the graphic detail dialog for SOUND values
        else if ((v.getId() == R.id.TextViewSessionsStatAvgSoundValue) || (v.getId() == R.id.ImageViewSessionsStatChartSound)){
            openGraphDetailDialog(Track.TrackValType.SOUND);
        }
    }

    /**
     * This method open the popup with the detailed graphic. You must pass
     * the information type to throw the correct graphic.
     * @param type ACTIVITY for vibrations tracks graphic & SOUND for sound tracks graphic.
     */
    private void openGraphDetailDialog(Track.TrackValType type){
        // The labels start empty. If type is neither ACTIVITY nor SOUND they stay empty and y_size
        // stays 0.
        String chartLabel = "";
        String chartXLabel = "";
        String chartYLabel = "";
        String chartLineLabel = "";
        // This anonymous subclass closes the dialog on any touch, and returning true marks the
        // touch as handled.
        DialogGraph graphDetail = new DialogGraph(this){
            //When the touch screen is pressed, the popup must be closed
            @Override
            public boolean onTouchEvent(MotionEvent event){
                this.dismiss();
                return true;
            }
        };
        // Tracks are loaded on each click rather than in updateView, so the per-position maxima are
        // only read when a graph is opened. This relies on stats having been set by an earlier
        // spinner selection.
        stats.loadTracks();
        List<Track> trackList = stats.getMaxTracks();
        // SessionController builds the series from the per-position maximum tracks, using the
        // chosen value type.
        TimeSeries series = SessionController.getGraphSeries(trackList, type);
        int chartColor = getResources().getColor(R.color.chart);
        int lineColor = getResources().getColor(R.color.chart_line);
        int lineBelowColor = getResources().getColor(R.color.chart_line_below);
        double y_size = 0;
        if (type == Track.TrackValType.ACTIVITY){
            chartLabel = getString(R.string.chart_avg_vib_label);
            chartXLabel = getString(R.string.chart_vib_x);
            chartYLabel = getString(R.string.chart_vib_y);
            chartLineLabel = getString(R.string.chart_vib_line_label);
            // The activity chart gets a y size of 10, while the sound chart below gets 100.
            y_size = 10.0;
        }
        else if (type == Track.TrackValType.SOUND){
            chartLabel = getString(R.string.chart_avg_sound_label);
            chartXLabel = getString(R.string.chart_sound_x);
            chartYLabel = getString(R.string.chart_sound_y);
            chartLineLabel = getString(R.string.chart_sound_line_label);
            y_size = 100.0;
        }
        // The line label is set on the series before it goes into the dataset, so the series
        // carries its title there.
        series.setTitle(chartLineLabel);
        // Renderer and dataset are both given to the dialog before buildGraph, and show is called
        // only once the graph is built.
        graphDetail.buildRenderer(chartLabel, chartXLabel, chartYLabel, y_size, chartColor, lineColor, lineBelowColor);
        graphDetail.buildDataset(series);
        graphDetail.buildGraph();
        graphDetail.show();
    }
}
