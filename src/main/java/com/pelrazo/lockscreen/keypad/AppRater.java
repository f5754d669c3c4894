/*
 * Decides at each app launch whether to show a rate-the-app dialog, using a private preferences
 * file named "apprater" that holds a launch counter, the first-launch time and a "dontshowagain"
 * flag. app_launched updates these values and calls showRateDialog when both limits are met,
 * passing its own editor so the dialog's buttons can later set the flag through it. Three face
 * buttons either send feedback by email through sendEmail or open the store page, while the later
 * button only closes the dialog.
 */
package com.pelrazo.lockscreen.keypad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Class that displays an invitation to rate the app on Google Play
 * Launch it when the app starts
 *
 */

public class AppRater {

	/**
	 * Length in days of the window after the first launch, turned into milliseconds as 1 * 24 * 60
	 * * 60 * 1000 = 86,400,000.
	 */
	private final static int DAYS_UNTIL_PROMPT = 1;
	/**
	 * Launch count from which the dialog may appear, so the third launch is the first that can
	 * show it.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;

	public static AppRater theAppRater = null;

	/**
	 * Creates the shared instance lazily on the first call; the public constructor still allows
	 * separate instances.
	 */
	public static AppRater getAppRater() {
		if (theAppRater == null) {
			theAppRater = new AppRater();
		}

		return theAppRater;
	}

	public AppRater() {}

	/**
	 * Returns true only when the dialog was shown on this call. Example: first launch at time T,
	 * then launches at T+1h and T+3h give counts 1, 2 and 3, and the third shows the dialog. If
	 * the third launch comes after T+24h, the time test fails, and because the count keeps growing
	 * and the first-launch time is never reset, no later launch shows it.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SimpleDateFormat", "InlinedApi" })
	public boolean app_launched(final Context mContext) {
		boolean isShow = false;
		// Once "dontshowagain" is true, nothing is counted or written again.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) { return isShow;}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been stored yet, so the current time is recorded once and
		// kept from then on.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Prompt only within n days of the first launch
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The long cast keeps the product from overflowing int if the day count grows; for
			// example, 25 days is 2,160,000,000 ms, which is above Integer.MAX_VALUE.
			if (System.currentTimeMillis() <= date_firstLaunch +
					((long) DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				isShow = true;
			}
		}

		// Runs after the dialog is shown but before any button can be pressed, so the new count
		// and first-launch time are saved even if the user just leaves. A later button press
		// commits the flag through the same editor.
		editor.commit();
		return isShow;
	}

	/**
	 * Builds the dialog from R.layout.rate_layout with the app label as title and the app icon on
	 * the left; requestWindowFeature has to run before setContentView. With a null editor every
	 * button still works, but no choice is saved.
	 */
	@SuppressLint("InlinedApi")
	public void showRateDialog(final Context mContext, final Editor editor) {
		final String packageName = mContext.getPackageName();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.rate_layout);
		dialog.setTitle(mContext.getString(mContext.getApplicationInfo().labelRes));
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mContext.getApplicationInfo().icon);

		ImageButton buttonSad = (ImageButton) dialog.findViewById(R.id.button_sad);
		buttonSad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail(mContext);
				// Setting the flag makes app_launched return false at once on every later launch.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string), Toast.LENGTH_LONG).show();
			}
		});

		ImageButton buttonNeutral = (ImageButton) dialog.findViewById(R.id.button_neutral);
		buttonNeutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail(mContext);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string), Toast.LENGTH_LONG).show();
			}
		});

		ImageButton buttonHappy = (ImageButton) dialog.findViewById(R.id.button_happy);
		buttonHappy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store listing for this package through the market scheme.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.rate_question), Toast.LENGTH_LONG).show();
			}
		});

		Button buttonLater = (Button) dialog.findViewById(R.id.button_later);
		buttonLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves nothing, so the dialog can come back on later launches while the time
				// window is still open.
				dialog.dismiss();
			}
		});

		Button buttonNever = (Button) dialog.findViewById(R.id.button_never);
		buttonNever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Send an email to the developer. The user can give a feedback.
	 * @param context
	 */
	public static void sendEmail(Context context) {
		// ACTION_VIEW with a mailto URI lets a mail app fill in the subject with the app name and
		// package name and leave the body empty.
		Intent emailIntent = new Intent(Intent.ACTION_VIEW);
		String emailData = "mailto:feedback@mail.example?subject=" +
				context.getResources().getString(R.string.app_name) +
				" (" + context.getPackageName() + ")" + "&body=";
		Uri data = Uri.parse(emailData);
		emailIntent.setData(data);
		context.startActivity(emailIntent);
	}
}
