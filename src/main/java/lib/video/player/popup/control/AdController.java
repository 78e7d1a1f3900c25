package lib.video.player.popup.control;

import android.view.View;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

/** Shows the popup's ad banner while the popup fills the screen and hides it again after. */
public class AdController {
    private final ApplicationOpenService service;
    private AdView adView;

    public AdController(ApplicationOpenService service) {
        this.service = service;
    }

    public void enterFullscreen() {
        if (adView == null) {
            adView = new AdView(service, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            service.upLayout.addView(adView);
            adView.loadAd();
        }
        adView.setVisibility(View.VISIBLE);
    }

    public void exitFullscreen() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }
}
