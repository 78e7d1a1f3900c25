/*
 * Every touch goes to both gesture detectors first; then a one-finger move shifts the window by
 * the raw screen distance from where the finger went down.
 */
package lib.video.player.popup.service;

import android.view.MotionEvent;
import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

/** Feeds the popup's pinch and tap detectors and drags the window with one finger. */
public class PopupTouchListener implements View.OnTouchListener {
    private final ApplicationOpenService service;
    private int startX;
    private int startY;
    private float touchX;
    private float touchY;
    /**
     * Set while several pointers are down or a pinch runs; the next one-finger move then restarts
     * the drag from the current window and finger position instead of jumping.
     */
    private boolean reseed;

    public PopupTouchListener(ApplicationOpenService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        service.scaleGestureDetector.onTouchEvent(event);
        service.gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 || service.scaleGestureDetector.isInProgress()) {
            // The finger left after a pinch need not be the one the drag started with.
            reseed = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || (event.getActionMasked() == MotionEvent.ACTION_MOVE && reseed)) {
            reseed = false;
            startX = service.popupParams.x;
            startY = service.popupParams.y;
            touchX = event.getRawX();
            touchY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Raw coordinates are used because the view moves with the window; for example, a
            // start x of 100 and a finger moved from 300 to 340 give x 140.
            service.popupParams.x = startX + (int) (event.getRawX() - touchX);
            service.popupParams.y = startY + (int) (event.getRawY() - touchY);
            // Once the view is off the window manager, the update throws IllegalArgumentException
            // and the drag simply stops moving it.
            try {
                service.windowManager.updateViewLayout(service.popupView, service.popupParams);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return true;
    }
}
