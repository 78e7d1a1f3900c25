package app.video.player.core.popup;

import android.content.Intent;
import android.media.MediaPlayer;

import com.sx54.bhabivideoplayer.Video_Service.Service.StartService2;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

import java.io.IOException;

/**
 * What serviceTwo does when the screen goes off and when the user unlocks it. Unless the
 * background-playing-popup setting is on, screen off keeps the position, switches to audio mode
 * (launchScreen 300), takes the popup off the screen and plays the sound on in audioPlayer.
 * Unlock in audio mode keeps that player's position, releases it, puts the popup back and
 * starts StartService2, which restarts the service in its restore branch (400) at seekPosition.
 */
public class LoaderCallback {

	public final serviceTwo service;

	public LoaderCallback(serviceTwo service) {
		this.service = service;
	}

	public void onScreenOff() {
		if (serviceTwo.launchScreen == 300 || service.backgroundPlayingPopup) {
			return;
		}
		serviceTwo.seekPosition = service.videoView.getCurrentPosition();
		serviceTwo.launchScreen = 300;
		try {
			service.windowManager.removeView(service.popupView);
		} catch (IllegalArgumentException ignored) {
		}
		service.audioPlayer = new MediaPlayer();
		try {
			service.audioPlayer.setDataSource(serviceTwo.mVideoPath);
			service.audioPlayer.prepare();
			service.audioPlayer.seekTo(serviceTwo.seekPosition);
			service.audioPlayer.start();
		} catch (IOException e) {
		}
	}

	public void onUserPresent() {
		if (serviceTwo.launchScreen != 300) {
			return;
		}
		serviceTwo.seekPosition = service.audioPlayer.getCurrentPosition();
		service.audioPlayer.release();
		service.audioPlayer = null;
		try {
			service.windowManager.addView(service.popupView, service.windowManagerParams);
		} catch (RuntimeException ignored) {
		}
		Intent intent = new Intent(service, StartService2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
}
