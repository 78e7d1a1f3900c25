package app.video.player.common.ads;

import android.view.View;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

/** Shows the popup's ad banner while the popup fills the screen and hides it again after. */
public class AdManager {
    private final DefaultService service;
    private AdView adView;

    public AdManager(DefaultService service) {
        this.service = service;
    }

    public void show() {
        if (adView == null) {
            adView = new AdView(service, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            service.upLayout.addView(adView);
            adView.loadAd();
        }
        adView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }
}
