package app.video.player.core.listener;

import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;

/** Pressed look of the full player's backward button. */
public class BackwardTouchListener extends PressEffectTouchListener {

	public BackwardTouchListener(MainActivity activity) {
	}
}
