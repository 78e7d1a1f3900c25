package lib.video.player.popup.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

/**
 * The popup's ad banner in its top bar: shown and hidden when the popup says. This popup shows it
 * while it fills the screen.
 */
public class AdController {
    private final Context context;
    private AdView adView;

    public AdController(Context context) {
        this.context = context;
    }

    /** Adds the banner to the bar the first time, then shows it. */
    public void show(ViewGroup bar) {
        if (adView == null) {
            adView = new AdView(context, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            bar.addView(adView);
            adView.loadAd();
        }
        adView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void enterFullscreen() {
        show(((ApplicationOpenService) context).upLayout);
    }

    public void exitFullscreen() {
        hide();
    }
}
