/*
 * Watches for double taps anywhere on the screen through a tiny transparent overlay window, then
 * either shows the blank screen or locks the device. The 2x2 overlay asks for touches outside it,
 * which arrive as ACTION_OUTSIDE through onTouch into onTap. onTap counts taps, asks
 * canHandleTouch whether the current foreground app allows the gesture, and calls lockScreen on a
 * second tap. The static is_Enabled flag mirrors whether the service is alive and is read by the
 * application's crash handler.
 */
package com.weltevan.tap.screen.onandoff;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DoubleTapLockService extends Service implements View.OnTouchListener 
{	
	private WindowManager.LayoutParams view_Params;
	private WindowManager wm;
	private ImageView hidden_View;

	/**
	 * Tap count and time of the first tap; onTap sets both back to 0 after a lock.
	 */
	private volatile int num_taps = 0;
	private volatile long last_Touch_Time = 0;
	private List<String> exclusion_List;

	private static final int TOUCH_DELAY = 200;
	private boolean is_Foreground;
	public static volatile boolean is_Enabled;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {

		super.onStart(intent, startid);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		is_Enabled = false;
		
		if (hidden_View != null) 
			hideHidden_View();

		stopForegroundService();
	}

	private void stopForegroundService()
	{
		if (is_Foreground)
        {
            stopForeground(true);
        }
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		onTap(event);
		// Returning false leaves the event unconsumed, and the overriding onTouchEvent declines it
		// too.
		return false;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		is_Enabled = true;

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The exclusion list is built once here, so home apps installed later are missing until
		// the service is created again.
		exclusion_List = getExclusionsList();
		
		// The subclass refuses every event in onTouchEvent; the listener set below still sees
		// them, since a touch listener runs before onTouchEvent.
		hidden_View = new ImageView(this) 
		{
			@Override
			public boolean onTouchEvent(MotionEvent event)
			{
				return false;
			}
		};
		hidden_View.setBackgroundColor(Color.TRANSPARENT);
		
		hidden_View.setOnTouchListener(this);
		showHiddenView();
	}

	protected boolean isRunningInForeground()
	{
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE); 
        // Only the topmost task is fetched, and its top activity's package decides the answer.
        List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        
        if (!taskInfo.isEmpty())
        {
            String topPackageName = taskInfo.get(0).topActivity.getPackageName();
            return topPackageName.equalsIgnoreCase(this.getPackageName());
        } 
        else  
        {
            return false;
        }  
	}
	
	private void showHiddenView()
	{
		// A 2x2 window at the top-left corner that is neither focusable nor touch-modal, so
		// touches elsewhere go to other windows. Because of FLAG_WATCH_OUTSIDE_TOUCH, those
		// touches reach this window only as ACTION_OUTSIDE.
		view_Params = new WindowManager.LayoutParams(2, 2, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		view_Params.gravity = Gravity.TOP | Gravity.LEFT;
		wm.addView(this.hidden_View, view_Params);

		hidden_View.setVisibility(View.VISIBLE);
	}
	
	private void hideHidden_View()
	{
		hidden_View.setVisibility(View.GONE);
		wm.removeView(hidden_View);
		hidden_View = null;
	}
	
	/**
	 * Returns true unless the home-only preference is set. With it set, on API levels above
	 * KITKAT_WATCH where StatsUtils reports usage stats as not required, the top package from the
	 * last hour must be in the exclusion list, and a null package refuses the tap. Otherwise the
	 * home check runs only when the blank screen is not showing and this app is not in front; in
	 * either of those cases the tap is allowed.
	 */
	private boolean canHandleTouch()
	{
		boolean isEnabled = true;
		
		if (SharedPrefsClass.getTapHomeFromScreen(this))
		{
			ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
			
			if((android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) && !StatsUtils.IsUsageStatsRequired(this))
			{
				String topPackage = StatsUtils.getPackageRunning(this, AlarmManager.INTERVAL_HOUR);
				System.out.println(topPackage);
			    
			    if (topPackage == null || !exclusion_List.contains(topPackage))
			    	isEnabled = false;
			}
			else if ((ActivityBlank.activity_instance == null) && (!isRunningInForeground()))
			{
				isEnabled = isOnHomeScreen();
			}
		}
		
		return isEnabled;
	}
	
	private List<String> getExclusionsList()
	{
		List<String> exclusionList = new ArrayList<String>();
		
		// Lists this app plus every package with a HOME activity, so taps count on a launcher or
		// inside this app.
		exclusionList.add(this.getPackageName());
		
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		
		PackageManager pm = getPackageManager();
		List<ResolveInfo> listPacks = pm.queryIntentActivities(i, 0); 
		
		for(int j=0; j < listPacks.size(); j++)
			exclusionList.add(listPacks.get(j).activityInfo.packageName);
		
		return exclusionList;
	}
	
	private void lockScreen()
	{		
		// With the unlock service enabled, the device is not locked; the blank screen is shown
		// instead. Otherwise lockNow locks the device, which needs device admin rights, and the
		// unlock service is stopped.
		if (SharedPrefsClass.getTapServiceUnLockStatus(this))
			startActivity(new Intent(DoubleTapLockService.this, ActivityBlank.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		else
		{
			((DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
			stopService(new Intent(this, DoubleTapUnLockService.class));
		}
	}
	
	private void onTap(MotionEvent event) 
	{
		boolean is_TouchEvent = false;
		
		if ((event.getAction() == MotionEvent.ACTION_OUTSIDE) || (event.getAction() == MotionEvent.ACTION_DOWN))
			is_TouchEvent = true;
		
		if (is_TouchEvent && canHandleTouch())
		{
			// Two ACTION_DOWN or ACTION_OUTSIDE events at most TOUCH_DELAY ms apart cause a lock.
			// For example, taps at 1000 and 1150 lock, while taps at 1000 and 1300 make 1300 the
			// new first tap.
			if (num_taps == 0)
			{
				num_taps++;
				last_Touch_Time = System.currentTimeMillis();
			} 
			else 
			{
				long current_Time = System.currentTimeMillis();
				long diff_Time = current_Time - last_Touch_Time;

				if(diff_Time > TOUCH_DELAY) 
				{
					num_taps = 1;
					last_Touch_Time = current_Time;
				} 
				else 
				{
					num_taps = 0;
					last_Touch_Time = 0;
					lockScreen();
				}
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public String getTopPackageName(Context context) 
	{
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
	    // With no running task the top package is empty.
	    List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
	    return tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();
	}

	public String getHomePackageName(Context context) 
	{
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		return context.getPackageManager().resolveActivity(homeIntent,PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
	}

	public boolean isOnHomeScreen() 
	{
	    String packageName = getTopPackageName(this);
	    String homePackage = getHomePackageName(this);
	    
	    boolean result = false;
	    // An empty top package, as when no task is running, never counts as the home screen.
	    if(!packageName.isEmpty())
	    {
	        // When the home intent resolves to the package "android", the system chooser, no
	        // single launcher is the default. The home screen is then guessed from ".home" or
	        // "launcher" in the top package name.
	        if(homePackage.equalsIgnoreCase("android"))
	        {
	        	if(packageName.toLowerCase().contains(".home") || packageName.toLowerCase().contains("launcher"))
	        		result = true;
	        	else
	        		result = false;
	        }
	        else
	        {
	        	if(packageName.equalsIgnoreCase(homePackage))
	        		result = true;
	        }
	    }
	    return result;
	}
}
