package app.video.player.core.popup;

import android.view.MotionEvent;
import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * Touches on the popup: feeds the pinch and tap detectors and drags the window by the finger's
 * raw movement, except while pinching.
 */
public class PopupTouchListener implements View.OnTouchListener {

	public final serviceTwo service;
	private int startX, startY;
	private float downX, downY;
	private boolean reseed;

	public PopupTouchListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		service.scaleGestureDetector.onTouchEvent(event);
		service.gestureDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1 || service.scaleGestureDetector.isInProgress()) {
			// The finger left after a pinch need not be the one the drag started with.
			reseed = true;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !reseed) {
			service.windowManagerParams.x = startX + (int) (event.getRawX() - downX);
			service.windowManagerParams.y = startY + (int) (event.getRawY() - downY);
			service.windowManager.updateViewLayout(service.popupView, service.windowManagerParams);
		} else {
			// A down, an up or the first move after a pinch starts the drag afresh.
			reseed = false;
			startX = service.windowManagerParams.x;
			startY = service.windowManagerParams.y;
			downX = event.getRawX();
			downY = event.getRawY();
		}
		return true;
	}
}
