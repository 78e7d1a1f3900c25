/*
 * Relays screen-off and unlock broadcasts to an OverlayCallback2. start registers listener on
 * context for both actions, ControlListener.onReceive sends screen off to callback.onScreenOff and
 * the rest to onUserPresent, and stop unregisters it. The registered flag makes a second stop, or
 * a stop before start, do nothing.
 */
package base.engine.app.feature.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import base.engine.app.feature.util.OverlayCallback2;

/**
 * Watches the screen going off and the user unlocking it, and hands both to callback.
 */
public class OverlayController {
    public final Context context;
    public OverlayCallback2 callback;
    public ControlListener listener;
    public boolean registered = false;

    public OverlayController(Context context) {
        this.context = context;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(listener, filter);
        registered = true;
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(listener);
            registered = false;
        }
    }

    public class ControlListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                callback.onScreenOff();
            } else {
                callback.onUserPresent();
            }
        }
    }
}
