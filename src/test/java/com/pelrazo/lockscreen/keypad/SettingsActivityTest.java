/*
 * Drives SettingsActivity the way a user reaches it, from the menu's settings button, and checks
 * what its preferences change. Rows are tapped through the preference list's adapter. The values
 * are then read from Constants after the menu resumes, and the screen-on receiver is looked up in
 * the shadow application. Opening through the menu matters because the lock-screen listener calls
 * Constants.menuActivity, which the menu sets during setup.
 */
package com.pelrazo.lockscreen.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrazo.lockscreen.keypad.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class);
	private SettingsActivity settings;

	/** Opens the Settings screen from the menu's button, as a user would. */
	private void openSettings() {
		// The intent the button started is passed on, so the settings screen is built from the
		// same intent.
		menu.setup().get().findViewById(R.id.settings_button).performClick();
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
	}

	/** Taps the row of the preference with this key. */
	private void tap(String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		// Each adapter item is a Preference. Clicking the matching row toggles a checkbox or opens
		// a list dialog.
		for (int i = 0; i < rows.getCount(); i++)
			if (key.equals(((Preference) rows.getItem(i)).getKey()))
				list.performItemClick(null, i, i);
	}

	private boolean screenOnReceiverRegistered() {
		return shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON))
				.contains(OnScreenStartReceiver.mReceiver);
	}

	@Test
	public void settingsAreWhatConstantsHoldsOnceTheMenuResumes() {
		openSettings();
		// Sound and vibration start on and the alarm starts off, so each tap flips them to off,
		// off and on.
		tap(Constants.SOUND_KEY);
		tap(Constants.VIBRATE_KEY);
		tap(Constants.ALARM_KEY);
		tap(Constants.ALARM_COUNT_KEY);
		AlertDialog counts = ShadowAlertDialog.getLatestAlertDialog();
		// Position 3 of the count list is the entry whose value Constants later reads as "5".
		counts.getListView().performItemClick(null, 3, 3);
		// The list closes itself through a runnable posted to its window, which Robolectric's
		// dialog window never runs; closing it here does the host's part.
		counts.dismiss();
		ShadowLooper.idleMainLooper();

		// The new values reach Constants when the menu resumes.
		menu.pause().resume();
		assertFalse(Constants.isSound);
		assertFalse(Constants.isVibrate);
		assertTrue(Constants.isAlarm);
		assertEquals("5", Constants.alarmCount);
	}

	@Test
	public void lockScreenSettingRegistersAndRemovesTheScreenOnReceiver() {
		openSettings();
		assertFalse(screenOnReceiverRegistered());
		tap(Constants.SET_LOCK_KEY);
		assertTrue(screenOnReceiverRegistered());
		// The second tap unchecks the setting, so the listener receives false and removes the
		// receiver.
		tap(Constants.SET_LOCK_KEY);
		assertFalse(screenOnReceiverRegistered());

		menu.pause().resume();
		// After two taps the saved lock-screen value is off again.
		assertFalse(Constants.isSetAsLockScreen);
	}

	@Test
	public void screenOnSetsAnAlarmThatOpensThePasscodeScreen() {
		openSettings();
		tap(Constants.SET_LOCK_KEY);
		// The broadcast goes to the registered receiver. Idling the looper delivers it.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The receiver's reaction is the next alarm scheduled with AlarmManager. Its operation
		// must be a PendingIntent that opens PasscodeActivity.
		ShadowPendingIntent opens = shadowOf(alarms.getNextScheduledAlarm().operation);
		assertTrue(opens.isActivityIntent());
		assertEquals(PasscodeActivity.class.getName(), opens.getSavedIntent().getComponent().getClassName());
	}
}
