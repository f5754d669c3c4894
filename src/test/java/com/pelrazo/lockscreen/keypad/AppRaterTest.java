/*
 * Checks the rating prompt that AppRater shows from MenuActivity's start, using Robolectric
 * launches of the menu. Each launch builds a fresh MenuActivity, and ShadowDialog keeps every
 * dialog shown in the test, so its count tells whether a launch prompted. launchThrice reaches the
 * prompt, and pressAndRelaunch presses one of its buttons and launches once more to see whether
 * the prompt comes back. Robolectric clears preferences and shown dialogs between tests, so each
 * test starts from zero launches.
 */
package com.pelrazo.lockscreen.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private MenuActivity menu;

	/** Launches the app once; AppRater counts the launch from the menu's onCreate. */
	private int launch() {
		// The field is replaced on each launch, so it always holds the newest menu.
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		return ShadowDialog.getShownDialogs().size();
	}

	private Dialog launchThrice() {
		assertEquals(0, launch());
		assertEquals(0, launch());
		// The count goes 0, 0, 1: the first two launches show nothing and the third shows exactly
		// one dialog.
		assertEquals(1, launch());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		return prompt;
	}

	/** Presses a button of the prompt; it closes, and the next launch shows it again or not. */
	private boolean pressAndRelaunch(Dialog prompt, int buttonId) {
		prompt.findViewById(buttonId).performClick();
		assertFalse(prompt.isShowing());
		// The prompt from launchThrice already counts as 1, so only a dialog from this new launch
		// makes the count exceed 1.
		return launch() > 1;
	}

	@Test
	public void promptShowsOnTheThirdLaunchOnly() {
		launchThrice();
	}

	@Test
	public void happyOpensTheStorePageAndEndsThePrompt() {
		Dialog prompt = launchThrice();
		// The relaunch replaces menu, so the activity that showed the prompt, and that started the
		// store page, is kept here.
		MenuActivity rated = menu;
		assertFalse(pressAndRelaunch(prompt, R.id.button_happy));
		Intent store = shadowOf(rated).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pelrazo.lockscreen.keypad", store.getDataString());
	}

	@Test
	public void sadSendsFeedbackMailAndEndsThePrompt() {
		Dialog prompt = launchThrice();
		MenuActivity rated = menu;
		assertFalse(pressAndRelaunch(prompt, R.id.button_sad));
		Intent mail = shadowOf(rated).getNextStartedActivity();
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getDataString().contains("subject=Lock Screen Keypad (com.pelrazo.lockscreen.keypad)"));
		assertEquals(rated.getString(R.string.feedback_string), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterClosesThePromptUntilTheNextLaunch() {
		assertTrue(pressAndRelaunch(launchThrice(), R.id.button_later));
	}

	@Test
	public void neverEndsThePrompt() {
		assertFalse(pressAndRelaunch(launchThrice(), R.id.button_never));
	}

	@Test
	public void noPromptOnceTheFirstLaunchIsADayOld() {
		launch();
		launch();
		// Two launches are counted, then the clock moves one day and one minute past the first
		// launch. The third launch would prompt on its count alone, so the zero shows that age
		// stops it.
		ShadowSystemClock.advanceBy(Duration.ofDays(1).plusMinutes(1));
		assertEquals(0, launch());
	}
}
