package app.video.player.common.ads;

import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

import lib.video.player.popup.control.AdController;

/** The popup's ad banner; DefaultService shows it while the popup fills the screen. */
public class AdManager extends AdController {
    private final DefaultService service;

    public AdManager(DefaultService service) {
        super(service);
        this.service = service;
    }

    public void show() {
        show(service.upLayout);
    }
}
