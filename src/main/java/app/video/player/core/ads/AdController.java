package app.video.player.core.ads;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

/**
 * Stand-in for the popup's ad: it only records whether the ad is meant to show. serviceTwo
 * shows it in the large popup and hides it in the small one.
 */
public class AdController {

	public boolean shown;

	public AdController(serviceTwo service) {
	}

	public void showAd() {
		shown = true;
	}

	public void hideAd() {
		shown = false;
	}
}
