package base.engine.app.feature.data.storage;

import android.content.Context;

/** The flag and input type the gallery was last opened with, for serviceThree's app button. */
public class PlaybackInfo extends lib.video.player.popup.data.playback.PlaybackInfo {
    private static PlaybackInfo instance;

    public static PlaybackInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackInfo();
        }
        return instance;
    }
}
