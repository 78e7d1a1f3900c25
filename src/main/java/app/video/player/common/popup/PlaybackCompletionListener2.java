/*
 * Completion handler for the popup's video, choosing what comes next from the static
 * DefaultService.repeatMode.
 */
package app.video.player.common.popup;

import android.media.MediaPlayer;
import android.view.View;

import app.gallery.adapter.GalleryAdapter;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

/**
 * Repeat mode 0 stops at the end, 1 plays the same video again and 2 goes on to the next item
 * that is not featured, wrapping to the first.
 */
public class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
    private final DefaultService service;

    public PlaybackCompletionListener2(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (DefaultService.repeatMode == 1) {
            service.videoView.seekTo(0);
            service.videoView.start();
        } else if (DefaultService.repeatMode == 2) {
            // Clears the old video's subtitle before the next video loads.
            service.subtitleView.setText("");
            service.subtitleView.setVisibility(View.GONE);
            service.subtitleView.setPlayer(null);
            int index = service.videoIndex;
            int size = GalleryAdapter.mediaItems.size();
            // Example with five items: at index 1 with item 2 not featured, item 2 plays. If item
            // 2 is featured, 1 < 3, so item 3 plays, and index + 2 is used as it is. At index 3
            // with item 4 featured, 3 is not less than 3, so playback wraps to item 0.
            if (index < size - 1 && !GalleryAdapter.mediaItems.get(index + 1).isFeatured) {
                DefaultService.playVideoAt(service, index + 1);
            } else if (index < size - 2) {
                DefaultService.playVideoAt(service, index + 2);
            } else {
                DefaultService.playVideoAt(service, 0);
            }
        } else {
            service.playPauseButton.setBackgroundResource(R.drawable.play);
        }
    }
}
