package com.weltevan.tap.screen.onandoff;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin: its force-lock policy (res/xml/device_admin.xml) lets lockNow turn the
 * screen off.
 */
public class MyAdminReceiver extends DeviceAdminReceiver {
}
