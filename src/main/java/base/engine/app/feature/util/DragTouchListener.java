/*
 * Moves serviceThree's popup window with one finger while its pinch and tap detectors still see
 * every event. A drag records the window position and the raw finger position at its start, and
 * each later move puts the window at that start plus the finger's raw offset. A pinch marks the
 * drag to be started afresh on the next move.
 */
package base.engine.app.feature.util;

import android.view.MotionEvent;
import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/**
 * Feeds the popup's pinch and tap detectors and drags the window with one finger.
 */
public class DragTouchListener implements View.OnTouchListener {
    public final serviceThree service;
    public int startX;
    public int startY;
    public float startRawX;
    public float startRawY;
    private boolean reseed;

    public DragTouchListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        service.scaleDetector.onTouchEvent(event);
        service.gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 || service.scaleDetector.isInProgress()) {
            // The finger left after a pinch need not be the one the drag started with.
            reseed = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                || (event.getActionMasked() == MotionEvent.ACTION_MOVE && reseed)) {
            reseed = false;
            startX = service.windowParams.x;
            startY = service.windowParams.y;
            startRawX = event.getRawX();
            startRawY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Example: the window starts at x 100 with the finger at raw 400, so the finger at raw
            // 430 puts the window at x 130.
            service.windowParams.x = startX + (int) (event.getRawX() - startRawX);
            service.windowParams.y = startY + (int) (event.getRawY() - startRawY);
            service.windowManager.updateViewLayout(service.popupView, service.windowParams);
        }
        // Returning true keeps the later events of the gesture coming to this listener.
        return true;
    }
}
