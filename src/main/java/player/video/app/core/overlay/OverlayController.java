package player.video.app.core.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import player.video.app.core.popup.OverlayCallback;

/**
 * Watches the screen for the popup: start registers listener for screen off and unlock, and
 * listener hands each event to callback. release unregisters it, and does nothing if start did
 * not register it.
 */
public class OverlayController {

    public Context context;
    public OverlayCallback callback;
    public ScreenListener listener;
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

    public void release() {
        if (registered) {
            context.unregisterReceiver(listener);
            registered = false;
        }
    }

    public class ScreenListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                callback.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                callback.onUserPresent();
            }
        }
    }
}
