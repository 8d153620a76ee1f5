/*
 * Reads usage statistics to find which package was used most recently and to tell whether usage
 * access is in effect. IsUsageStatsRequired probes the stats service. getPackageRunning relies on
 * that probe and returns an empty string whenever it reports that access is missing.
 * usageStatsCheckAllowed checks the same permission through the app-ops service instead of by
 * querying data.
 */
package com.weltevan.tap.screen.onandoff;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.TreeMap;

public class StatsUtils {
    /**
     * Returns true when usage access still has to be granted; a null or empty result and a
     * SecurityException are all treated as missing access. Below Lollipop it returns false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean IsUsageStatsRequired(Context mContext){
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH){
            return false;
        }

        try {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            // A window of 1000*60*60 = 3,600,000 ms with no recorded use also returns true,
            // exactly as a denied permission does.
            long l = System.currentTimeMillis();

            // We get usage stats for the last hour
            List<UsageStats> statses = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, l - 1000 * 60*60, l);

            if(statses == null || statses.isEmpty()){
                return true;
            }
            else{
                return false;
            }

        } catch (SecurityException e) {
        	return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getPackageRunning(Context context,long intervalMillis){

        String packageName = "";
        if(IsUsageStatsRequired( context)){
            return packageName;
        }
        else{
            UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);

            long l = System.currentTimeMillis();

            List<UsageStats> statses = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, l -intervalMillis, l);

            if(statses != null){

                // Keyed by last-used time, so lastKey gives the newest entry. Two packages with
                // the same time share one key, and the one later in the list wins.
                TreeMap mySortedMap = new TreeMap();
                for (int i = 0; i < statses.size(); i++) {
                    UsageStats usageStats = statses.get(i);

                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }

                if(mySortedMap != null && !mySortedMap.isEmpty()) {
                    packageName =  ((UsageStats)mySortedMap.get(mySortedMap.lastKey())).getPackageName();

                }
            }
        }
        return packageName;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean usageStatsCheckAllowed(Activity activity){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return true;
        }
        try {
            AppOpsManager appOps = (AppOpsManager)activity.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give
            // false.
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (SecurityException e) {
            return false;
        }
    }

}
