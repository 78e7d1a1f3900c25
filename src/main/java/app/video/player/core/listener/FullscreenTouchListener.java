package app.video.player.core.listener;

import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;

/** Pressed look of the full player's fullscreen button. */
public class FullscreenTouchListener extends PressEffectTouchListener {

	public FullscreenTouchListener(MainActivity activity) {
	}
}
