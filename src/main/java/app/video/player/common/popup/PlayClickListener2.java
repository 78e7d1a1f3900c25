/*
 * Toggles the popup's playback, choosing by whether the video is playing right now.
 */
package app.video.player.common.popup;

import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

public class PlayClickListener2 implements View.OnClickListener {
    private final DefaultService service;

    public PlayClickListener2(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        if (service.videoView.isPlaying()) {
            service.videoView.pause();
            // The button always shows the action the next tap will take: play while paused, pause
            // while playing.
            service.playPauseButton.setBackgroundResource(R.drawable.play);
        } else {
            service.videoView.start();
            service.playPauseButton.setBackgroundResource(R.drawable.pause_1);
        }
    }
}
