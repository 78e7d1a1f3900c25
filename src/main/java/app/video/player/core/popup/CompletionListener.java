package app.video.player.core.popup;

import android.media.MediaPlayer;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;

/**
 * Applies serviceTwo.repeatCounter at the end of a video: 0 shows the play icon, 1 plays the
 * same item again, 2 steps forward as the forward button does (skipping one featured item,
 * wrapping to 0), without its toast.
 */
public class CompletionListener implements MediaPlayer.OnCompletionListener {

	public final serviceTwo service;

	public CompletionListener(serviceTwo service) {
		this.service = service;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (serviceTwo.repeatCounter == 1) {
			serviceTwo.playVideo(service, service.currentIndex);
		} else if (serviceTwo.repeatCounter == 2) {
			List<MediaItem> items = GalleryAdapter.mediaItems;
			int index = service.currentIndex;
			if (index < items.size() - 1 && !items.get(index + 1).isFeatured) {
				serviceTwo.playVideo(service, index + 1);
			} else if (index < items.size() - 2) {
				serviceTwo.playVideo(service, index + 2);
			} else {
				serviceTwo.playVideo(service, 0);
			}
		} else {
			service.playButton.setBackgroundResource(R.drawable.play);
		}
	}
}
