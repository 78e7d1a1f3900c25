/*
 * A VideoView that can be inflated from layout XML and whose surface buffer size callers can fix.
 */
package com.sx54.bhabivideoplayer.Video_Service.PlayerService;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

public class VodView extends VideoView{

	public VodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public void setSurfaceSize(int width, int height) {
	    SurfaceHolder holder = getHolder();
	    // setFixedSize sets the pixel size of the surface buffer, and the system scales that
	    // buffer to the view's bounds.
	    holder.setFixedSize(width, height);
	}

}
