/*
 * Persists the app's flags and counters in one private preferences file, with a setter and a
 * getter per key. The stored values are whether the app was rated, a rating count, whether the tap
 * lock and unlock services are enabled, and a millisecond value for a shown action. Every setter
 * writes with commit, which blocks until the value is saved, and does nothing when the context is
 * null. Getters return false or zero for a null context or a key never written, so a fresh install
 * reads every flag as off.
 */
package com.weltevan.tap.screen.onandoff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsClass{

	public static final String AD_Interstitial = "ca-app-pub-0000000000000000/0000000000";
	public static final String AD_Banner = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Name of the preferences file shared by every accessor; changing it leaves values already
	 * stored unreachable.
	 */
	private static final String APP_PREFS = "DoubleTap_ScreenLock_Appz";
	private static final String IS_APP_RATED = "IS_APP_RATED";
	/**
	 * Despite its name, this key stores an int counter rather than a boolean.
	 */
	private static final String IS_APP_RATED_COUNT = "IS_APP_RATED_COUNT";
	private static final String IS_TAP_SERVICE_ENABLED = "IS_TAP_SERVICE_ENABLED";
	private static final String IS_UNLOCK_SERVICE_ENABLED = "IS_UNLOCK_SERVICE_ENABLED";
	private static final String IS_ACTION_SHOWN = "IS_ACTION_SHOWN";

	public static void setAppRateStatus(Context context,boolean is_app_rated){
	
		if(context != null){
		SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(IS_APP_RATED, is_app_rated);
		edit.commit();
		}
	}
	/**
	 * Takes an Activity where the setter takes any Context, but both reach the same file.
	 */
	public static boolean getAppRateStatus(Activity context){
	boolean is_app_rated = false;
	if(context != null){
	SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		is_app_rated = prefs.getBoolean(IS_APP_RATED, false);
	}
	return is_app_rated;
	}
	public static void setAppRateCount(Context context ,int rating_count){

		if(context != null){
		SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(IS_APP_RATED_COUNT, rating_count);
		edit.commit();
		}
	}
	public static int getAppRateCount(Activity context){
	
	int app_rating_count = 0;
	if(context != null){
	SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		app_rating_count = prefs.getInt(IS_APP_RATED_COUNT, 0);
	}
	return app_rating_count;
	
	
	}

	/**
	 * The lock and unlock flags use separate keys, so either service can be enabled on its own.
	 */
	public static void setTapServiceLockStatus(Context context,boolean servce_status){
	
		if(context != null){
		SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(IS_TAP_SERVICE_ENABLED, servce_status);
		edit.commit();
		}
	}

	public static boolean getTapServiceLockStatus(Context context){
	boolean servce_status = false;
	if(context != null){
	SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		servce_status = prefs.getBoolean(IS_TAP_SERVICE_ENABLED, false);
	}
	return servce_status;
	}
	public static void setTapServiceUnLockStatus(Context context,boolean servce_status){
	
		if(context != null){
		SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(IS_UNLOCK_SERVICE_ENABLED, servce_status);
		edit.commit();
		}
	}

	public static boolean getTapServiceUnLockStatus(Context context){
	boolean servce_status = false;
	if(context != null){
	SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		servce_status = prefs.getBoolean(IS_UNLOCK_SERVICE_ENABLED, false);
	}
	return servce_status;
	}
	/**
	 * Stores a millisecond value rather than a flag under IS_ACTION_SHOWN; getActionShowed returns
	 * 0 until one is written.
	 */
	public static void setActionShowed(Context context, long action_millis){

		if(context != null){
		SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(IS_ACTION_SHOWN, action_millis);
		edit.commit();
		}
		}

	public static long getActionShowed(Context context){
	long action_milis = 0;
	if(context != null){
	SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		action_milis = prefs.getLong(IS_ACTION_SHOWN, 0);
	}
	return action_milis;
	}
	/**
	 * Always returns true without reading preferences, and the context argument is unused.
	 */
	public static boolean getTapHomeFromScreen(Context context){
		return true;
	}
}
