package app.video.player.core.media.info;

import android.content.Context;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/**
 * The flag and input type the gallery was last opened with, so that the popup's app button
 * opens it the same way ("single" and "video" before the gallery has been opened).
 */
public class PlaybackInfo {

	private static PlaybackInfo instance;

	public static synchronized PlaybackInfo getInstance(Context context) {
		if (instance == null) {
			instance = new PlaybackInfo();
		}
		return instance;
	}

	public String getFlag() {
		return GalleryActivity.instance == null ? "single" : GalleryActivity.instance.flag;
	}

	public String getInputType() {
		return GalleryActivity.instance == null ? "video" : GalleryActivity.instance.inputType;
	}
}
