/*
 * On a broadcast, starts the lock and unlock services whose saved flags are set, each checked on
 * its own, so either, both or neither may start.
 */
package com.weltevan.tap.screen.onandoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (SharedPrefsClass.getTapServiceLockStatus(context))
			context.startService(new Intent(context, DoubleTapLockService.class));	
		
		if (SharedPrefsClass.getTapServiceUnLockStatus(context))
			context.startService(new Intent(context, DoubleTapUnLockService.class));	
	}
}
