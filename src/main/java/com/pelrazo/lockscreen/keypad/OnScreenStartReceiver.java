/*
 * Reacts to screen-on broadcasts by opening PasscodeActivity through an alarm. One shared instance
 * is kept in mReceiver, so MenuActivity registers and unregisters the same object.
 */
package com.pelrazo.lockscreen.keypad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnScreenStartReceiver extends BroadcastReceiver {

	public static OnScreenStartReceiver mReceiver = null;

	public static OnScreenStartReceiver getReceiver() {
		if (mReceiver == null) mReceiver = new OnScreenStartReceiver();
		return mReceiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			startTheActivity(context);
		}
	}

	public void startTheActivity(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, PasscodeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		// A trigger time ten seconds in the past makes the alarm fire at once.
		am.set(AlarmManager.RTC, System.currentTimeMillis() - 10000, pi);
	}
}
