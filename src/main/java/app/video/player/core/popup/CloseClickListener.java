package app.video.player.core.popup;

import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * The popup's close button: stops the video and its callbacks, removes the popup, stops the
 * service and gives its slot (serviceTwoSlotFree) and its place in popupCount back to the gallery.
 */
public class CloseClickListener implements View.OnClickListener {

	public final serviceTwo service;

	public CloseClickListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		service.videoView.stopPlayback();
		service.handler.removeCallbacks(service.runnable);
		service.hideHandler.removeCallbacks(service.hideRunnable);
		service.windowManager.removeView(service.popupView);
		serviceTwo.mVideoPath = null;
		serviceTwo.mContext = null;
		GalleryActivity.popupCount--;
		GalleryActivity.serviceTwoSlotFree = true;
		service.stopSelf();
	}
}
