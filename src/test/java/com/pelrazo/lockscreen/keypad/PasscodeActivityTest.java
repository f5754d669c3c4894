/*
 * Checks PasscodeActivity under Robolectric: choosing and confirming a code, unlocking, feedback
 * on key presses, and the alarm after repeated failures. Digits are entered by clicking the keypad
 * views. Four digits complete an entry because there is no submit key. After each result the
 * screen runs a timed step, which the tests run by idling the main looper. saveCode writes the
 * stored code directly, in the same layout that chosenAndConfirmedCodeIsSavedAndLocks reads back,
 * so other tests can start on the locked screen.
 */
package com.pelrazo.lockscreen.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelrazo.lockscreen.keypad.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

	/**
	 * Ordered by digit, so KEYS[d] is the key for digit d.
	 */
	private static final int[] KEYS = {R.id.no_0_image, R.id.no_1_image, R.id.no_2_image, R.id.no_3_image,
			R.id.no_4_image, R.id.no_5_image, R.id.no_6_image, R.id.no_7_image, R.id.no_8_image, R.id.no_9_image};

	private final Context app = RuntimeEnvironment.getApplication();
	private final ActivityController<PasscodeActivity> controller = Robolectric.buildActivity(PasscodeActivity.class);
	private PasscodeActivity screen;

	private PasscodeActivity open() {
		return screen = controller.setup().get();
	}

	/**
	 * Stores each digit as an int under code0 to code3 in the "passcode" file and sets
	 * isPasscodeSet. For "2580" it stores 2, 5, 8 and 0, and only the first four characters are
	 * used.
	 */
	private void saveCode(String code) {
		SharedPreferences.Editor editor = app.getSharedPreferences("passcode", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < 4; i++)
			editor.putInt("code" + i, code.charAt(i) - '0');
		editor.putBoolean("isPasscodeSet", true).commit();
	}

	private void type(String digits) {
		// digit - '0' turns the character '7' into index 7.
		for (char digit : digits.toCharArray())
			screen.findViewById(KEYS[digit - '0']).performClick();
	}

	/** Types a whole entry and lets its 850 ms blink end. */
	private void enter(String digits) {
		type(digits);
		// Two seconds is well past the blink, so the screen is ready for the next entry when this
		// returns.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private String message() {
		return ((TextView) screen.findViewById(R.id.passcode_message_textview)).getText().toString();
	}

	private boolean keysEnabled() {
		// Every key must share one state. The result is true only when all keys are enabled.
		boolean all = true, none = true;
		for (int id : KEYS) {
			boolean enabled = screen.findViewById(id).isEnabled();
			all &= enabled;
			none &= !enabled;
		}
		assertTrue("keys are all enabled or all disabled", all || none);
		return all;
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void chosenAndConfirmedCodeIsSavedAndLocks() {
		open();
		assertEquals(app.getString(R.string.choose_passcode_string), message());
		// The fourth digit ends the choice on its own and asks for the code again.
		type("1234");
		assertEquals(app.getString(R.string.confirm_passcode_string), message());
		type("1234");
		assertEquals(app.getString(R.string.saved_passcode_string), message());
		// The saved message stays until the timed step runs, then the screen shows the locked
		// message with the keys usable.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(app.getString(R.string.locked_string), message());
		assertTrue(keysEnabled());
		SharedPreferences saved = app.getSharedPreferences("passcode", Context.MODE_PRIVATE);
		assertTrue(saved.getBoolean("isPasscodeSet", false));
		// "1234" is stored as the ints 1, 2, 3 and 4 under code0 to code3.
		for (int i = 0; i < 4; i++)
			assertEquals(i + 1, saved.getInt("code" + i, -1));
	}

	@Test
	public void differentConfirmationStartsOver() {
		open();
		type("1234");
		type("4321");
		assertEquals(app.getString(R.string.no_match_passcode_string), message());

		// After the mismatch message the screen goes back to choosing, and nothing has been saved
		// yet.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(app.getString(R.string.choose_passcode_string), message());
		assertFalse(app.getSharedPreferences("passcode", Context.MODE_PRIVATE).contains("isPasscodeSet"));
		type("5678");
		assertEquals(app.getString(R.string.confirm_passcode_string), message());
		type("5678");
		assertEquals(app.getString(R.string.saved_passcode_string), message());
	}

	@Test
	public void wrongCodeIsDeniedAndTheSavedCodeStillUnlocks() {
		saveCode("2580");
		open();
		assertEquals(app.getString(R.string.locked_string), message());
		// One wrong digit denies the entry. The keys stay disabled until the timed step runs, and
		// no activity is started.
		type("2581");
		assertEquals(app.getString(R.string.denied_string), message());
		assertFalse(keysEnabled());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(keysEnabled());
		assertNull(shadowOf(screen).getNextStartedActivity());

		type("2580");
		assertEquals(app.getString(R.string.granted_string), message());
		// Access is granted with an 8-element vibration pattern. The home screen is started only
		// after the delay.
		assertEquals(8, shadowOf(vibrator()).getPattern().length);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void halfTypedEntryIsDroppedWhenTheScreenReturns() {
		saveCode("2580");
		open();
		type("25");
		// Pausing and resuming drops the half-typed "25". If it were kept, the next four presses
		// would form "2525" and be denied.
		controller.pause().resume();
		type("2580");
		assertEquals(app.getString(R.string.granted_string), message());
	}

	@Test
	public void keyPressSoundAndVibrationFollowTheSettings() {
		open();
		// Reads the activity's private pool by reflection. notifyResourceLoaded fires its
		// load-complete callback for the scanning sound, which the shadow pool does not do by
		// itself.
		SoundPool sounds = ReflectionHelpers.getField(screen, "soundPool");
		shadowOf(sounds).notifyResourceLoaded(R.raw.sound_scanning, true);
		type("1");
		// Runs the work the key press posted, so the sound has been played before it is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_scanning));
		// With the default settings, a key press vibrates for 50 ms.
		assertEquals(50, shadowOf(vibrator()).getMilliseconds());
		// The first screen is destroyed before a second one is built with the new settings.
		controller.pause().stop().destroy();

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Constants.SOUND_KEY, false).putBoolean(Constants.VIBRATE_KEY, false).commit();
		screen = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
		type("1");
		ShadowLooper.idleMainLooper();
		// With sound off no pool is created at all, so the field stays null.
		assertNull(ReflectionHelpers.getField(screen, "soundPool"));
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void alarmStartsOnTheSetFailureCountAndStops() {
		// A one-element array that the create listener below can fill with the alarm's player.
		final MediaPlayer[] alarmSound = new MediaPlayer[1];
		// ShadowMediaPlayer rejects a data source it has no media info for, so every source is
		// given an empty MediaInfo.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> alarmSound[0] = player);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Constants.ALARM_KEY, true).putString(Constants.ALARM_COUNT_KEY, "2").commit();
		saveCode("2580");
		open();

		// One failed entry leaves the alarm off, and the second one, reaching the count of 2,
		// starts it.
		enter("1111");
		assertFalse(Constants.isAlarmOn);
		enter("1111");
		assertTrue(Constants.isAlarmOn);
		assertFalse(keysEnabled());
		// While the alarm sounds, the ad view is disabled along with the keys.
		assertFalse(screen.findViewById(R.id.adMobView).isEnabled());
		assertTrue(alarmSound[0].isPlaying() && alarmSound[0].isLooping());
		// Repeat index 0 makes the vibration pattern loop from its start until cancelled.
		assertEquals(0, shadowOf(vibrator()).getRepeat());
		assertTrue(shadowOf(vibrator()).isVibrating());

		// Back stops the alarm. The player reaching END shows that it was released, not just
		// paused.
		screen.onBackPressed();
		assertFalse(Constants.isAlarmOn);
		assertTrue(keysEnabled());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarmSound[0]).getState());

		enter("1111");
		enter("1111");
		assertTrue(Constants.isAlarmOn);
		// The alarm stops by itself: it is still on 12 seconds later and off after 2 more, with
		// the keys enabled again.
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		assertTrue(Constants.isAlarmOn);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(Constants.isAlarmOn);
		assertTrue(keysEnabled());

		enter("1111");
		enter("1111");
		assertTrue(Constants.isAlarmOn);
		// Leaving the screen also stops the alarm and enables the keys again.
		controller.pause();
		assertFalse(Constants.isAlarmOn);
		assertTrue(keysEnabled());
	}
}
