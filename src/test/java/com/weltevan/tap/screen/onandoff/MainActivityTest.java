/*
 * Drives MainActivity the way a user would: the two switches, the permission dialog, the activity
 * results it waits for, the rate, feedback, share and uninstall rows, and the back key. Permission
 * requests use request code 111 for device admin and 222 for usage access. Settings go through
 * SharedPrefsClass, so a flag or count stored by one start() is read by the next start() in the
 * same test. The static helpers grantAdmin and used set the shadow device-policy and usage-stats
 * state that the activity checks. HelpersTest and TapServicesTest share these helpers.
 */
package com.weltevan.tap.screen.onandoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The store page expected from the rate row, the share text and the rating dialog on the back
	 * key.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.double.tap.screen.onandoff&hl=en";
	final Application app = RuntimeEnvironment.getApplication();

	/** Makes the app's device admin active. */
	static void grantAdmin(Context context) {
		// Marking the receiver's component active on the shadow manager makes isAdminActive report
		// true for it.
		shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(context, MyAdminReceiver.class));
	}

	/** Records a use of packageName that ended agoMillis ago: usage access is then granted. */
	static void used(Context context, String packageName, long agoMillis) {
		// For agoMillis 1000, the use ends at now − 1000 and starts at now − 2000. Tests pass 0 to
		// make the package the one used just now.
		long at = System.currentTimeMillis() - agoMillis;
		shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(packageName)
						.setFirstTimeStamp(at - 1000).setLastTimeStamp(at).setLastTimeUsed(at).build());
	}

	/**
	 * Each call builds a fresh activity through create, start and resume. This makes onCreate read
	 * the stored flags and the permissions again.
	 */
	MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	Switch view(Activity activity, int id) {
		return (Switch) activity.findViewById(id);
	}

	/**
	 * Each call takes the next queued intent, so repeated calls walk through the starts in order.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/**
	 * Native graphics are needed so that Phone.gifShown reads real pixels from the drawn screen.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startsFromLauncherWithSwitchesOffAndTheGif() throws Exception {
		// Starts the activity through the manifest's launch intent and keeps drawing until the
		// GIF's frame appears.
		Activity main = Phone.launch();

		assertTrue(main instanceof MainActivity);
		assertTrue(app instanceof DoubleTapScreenLockUnlockApplication);
		assertEquals("Double Tap Screen On and Off", ((TextView) main.findViewById(R.id.hometitletxt)).getText().toString());
		assertEquals("Double tap to turn the screen off", ((TextView) main.findViewById(R.id.screen_off_txt)).getText().toString());
		assertEquals("Uninstall", ((TextView) main.findViewById(R.id.txt_uninstall)).getText().toString());
		assertFalse(view(main, R.id.screen_off_switch).isChecked());
		assertFalse(view(main, R.id.screen_on_switch).isChecked());
		assertTrue(Phone.gifShown(main));
	}

	/**
	 * Both flags are stored on and both permissions are granted, so both switches come up checked.
	 * Once the admin is gone, a new start unchecks them and clears both flags.
	 */
	@Test
	public void storedFlagsShowOnlyWhileBothPermissionsHold() {
		SharedPrefsClass.setTapServiceLockStatus(app, true);
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		grantAdmin(app);
		used(app, app.getPackageName(), 0);
		MainActivity main = start();
		assertTrue(view(main, R.id.screen_off_switch).isChecked());
		assertTrue(view(main, R.id.screen_on_switch).isChecked());
		// Only the first started service is checked here.
		assertEquals(DoubleTapLockService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.removeActiveAdmin(new ComponentName(app, MyAdminReceiver.class));
		// The admin was removed on the live manager, so this fresh activity sees it inactive.
		main = start();
		assertFalse(view(main, R.id.screen_off_switch).isChecked());
		// The unlock flag is cleared too, even though only the device admin was taken away.
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
	}

	@Test
	public void screenOffSwitchWithPermissionsStoresTheLockFlagAndStartsTheService() {
		grantAdmin(app);
		used(app, app.getPackageName(), 0);
		MainActivity main = start();
		// With both permissions already held, one click shows no dialog and stores only the lock
		// flag.
		view(main, R.id.screen_off_switch).performClick();

		assertTrue(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		assertEquals(DoubleTapLockService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// A second click turns the switch off and clears the lock flag again.
		view(main, R.id.screen_off_switch).performClick();
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
	}

	@Test
	public void screenOnSwitchWithoutPermissionsAsksForBothAndStoresTheUnlockFlagOnceGranted() {
		// With neither permission held, a click on a switch opens the permission dialog.
		MainActivity main = start();
		view(main, R.id.screen_on_switch).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog text must carry exactly two bold spans. Each span covers one header,
		// including its newline.
		Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_upgrade_account)).getText();
		StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
		assertEquals(2, bold.length);
		for (StyleSpan span : bold) {
			assertEquals(Typeface.BOLD, span.getStyle());
			String header = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
			assertTrue(header, header.equals("Device admin\n") || header.equals("Usage access\n"));
		}

		// Confirming queues two results to wait for: usage access (222) first, then device admin
		// (111).
		click(dialog, R.id.btn_upgrade);
		IntentForResult usage = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
		assertEquals(222, usage.requestCode);
		IntentForResult admin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
		assertEquals(111, admin.requestCode);
		assertEquals(new ComponentName(app, MyAdminReceiver.class),
				admin.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// The admin is made active before its result is delivered. The toast confirms it, but the
		// unlock flag stays off while usage access is still missing.
		grantAdmin(app);
		shadowOf(main).receiveResult(admin.intent, Activity.RESULT_OK, null);
		assertEquals("Device admin is active", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		used(app, app.getPackageName(), 0);
		// The usage access screen gives no result code even when access is granted.
		shadowOf(main).receiveResult(usage.intent, Activity.RESULT_CANCELED, null);
		// Only the unlock flag, for the switch that was pressed, is stored, and the switch is
		// checked again.
		assertTrue(SharedPrefsClass.getTapServiceUnLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertTrue(view(main, R.id.screen_on_switch).isChecked());
	}

	@Test
	public void permissionCancelOrRefusalTurnsTheSwitchesOff() {
		MainActivity main = start();
		Switch screenOff = view(main, R.id.screen_off_switch);
		screenOff.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screenOff.isChecked());

		// 111 refuses the device admin and 222 refuses usage access. Each round gives a fresh
		// dialog and a fresh pair of requests.
		for (int refused : new int[] {111, 222}) {
			screenOff.performClick();
			click(ShadowDialog.getLatestDialog(), R.id.btn_upgrade);
			IntentForResult usage = shadowOf(main).getNextStartedActivityForResult();
			IntentForResult admin = shadowOf(main).getNextStartedActivityForResult();
			// The switch stays checked while the results are pending.
			assertTrue(screenOff.isChecked());
			// Delivers RESULT_CANCELED to the request that matches the refused code.
			shadowOf(main).receiveResult((refused == 111 ? admin : usage).intent, Activity.RESULT_CANCELED, null);
			assertFalse(screenOff.isChecked());
			assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		}

		// With the admin already active, confirming asks only for usage access: one request with
		// code 222, and nothing after it.
		grantAdmin(app);
		screenOff.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_upgrade);
		assertEquals(222, shadowOf(main).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void rateRowOpensTheStoreAndMarksTheAppRated() {
		MainActivity main = start();
		main.findViewById(R.id.rel_rate).performClick();
		Intent store = next(main);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());
		// A click on the rate row alone marks the app rated. No result from the store is needed.
		assertTrue(SharedPrefsClass.getAppRateStatus(main));
	}

	@Test
	public void feedbackRowMailsTheAndroidAndAppVersions() {
		MainActivity main = start();
		main.findViewById(R.id.rel_feedback).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Uri.decode undoes the encoding of the subject. The Android release is read live, but the
		// codename and sdk=35 parts are literal, so they match only while the tests run at that
		// SDK level.
		assertEquals("mailto:feedback@app.example?subject=android : " + Build.VERSION.RELEASE
				+ " , VANILLA_ICE_CREAM , sdk=35 ; App Version : 1.0", Uri.decode(mail.getDataString()));
	}

	@Test
	public void shareRowSharesTheStorePage() {
		MainActivity main = start();
		main.findViewById(R.id.rel_share).performClick();
		// As with feedback, the share intent sits inside the started intent's EXTRA_INTENT.
		Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Checkout Double Tap Screen On and Off app:" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void uninstallConfirmGivesUpAdminAndClearsTheFlags() {
		grantAdmin(app);
		used(app, app.getPackageName(), 0);
		SharedPrefsClass.setTapServiceLockStatus(app, true);
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		MainActivity main = start();
		main.findViewById(R.id.rel_uninstall).performClick();
		// Cancel must leave the admin and the flags untouched.
		click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(SharedPrefsClass.getTapServiceLockStatus(app));

		main.findViewById(R.id.rel_uninstall).performClick();
		// Confirm removes the admin, shows the toast, clears both flags, stops the lock service
		// and unchecks both switches.
		click(ShadowDialog.getLatestDialog(), R.id.btn_upgrade);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertFalse(dpm.isAdminActive(new ComponentName(app, MyAdminReceiver.class)));
		assertEquals("Device admin is off; you can now uninstall the app.", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		// The stop is read from the activity's shadow, the same way the starts are read above.
		assertEquals(DoubleTapLockService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertFalse(view(main, R.id.screen_off_switch).isChecked());
		assertFalse(view(main, R.id.screen_on_switch).isChecked());
	}

	@Test
	public void backKeyCountsToFiveThenAsksForARating() {
		SharedPrefsClass.setAppRateCount(app, 4);
		MainActivity main = start();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(5, SharedPrefsClass.getAppRateCount(main));

		main = start();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// Cancel resets the count to 0 and finishes the activity.
		click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		assertEquals(0, SharedPrefsClass.getAppRateCount(main));
		assertTrue(main.isFinishing());

		SharedPrefsClass.setAppRateCount(app, 5);
		main = start();
		main.onBackPressed();
		// Confirm opens the store and marks the app rated, but the activity stays open.
		click(ShadowDialog.getLatestDialog(), R.id.btn_upgrade);
		assertEquals(STORE, next(main).getDataString());
		assertTrue(SharedPrefsClass.getAppRateStatus(main));
		assertFalse(main.isFinishing());
		// Once rated, back finishes without a dialog and leaves the count at 5.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(5, SharedPrefsClass.getAppRateCount(main));
	}
}
