package base.engine.app.feature.util;

import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/**
 * Closes the popup: stops playback and its callbacks, removes the window, stops the service and
 * gives serviceThree's slot back to the gallery and the full player.
 */
public class CloseClickListener implements View.OnClickListener {
    public final serviceThree service;

    public CloseClickListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.progressHandler.removeCallbacks(service.progressUpdater);
        service.autoHideHandler.removeCallbacks(service.hideControlsTask);
        service.subtitleView.setPlayer(null);
        service.videoView.stopPlayback();
        serviceThree.currentVideoPath = null;
        GalleryActivity.popupCount--;
        GalleryActivity.serviceThreeSlotFree = true;
        service.windowManager.removeView(service.popupView);
        service.stopSelf();
    }
}
