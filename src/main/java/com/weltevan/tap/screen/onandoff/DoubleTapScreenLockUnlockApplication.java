/*
 * Installs a process-wide handler for uncaught exceptions before the rest of the application
 * starts. On a crash it clears both saved service flags, so BootReciever will not restart the
 * services. It then stops whichever service reports itself enabled and ends the process with
 * status 1.
 */
package com.weltevan.tap.screen.onandoff;

import android.app.Application;
import android.content.Intent;

public class DoubleTapScreenLockUnlockApplication extends Application{
	@Override
    public void onCreate() {
        // Installed before super.onCreate, so failures raised from there also reach the handler.
        CatchExceptionApp();
        super.onCreate();
    }

    private void CatchExceptionApp() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
            public void uncaughtException(Thread thread, Throwable ex) {
            	SharedPrefsClass.setTapServiceLockStatus(DoubleTapScreenLockUnlockApplication.this, false);
            	SharedPrefsClass.setTapServiceUnLockStatus(DoubleTapScreenLockUnlockApplication.this, false);
            	
            	if (DoubleTapLockService.is_Enabled)
            		stopService(new Intent(DoubleTapScreenLockUnlockApplication.this, DoubleTapLockService.class));
            	
            	if (DoubleTapUnLockService.is_Unlock_Enabled)
            		stopService(new Intent(DoubleTapScreenLockUnlockApplication.this, DoubleTapUnLockService.class));
            		
            	System.exit(1);
            }
        });
    }
}
