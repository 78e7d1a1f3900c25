package player.video.app.core.popup;

import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/**
 * Closes the popup: stops playback and the progress and hide callbacks, removes the window and
 * stops the service. It also lowers the gallery's popup count and gives serviceOne's slot
 * (serviceOneSlotFree) back, so that a new popup can open.
 */
public class CrossClickListener implements View.OnClickListener {

    public final serviceOne service;

    public CrossClickListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.progressHandler.removeCallbacks(service.progressRunnable);
        service.hideControlsHandler.removeCallbacks(service.hideControlsRunnable);
        service.subtitleView.setPlayer(null);
        service.videoView.stopPlayback();
        try {
            service.windowManager.removeView(service.popupView);
        } catch (IllegalArgumentException e) {
        }
        serviceOne.currentPath = null;
        serviceOne.appContext = null;
        GalleryActivity.popupCount--;
        GalleryActivity.serviceOneSlotFree = true;
        service.stopSelf();
    }
}
