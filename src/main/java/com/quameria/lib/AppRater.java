/*
 * Counts app launches in its own "apprater" preferences file and, from the fifth call on, shows a
 * rating dialog unless PrefManager already reports the app as rated. "Rate now" opens the app's
 * store page, "No thanks" only marks it as rated, and "Later" closes the dialog without saving
 * anything.
 */
package com.quameria.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.PrefManager;
import com.quameria.bedchampslib.R;

/**
 * Counts the launches and, from the fifth on, asks the user to rate the app until it is rated or
 * declined.
 */
public class AppRater {

	private static final String PREF_NAME = "apprater";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void appLaunched(final Context context) {
		final PrefManager prefManager = new PrefManager(context);
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The count is raised and saved before any check, so each call counts: the fifth call
		// stores 5, and 5 < 5 is false, so the dialog shows.
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).commit();

		// Both "Rate now" and "No thanks" call setRateUs(true), which ends the prompts; "Later"
		// has a null listener, so the next launch asks again.
		if (launchCount < LAUNCHES_UNTIL_PROMPT || prefManager.isRated()) {
			return;
		}

		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_us_title)
				.setMessage(R.string.rate_us_text)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Casts the application context to App, so this only works when the
						// running application class is App or a subclass of it.
						String url = ((App) context.getApplicationContext()).getAppGooglePlayURL();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						prefManager.setRateUs(true);
						dialog.dismiss();
					}
				})
				.setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefManager.setRateUs(true);
						dialog.dismiss();
					}
				})
				.show();
	}
}
