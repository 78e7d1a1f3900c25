/*
 * Starts serviceThree when serviceThree.playerMode is 500, first setting it to 600. Any later
 * launch only logs and finishes, without starting the service again.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartService3 extends Activity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e("StartService3","StartService3");
		
		if(serviceThree.playerMode == 500){
			Log.e("StartService3","StartService3 flag");
			serviceThree.playerMode = 600;
			startService(new Intent(StartService3.this,serviceThree.class));
		}
		finish();
	}
}
