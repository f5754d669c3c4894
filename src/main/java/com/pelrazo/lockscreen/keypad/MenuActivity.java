/*
 * Main menu screen that shows the wallpaper as its background, loads banner and full-screen ads,
 * and offers buttons to open the lock screen, the settings, the publisher's store page and a share
 * sheet. It stores itself in Constants.menuActivity, and registerOnScreenStartReceiver uses that
 * reference to register or drop the shared OnScreenStartReceiver for screen-on broadcasts. At
 * launch it asks AppRater whether the rating dialog was shown, and it shows the StartApp splash
 * only when it was not. The menu views are hidden before the lock screen opens and made visible
 * again in onResume.
 */
package com.pelrazo.lockscreen.keypad;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelrazo.lockscreen.keypad.util.Constants;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MenuActivity extends Activity {

	static final boolean IS_GOOGLE = true;
	private ImageButton lockButton;
	private ImageButton settingsButton;
	private ImageButton gamesButton;
	private ImageButton shareButton;

	/**
	 * Filled from string resources in onCreate; they are static, so they can be read without a
	 * reference to this activity.
	 */
	public static String rateQuestion;
	public static String yes;
	public static String later;
	public static String no;

	private View adMobView;
	private View startAppView;

	private InterstitialAd interstitial;

	/**
	 * Created in the field initializer with this activity as its context; onPause, onResume and
	 * onBackPressed forward their events to it.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before setContentView, so the SDK is set up before the layout holding the
        // startAppBanner view is inflated.
        StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_menu);

		// Constants must be initialized before isSetAsLockScreen is read. menuActivity must be set
		// before registerOnScreenStartReceiver runs, because that method registers on the stored
		// reference rather than on this.
		Constants.initialize(this);
        Constants.menuActivity = this;
        if (Constants.isSetAsLockScreen) registerOnScreenStartReceiver(Constants.isSetAsLockScreen);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainMenuLayout);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		// The current wallpaper is kept in Constants.wallpaper and also set as this layout's
		// background.
		Constants.wallpaper = wallpaperManager.getFastDrawable();

		layout.setBackgroundDrawable(Constants.wallpaper);

        adMobView = findViewById(R.id.adMobView);
        startAppView = findViewById(R.id.startAppBanner);
        rateQuestion = getResources().getString(R.string.rate_question);
        yes = getResources().getString(R.string.yes_string);
        later = getResources().getString(R.string.later_string);
        no =getResources().getString(R.string.no_string);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		lockButton = (ImageButton) findViewById(R.id.play_button);
		settingsButton = (ImageButton) findViewById(R.id.settings_button);
		gamesButton = (ImageButton) findViewById(R.id.games_button);
		shareButton = (ImageButton) findViewById(R.id.share_button);


		lockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides ads and buttons before PasscodeActivity starts; onResume makes them
				// visible again when the user comes back.
				setComponentsVisible(false);
				Intent lockScreen = new Intent(MenuActivity.this,
						PasscodeActivity.class);
				startActivity(lockScreen);
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent settings = new Intent(MenuActivity.this, SettingsActivity.class);
				startActivity(settings);
                // Falls back to a StartApp ad when the AdMob interstitial has not finished
                // loading, then loads the next StartApp ad right away.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
                else {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                }
			}
		});

		gamesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a store search for all apps under the publisher name that
				// Constants.getPubName returns.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:" + Constants.getPubName(MenuActivity.this))));
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int stringId = getApplicationInfo().labelRes;
				String appname = getString(stringId);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, appname 
						+ ": market://details?id=" + getPackageName());
				startActivity(Intent.createChooser(intent, ""));
				
				
			}
		});

        AdView bannerAdView = (AdView) findViewById(R.id.adMobView);
		// One request serves both the banner and the interstitial; the listed test devices get
		// test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D905B4E614F35E01AC5B3033DA5BA269")
                .addTestDevice("600A8EF6C98B4C13B8FB8545D03542B2")
                .build();
        bannerAdView.loadAd(adRequest);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitial.loadAd(adRequest);

        StartAppAd.showSlider(this);
        // The splash is shown only when the rating dialog did not appear on this launch, so the
        // two never open together.
        boolean isShow = AppRater.getAppRater().app_launched(this);
        if (!isShow) {
            StartAppAd.showSplash(this, savedInstanceState);
        }
    }

    @Override
    public void onBackPressed() {
        // When set as the lock screen, Back sends the user to the home screen instead of
        // finishing, so this activity and its screen-on receiver stay alive. Otherwise StartApp
        // gets the event before the normal finish.
        if (Constants.isSetAsLockScreen) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
        else {
            startAppAd.onBackPressed();
            super.onBackPressed();
        }
    }
	
	@Override
	public void onPause() {
		super.onPause();
        startAppAd.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        startAppAd.onResume();
		setComponentsVisible(true);
		// Runs Constants.initialize again each time the menu comes to the foreground, such as
		// after SettingsActivity or PasscodeActivity closes.
		Constants.initialize(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the screen-on receiver that this activity holds; onCreate registers it again.
		if (Constants.menuActivity == this) registerOnScreenStartReceiver(false);
	}


	/**
	 * Uses INVISIBLE rather than GONE, so the views keep their space and the layout does not shift
	 * when they return.
	 */
	private void setComponentsVisible(boolean isVisible) {
		if (isVisible) {
			adMobView.setVisibility(View.VISIBLE);
			startAppView.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
			gamesButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
		}
		else {
			adMobView.setVisibility(View.INVISIBLE);
			startAppView.setVisibility(View.INVISIBLE);
			lockButton.setVisibility(View.INVISIBLE);
			settingsButton.setVisibility(View.INVISIBLE);
			gamesButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Registers or unregisters through Constants.menuActivity rather than this, so the receiver is
	 * tied to whichever menu instance is stored there.
	 */
	public void registerOnScreenStartReceiver(boolean enable) {
		if (enable) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			OnScreenStartReceiver.mReceiver = OnScreenStartReceiver.getReceiver();
			Constants.menuActivity.registerReceiver(OnScreenStartReceiver.mReceiver, filter);
		}
		else {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example when onDestroy runs while the lock-screen setting is off,
			// and that case is ignored.
			try {
				Constants.menuActivity.unregisterReceiver(OnScreenStartReceiver.mReceiver);
			}
			catch (IllegalArgumentException e) {}
		}
	}
}
