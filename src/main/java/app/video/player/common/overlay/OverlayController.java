/*
 * Registers one receiver for screen-off and user-present broadcasts and routes each broadcast to
 * the OrientationListener held in listener. Both observer and listener must be assigned before
 * start.
 */
package app.video.player.common.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.video.player.common.popup.OrientationListener;

/** Watches the screen going off and the user unlocking it, and tells the popup's listener. */
public class OverlayController {
    private final Context context;
    public OrientationListener listener;
    public Observer observer;
    private boolean started;

    public OverlayController(Context context) {
        this.context = context;
    }

    /**
     * Registering flags the controller as started, and stop reads that flag.
     */
    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(observer, filter);
        started = true;
    }

    /**
     * Skipping when not started avoids the IllegalArgumentException that unregisterReceiver throws
     * for a receiver that is not registered, so stop can be called twice or before start.
     */
    public void stop() {
        if (started) {
            context.unregisterReceiver(observer);
            started = false;
        }
    }

    public class Observer extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only two actions, so every broadcast that is not screen-off is a
            // user-present broadcast.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            } else {
                listener.onUserPresent();
            }
        }
    }
}
