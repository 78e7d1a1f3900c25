package base.engine.app.feature.ads;

import android.content.Context;

/**
 * Stand-in for the popup's ad slot: the popup shows it while small and hides it in fullscreen.
 * No ad is loaded; only the requested state is kept.
 */
public class AdController {
    public final Context context;
    public boolean visible = true;

    public AdController(Context context) {
        this.context = context;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }
}
