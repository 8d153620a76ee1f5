/*
 * Wraps the device-policy, power, window and package services an activity needs to turn the screen
 * off and keep its own window immersive. One shared instance holds the context, the admin
 * component and the service handles. lockScreen only works after requestAdminPermission has led
 * the user to activate that admin, which isAdminActive reports. The static methods act on whatever
 * activity is passed and share no state with the instance. The other queries report device traits:
 * whether a navigation bar takes screen space, which package is the default home screen, and
 * whether the build strings match a vendor pattern.
 */
package com.weltevan.tap.screen.onandoff;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ScreenLocker {
    private static ScreenLocker instance;
    private ComponentName adminComponent;
    private Context context;
    private DevicePolicyManager devicePolicyManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    public ScreenLocker(Context context) {
        this.context = context;
        adminComponent = new ComponentName(context, MyAdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WAKE_LOCK");

    }

    /**
     * Creates the shared instance on first use; only the first caller's context is kept, and later
     * arguments are ignored.
     */
    public static ScreenLocker getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenLocker(context);
        }
        return instance;
    }

    /**
     * Below KitKat nothing happens, because the sticky immersive flag that hideSystemUi sets needs
     * that level.
     */
    public static void keepSystemUiHidden(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUi(activity);
            final View decorView = activity.getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // hideSystemUi never sets SYSTEM_UI_FLAG_FULLSCREEN, so this test
                            // passes on every visibility change unless other code sets that flag.
                            // The bars are therefore hidden again each time they are shown.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                    ) {
                                hideSystemUi(activity);
                            }
                        }
                    });
        }
    }

    @SuppressLint("NewApi")
    public static void hideSystemUi(Activity context) {

        final View view = context.getWindow().getDecorView();
        view.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Keep the bars hidden after the user swipes them in
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Without an active admin this returns silently, so callers should check isAdminActive or call
     * requestAdminPermission first.
     */
    public void lockScreen() {
        if (isAdminActive())
            devicePolicyManager.lockNow();
    }

    /**
     * Opens the system screen that asks the user to activate this app's admin component. No result
     * comes back here, so isAdminActive has to be checked afterwards.
     */
    public void requestAdminPermission(Activity context) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin");
        context.startActivity(intent);
    }

    public void removeAdmin() {
        devicePolicyManager.removeActiveAdmin(adminComponent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openUsageAccessSettings() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The stored context may not be an activity, and starting an activity from a non-activity
        // context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts as true, so the newer branch overwrites it and the older branch only clears it when a
     * hardware key is found.
     */
    public boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display d = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // The real metrics include the area held by system decorations and getMetrics excludes
            // it, so any gap means a bar. For example, a real height of 1920 and a usable height
            // of 1794 leave 126 pixels and give true.
            hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;


        } else {
            // Before real metrics were available, a hardware menu or back key is taken to mean
            // there is no on-screen bar.
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (hasMenuKey || hasBackKey) {
                hasNavigationBar = false;
            }

        }
        return hasNavigationBar;
    }

    public String getHomePackageName() {
        // Resolves which activity answers the home intent and returns that activity's package.
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        return context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY). activityInfo.packageName;
    }
    /**
     * Returns true only when a build string matches and external storage is also mounted. Any
     * exception while reading the strings or the storage state gives false.
     */
    public boolean isMiuiDevice(){
        boolean isMIUIDevice = false;
        try {
            // The model is upper-cased before matching "MI", so any model containing those two
            // letters in any case matches. The display and host strings are lower-cased and
            // matched against "miui".
            if(Build.MODEL.toUpperCase().contains("MI") ||
                    Build.DISPLAY.toLowerCase().contains("miui") ||
                    Build.HOST.toLowerCase().contains("miui")) {
                isMIUIDevice = true;
            }

            //Checking for non empty existance of external sd card.
            if (isMIUIDevice) {
                return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }
}
