package com.sx54.bhabivideoplayer.PopupPlayer.All_Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.settings.AppPreferences;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.setting_ADO.textVideoSubtitileActivity;

/**
 * Launcher: opens the video gallery and, while the device subtitle check is still to do, runs it
 * on top of the gallery.
 */
public class Start_Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPreferences prefs = AppPreferences.getInstance(this);

		Intent gallery = new Intent(Start_Activity.this, GalleryActivity.class);
		gallery.putExtra("flag", "single");
		gallery.putExtra("inputType", "video");
		startActivity(gallery);

		// Started after the gallery so that it plays on top; it marks the check done itself.
		if (prefs.preferences.getBoolean(prefs.checkInternalSubtitleKey, true)) {
			startActivity(new Intent(Start_Activity.this, textVideoSubtitileActivity.class));
		}
		finish();
	}

}
