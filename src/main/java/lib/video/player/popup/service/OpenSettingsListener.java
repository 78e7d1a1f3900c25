/*
 * Turns the permission dialog's confirming button into a jump to system settings for this app's
 * package.
 */
package lib.video.player.popup.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

/** Opens the overlay-permission settings of this app from the popup's permission dialog. */
public class OpenSettingsListener implements DialogInterface.OnClickListener {
    private final ApplicationOpenService service;

    public OpenSettingsListener(ApplicationOpenService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: uri narrows the settings screen to this app's own overlay switch instead of
        // the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + service.getPackageName()));
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
        dialog.dismiss();
    }
}
