/*
 * An activity with no layout. It starts DefaultService only while DefaultService.playbackMode is
 * 1000, and moves it to 2000 first, so later launches just log and finish.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartDefaultService extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("StartServiceDefault","StartServiceDefault");
		if(DefaultService.playbackMode == 1000){
			DefaultService.playbackMode = 2000;
			Log.e("StartServiceDefault","StartService Defaultstart_service6=="+DefaultService.playbackMode);
			startService(new Intent(StartDefaultService.this,DefaultService.class));
		}
		finish();
	}
}
