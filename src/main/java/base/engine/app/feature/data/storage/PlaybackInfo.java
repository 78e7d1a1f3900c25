package base.engine.app.feature.data.storage;

import android.content.Context;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/**
 * The "flag" and "inputType" the gallery was last opened with, so the popup's app button can
 * open it the same way. Before any gallery was opened they are "single" and "video".
 */
public class PlaybackInfo {
    private static PlaybackInfo instance;

    public static PlaybackInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackInfo();
        }
        return instance;
    }

    public String getFlag() {
        return GalleryActivity.instance != null ? GalleryActivity.instance.flag : "single";
    }

    public String getInputType() {
        return GalleryActivity.instance != null ? GalleryActivity.instance.inputType : "video";
    }
}
