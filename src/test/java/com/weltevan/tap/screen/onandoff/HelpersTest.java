/*
 * Checks three helpers against Robolectric's shadow system services: ScreenLocker's device-admin
 * lock and its admin, usage-access and removal calls, StatsUtils' choice of the most recently used
 * package, and its app-ops test for usage access. The shadow state comes from MainActivityTest's
 * grantAdmin and used helpers. Where a helper needs an Activity to start an intent, the test
 * builds its own MainActivity.
 */
package com.weltevan.tap.screen.onandoff;

import static com.weltevan.tap.screen.onandoff.MainActivityTest.grantAdmin;
import static com.weltevan.tap.screen.onandoff.MainActivityTest.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void screenLockerLocksOnlyWhileItsAdminIsActiveAndAsksForIt() {
		// An Activity is needed because the admin request is started from it, so that intent is
		// read from the activity's shadow rather than the application's.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ScreenLocker locker = new ScreenLocker(app);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// No admin is active yet, so lockScreen must leave the keyguard unlocked. The same call
		// locks it once grantAdmin has run.
		locker.lockScreen();
		assertFalse(keyguard.isKeyguardLocked());
		grantAdmin(app);
		locker.lockScreen();
		assertTrue(keyguard.isKeyguardLocked());

		locker.requestAdminPermission(main);
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(new ComponentName(app, MyAdminReceiver.class),
				request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// This intent shows up on the application's shadow, not the activity's.
		locker.openUsageAccessSettings();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		locker.removeAdmin();
		assertFalse(locker.isAdminActive());
	}

	@Test
	public void statsUtilsFindsThePackageUsedLast() {
		// With no usage recorded, usage access counts as missing and the lookup finds no package
		// name.
		assertTrue(StatsUtils.IsUsageStatsRequired(app));
		assertEquals("", StatsUtils.getPackageRunning(app, 60000));
		// Both uses end inside the 60000 ms window: "recent" 1000 ms ago and "earlier" 5000 ms
		// ago. The later last-used time wins, and any recorded stats count as access granted.
		used(app, "com.example.recent", 1000);
		used(app, "com.example.earlier", 5000);
		assertFalse(StatsUtils.IsUsageStatsRequired(app));
		assertEquals("com.example.recent", StatsUtils.getPackageRunning(app, 60000));
	}

	@Test
	public void usageStatsCheckAllowedFollowsTheAppOpsMode() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// The mode is set for this app's own uid and package. MODE_ALLOWED must give true and
		// MODE_IGNORED false.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		assertTrue(StatsUtils.usageStatsCheckAllowed(main));
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse(StatsUtils.usageStatsCheckAllowed(main));
	}
}
