/*
 * Toggles serviceTwo's popup video between playing and paused: videoView.isPlaying picks the
 * branch, and playButton then shows the play icon while paused and the pause icon while playing,
 * which is the action the next press will take.
 */
package app.video.player.core.popup;

import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * The popup's play button: pauses a playing video and starts a paused one.
 */
public class PlayPauseListener implements View.OnClickListener {

	public final serviceTwo service;

	public PlayPauseListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		if (service.videoView.isPlaying()) {
			service.videoView.pause();
			service.playButton.setBackgroundResource(R.drawable.play);
		} else {
			service.videoView.start();
			service.playButton.setBackgroundResource(R.drawable.pause_1);
		}
	}
}
