package player.video.app.core.ads;

import android.content.Context;

/**
 * Stand-in for the popup's ad: it is shown while the popup is small and hidden in fullscreen.
 * No ad is loaded; only the requested state is kept.
 */
public class AdController {

    public boolean visible = true;

    public AdController(Context context) {
    }

    public void showAd() {
        visible = true;
    }

    public void hideAd() {
        visible = false;
    }
}
