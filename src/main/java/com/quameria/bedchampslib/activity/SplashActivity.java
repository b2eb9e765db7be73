package com.quameria.bedchampslib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.GATrackerName;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.PrefManager;
import com.quameria.bedchampslib.R;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * This class implements the splash screen. It shows some quick explanation about how to use the app,
 * and it includes an option for not displaying the splash screen again.
 */
public class SplashActivity extends Activity implements View.OnClickListener, ISharedPreferencesItems{

    //General vars
    private PrefManager prefManager;

    //Views
    private FrameLayout mainView;
    private TextView message;
    private CheckBox chckDisplaySplash;
    private Button buttonOk;

    /**
     * Builds the layout, then caches the content frame and a PrefManager before buildView looks up
     * child views; setContentView must run first or every findViewById returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //Layouts
        mainView = (FrameLayout)findViewById(android.R.id.content);
        //General initializations
        prefManager = new PrefManager(this);
        //Build the view
        buildView();
    }

    /**
     * Hook method called every time the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Get tracker.
        ((App)this.getApplication()).getTracker(GATrackerName.APP_TRACKER);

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
     * Build the inicial view, preparing all elements.
     */
    private void buildView(){
        //Font
        Typeface typeFace = Typeface.createFromAsset(getAssets(),App.DEFAULT_FONT_LIGHT);
        //Message with welcome
        message = (TextView)findViewById(R.id.TextViewMessage);
        message.setTypeface(typeFace);
        //Second message
        TextView message2 = (TextView)findViewById(R.id.TextViewMessage2);
        message2.setTypeface(typeFace);
        //Chck: do not display again this screen
        chckDisplaySplash = (CheckBox)findViewById(R.id.ChckDisplaySplash);
        //Button OK
        buttonOk = (Button)findViewById(R.id.ButtonOK);
        buttonOk.setOnClickListener(this);
    }

    /**
     * Only the OK button registers this listener, so any other id falls through and nothing
     * happens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ButtonOK){
            //If the check box is checked, we don't display the splash activity any more.
            if (chckDisplaySplash.isChecked()){
                // The preference is only ever set to true here; leaving the box unchecked never
                // clears an earlier hide choice.
                prefManager.setSplashHide(true);
            }
            //Start the app
            startMain();
        }

    }

    /**
     * This method start the main activity and finish the splash activity.
     */
    private void startMain(){
        Intent i = new Intent(this, SessionActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so Back from SessionActivity
        // cannot return to the splash screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // finish is still called, so the splash screen is released even when the flags already
        // clear the task.
        finish();
    }

}
