package app.video.player.core.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;

/**
 * "Open Settings" in the full player's overlay-permission dialog: opens this app's overlay
 * permission screen; MainActivity.onActivityResult sees the answer under overlayPermissionRequestCode.
 */
public class OpenSettingsListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public OpenSettingsListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, activity.overlayPermissionRequestCode);
	}
}
