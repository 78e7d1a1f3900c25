package app.video.player.core.popup;

import android.content.DialogInterface;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * "Cancel" in the overlay permission dialog: closes the dialog and leaves the popup as it is.
 */
public class OverlayCancelListener implements DialogInterface.OnClickListener {

	public OverlayCancelListener(serviceTwo service) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
