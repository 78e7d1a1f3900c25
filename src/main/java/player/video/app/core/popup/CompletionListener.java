package player.video.app.core.popup;

import android.media.MediaPlayer;

import app.gallery.adapter.GalleryAdapter;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

/**
 * Applies serviceOne.repeatMode at the end of a video: 0 shows the play icon, 1 plays the same
 * item again, 2 steps forward as the next button does (featured items skipped, wrapping to 0),
 * without its toasts.
 */
public class CompletionListener implements MediaPlayer.OnCompletionListener {

    public final serviceOne service;

    public CompletionListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int position = service.position;
        if (serviceOne.repeatMode == 2) {
            if (position < GalleryAdapter.mediaItems.size() - 1) {
                if (!GalleryAdapter.mediaItems.get(position + 1).isFeatured) {
                    serviceOne.playIndex(service, position + 1);
                } else if (position < GalleryAdapter.mediaItems.size() - 2) {
                    serviceOne.playIndex(service, position + 2);
                } else {
                    serviceOne.playIndex(service, 0);
                }
            } else {
                serviceOne.playIndex(service, 0);
            }
        } else if (serviceOne.repeatMode == 1) {
            serviceOne.playIndex(service, position);
        } else {
            service.popup_play_pause_btn.setBackgroundResource(R.drawable.play);
        }
    }
}
