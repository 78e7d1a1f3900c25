/*
 * Turns a notification tap into a command for the background audio service. PendingIntents built
 * by PlayAudioService.returnSlotIntent open this activity with a "DO" extra. The activity
 * translates that extra into the action string that PlayAudioService.onStartCommand compares
 * against, starts the service with it, and then closes.
 */
package com.sx54.bhabivideoplayer.Video_Service.PlayerService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sx54.bhabivideoplayer.R;

/**
 * Transparent activity that reads the "DO" extra of a PlayAudioService notification action, hands
 * it on to PlayAudioService as the matching action and always finishes.
 */
public class NotificationReturnSlot extends Activity {
	public static int launchCount = 1;
	public String action;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transp);
		if (launchCount == 1) {
			launchCount++;

		}
		// With no extras, extras is null and the catch leaves action null, so the null check below
		// finishes without starting the service.
		try {
			Bundle extras = getIntent().getExtras();
			this.action = (String) extras.get("DO");
		} catch (Exception ex) {
		}
		if (this.action == null) {
			finish();

		} else if (action.equals("playpause")) {
			handOn("com.com.VideoHandler.customnotification.action.play");
		} else if (action.equals("stop")) {
			handOn("com.com.VideoHandler.customnotification.action.stopforeground");
		} else if (action.equals("next")) {
			handOn("com.com.VideoHandler.customnotification.action.next");
		} else if (action.equals("openvideo")) {
			handOn("com.com.VideoHandler.customnotification.action.open");
		}

		finish();

	}

	/**
	 * An explicit Intent starts PlayAudioService. For example, "next" arrives as the action.next
	 * string, which makes onStartCommand call playNext.
	 */
	public void handOn(String serviceAction) {
		startService(new Intent(this, PlayAudioService.class).setAction(serviceAction));
	}

}
