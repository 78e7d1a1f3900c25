package lib.video.player.popup.data.playback;

import android.content.Context;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/** The flag and input type the gallery was last opened with, for the popup's app button. */
public class PlaybackInfo {
    private static PlaybackInfo instance;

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
