/*
 * Covers the whole screen with a non-focusable overlay drawn from a drawable and removes it on a
 * double tap. onCreate adds the overlay and sets is_Unlock_Enabled, which the application's crash
 * handler reads. onTouch calls stopSelf on a second ACTION_DOWN within 300 ms of the previous
 * event, and onDestroy then removes the overlay and clears the flag.
 */
package com.weltevan.tap.screen.onandoff;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DoubleTapUnLockService extends Service implements View.OnTouchListener 
{
	private static Context appContext;
	private View overlayView;
	private WindowManager windowManager;
	public static volatile boolean is_Unlock_Enabled;
	
	private WindowManager.LayoutParams createOverlayParams(){
	    WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
	            WindowManager.LayoutParams.MATCH_PARENT,
	            WindowManager.LayoutParams.MATCH_PARENT);

	    // The type ends up as TYPE_TOAST. screenBrightness 0 dims the display while the overlay
	    // shows, and FLAG_NOT_FOCUSABLE leaves key input to other windows.
	    windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	    try {
	        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    windowParams.screenBrightness = 0;
	    windowParams.alpha = 1.0f;
	    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	    windowParams.format = PixelFormat.TRANSLUCENT;
	    return windowParams;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();

		is_Unlock_Enabled = true;
		
		overlayView = new LinearLayout(this);
		overlayView.setBackgroundResource(R.drawable.icon_tnm);
		
		overlayView.setOnTouchListener(this);
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlayView, createOverlayParams());
	}

	@Override
	public void onDestroy(){               
	    if (windowManager != null) {
	        windowManager.removeView(overlayView);
	    }
	    
	    is_Unlock_Enabled = false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
	    // START_STICKY asks the system to recreate the service after its process is killed, so
	    // onCreate adds the overlay again.
	    return START_STICKY;
	}

	private long lastTouchTime = 0;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		long thisTime = System.currentTimeMillis();
		// Uses the same timing as ActivityBlank: any event that is not a quick second down
		// restarts the 300 ms window.
		if (event.getAction() == MotionEvent.ACTION_DOWN && thisTime - lastTouchTime <= 300)
		{
			lastTouchTime = 0;
			stopSelf();
		}
		else
		{
			lastTouchTime = System.currentTimeMillis();
		}

		return true;
	}
}
