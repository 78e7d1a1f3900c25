package app.video.player.core.listener;

import android.content.DialogInterface;

import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;

/** "Cancel" in the full player's overlay-permission dialog: closes the dialog, no popup. */
public class CancelPermissionListener implements DialogInterface.OnClickListener {

	public CancelPermissionListener(MainActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
