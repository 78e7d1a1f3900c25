package player.video.app.core.popup;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.Video_Service.Service.StartService;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

/**
 * What serviceOne does when the screen goes off and when the user unlocks it.
 * Screen off, unless the background popup setting is on: the position is kept in resumePosition,
 * playMode becomes 100, the popup leaves the screen and the sound goes on in service.mediaPlayer
 * from that position (paused, and mediaPaused set, if the video was paused).
 * Unlock in playMode 100: the player's position is kept and the player released, the popup goes
 * back on the screen and StartService restarts the service, which reloads the video there.
 */
public class OverlayCallback {

    public final serviceOne service;

    public OverlayCallback(serviceOne service) {
        this.service = service;
    }

    public void onScreenOff() {
        if (service.backgroundPlayingPopup || serviceOne.playMode == 100) {
            return;
        }
        boolean playing = service.videoView.isPlaying();
        serviceOne.resumePosition = service.videoView.getCurrentPosition();
        serviceOne.playMode = 100;
        service.progressHandler.removeCallbacks(service.progressRunnable);
        try {
            service.windowManager.removeView(service.popupView);
        } catch (IllegalArgumentException e) {
        }
        service.mediaPlayer = MediaPlayer.create(service, Uri.parse(serviceOne.currentPath));
        if (service.mediaPlayer != null) {
            service.mediaPlayer.seekTo(serviceOne.resumePosition);
            if (playing) {
                service.mediaPlayer.start();
            } else {
                serviceOne.mediaPaused = true;
            }
        }
    }

    public void onUserPresent() {
        if (serviceOne.playMode != 100) {
            return;
        }
        if (service.mediaPlayer != null) {
            serviceOne.resumePosition = service.mediaPlayer.getCurrentPosition();
            service.mediaPlayer.release();
            service.mediaPlayer = null;
        }
        try {
            service.windowManager.addView(service.popupView, service.popupParams);
        } catch (WindowManager.BadTokenException e) {
        }
        Intent intent = new Intent(service, StartService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
