/*
 * Shows how one Session compares with the population figures in a CompareResp; both arrive as
 * serializable intent extras from the closing screen. buildViewPAID fills in the population
 * category, the count, and the min/average/max texts for activity, sound and duration. It also
 * sets each progress bar to the session's value as a percentage of the population average.
 * getTotalResult averages the three percentages. A one-time help dialog may follow, and analytics
 * are told when the screen starts and stops.
 */
package com.quameria.bedchampslib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.CompareResp;
import com.quameria.bedchampslib.GATrackerName;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.dialog.DialogInfo;
import com.quameria.lib.Helper;
import com.quameria.lib.drawable.TextProgressBar;
import com.google.android.gms.analytics.GoogleAnalytics;

public class SessionCompareActivity extends Activity implements View.OnClickListener, ISharedPreferencesItems {
	/**
	 * Scale that turns a session/average ratio into a percentage.
	 */
	private static final float RESULT_MAX = 100.0f;
	private TextView tvSex, tvAge, tvCount, tvActivityMin, tvActivityAvg, tvActivityMax, tvSoundMin,  tvSoundAvg, tvSoundMax, 
	tvDurationMin, tvDurationAvg, tvDurationMax, tvTotalResult;
	private TextProgressBar barActivity, barSound, barDuration;
	private Session session;
	private CompareResp compareResp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_compare);
		
		// buildViewPAID reads both extras right away, so the caller must supply them under
		// EXTRA_SESSION and "RESPONSE".
		session = (Session) getIntent().getSerializableExtra(SessionCloseActivity.EXTRA_SESSION);
		compareResp = (CompareResp) getIntent().getSerializableExtra("RESPONSE");
		
		((App) getApplication()).getTracker(GATrackerName.APP_TRACKER);
		buildViewPAID();
		
		openInitHelpDialog();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics can track the time this screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void buildViewPAID() {
		//Population
		//Age
		tvAge = (TextView) findViewById(R.id.TextViewSessionsCompareAgeValue);
		tvAge.setText(compareResp.getAgeCategory());
		//Sex
		tvSex = (TextView) findViewById(R.id.TextViewSessionsCompareSexValue);
		tvSex.setText(compareResp.getSexCategory());
		//Count
		tvCount = (TextView) findViewById(R.id.TextViewSessionsCompareCountValue);
		tvCount.setText(String.valueOf(compareResp.getCount()));
	
		//Results
		//Activity
		//min
		tvActivityMin = (TextView) findViewById(R.id.TextViewActMinVal);
		tvActivityMin.setText(String.valueOf(compareResp.getMinActivity()));
		//average
		tvActivityAvg = (TextView) findViewById(R.id.TextViewActAvgVal);
		tvActivityAvg.setText(String.valueOf(compareResp.getAvgActivity()));
		//max
		tvActivityMax = (TextView) findViewById(R.id.TextViewActMaxVal);
		tvActivityMax.setText(String.valueOf(compareResp.getMaxActivity()));
		//progress
		barActivity = (TextProgressBar) findViewById(R.id.SessionCompareBarActivity);
		float result;
		if(compareResp.getAvgActivity() > 0){
			// Example: session activity 30 against an average of 40 gives 30/40*100 = 75, shown as
			// " 75%" because %3.0f pads to three characters. The int cast truncates, so 74.6 shows
			// as 75 in the text but 74 on the bar.
			result = ((float)session.getActivity()/(float)compareResp.getAvgActivity()) * RESULT_MAX ;
		}else{
			// With no positive average, the bar shows 100% instead of dividing by zero or flipping
			// the sign.
			result = 100.0f;
		}
		barActivity.setProgress((int)result);
		barActivity.setText(String.format("%3.0f", result) + "%");
		
		//Sound
		//min
		tvSoundMin = (TextView) findViewById(R.id.TextViewSoundMinVal);
		tvSoundMin.setText(String.valueOf(compareResp.getMinSound()) + getString(R.string.dB));
		//average
		tvSoundAvg = (TextView) findViewById(R.id.TextViewSoundAvgVal);
		tvSoundAvg.setText(String.valueOf(compareResp.getAvgSound()) + getString(R.string.dB));
		//max
		tvSoundMax = (TextView) findViewById(R.id.TextViewSoundMaxVal);
		tvSoundMax.setText(String.valueOf(compareResp.getMaxSound()) + getString(R.string.dB));
		//progress
		barSound = (TextProgressBar) findViewById(R.id.SessionCompareBarSound);
		// Sound uses the same ratio and the same 100% fallback as activity.
		if(compareResp.getAvgSound() > 0){
			result = ((float)session.getSound()/(float)compareResp.getAvgSound()) * RESULT_MAX ;
		}else{
			result = 100.0f;
		}
		barSound.setProgress((int)result);
		barSound.setText(String.format("%3.0f", result) + "%");
		
		//Duration
		//min
		tvDurationMin = (TextView) findViewById(R.id.TextViewDurationMinVal);
		// Each duration is multiplied by 1000 before Helper splits it; the first three returned
		// fields are printed as two-digit, colon-separated parts.
		long[] time = Helper.getFormatedStopwatchTime(compareResp.getMinDuration() * 1000);
		tvDurationMin.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
		//average
		tvDurationAvg = (TextView) findViewById(R.id.TextViewDurationAvgVal);
		time = Helper.getFormatedStopwatchTime(compareResp.getAvgDuration() * 1000);
		tvDurationAvg.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
		//max
		tvDurationMax = (TextView) findViewById(R.id.TextViewDurationMaxVal);
		time = Helper.getFormatedStopwatchTime(compareResp.getMaxDuration() * 1000);
		tvDurationMax.setText(String.format("%02d:%02d:%02d", time[0], time[1], time[2]));
		//progress
		barDuration = (TextProgressBar) findViewById(R.id.SessionCompareBarDuration);
		if(compareResp.getAvgDuration() > 0){
			result = ((float)session.getDuration()/(float)compareResp.getAvgDuration()) * RESULT_MAX ;
		}else{
			result = 100.0f;
		}
		barDuration.setProgress((int)result);
		barDuration.setText(String.format("%3.0f", result) + "%");
		
		//Total Result
		result = getTotalResult();
		tvTotalResult = (TextView) findViewById(R.id.TextViewTotalResult);
		tvTotalResult.setText(getString(R.string.total_result)+ " " + String.format("%3.0f", result) + "%");	
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	private void openInitHelpDialog(){
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The tip shows when tips are enabled globally (off by default) or this screen's own tip
		// has not been turned off (on by default).
		if ((sharedPrefs.getBoolean(SPREF_SHOW_TIPS, false) || 
				sharedPrefs.getBoolean(SPREF_TIP_SESSION_COMPARE, true))) {
			
			// Skipped only when both age and sex are empty strings; either one being set is enough
			// to show the tip.
			if (!(compareResp.getAge().equals("") && compareResp.getSex().equals(""))) {
				
				final DialogInfo dialog = new DialogInfo(this);
				dialog.setMessage(R.string.hlp_compare_result);
				dialog.setCheckbox(R.string.dialog_not_show_again, true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						// A checked box turns off this screen's tip, though the tip still appears
						// while SPREF_SHOW_TIPS is true.
						if (dialog.isChecked()) {
							SharedPreferences.Editor editor = sharedPrefs.edit();
							
							editor.putBoolean(SPREF_TIP_SESSION_COMPARE, false);
							
							editor.commit();
						}
					}
				});
				dialog.show();
			}
		}	
	}
	
	/**
	 * Averages the three percentages, each taken as 0 when its population average is not positive.
	 * Example: activity 75%, sound with an average of 0, and duration 120% give (75 + 0 + 120) / 3
	 * = 65.
	 */
	private float getTotalResult(){
		float resAct = 0.0f, resNoise = 0.0f, resDuration = 0.0f;
		if(compareResp.getAvgActivity() > 0){
			resAct = ((float)session.getActivity()/(float)compareResp.getAvgActivity()) * RESULT_MAX ;
		}
		if(compareResp.getAvgSound() > 0){
			resNoise = ((float)session.getSound()/(float)compareResp.getAvgSound()) * RESULT_MAX ;
		}
		if(compareResp.getAvgDuration() > 0){
			resDuration = ((float)session.getDuration()/(float)compareResp.getAvgDuration()) * RESULT_MAX ;
		}
		return (resAct + resNoise +  resDuration) / 3.0f;
	}
}
