package player.video.app.core.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/**
 * The popup's app button opens the gallery as it was last opened, in "popumode". Without the
 * overlay permission (API 23 on) it shows the permission dialog instead, whose "Open Settings"
 * opens the overlay settings.
 */
public class AppButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final serviceOne service;

    public AppButtonClickListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(service)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(service, R.style.MyAlertDialogStyle));
            builder.setTitle("Permission needed");
            builder.setMessage(service.getString(R.string.System_permission_dialog_message));
            // "Cancel" sits on the positive button and "Open Settings" on the negative one.
            builder.setPositiveButton("Cancel", this);
            builder.setNegativeButton("Open Settings", this);
            builder.setCancelable(false);
            AppUtils.showOverlay(builder.create());
            return;
        }
        service.startIntent = new Intent(service, GalleryActivity.class);
        service.startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startIntent.putExtra("flag", service.playbackInfo.getFlag());
        service.startIntent.putExtra("inputType", service.playbackInfo.getInputType());
        service.startIntent.putExtra("fullscreenmode", "popumode");
        service.startActivity(service.startIntent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + service.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
        dialog.cancel();
    }
}
