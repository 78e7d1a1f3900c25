/*
 * Click handler on the popup that reopens the gallery from the service. On Android M and later
 * without overlay permission, it shows a system-overlay dialog whose button leads to the
 * permission settings. Otherwise it starts GalleryActivity with the flag and inputType stored in
 * PlaybackInfo, so the gallery opens as it was last opened.
 */
package app.video.player.common.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

import lib.video.player.popup.data.playback.PlaybackInfo;

/** Opens the gallery as it was last opened; without the overlay permission, asks for it. */
public class AppClickListener implements View.OnClickListener {
    private final DefaultService service;

    public AppClickListener(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        // Below M the permission is granted at install, so only M and later check it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(service)) {
            // The dialog is themed through a ContextThemeWrapper because a service has no activity
            // theme. The "Cancel" button has no listener and only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(service, R.style.MyAlertDialogStyle))
                    .setTitle("Permission needed")
                    .setMessage(R.string.System_permission_dialog_message)
                    .setPositiveButton("Cancel", null)
                    .setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package: URI opens this app's own overlay settings page.
                            // NEW_TASK is required because a service has no task to start an
                            // activity into.
                            Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + service.getPackageName()));
                            service.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    })
                    .setCancelable(false)
                    .create();
            // A dialog from a service needs a window type that draws over other apps:
            // TYPE_SYSTEM_ALERT below O, and TYPE_APPLICATION_OVERLAY from O, where the older type
            // is not allowed.
            dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.show();
            return;
        }
        PlaybackInfo info = PlaybackInfo.getInstance(service);
        Intent intent = new Intent(service, GalleryActivity.class);
        // A service starting an activity needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flag", info.getFlag());
        intent.putExtra("inputType", info.getInputType());
        intent.putExtra("fullscreenmode", "popumode");
        service.startActivity(intent);
    }
}
