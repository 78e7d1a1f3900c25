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

    public DragTouchListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        service.scaleDetector.onTouchEvent(event);
        service.gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = service.windowParams.x;
            startY = service.windowParams.y;
            startRawX = event.getRawX();
            startRawY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !service.scaleDetector.isInProgress()) {
            service.windowParams.x = startX + (int) (event.getRawX() - startRawX);
            service.windowParams.y = startY + (int) (event.getRawY() - startRawY);
            service.windowManager.updateViewLayout(service.popupView, service.windowParams);
        }
        return true;
    }
}
