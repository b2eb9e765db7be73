/*
 * A launcher step with no UI. It reads the splash preference, starts either SessionActivity or
 * SplashActivity as the root of a cleared new task, and finishes itself so it never stays on the
 * back stack.
 */
package com.quameria.bedchampslib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quameria.bedchampslib.PrefManager;

public class FirstActivity extends Activity {

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager=new PrefManager(this);

        if (prefManager.isSplashHidden()){
            startMain();
        }else{
            startSplash();
        }

        finish();

    }

    private void startMain(){
        Intent i=new Intent(this,SessionActivity.class);
        // NEW_TASK together with CLEAR_TASK removes any activities already in the task, so the
        // chosen screen becomes the only one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void startSplash(){
        Intent i=new Intent(this,SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
