package app.video.player.core.ads;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/** The popup's ad banner; serviceTwo shows it in the large popup and hides it in the small one. */
public class AdController extends lib.video.player.popup.control.AdController {
	private final serviceTwo service;

	public AdController(serviceTwo service) {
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
