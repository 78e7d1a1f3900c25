/*
 * Opens the system screen where the user can let this app draw over other apps, started from
 * serviceTwo, then closes the dialog.
 */
package app.video.player.core.popup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * "Open Settings" in the overlay permission dialog: opens this app's overlay permission screen.
 */
public class OpenSettingsListener implements DialogInterface.OnClickListener {

	public final serviceTwo service;

	public OpenSettingsListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + service.getPackageName()));
		// Required because the activity is started from a service, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
		dialog.dismiss();
	}
}
