package base.engine.app.feature.util;

import android.media.MediaPlayer;

import app.gallery.adapter.GalleryAdapter;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/**
 * Applies serviceThree.repeatMode at the end of a video: 0 stops, 1 plays the same item again,
 * 2 moves on to the next item that is not featured, wrapping to the first.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final serviceThree service;

    public PlaybackCompletionListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int index = service.currentIndex;
        int size = GalleryAdapter.mediaItems.size();
        if (serviceThree.repeatMode == 2) {
            if (index < size - 1 && !GalleryAdapter.mediaItems.get(index + 1).isFeatured) {
                serviceThree.playVideoAt(service, index + 1);
            } else if (index < size - 2) {
                serviceThree.playVideoAt(service, index + 2);
            } else {
                serviceThree.playVideoAt(service, 0);
            }
        } else if (serviceThree.repeatMode == 1) {
            serviceThree.playVideoAt(service, index);
        } else {
            service.playButton.setBackgroundResource(R.drawable.play);
        }
    }
}
