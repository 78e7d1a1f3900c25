package base.engine.app.feature.util;

import android.content.Intent;
import android.media.MediaPlayer;

import com.sx54.bhabivideoplayer.Video_Service.Service.StartService3;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

import java.io.IOException;

/**
 * Screen off: unless the popup may keep playing on screen (isBackgroundPlayingPopupEnabled),
 * the popup leaves the screen and its sound goes on in auxPlayer (playerMode 500). Unlock:
 * the popup comes back and StartService3 restarts the service at the position reached.
 */
public class OverlayCallback2 {
    public final serviceThree service;

    public OverlayCallback2(serviceThree service) {
        this.service = service;
    }

    public void onScreenOff() {
        if (service.restoreOverlay || serviceThree.playerMode == 500) {
            return;
        }
        serviceThree.savedPosition = service.videoView.getCurrentPosition();
        serviceThree.playerMode = 500;
        service.videoView.pause();
        try {
            service.windowManager.removeView(service.popupView);
        } catch (IllegalArgumentException ignored) {
        }
        service.auxPlayer = new MediaPlayer();
        try {
            service.auxPlayer.setDataSource(serviceThree.currentVideoPath);
            service.auxPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        service.auxPlayer.seekTo(serviceThree.savedPosition);
        service.auxPlayer.start();
    }

    public void onUserPresent() {
        if (serviceThree.playerMode != 500) {
            return;
        }
        serviceThree.savedPosition = service.auxPlayer.getCurrentPosition();
        service.auxPlayer.release();
        service.auxPlayer = null;
        try {
            service.windowManager.addView(service.popupView, service.windowParams);
        } catch (RuntimeException ignored) {
        }
        Intent intent = new Intent(service, StartService3.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
