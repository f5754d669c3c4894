/*
 * Keeps app-wide settings in static fields, filled from the default shared preferences by
 * initialize, along with shared static references to a sound alarm, the menu activity and a
 * wallpaper. Until initialize runs, the flags hold Java defaults (false, null).
 */
package com.pelrazo.lockscreen.keypad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.pelrazo.lockscreen.keypad.MenuActivity;
import com.pelrazo.lockscreen.keypad.SoundAlarm;

public class Constants {

	public static final String VIBRATE_KEY = "vibrate_checkbox";
	public static final String SOUND_KEY = "sound_checkbox";
	public static final String SET_LOCK_KEY = "set_lock_checkbox";
	public static final String ALARM_KEY = "alarm_checkbox";
	public static final String ALARM_COUNT_KEY = "alarm_count_index";
	
	public static boolean isVibrate;
	public static boolean isSound;
	public static boolean isSetAsLockScreen;
	public static boolean isAlarm;
	public static String	alarmCount;
	
	/**
	 * Not loaded by initialize, so its value comes only from direct assignment elsewhere.
	 */
	public static boolean isAlarmOn;

	public static SoundAlarm soundAlarm;
	public static MenuActivity menuActivity;

	public static Drawable wallpaper;
	
	/**
	 * Missing keys fall back to vibrate and sound on, lock screen and alarm off.
	 */
	public static void initialize(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		isVibrate = pref.getBoolean(VIBRATE_KEY, true);
		isSound = pref.getBoolean(SOUND_KEY, true);
		isSetAsLockScreen = pref.getBoolean(SET_LOCK_KEY, false);
		isAlarm = pref.getBoolean(ALARM_KEY, false);
		// The count is stored as a string, defaulting to "3".
		alarmCount = pref.getString(ALARM_COUNT_KEY, "3");
	

	}
	
//	Function that returns Pub name
//	eg. com.example.lockscreen.keypad
//		result: example
	public static String getPubName(Context context){
		String fullPackName = context.getPackageName();
		// Skips past the first "com.", e.g. "com.pelrazo.lockscreen.keypad" becomes
		// "pelrazo.lockscreen.keypad". If "com." is absent, indexOf gives -1, so only the first
		// three characters are dropped.
		fullPackName = fullPackName.substring(fullPackName.indexOf("com.")+4);
		// Keeps the text before the next dot, e.g. "pelrazo.lockscreen.keypad" gives "pelrazo".
		// Without a further dot, indexOf returns -1 and substring throws.
		fullPackName = fullPackName.substring(0, fullPackName.indexOf("."));
		
		return fullPackName;
	}
}
