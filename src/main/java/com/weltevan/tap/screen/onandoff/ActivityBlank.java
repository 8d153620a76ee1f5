/*
 * Shows a full-screen blank image over the lock screen with zero brightness, so the display looks
 * off while staying awake, and closes it on a quick second touch or whenever it is paused.
 * DoubleTapLockService starts it when the unlock preference is on. onResume publishes the running
 * instance in activity_instance, which that service checks before its home-screen test. On the way
 * out, onDestroy reloads an interstitial ad and shows it if one is loaded and the last showing was
 * long enough ago.
 */
package com.weltevan.tap.screen.onandoff;

import android.app.Activity;
import android.app.Service;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityBlank extends Activity implements View.OnTouchListener{

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private static String activityTag = "ACTIVITY_BLANK";
	public static Activity activity_instance = null;
	
	InterstitialAd miInterstitialAd;
	AdRequest interstitialAdRequest;
	ImageView blankView;
	
	/**
	 * Builds the window attributes for the blank screen: screenBrightness 0 dims the backlight to
	 * its lowest, and the flags keep the screen on and show the window over the keyguard.
	 */
	private WindowManager.LayoutParams createWindowParams() {
	    WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
	            WindowManager.LayoutParams.MATCH_PARENT,
	            WindowManager.LayoutParams.MATCH_PARENT);

	    windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	    try {
	        windowParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    windowParams.screenBrightness = 0;
	    windowParams.alpha = 1.0f;
	    windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
	            | WindowManager.LayoutParams.FLAG_FULLSCREEN
	            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	            | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
	            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
	    windowParams.format = PixelFormat.RGB_565;
	    return windowParams;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		miInterstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
		miInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAdRequest = new AdRequest.Builder().build();
        miInterstitialAd.loadAd(interstitialAdRequest);
		
		ScreenLocker.keepSystemUiHidden(this);
        getWindow().setAttributes(createWindowParams());
        // The inflated root must be an ImageView for this cast to succeed; getLayoutResId decides
        // which layout is used.
        blankView = (ImageView) View.inflate(this, getLayoutResId(), null);
        blankView.setOnTouchListener(this);
        setContentView(blankView);
        
		this.powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
		// The wake lock is only created here and is not held; onDestroy is its only user.
		this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
	}

	@Override
	protected void onDestroy()
	{
		miInterstitialAd.loadAd(interstitialAdRequest);
		
		long currrent_millis = System.currentTimeMillis();
		long last_millis = SharedPrefsClass.getActionShowed(this);
		// Shows the ad only if more than 21600000 ms (six hours) passed since the stored time; for
		// example, a stored 0 and a current 30000000 pass. The time is stored before show is
		// called.
		if ((currrent_millis - last_millis) > 21600000L && miInterstitialAd.isLoaded() )
		{
			SharedPrefsClass.setActionShowed(this, currrent_millis);
			miInterstitialAd.show();
		}

		if ((this.wakeLock != null))
		{
			// Acquiring with ACQUIRE_CAUSES_WAKEUP and then releasing with ON_AFTER_RELEASE turns
			// the screen on as the blank screen closes.
			this.wakeLock.acquire();
			this.wakeLock.release();
			activity_instance = null;			
		}
		super.onDestroy();
	}
	
	protected Integer getLayoutResId()
	{
		return R.layout.support_simple_spinner_dropdown_item;
	}

	@Override
	protected void onPause()
	{
		// Finishing on pause means any switch away, such as pressing Home, ends the blank screen
		// and leads to onDestroy.
		this.finish();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		activity_instance = this;
	}
	
	private long lastTouchTime = 0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		long thisTime = System.currentTimeMillis();
		// A double tap is an ACTION_DOWN within 300 ms of the previous recorded event. Any other
		// event, including ACTION_UP or a slower down, restarts the timer; for example, an up at
		// 1000 and a down at 1250 close the screen.
		if (event.getAction() == MotionEvent.ACTION_DOWN && thisTime - lastTouchTime <= 300)
		{
			lastTouchTime = 0;
			finish();
		}
		else
		{
			lastTouchTime = System.currentTimeMillis();
		}

		return true;
	}

}
