/*
 * Checks MenuActivity's buttons, its back key and the settings it loads into Constants at start,
 * under Robolectric. Each test owns one controller. click sets the activity up, clicks one view
 * and returns the intent it started, taken from the shadow activity's queue of started intents.
 * Constants' static fields are read after setup because the menu fills them while starting.
 */
package com.pelrazo.lockscreen.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrazo.lockscreen.keypad.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * The views that the menu hides while the passcode screen is open and shows again when it
	 * returns.
	 */
	private static final int[] MENU_VIEWS = {R.id.play_button, R.id.settings_button, R.id.games_button,
			R.id.share_button, R.id.adMobView, R.id.startAppBanner};

	private final ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class);

	private Intent click(int buttonId) {
		// setup runs the activity through create, start and resume before the click.
		MenuActivity menu = controller.setup().get();
		menu.findViewById(buttonId).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	private void assertMenuVisibility(int visibility) {
		for (int id : MENU_VIEWS)
			assertEquals(visibility, controller.get().findViewById(id).getVisibility());
	}

	@Test
	public void startShowsTheMenuAndLoadsConstants() {
		controller.setup();
		assertMenuVisibility(View.VISIBLE);
		assertSame(controller.get(), Constants.menuActivity);
		// No preference is saved in a fresh test, so these are the defaults: an alarm count of "3"
		// held as a string, with sound and vibration on.
		assertEquals("3", Constants.alarmCount);
		assertTrue(Constants.isSound && Constants.isVibrate);
	}

	@Test
	public void lockOpensThePasscodeScreenAndHidesTheMenuUntilResume() {
		Intent started = click(R.id.play_button);
		assertEquals(PasscodeActivity.class.getName(), started.getComponent().getClassName());
		assertMenuVisibility(View.INVISIBLE);

		// Pausing and resuming, as when the passcode screen closes, makes the hidden views visible
		// again.
		controller.pause().resume();
		assertMenuVisibility(View.VISIBLE);
	}

	@Test
	public void settingsOpensTheSettingsScreen() {
		Intent started = click(R.id.settings_button);
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void gamesSearchesTheStoreForThePublisher() {
		Intent started = click(R.id.games_button);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://search?q=pub:pelrazo", started.getDataString());
	}

	@Test
	public void shareOffersTheStoreLinkAsText() {
		Intent chooser = click(R.id.share_button);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Lock Screen Keypad: market://details?id=com.pelrazo.lockscreen.keypad",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backFinishesTheMenu() {
		MenuActivity menu = controller.setup().get();
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backGoesHomeInLockScreenMode() {
		// Committed before setup so that the menu starts in lock-screen mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Constants.SET_LOCK_KEY, true).commit();
		MenuActivity menu = controller.setup().get();
		menu.onBackPressed();
		// In lock-screen mode back leaves the menu running and sends the user to the home screen
		// instead of finishing.
		assertFalse(menu.isFinishing());
		Intent home = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
