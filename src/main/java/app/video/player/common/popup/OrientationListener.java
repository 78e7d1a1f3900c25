package app.video.player.common.popup;

import android.content.Intent;
import android.media.MediaPlayer;

import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;
import com.sx54.bhabivideoplayer.Video_Service.Service.StartDefaultService;

import java.io.IOException;

/**
 * Screen off: unless the popup keeps playing, it leaves the screen and its sound goes on in the
 * service's audio player (mode 1000). Unlock: the popup comes back and StartDefaultService
 * restarts the service, which continues the video where the sound stopped.
 */
public class OrientationListener {
    private final DefaultService service;

    public OrientationListener(DefaultService service) {
        this.service = service;
    }

    public void onScreenOff() {
        if (service.keepPlaying || service.audioPlayer != null) {
            return;
        }
        DefaultService.seekPosition = service.videoView.getCurrentPosition();
        DefaultService.playbackMode = 1000;
        service.videoView.pause();
        try {
            service.windowManager.removeView(service.popupView);
        } catch (IllegalArgumentException ignored) {
        }
        service.audioPlayer = new MediaPlayer();
        try {
            service.audioPlayer.setDataSource(DefaultService.currentVideoPath);
            service.audioPlayer.prepare();
            service.audioPlayer.seekTo(DefaultService.seekPosition);
            service.audioPlayer.start();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    public void onUserPresent() {
        if (DefaultService.playbackMode != 1000 || service.audioPlayer == null) {
            return;
        }
        DefaultService.seekPosition = service.audioPlayer.getCurrentPosition();
        service.audioPlayer.release();
        service.audioPlayer = null;
        try {
            service.windowManager.addView(service.popupView, service.popupLayoutParams);
        } catch (RuntimeException ignored) {
        }
        service.startActivity(new Intent(service, StartDefaultService.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
