/*
 * Keeps the popup's sound going across a locked screen by swapping between the VideoView and a
 * separate MediaPlayer, handing the position over through ApplicationOpenService's static
 * resumePosition and playerMode fields.
 */
package lib.video.player.popup.service;

import android.content.Intent;
import android.media.MediaPlayer;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;
import com.sx54.bhabivideoplayer.Video_Service.Service.StartServiceAppopenservice;

import java.io.IOException;

/**
 * Screen off: the popup leaves the screen and its sound goes on in the service's audio player
 * (mode 9000). Unlock: the popup comes back and StartServiceAppopenservice restarts the service,
 * which continues the video where the sound stopped.
 */
public class OverlayCallback {
    private final ApplicationOpenService service;

    public OverlayCallback(ApplicationOpenService service) {
        this.service = service;
    }

    public void onScreenOff() {
        // Nothing happens when background popup playback is turned on, or when an audio player
        // already exists, so a second screen-off does not start a second player.
        if (ApplicationOpenService.prefs.isBackgroundPlayingPopupEnabled() || service.audioPlayer != null) {
            return;
        }
        ApplicationOpenService.resumePosition = service.videoView.getCurrentPosition();
        ApplicationOpenService.playerMode = 9000;
        ApplicationOpenService.audioPaused = false;
        service.videoView.pause();
        try {
            service.windowManager.removeView(service.popupView);
        } catch (IllegalArgumentException ignored) {
        }
        service.audioPlayer = new MediaPlayer();
        try {
            service.audioPlayer.setDataSource(ApplicationOpenService.videoPath);
            // prepare blocks until the file is ready, so seekTo and start follow only after it; on
            // any failure audioPlayer stays set but silent.
            service.audioPlayer.prepare();
            service.audioPlayer.seekTo(ApplicationOpenService.resumePosition);
            service.audioPlayer.start();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    public void onUserPresent() {
        // Only a screen-off swap, marked by mode 9000 and a live audio player, is undone on
        // unlock.
        if (ApplicationOpenService.playerMode != 9000 || service.audioPlayer == null) {
            return;
        }
        // Read before release, since a released player can no longer report its position.
        ApplicationOpenService.resumePosition = service.audioPlayer.getCurrentPosition();
        service.audioPlayer.release();
        service.audioPlayer = null;
        try {
            service.windowManager.addView(service.popupView, service.popupParams);
        } catch (RuntimeException ignored) {
        }
        service.startActivity(new Intent(service, StartServiceAppopenservice.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
