/*
 * Covers the tap-lock overlay service, the full-screen unlock overlay service, the blank activity
 * that wakes the screen, the boot receiver and the app's uncaught-exception handler. Overlays are
 * read from the shadow window manager's list of added views. Touches are synthetic ACTION_DOWN
 * events. Gaps between taps come from real sleeps. The expected results follow the stored flags
 * and the last-used package set through MainActivityTest.used.
 */
package com.weltevan.tap.screen.onandoff;

import static com.weltevan.tap.screen.onandoff.MainActivityTest.used;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapServicesTest {
	final Application app = RuntimeEnvironment.getApplication();

	static void touch(View view) {
		// Every event carries downTime and eventTime 0, so the 250 ms and 350 ms gaps below come
		// from Thread.sleep, not from the events.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/**
	 * Lists the views added through the window manager and not yet removed.
	 */
	List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/**
	 * Each call takes one queued stop and returns null when there are none left.
	 */
	String nextStoppedService() {
		Intent stopped = shadowOf(app).getNextStoppedService();
		return stopped == null ? null : stopped.getComponent().getClassName();
	}

	/** Makes com.example.launcher the home app. */
	void addLauncher() {
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
	}

	@Test
	public void lockServiceLocksOnTwoTapsWithin200msAndSlowerTapsStartOver() throws Exception {
		used(app, app.getPackageName(), 0);
		ServiceController<DoubleTapLockService> service = Robolectric.buildService(DoubleTapLockService.class).create();
		View overlay = overlays().get(0);
		assertEquals(2, overlay.getLayoutParams().width);
		assertEquals(2, overlay.getLayoutParams().height);

		// The first two taps are 250 ms apart, which is more than 200 ms, so the second starts a
		// new pair. The third tap follows at once, completes that pair and locks.
		touch(overlay);
		Thread.sleep(250);
		touch(overlay);
		assertFalse(locked());
		touch(overlay);
		assertTrue(locked());
		// Locking also stops the unlock service.
		assertEquals(DoubleTapUnLockService.class.getName(), nextStoppedService());

		service.destroy();
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void lockServiceCountsTapsOnlyWhileThisAppOrALauncherIsUsedLast() {
		addLauncher();
		used(app, app.getPackageName(), 5000);
		used(app, "com.example.other", 3000);
		Robolectric.buildService(DoubleTapLockService.class).create();
		View overlay = overlays().get(0);

		touch(overlay);
		touch(overlay);
		assertFalse(locked());

		used(app, "com.example.launcher", 1000);
		touch(overlay);
		touch(overlay);
		assertTrue(locked());
	}

	@Test
	public void lockServiceWithoutUsageAccessOrTasksIgnoresTaps() {
		addLauncher();
		Robolectric.buildService(DoubleTapLockService.class).create();
		View overlay = overlays().get(0);

		touch(overlay);
		touch(overlay);
		assertFalse(locked());
	}

	@Test
	public void lockServiceOpensTheBlankScreenWhileTheUnlockFlagIsOn() {
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		used(app, app.getPackageName(), 0);
		Robolectric.buildService(DoubleTapLockService.class).create();
		View overlay = overlays().get(0);
		touch(overlay);
		touch(overlay);

		assertEquals(ActivityBlank.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(locked());
		assertNull(nextStoppedService());
	}

	@Test
	public void blankScreenClosesOnTwoTouchesWithin300msAndWakesTheScreen() throws Exception {
		ActivityController<ActivityBlank> controller = Robolectric.buildActivity(ActivityBlank.class).setup();
		ActivityBlank blank = controller.get();
		assertTrue((blank.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		// The first child of the content frame is the view that takes the touches.
		View screen = ((ViewGroup) blank.findViewById(android.R.id.content)).getChildAt(0);

		touch(screen);
		Thread.sleep(350);
		touch(screen);
		assertFalse(blank.isFinishing());
		touch(screen);
		assertTrue(blank.isFinishing());

		// After destroy, the wake lock must have been held exactly once and then released, and the
		// static instance must be cleared.
		controller.pause().stop().destroy();
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		assertEquals(1, shadowOf(wake).getTimesHeld());
		assertFalse(wake.isHeld());
		assertNull(ActivityBlank.activity_instance);
	}

	@Test
	public void unlockServiceShowsItsOverlayUntilTwoTouchesWithin300ms() throws Exception {
		ServiceController<DoubleTapUnLockService> service = Robolectric.buildService(DoubleTapUnLockService.class).create();
		View overlay = overlays().get(0);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
		assertTrue(overlay.getBackground() != null);

		touch(overlay);
		Thread.sleep(350);
		touch(overlay);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		touch(overlay);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertTrue(overlays().isEmpty());
		// Destroying the service removes the overlay and clears the static flag.
		assertFalse(DoubleTapUnLockService.is_Unlock_Enabled);
	}

	/**
	 * Sends BOOT_COMPLETED, idles the main looper so the receiver runs, then drains the
	 * started-service queue. Draining it means each call reports only the starts caused by its own
	 * broadcast.
	 */
	List<String> bootStarts() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new java.util.ArrayList<>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			started.add(intent.getComponent().getClassName());
		return started;
	}

	@Test
	public void bootStartsEachServiceWhoseFlagIsOn() {
		assertEquals(List.of(), bootStarts());
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		assertEquals(List.of(DoubleTapUnLockService.class.getName()), bootStarts());
		SharedPrefsClass.setTapServiceLockStatus(app, true);
		SharedPrefsClass.setTapServiceUnLockStatus(app, false);
		assertEquals(List.of(DoubleTapLockService.class.getName()), bootStarts());
	}

	@Test
	@SuppressWarnings("removal")
	public void crashHandlerClearsTheFlagsStopsTheServicesAndExitsWithStatus1() {
		SharedPrefsClass.setTapServiceLockStatus(app, true);
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		Robolectric.buildService(DoubleTapLockService.class).create();
		Robolectric.buildService(DoubleTapUnLockService.class).create();
		// An array lets the anonymous class record the exit code. A value of -1 means no exit was
		// attempted.
		int[] status = {-1};
		// Stops the process's exit, so that the test run goes on.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException();
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		try {
			// The handler is called directly on this thread, so JUnit itself never sees the
			// RuntimeException.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
		} catch (SecurityException exited) {
		} finally {
			// Removes the manager even if the handler does not exit, so later tests can run.
			System.setSecurityManager(null);
		}

		// The handler must exit with status 1, clear both flags, and stop the lock service and
		// then the unlock service, in that order.
		assertEquals(1, status[0]);
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		assertEquals(DoubleTapLockService.class.getName(), nextStoppedService());
		assertEquals(DoubleTapUnLockService.class.getName(), nextStoppedService());
	}
}
