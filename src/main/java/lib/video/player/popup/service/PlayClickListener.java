/*
 * Toggles the popup's VideoView between playing and paused and swaps the button's icon to the
 * action the next tap will take.
 */
package lib.video.player.popup.service;

import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

public class PlayClickListener implements View.OnClickListener {
    private final ApplicationOpenService service;

    public PlayClickListener(ApplicationOpenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        if (service.videoView.isPlaying()) {
            service.videoView.pause();
            service.playButton.setBackgroundResource(R.drawable.play);
        } else {
            service.videoView.start();
            service.playButton.setBackgroundResource(R.drawable.pause_1);
            // Pending updates are removed before scheduling again, so starting does not queue
            // progressUpdater twice on seekHandler.
            service.seekHandler.removeCallbacks(service.progressUpdater);
            service.scheduleProgressUpdate();
        }
    }
}
