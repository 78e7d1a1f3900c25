package app.video.player.common.popup;

import android.content.Context;

/** The popup's fullscreen request, shared with the other popup's dialog and pending flag. */
public class AppUtils extends lib.video.player.popup.service.AppUtils {

    public static void requestFullscreen(Context context) {
        prepareFullscreen(context);
    }

    public static boolean isFullscreenPending(Context context) {
        return isPreparingFullscreen(context);
    }
}
