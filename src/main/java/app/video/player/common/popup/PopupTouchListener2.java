/*
 * Touch handler on the popup. Every event goes to the pinch and gesture detectors first;
 * single-finger moves then drag the window by changing popupLayoutParams.
 */
package app.video.player.common.popup;

import android.view.MotionEvent;
import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

/** Feeds the popup's pinch and tap detectors and drags the window with one finger. */
public class PopupTouchListener2 implements View.OnTouchListener {
    private final DefaultService service;
    private int startX;
    private int startY;
    private float touchX;
    private float touchY;
    private boolean reseed;

    public PopupTouchListener2(DefaultService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        service.scaleDetector.onTouchEvent(event);
        service.gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 || service.scaleDetector.isInProgress()) {
            // The finger left after a pinch need not be the one the drag started with.
            reseed = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || (event.getActionMasked() == MotionEvent.ACTION_MOVE && reseed)) {
            // Takes the window position and the finger's screen position as the drag's origin,
            // either on a new touch or on the first move after a pinch.
            reseed = false;
            startX = service.popupLayoutParams.x;
            startY = service.popupLayoutParams.y;
            touchX = event.getRawX();
            touchY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !service.fullscreenActive) {
            // Raw screen coordinates are used because the view moves with the window, so
            // coordinates relative to the view would shift under the finger. Example: window x
            // 100, down at rawX 300, move to 350, giving x 150. In fullscreen the window does not
            // move.
            service.popupLayoutParams.x = startX + (int) (event.getRawX() - touchX);
            service.popupLayoutParams.y = startY + (int) (event.getRawY() - touchY);
            service.windowManager.updateViewLayout(service.popupView, service.popupLayoutParams);
        }
        // Consuming every event keeps the rest of the gesture coming to this listener and its
        // detectors.
        return true;
    }
}
