/*
 * After boot completes, starts CheckRecentRun unless ActivityManager already lists a running
 * service with that class name. Before the start, the enableKey preference is set to true, so
 * CheckRecentRun's enabled check passes. Broadcasts with any other action are ignored.
 */
package com.sx54.bhabivideoplayer.Video_Service.setting_ADO;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.AppPreferences;

public class AutoStartWidgetReceiver extends BroadcastReceiver {

	// Called when the BroadcastReceiver is receiving an Intent broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {// auto start on boot
			AppPreferences preferences = AppPreferences.getInstance(context);

			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			boolean serviceRunning = false;
			// Integer.MAX_VALUE asks for every running service that the system will report.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (CheckRecentRun.class.getName().equals(service.service.getClassName())) {
					serviceRunning = true;
					break;
				}
			}
			if (!serviceRunning) {

				// commit writes synchronously, so the flag is stored before startService runs.
				preferences.editor.putBoolean(preferences.enableKey, true).commit();
				context.startService(new Intent(context, CheckRecentRun.class));
			}
		}
	}

}
