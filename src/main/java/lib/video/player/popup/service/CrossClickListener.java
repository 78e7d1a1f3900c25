/*
 * Tears the popup down in one pass over ApplicationOpenService's shared fields: video, subtitle
 * follower, both handler tasks, the thread flag and any background audio player, then the window
 * and the static path.
 */
package lib.video.player.popup.service;

import android.media.MediaPlayer;
import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

/** Closes the popup: playback and its callbacks stop, the window goes and the service ends. */
public class CrossClickListener implements View.OnClickListener {
    private final ApplicationOpenService service;

    public CrossClickListener(ApplicationOpenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        service.videoView.stopPlayback();
        service.subView.setPlayer((MediaPlayer) null);
        service.seekHandler.removeCallbacks(service.progressUpdater);
        service.hideHandler.removeCallbacks(service.hideControlsTask);
        service.threadRunning = Boolean.FALSE;
        if (service.audioPlayer != null) {
            service.audioPlayer.release();
            service.audioPlayer = null;
        }
        try {
            // removeView throws IllegalArgumentException when the view is not attached, as after
            // the screen-off path removed it, so the close still reaches stopSelf.
            service.windowManager.removeView(service.popupView);
        } catch (IllegalArgumentException ignored) {
        }
        ApplicationOpenService.videoPath = null;
        service.stopSelf();
    }
}
