package app.video.player.core.popup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * The popup's subtitle button: opens the list of timed-text tracks that onInfo built ("Disable"
 * first) and applies the choice. Row k > 0 is track k + (trackOffset - 1), the inverse of
 * onInfo's slot arithmetic.
 */
public class SubtitleToggleListener implements View.OnClickListener, DialogInterface.OnClickListener {

	public final serviceTwo service;

	public SubtitleToggleListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(service, R.style.AlertDialogCustom))
				.setTitle("Subtitle track")
				.setSingleChoiceItems(service.trackLabels.toArray(new String[0]),
						service.selectedTrack - (service.trackOffset - 1), this)
				.create();
		// Shown over other apps from a service, like the popup itself.
		dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
				: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			if (service.selectedTrack != 0) {
				service.mMediaPlayer.deselectTrack(service.selectedTrack);
			}
			service.selectedTrack = 0;
			service.subtitleBox.setVisibility(View.GONE);
		} else {
			int track = which + (service.trackOffset - 1);
			service.mMediaPlayer.selectTrack(track);
			service.selectedTrack = track;
			service.subtitleBox.setVisibility(View.VISIBLE);
		}
		dialog.dismiss();
	}
}
