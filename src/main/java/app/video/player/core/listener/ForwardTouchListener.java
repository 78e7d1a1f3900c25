package app.video.player.core.listener;

import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;

/** Pressed look of the full player's forward button. */
public class ForwardTouchListener extends PressEffectTouchListener {

	public ForwardTouchListener(MainActivity activity) {
	}
}
