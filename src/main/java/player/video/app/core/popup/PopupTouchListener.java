package player.video.app.core.popup;

import android.view.MotionEvent;
import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

/**
 * Feeds the popup's pinch and tap detectors and drags the window by the finger's raw movement.
 * While two fingers are down (a pinch) the drag waits and starts again from the next one-finger
 * move: the finger left on the screen need not be the one the drag started with.
 */
public class PopupTouchListener implements View.OnTouchListener {

    public final serviceOne service;
    public int startX, startY;
    public float touchX, touchY;
    private boolean reseed;

    public PopupTouchListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        service.scaleGestureDetector.onTouchEvent(event);
        service.gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (service.scaleGestureDetector.isInProgress() || event.getPointerCount() > 1) {
            reseed = true;
        } else if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && reseed)) {
            reseed = false;
            startX = service.popupParams.x;
            startY = service.popupParams.y;
            touchX = event.getRawX();
            touchY = event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            service.popupParams.x = startX + (int) (event.getRawX() - touchX);
            service.popupParams.y = startY + (int) (event.getRawY() - touchY);
            try {
                service.windowManager.updateViewLayout(service.popupView, service.popupParams);
            } catch (IllegalArgumentException e) {
            }
        }
        return true;
    }
}
