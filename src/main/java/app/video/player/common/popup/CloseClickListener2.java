/*
 * Closes the popup by releasing everything the service set up, then stopping the service.
 */
package app.video.player.common.popup;

import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

/** Closes the popup: playback and its callbacks stop, the window goes and the service ends. */
public class CloseClickListener2 implements View.OnClickListener {
    private final DefaultService service;

    public CloseClickListener2(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        service.videoView.stopPlayback();
        service.subtitleView.setPlayer(null);
        // Removing the pending progress and auto-hide runnables keeps them from touching the popup
        // after it is gone.
        service.handler.removeCallbacks(service.progressRunnable);
        service.delayedHandler.removeCallbacks(service.hideControlsRunnable);
        // The view may already be off the window manager, for example after OrientationListener
        // removed it on screen off, and then removeView throws IllegalArgumentException.
        try {
            service.windowManager.removeView(service.popupView);
        } catch (IllegalArgumentException ignored) {
        }
        DefaultService.currentVideoPath = null;
        DefaultService.instance = null;
        service.stopSelf();
    }
}
