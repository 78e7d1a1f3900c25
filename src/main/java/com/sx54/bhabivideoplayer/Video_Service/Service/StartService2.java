package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService2 extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts serviceTwo only while launchScreen is 300. Moving it to 400 makes repeat launches
		// just finish.
		if(serviceTwo.launchScreen == 300){
			serviceTwo.launchScreen = 400;
			startService(new Intent(StartService2.this,serviceTwo.class));
		}
		finish();
	}
}
