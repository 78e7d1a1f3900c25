package app.video.player.core.listener;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pressed look of the full player's buttons, as MainActivity.buttonEffectRepeat gives the
 * repeat button: blue while pressed, back to white when released. Returns false so the button's
 * click listener still runs.
 */
abstract class PressEffectTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(33, 150, 243)));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundTintList(null);
				break;
		}
		return false;
	}
}
