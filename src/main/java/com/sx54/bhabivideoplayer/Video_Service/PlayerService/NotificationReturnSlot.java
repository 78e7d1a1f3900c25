package com.sx54.bhabivideoplayer.Video_Service.PlayerService;

import android.app.Activity;
import android.os.Bundle;

import com.sx54.bhabivideoplayer.R;

/**
 * Transparent activity that reads the "DO" extra and always finishes. None of the listed actions
 * change any state here.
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
		// If the intent has no extras, the exception is swallowed and action stays null, so the
		// activity finishes at once.
		try {
			Bundle extras = getIntent().getExtras();
			this.action = (String) extras.get("DO");
		} catch (Exception ex) {
		}
		if (this.action == null) {
			finish();

		} else if (action.equals("playpause")) {
		} else if (action.equals("stop")) {

		} else if (action.equals("next")) {
			
		} else if (action.equals("openvideo")) {

		}

		finish();

	}

}
