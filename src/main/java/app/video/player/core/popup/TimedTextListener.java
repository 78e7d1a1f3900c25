package app.video.player.core.popup;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * Shows the embedded subtitle cues in serviceTwo's subtitleBox; a missing cue or text clears it.
 */
public class TimedTextListener implements MediaPlayer.OnTimedTextListener {

	public final serviceTwo service;

	public TimedTextListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public void onTimedText(MediaPlayer mp, TimedText text) {
		if (text == null || text.getText() == null) {
			service.subtitleBox.setText("");
		} else {
			service.subtitleBox.setText(text.getText());
		}
	}
}
