/*
 * Shows a licence dialog on top of the given activity unless the default shared preferences
 * already hold true under "eula_" plus App.EULA_VERSION. Accepting writes that flag and declining
 * finishes the activity, so raising the version makes the dialog come back once, because the
 * stored key no longer matches.
 */
package com.quameria.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.R;

/**
 * Shows the licence once for each App.EULA_VERSION. Accept remembers the version, Decline closes
 * the activity.
 */
public class AppEULA {

	private static final String EULA_PREFIX = "eula_";
	/**
	 * The activity is held for the preferences, the dialog's window and the finish call on
	 * decline.
	 */
	private Activity activity;

	public AppEULA(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final String eulaKey = EULA_PREFIX + App.EULA_VERSION;
		if (prefs.getBoolean(eulaKey, false)) {
			return;
		}

		// Not cancelable, so back or an outside tap cannot close the dialog without a choice; the
		// only way past it is Accept or Decline.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_text)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the flag is stored before the dialog
						// closes and a fast restart will not ask again.
						prefs.edit().putBoolean(eulaKey, true).commit();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.show();
	}
}
