/*
 * Relays screen-off and unlock broadcasts to serviceTwo's LoaderCallback. start registers task on
 * the service for both actions, LoadTask.onReceive hands each one to listener, and stop
 * unregisters it. task must be set before start, and listener before the first broadcast.
 */
package app.video.player.core.subtitle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

import app.video.player.core.popup.LoaderCallback;

/**
 * serviceTwo's screen watcher: while started, its task receives screen off and unlock and hands
 * them to listener.
 */
public class SubtitleLoader {

	public final serviceTwo service;
	public LoaderCallback listener;
	public LoadTask task;

	public SubtitleLoader(serviceTwo service) {
		this.service = service;
	}

	public void start() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		service.registerReceiver(task, filter);
	}

	public void stop() {
		service.unregisterReceiver(task);
	}

	public class LoadTask extends BroadcastReceiver {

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
