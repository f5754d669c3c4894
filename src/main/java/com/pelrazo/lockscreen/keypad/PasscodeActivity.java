/*
 * Runs a four-digit keypad that first has the user choose and confirm a code, stores it in the
 * "passcode" preferences, and from then on checks entries against it. Each press goes through
 * OnDigitClickListener to choosePasscode, where is4Digits files the digit into the array of the
 * current phase and reports the fourth digit. On that digit the phase flags advance: choose moves
 * to confirm; confirm either saves and moves to verify or falls back to choose; verify either
 * sends the user home or counts a failure that may start a SoundAlarm. A blinking message
 * animation keeps the keypad disabled and applies the phase change when it ends. Alarm state is
 * shared with SoundAlarm through static fields in Constants.
 */
package com.pelrazo.lockscreen.keypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrazo.lockscreen.keypad.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PasscodeActivity extends Activity {
	
	/**
	 * Static, so it is shared by every instance; initializeScreen sets it back to 0 whenever the
	 * screen is created or resumed, and it wraps back to 0 after the fourth press, so it stays in
	 * 0..3 as the index into the digit arrays.
	 */
	private static int digitCount = 0;
	
	private TextView messageView;
	
	private RelativeLayout layout;
	
	private ImageButton no0Button;
	private ImageButton no1Button;
	private ImageButton no2Button;
	private ImageButton no3Button;
	private ImageButton no4Button;
	private ImageButton no5Button;
	private ImageButton no6Button;
	private ImageButton no7Button;
	private ImageButton no8Button;
	private ImageButton no9Button;
	
	/**
	 * Wrong entries since the last success or alarm; compared as text with Constants.alarmCount,
	 * so when that holds "3" the third wrong entry in a row starts the alarm and the count
	 * restarts at 0.
	 */
	private int failedAttempts;
	
	/**
	 * One slot per digit; -1 marks an empty slot, which no key 0..9 can equal.
	 */
	private int[] digitsTouchedOnChoose = {-1, -1, -1, -1};
	private int[] digitsTouchedOnConfirm = {-1, -1, -1, -1};
	private int[] digitsTouchedOnVerify = {-1, -1, -1, -1};
	/**
	 * Filled from keys code0..code3 in initializeScreen, or copied in by savePasscode, so
	 * verification never needs to re-read preferences.
	 */
	private int[] digitsSavedPasscode = {-1, -1, -1, -1};
	
	/**
	 * Phase flags, checked in the order choose, confirm, verify by is4Digits; noMatchPasscode only
	 * carries a failed confirmation into the animation's end handler.
	 */
	private boolean choosePasscode = false;
	private boolean confirmPasscode = false;
	private boolean noMatchPasscode = false;
	private boolean verifyPasscode = false;
	
	private SharedPreferences preferences;
	/**
	 * Writes go through this shared editor; savePasscode commits, which writes synchronously.
	 */
	SharedPreferences.Editor editor;
	
	private SoundPool soundPool;
	
	private int soundDenied;
	private int soundScanning;
	private int soundGranted;

	/**
	 * Set when any sample finishes loading, whatever its status; until then, and always when sound
	 * is off (no pool exists), the sound runnables play nothing.
	 */
	private boolean loaded;

	private Vibrator vibrator;

	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_passcode_screen);
		
		// Loaded before the sound, vibration and wallpaper settings below are read.
		Constants.initialize(this);
		handler = new Handler();
		
		if (Constants.isSound) {
			// Up to 10 concurrent streams on the music stream, the same stream
			// setVolumeControlStream picks below, so the volume keys adjust these sounds.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					loaded = true;
				}
			});
			// load returns sample IDs that the sound runnables later pass to play.
			soundDenied = soundPool.load(this, R.raw.sound_denied, 1);
			soundScanning = soundPool.load(this, R.raw.sound_scanning, 1);
			soundGranted = soundPool.load(this, R.raw.sound_granted, 1);
		}
		
		if (Constants.isVibrate) {
			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		layout = (RelativeLayout) findViewById(R.id.Layout_passcode_screen);
		
		layout.setBackgroundDrawable(Constants.wallpaper);
		
		Calendar calendar = Calendar.getInstance();
		// Day, full month name and four-digit year, in the device's locale.
		SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
		String formattedDate = df.format(calendar.getTime());
		
		TextView dateView = (TextView)findViewById(R.id.date_view);
		dateView.setText(formattedDate);
		
		messageView = (TextView) findViewById(R.id.passcode_message_textview);
			
		preferences = getSharedPreferences("passcode", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		// Runs before the buttons are looked up, so its setEnabledButtons call returns early; the
		// call after the lookups does the enabling.
		initializeScreen();
		
		no0Button = (ImageButton) findViewById(R.id.no_0_image);
		no0Button.setOnClickListener(new OnDigitClickListener(0));
		
		no1Button = (ImageButton) findViewById(R.id.no_1_image);
		no1Button.setOnClickListener(new OnDigitClickListener(1));
		
		no2Button = (ImageButton) findViewById(R.id.no_2_image);
		no2Button.setOnClickListener(new OnDigitClickListener(2));
		
		no3Button = (ImageButton) findViewById(R.id.no_3_image);
		no3Button.setOnClickListener(new OnDigitClickListener(3));
		
		no4Button = (ImageButton) findViewById(R.id.no_4_image);
		no4Button.setOnClickListener(new OnDigitClickListener(4));
		
		no5Button = (ImageButton) findViewById(R.id.no_5_image);
		no5Button.setOnClickListener(new OnDigitClickListener(5));
		
		no6Button = (ImageButton) findViewById(R.id.no_6_image);
		no6Button.setOnClickListener(new OnDigitClickListener(6));
		
		no7Button = (ImageButton) findViewById(R.id.no_7_image);
		no7Button.setOnClickListener(new OnDigitClickListener(7));
		
		no8Button = (ImageButton) findViewById(R.id.no_8_image);
		no8Button.setOnClickListener(new OnDigitClickListener(8));
		
		no9Button = (ImageButton) findViewById(R.id.no_9_image);
		no9Button.setOnClickListener(new OnDigitClickListener(9));
			
		setEnabledButtons(true);
		
		AdView bannerAdView = (AdView) findViewById(R.id.adMobView);
		
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("D905B4E614F35E01AC5B3033DA5BA269")
				.addTestDevice("600A8EF6C98B4C13B8FB8545D03542B2")
				.build();
		
		// Start loading the ad in the background.
		bannerAdView.loadAd(adRequest);
	}
	
	class OnDigitClickListener implements View.OnClickListener{
		int digit;
		OnDigitClickListener(int digit){
			this.digit = digit;
		}
		@Override
		public void onClick(View v) {
			// Presses 7, 1, 4, 2 arrive with indexes 0, 1, 2, 3, and only the call with index 3
			// finishes the entry.
			choosePasscode(this.digit, digitCount++);
			if (digitCount > 3)
				digitCount = 0;
		}
	}

	/**
	 * Records one digit; earlier digits only give feedback, while the fourth resolves the phase:
	 * confirm compares with the chosen code, choose moves to confirm, verify compares with the
	 * saved code.
	 */
	private void choosePasscode(int digit, int count) {
		
		if (is4Digits(digit, count)) {
			AlphaAnimation textAnim = new AlphaAnimation(0, 1);
			if (confirmPasscode){
				if (isPasscodeChecked()) {
					
					messageView.setText(getResources().getString(R.string.saved_passcode_string));
					messageView.setTextColor(Color.GREEN);
					messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlocked, 0, 0);
					savePasscode();
				}
				else {
					messageView.setText(getResources().getString(R.string.no_match_passcode_string));
					// Tells the animation's end handler to go back to choosing instead of entering
					// verification.
					noMatchPasscode = true;
				}
				
				vibrate(true);
				
				// Fades in over 170 ms and then runs four reversed repeats, five passes in all, so
				// the message blinks for about 850 ms.
				textAnim.setRepeatMode(Animation.REVERSE);
				textAnim.setDuration(170);
				textAnim.setRepeatCount(4);
				textAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						setEnabledButtons(false);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (noMatchPasscode) {
							messageView.setText(getResources().getString(R.string.choose_passcode_string));
							// Only the choose and confirm arrays are cleared; the verify array is
							// not used in these phases.
							resetDigitArrays();
							choosePasscode = true;
							noMatchPasscode = false;
						}
						else
						{
							// Verification starts only once the blinking ends, while the keypad is
							// re-enabled on the next line.
							verifyPasscode = true;
							messageView.setText(getResources().getString(R.string.locked_string));
							messageView.setTextColor(Color.LTGRAY);
							messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
						}
						setEnabledButtons(true);
					}
				});
				
				messageView.startAnimation(textAnim);
				
				// Cleared now; the next phase is set only when the animation ends.
				confirmPasscode = false;
			} else if (choosePasscode){
				messageView.setText(getResources()
						.getString(R.string.confirm_passcode_string));
				confirmPasscode = true;
				choosePasscode = false;
			}
			else if (verifyPasscode) {
				// Final so the animation listener below can read the result.
				final boolean isVerified = verifyPasscode();
				if (isVerified) {
					messageView.setText(getResources().getString(R.string.granted_string));
					messageView.setTextColor(Color.GREEN);
					messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlocked, 0, 0);
					failedAttempts = 0;
				}
				else {
					messageView.setText(getResources().getString(R.string.denied_string));
					messageView.setTextColor(Color.RED);
					messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
					failedAttempts++;
					if (String.valueOf(failedAttempts).equals(Constants.alarmCount)
						&& Constants.isAlarm) {
						// Kept in Constants so onBackPressed and onPause can cancel it; each
						// triggered alarm makes a new instance.
						Constants.soundAlarm = new SoundAlarm(this, layout);
						Constants.soundAlarm.setAlarm();
						if (messageView != null) {
							messageView.setText(getResources().getString(R.string.locked_string));
							messageView.setTextColor(Color.LTGRAY);
							messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
						}
						failedAttempts = 0;
					}
				}
				
				vibrate(true);
				
				textAnim.setRepeatMode(Animation.REVERSE);
				textAnim.setDuration(170);
				textAnim.setRepeatCount(4);
				textAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						setEnabledButtons(false);
						// The sound is posted as the blinking begins, so it plays alongside it.
						if (!isVerified)
							handler.post(soundDeniedRunnable);
						else
							handler.post(soundGrantedRunnable);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (!isVerified) {
							// Drops the sound post if it has not run yet.
							handler.removeCallbacks(soundDeniedRunnable);
							messageView.setText(getResources().getString(R.string.locked_string));
							messageView.setTextColor(Color.LTGRAY);
							messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
							// Clears the wrong entry before the keypad is enabled again.
							for (int i=0; i< digitsTouchedOnVerify.length; i++)
								digitsTouchedOnVerify[i] = -1;
							setEnabledButtons(true);
						}
						else {
							handler.removeCallbacks(soundGrantedRunnable);
							// Brings up the home screen; the activity is not finished.
							doExit();
						}
					}
				});
				
				messageView.startAnimation(textAnim);
			}
		}	
	}
		
	/**
	 * A loop value of 2 means two repeats, so the denied sound plays three times.
	 */
	Runnable soundDeniedRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (loaded)
				soundPool.play(soundDenied, 1.0f, 1.0f, 1, 2, 1.0f);
		}
	};
	
	/**
	 * A loop value of 0 plays the click once per press.
	 */
	Runnable soundScanningRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (loaded)
				soundPool.play(soundScanning, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	};
	
	/**
	 * Plays three times, as the denied sound does.
	 */
	Runnable soundGrantedRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (loaded)
				soundPool.play(soundGranted, 1.0f, 1.0f, 1, 2, 1.0f);
		}
	};

	/**
	 * Also called from onResume, so the phase is rebuilt from preferences each time the screen
	 * returns. A code that was only half chosen leaves verifyPasscode false and restarts at the
	 * choose prompt; a half-typed entry starts over from its first digit.
	 */
	private void initializeScreen() {
		
		digitCount = 0;
		
		if (preferences != null && preferences.getBoolean("isPasscodeSet", false)) {
			verifyPasscode = true;
		}

		if (!verifyPasscode) {
			messageView.setText(getResources().getString(
				R.string.choose_passcode_string));
			confirmPasscode = false;
			choosePasscode = true;
		}
		else{
			messageView.setText(getResources().getString(R.string.locked_string));
			for (int i=0; i < digitsSavedPasscode.length; i++) {
				// -1 is returned for a missing key.
				digitsSavedPasscode[i] = preferences.getInt("code" + i, -1);
			}
		}
		
		messageView.setTextColor(Color.LTGRAY);
		messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locked, 0, 0);
		
		setEnabledButtons(true);
	}
	
	/**
	 * Compares slot by slot and stops at the first difference; a slot left at -1 matches only a
	 * saved -1.
	 */
	private boolean verifyPasscode() {
		boolean checked = true;
		
		for ( int i=0; i < digitsSavedPasscode.length; i++ )
		{
			if ( digitsSavedPasscode[i] != digitsTouchedOnVerify[i] ){
				checked = false;
				break;
			}
		}
		return checked;
	}
	
	/**
	 * Runs for every press: posts the scanning sound, buzzes for 50 ms and stores the digit at
	 * index count in the current phase's array. Returns true only for index 3, and during
	 * verification disables the keypad at that point so nothing is pressed before the result
	 * animation starts.
	 */
	private boolean is4Digits(int digit, int count) {
		boolean is4Digits = false;
		
		handler.post(soundScanningRunnable);
		vibrate(false);
		
		if (choosePasscode) {
			digitsTouchedOnChoose[count] = digit;
		}
		else if (confirmPasscode){
			digitsTouchedOnConfirm[count] = digit;
		}
		else if (verifyPasscode) {
			digitsTouchedOnVerify[count] = digit;
		}
		
		if (count == 3) {

			if (verifyPasscode)
				setEnabledButtons(false);
			
			is4Digits = true;
		}

		return is4Digits;
	}
	
	/**
	 * True only when all four confirmed digits equal the chosen ones in order.
	 */
	private boolean isPasscodeChecked() {
		boolean checked = true;
		
		for ( int i=0; i<digitsTouchedOnChoose.length; i++ )
		{
			if ( digitsTouchedOnChoose[i] != digitsTouchedOnConfirm[i] ){
				checked = false;
				break;
			}
		}
		return checked;
	}
	
	private void resetDigitArrays() {
		for (int i=0; i< digitsTouchedOnChoose.length; i++) {
			digitsTouchedOnChoose[i] = -1;
			digitsTouchedOnConfirm[i] = -1;
		}
	}
	
	private void vibrate(boolean hasEnded) {
		if (vibrator != null)
		{
			if (hasEnded) {
				// Starts at once (0 ms wait), then gives four 50 ms pulses separated by 250 ms
				// pauses, 950 ms in all; -1 means no repeat.
				long[] pattern = { 0, 50, 250, 50, 250, 50, 250, 50 };
				vibrator.vibrate(pattern, -1);
			}
			else
				vibrator.vibrate(50);
		}
	}

	/**
	 * Writes code0..code3 and the isPasscodeSet flag, which initializeScreen reads to start in
	 * verification, and mirrors the digits into digitsSavedPasscode.
	 */
	private void savePasscode() {
		
		for (int i=0; i<digitsTouchedOnConfirm.length; i++) {
			editor.putInt("code" + i, digitsTouchedOnConfirm[i]);
			digitsSavedPasscode[i] = digitsTouchedOnConfirm[i];
		}
		
		editor.putBoolean("isPasscodeSet", true);
		editor.commit();
	}
	
	private void doExit() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
	/**
	 * Does nothing while the alarm is on, so an animation ending cannot re-enable keys SoundAlarm
	 * disabled; also returns if any button has not yet been found.
	 */
	private void setEnabledButtons(boolean enabled) {
	
		if (!Constants.isAlarmOn)
		{
			if (no0Button == null || no1Button == null || no2Button == null
				|| no3Button == null || no4Button == null || no5Button == null
				|| no6Button == null || no7Button == null || no8Button == null
				|| no9Button == null)
				return;
			
			no0Button.setEnabled(enabled);
			no1Button.setEnabled(enabled);
			no2Button.setEnabled(enabled);
			no3Button.setEnabled(enabled);
			no4Button.setEnabled(enabled);
			no5Button.setEnabled(enabled);
			no6Button.setEnabled(enabled);
			no7Button.setEnabled(enabled);
			no8Button.setEnabled(enabled);
			no9Button.setEnabled(enabled);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (Constants.isSetAsLockScreen) {
			if (keyCode == KeyEvent.KEYCODE_HOME) 
			{
				return false;
			} 
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * super is not called, so Back does not close the screen; it only cancels a running alarm.
	 */
	@Override
	public void onBackPressed() {
		if (Constants.isAlarm
			&& Constants.soundAlarm != null)
			Constants.soundAlarm.cancelAlarm();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the entry and phase each time the screen comes back.
		initializeScreen();
		Constants.initialize(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null)
			soundPool.release();
	}

	/**
	 * Leaving the screen stops any vibration and cancels a running alarm.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (vibrator != null)
			vibrator.cancel();
		
		if (Constants.isAlarm
			&& Constants.soundAlarm != null)
			Constants.soundAlarm.cancelAlarm();

	}
}
