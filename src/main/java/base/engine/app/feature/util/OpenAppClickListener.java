/*
 * Starts GalleryActivity from serviceThree's popup with the flag and input type kept in
 * service.storage. When the app may not draw over other apps, it instead shows a dialog whose Open
 * Settings button leads to that permission screen.
 */
package base.engine.app.feature.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/**
 * Opens the gallery from the popup the way it was last opened, or, without the overlay
 * permission, asks for it.
 */
public class OpenAppClickListener implements View.OnClickListener {
    public final serviceThree service;

    public OpenAppClickListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Before Android M there is no runtime overlay check, so older versions go straight to the
        // gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(service)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(service, R.style.MyAlertDialogStyle));
            builder.setTitle("Permission needed");
            builder.setMessage(service.getString(R.string.System_permission_dialog_message));
            // The Cancel label sits on the positive button with no listener, so pressing it only
            // closes the dialog.
            builder.setPositiveButton("Cancel", null);
            builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + service.getPackageName()));
                    // A service has no task of its own, so the activity needs a new one.
                    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(settings);
                }
            });
            // Back and outside taps do not close the dialog; only its two buttons do.
            builder.setCancelable(false);
            builder.show();
            return;
        }
        Intent intent = new Intent(service, GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flag", service.storage.getFlag());
        intent.putExtra("inputType", service.storage.getInputType());
        intent.putExtra("fullscreenmode", "popumode");
        service.startActivity(intent);
    }
}
