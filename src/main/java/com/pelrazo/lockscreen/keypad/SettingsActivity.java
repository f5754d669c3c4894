package com.pelrazo.lockscreen.keypad;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.pelrazo.lockscreen.keypad.util.Constants;

/**
 * Shows the settings that Constants reads from the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Two-state preference, so newValue is a Boolean; Constants.menuActivity is set when the menu
	 * starts, so this screen expects to be opened from it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		// Switching lock-screen mode registers or removes the screen-on receiver at once; the
		// value itself is saved by the preference as usual.
		findPreference(Constants.SET_LOCK_KEY).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Constants.menuActivity.registerOnScreenStartReceiver((Boolean) newValue);
				// Returning true lets the preference store newValue; false would keep the old
				// value.
				return true;
			}
		});
	}
}
