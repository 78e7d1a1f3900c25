/*
 * Closes the popup's permission dialog by cancelling it, which also fires any cancel listener set
 * on that dialog.
 */
package lib.video.player.popup.service;

import android.content.DialogInterface;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

public class CancelPermissionListener implements DialogInterface.OnClickListener {
    public CancelPermissionListener(ApplicationOpenService service) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
