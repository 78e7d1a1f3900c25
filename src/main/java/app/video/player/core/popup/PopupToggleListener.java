package app.video.player.core.popup;

import android.media.MediaPlayer;
import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * The popup's volume button: mutes the current video's player and unmutes it again. Each new
 * video gets a new player, which serviceTwo's onPrepared sets to full volume, so the mute lasts
 * for the video it was pressed on.
 */
public class PopupToggleListener implements View.OnClickListener {

	public final serviceTwo service;
	private MediaPlayer mutedPlayer;

	public PopupToggleListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public void onClick(View view) {
		if (service.mMediaPlayer == null) {
			return;
		}
		if (mutedPlayer != service.mMediaPlayer) {
			mutedPlayer = service.mMediaPlayer;
			mutedPlayer.setVolume(0, 0);
			service.popupButton.setBackgroundResource(R.drawable.mute_blue_60);
		} else {
			mutedPlayer.setVolume(100, 100);
			mutedPlayer = null;
			service.popupButton.setBackgroundResource(R.drawable.volume_icon);
		}
	}
}
