/*
 * Starts ApplicationOpenService only while its playerMode is 9000. Setting it to 10000 before the
 * start makes every later launch finish immediately.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartServiceAppopenservice extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(ApplicationOpenService.playerMode == 9000){
			ApplicationOpenService.playerMode = 10000;
				startService(new Intent(StartServiceAppopenservice.this,ApplicationOpenService.class));
		}
		finish();
	}
}
