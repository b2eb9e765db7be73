/*
 * Shows the preference screen from the preferences XML and keeps the summaries of the sex and age
 * entries showing their stored values. onCreate inflates the screen, init sets both summaries from
 * the default shared preferences, and the activity then listens so later changes refresh the
 * matching summary.
 */
package com.quameria.bedchampslib.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.R;

public class PreferencesActivity extends PreferenceActivity implements ISharedPreferencesItems, 
SharedPreferences.OnSharedPreferenceChangeListener{

	private SharedPreferences sharedPrefs;
	private ListPreference sex;
	private EditTextPreference age;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Must follow addPreferencesFromResource, since findPreference in init needs the inflated
		// screen.
		init();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item gets Menu.NONE as its id, so it can't be told apart by id.
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Show current settings");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false means selecting the menu item does nothing here.
		return false;
	}
	
	private void init(){
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sex = (ListPreference) this.getPreferenceScreen().findPreference(SPREF_SEX);
		// Before any value is saved, the summary falls back to the resource summary text.
		sex.setSummary(sharedPrefs.getString(SPREF_SEX, getString(R.string.pref_sex_summ)));
		age = (EditTextPreference) this.getPreferenceScreen().findPreference(SPREF_AGE);
		age.setSummary(sharedPrefs.getString(SPREF_AGE, getString(R.string.pref_age_summ)));
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys other than these two are ignored; a removed key brings back the resource summary.
		if(key.equals(SPREF_SEX))
			sex.setSummary(sharedPreferences.getString(key, getString(R.string.pref_sex_summ)));
		else if(key.equals(SPREF_AGE))
			age.setSummary(sharedPreferences.getString(key, getString(R.string.pref_age_summ)));
	}
}
