package base.engine.app.feature.ads;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/** The popup's ad banner; serviceThree shows it when the popup leaves fullscreen and hides it in fullscreen. */
public class AdController extends lib.video.player.popup.control.AdController {
    private final serviceThree service;

    public AdController(serviceThree service) {
        super(service);
        this.service = service;
    }

    public void show() {
        show(service.upLayout);
    }
}
