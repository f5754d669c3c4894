/*
 * Runs a timed alarm on the activity's window: setAlarm posts alarmRunnable and disables every
 * leaf view under the given layout. The first run shows a toast, starts looping sound and
 * repeating vibration, and sets the shared Constants.isAlarmOn flag; each run after that, one
 * second apart, toggles screen brightness between 0.1 and 0.9. Once a run finds more than 15 s
 * have passed since setAlarm, it calls cancelAlarm, which enables the views again and removes the
 * pending post; stopAlarm then silences sound and vibration, restores normal brightness and clears
 * the flag.
 */
package com.pelrazo.lockscreen.keypad;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrazo.lockscreen.keypad.util.Constants;

public class SoundAlarm {
	
	private Handler alarmHandler;
	private MediaPlayer mp;
	private Vibrator vibrator;
	
	private AlarmManager am;
	private PendingIntent sender;
	
	private WindowManager.LayoutParams params;

	private int delay;
	private boolean hasBrightness;
	
	/**
	 * Milliseconds; compared with the time since setAlarm after each run.
	 */
	private static final int ALARM_TIME = 15000;
	
	private long alarmStartTime;
	
	private Context context;
	
	private RelativeLayout layout;
	
	private Window window;
	
	Runnable alarmRunnable = new Runnable() {
            @Override 
            public void run() {
    			
    			if (!Constants.isAlarmOn) {
    				Toast.makeText(context, context.getResources().getString(R.string.alarm_string), Toast.LENGTH_SHORT).show();
    				startAlarm();
    				Constants.isAlarmOn = true;
    			}
    			else {
    				if (hasBrightness)
        				params.screenBrightness = 0.1f;
        			else
        				params.screenBrightness = 0.9f;
        			hasBrightness = !hasBrightness;
        			window.setAttributes(params);
    			}
    			// Reposts before the time check; cancelAlarm removes this post when time is up.
    			if (alarmHandler != null) 
    				alarmHandler.postDelayed(this, delay);

    			if (System.currentTimeMillis()  - alarmStartTime > ALARM_TIME) {
    				cancelAlarm();
    			}
            }
	};
	
	public SoundAlarm(Context context, RelativeLayout layout) {
		this.context = context;
		this.layout = layout;
		// The cast needs an Activity context, whose window the brightness changes apply to.
		window = ((Activity) context).getWindow();
		params = window.getAttributes();
		delay = 1000;
		
		// Cleared so that the first run starts the sound.
		Constants.isAlarmOn = false;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		alarmHandler = new Handler();
	}
	
	public void startAlarm() {
		mp = MediaPlayer.create(context, R.raw.sound_alarm);
		if(mp != null) {
			mp.setLooping(true);
			mp.start();
		}
		if (vibrator != null)
			vibrate();
	}
	
	public void vibrate() {
		int delay = 150;
		// Every entry is 150 ms; repeat index 0 loops the whole pattern until cancel.
		long[] pattern = { delay, delay, delay, delay, delay, delay, delay, delay };
		vibrator.vibrate(pattern, 0);
	}
	
	public void stopAlarm() {
		if(vibrator != null)
			vibrator.cancel();
		
		if (mp != null) {
    		mp.stop();
    		mp.release();
    		mp = null;
    	}
		
		// -1 drops the window's brightness override and returns to the user's setting.
		params.screenBrightness = -1.0f;
		window.setAttributes(params);
		
		Constants.isAlarmOn = false;
	}
	
	public void setAlarm() {
    	
		alarmStartTime = System.currentTimeMillis();
	    alarmHandler.post(alarmRunnable);
	    
	    if (layout != null)
	    	enableViews(false, layout);
	}
	
	public void cancelAlarm() {
		if (layout != null)
	    	enableViews(true, layout);
		
		if (alarmHandler != null && alarmRunnable != null)
    		alarmHandler.removeCallbacks(alarmRunnable);
		
		if (sender != null && am != null)
			am.cancel(sender);
		
		Constants.isAlarmOn = false;
		
		stopAlarm();
	}
	
	/**
	 * Recurses through nested groups and changes only views that are not groups; the groups keep
	 * their own state.
	 */
	private void enableViews (boolean enabled, ViewGroup vg){
	    for (int i = 0; i < vg.getChildCount(); i++){
	        View child = vg.getChildAt(i);
	        if (child instanceof ViewGroup) {
	        	enableViews(enabled, (ViewGroup)child);
	        }else {
	        	child.setEnabled(enabled);
	        }
	    }
	}
}
