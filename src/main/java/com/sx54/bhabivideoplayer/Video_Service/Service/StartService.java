/*
 * Starts serviceOne only while serviceOne.playMode is 100. Setting it to 250 first makes any later
 * launch just finish.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(serviceOne.playMode == 100){
			serviceOne.playMode = 250;
			startService(new Intent(StartService.this,serviceOne.class));
		}
		finish();
	}

}
