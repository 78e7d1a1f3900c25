/*
 * Registers one receiver for screen-off and user-present broadcasts and routes each to the
 * OverlayCallback in listener; receiver and listener are public fields that must be set before
 * startWatching.
 */
package lib.video.player.popup.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

import lib.video.player.popup.service.OverlayCallback;

/** Watches the screen going off and the user unlocking it, and tells the popup's callback. */
public class OverlayController {
    private final ApplicationOpenService service;
    public OverlayCallback listener;
    public Receiver receiver;
    /**
     * Tracks registration so that calling stopWatching before startWatching, or twice, does not
     * unregister a receiver that is not registered, which throws.
     */
    private boolean watching;

    public OverlayController(ApplicationOpenService service) {
        this.service = service;
    }

    public void startWatching() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        service.registerReceiver(receiver, filter);
        watching = true;
    }

    public void stopWatching() {
        if (watching) {
            service.unregisterReceiver(receiver);
            watching = false;
        }
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            } else {
                listener.onUserPresent();
            }
        }
    }
}
