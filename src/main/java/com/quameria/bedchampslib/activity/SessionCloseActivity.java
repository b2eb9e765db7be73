/*
 * Closing screen for a Session, offering three actions: compare the session's score with others,
 * publish it to a champions wall under a nickname, or go back to a fresh SessionActivity. The
 * session arrives as a serializable intent extra and is passed on both to the comparison screen
 * and to FBFragment. Each network action posts on a background thread while a progress dialog
 * spins. A Handler on the UI thread then reads a shared success flag, updates views or shows an
 * error toast, and dismisses the dialog. Unpaid users get an upgrade screen instead of the
 * comparison.
 */
package com.quameria.bedchampslib.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionComparator;

public class SessionCloseActivity extends FragmentActivity implements View.OnClickListener, ISharedPreferencesItems {
	public static final String EXTRA_SESSION = "SESSION";
	
	Button buttonCompare, buttonSessionClose, buttonSubmitBedchampsWall;
	EditText nickname;
	TextView tvRecorderNA, tvPublished, tvURLChampsWall;
	

	Session session;
	/**
	 * Once set true, later taps skip posting and reuse the response kept in sessionComparator; it
	 * is set on the worker thread and read in the handler.
	 */
	private boolean isCompared = false;
	private boolean isPaid = false;
	/**
	 * Same caching for publishing: after one success, a repeat run skips the post and reports
	 * success again.
	 */
	private boolean isPublishedChamp = false;
	
	SessionComparator sessionComparator;

	private SharedPreferences sharedPrefs;
	private FBFragment fbFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_close);
		
		// Must be read before initFragments hands it to FBFragment.
		session = (Session) getIntent().getSerializableExtra(EXTRA_SESSION);
		isPaid = ((App) getApplication()).isPaid();
		// Loaded before buildView, which prefills the nickname from these preferences.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		buildView();
		
		// Runs after the views are built; onResume relies on fbFragment being set here.
		initFragments(savedInstanceState);	
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ButtonSessionCloseCompare) {
			if (!isPaid) {
				Intent i = new Intent(getBaseContext(), UpgradeActivity.class);
				startActivity(i);
			} else {
				openCompareDialog();
			}
		}else if(view.getId() == R.id.ButtonSessionClose){
			Intent intent = new Intent(this, SessionActivity.class);
			// NEW_TASK with CLEAR_TASK clears the whole task, so SessionActivity becomes the only
			// activity and Back cannot return to this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);	
		}else if(view.getId() == R.id.ButtonSessionCloseBedchampsWall){
			// An empty nickname shows a toast and posts nothing.
			if (!nickname.getText().toString().isEmpty()) {
				SharedPreferences.Editor editor = sharedPrefs.edit();

				editor.putString(SPREF_NICKNAME, nickname.getText().toString());

				// commit writes synchronously, so the nickname is stored before publishing starts
				// and buildView prefills it on the next visit.
				editor.commit();
				
				openPublishChampDialog();
			}else{
				Toast.makeText(this, R.string.err_enter_nickname, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setContainerFeatureVisibility(true);
	}
	private void setContainerFeatureVisibility(boolean isVisible) {
		fbFragment.setFBControlVisibility(FBFragment.Show.Login_Publish);
	}
	
	private void buildView(){
		buttonCompare = (Button) findViewById(R.id.ButtonSessionCloseCompare);
		buttonCompare.setOnClickListener(this);

		buttonSessionClose = (Button) findViewById(R.id.ButtonSessionClose);
		buttonSessionClose.setOnClickListener(this);
		
		tvRecorderNA = (TextView) findViewById(R.id.TextViewSessionCloseRecorderNA);
		// Unpaid users see the not-available note, and the compare button is restyled as an
		// upgrade button; onClick sends them to UpgradeActivity.
		if (!isPaid) {
			tvRecorderNA.setVisibility(View.VISIBLE);
			buttonCompare.setText(getString(R.string.button_upgrade_from_close_session));
			buttonCompare.setBackgroundResource(R.drawable.button_upgrade);
		}
		nickname = (EditText) findViewById(R.id.EditTextSessionCloseNickname);
		
		nickname.setText(sharedPrefs.getString(SPREF_NICKNAME, ""));
		
		buttonSubmitBedchampsWall = (Button) findViewById(R.id.ButtonSessionCloseBedchampsWall);
		buttonSubmitBedchampsWall.setOnClickListener(this);
		
		tvPublished = (TextView) findViewById(R.id.TextViewSessionCloseWallPublished);
		tvURLChampsWall = (TextView) findViewById(R.id.TextViewSessionCloseURLChampionsWall);
	}
	
	private void openCompareDialog() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
				getString(R.string.connecting_server), true);
		// Cancelling only hides the dialog; the worker thread keeps running, and the handler still
		// calls dismiss when it finishes.
		ringProgressDialog.setCancelable(true);
		// Created on the UI thread during the click, so handleMessage runs on that thread and may
		// start activities and change views.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isCompared) {
					Intent i = new Intent(getBaseContext(), SessionCompareActivity.class);
					i.putExtra(EXTRA_SESSION, session);
					// sessionComparator is the instance kept from the successful post, so the
					// response handed on comes from that first comparison.
					i.putExtra("RESPONSE", sessionComparator.getCompareResponseObject());
					startActivity(i);
				}
				else {
					Toast.makeText(getBaseContext(), getString(R.string.err_post_score_compare), Toast.LENGTH_LONG).show();
				}
				ringProgressDialog.dismiss();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isCompared) {
						sessionComparator = new SessionComparator(getBaseContext());
						// An exception from construction or posting is swallowed and leaves
						// isCompared false, which the handler reports as an error toast.
						isCompared = sessionComparator.postScore(session, "", false);
					}
				} catch (Exception e) {}
				// The handler dismisses the progress dialog, so the message must be sent even
				// when no post was made or the post threw.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	private void openPublishChampDialog(){
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
				getString(R.string.connecting_server), true);
		ringProgressDialog.setCancelable(true);
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isPublishedChamp) {
					buttonSubmitBedchampsWall.setVisibility(View.GONE);
				
					tvPublished.setVisibility(View.VISIBLE);
					tvURLChampsWall.setVisibility(View.VISIBLE);
				}
				else{
					Toast.makeText(getBaseContext(), getString(R.string.err_publish_champs), Toast.LENGTH_LONG).show();
				}
				ringProgressDialog.dismiss();
			}
		};
	
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isPublishedChamp) {
						SessionComparator comparator = new SessionComparator(getBaseContext());
						// The nickname and true select the publishing form of the post; the
						// compare path sends an empty name and false.
						isPublishedChamp = comparator.postScore(session, nickname.getText().toString(), true);
					}
				} catch (Exception e) {}
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * On a fresh start the fragment is created and added; after recreation the fragment manager
	 * has already restored it, so it is looked up instead of adding a duplicate.
	 */
	private void initFragments(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			fbFragment = new FBFragment();
			fbFragment.setUserSession(session);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fb_fragment_container, fbFragment).commit();
		} else {
			fbFragment = (FBFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fb_fragment_container);
		}
	}
	
}
