package player.video.app.core.data.playback;

import android.content.Context;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/**
 * The "flag" and "inputType" the gallery was last opened with, so that the popup's app button
 * opens it the same way. Before any gallery was opened they are "single" and "video".
 */
public class PlaybackInfo {

    public static PlaybackInfo instance;

    public static PlaybackInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackInfo();
        }
        return instance;
    }

    public String getFlag() {
        GalleryActivity gallery = GalleryActivity.instance;
        return gallery != null && gallery.flag != null ? gallery.flag : "single";
    }

    public String getInputType() {
        GalleryActivity gallery = GalleryActivity.instance;
        return gallery != null && gallery.inputType != null ? gallery.inputType : "video";
    }
}
