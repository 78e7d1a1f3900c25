package player.video.app.core.ads;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

/** The popup's ad banner; serviceOne shows it when the popup leaves fullscreen and hides it in fullscreen. */
public class AdController extends lib.video.player.popup.control.AdController {
    private final serviceOne service;

    public AdController(serviceOne service) {
        super(service);
        this.service = service;
    }

    public void showAd() {
        show(service.upLayout);
    }

    public void hideAd() {
        hide();
    }
}
