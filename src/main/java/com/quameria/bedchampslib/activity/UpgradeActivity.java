/*
 * Shows the upgrade layout and, when its store button is tapped, starts a view intent for
 * App.getPaidRedirect(), so the system picks the app that opens that address.
 */
package com.quameria.bedchampslib.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.R;

/**
 * Tells what the paid version adds and opens its page in the store.
 */
public class UpgradeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		findViewById(R.id.ButtonUpgradeStore).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the store button is given this listener, but the id check keeps any other view
		// routed here from opening the store.
		if (v.getId() == R.id.ButtonUpgradeStore) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getPaidRedirect())));
		}
	}
}
