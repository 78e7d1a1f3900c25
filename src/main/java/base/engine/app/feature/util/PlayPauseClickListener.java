/*
 * Toggles serviceThree's popup video between playing and paused: videoView.isPlaying picks the
 * branch, and playButton then shows the play icon while paused and the pause icon while playing,
 * which is the action the next press will take.
 */
package base.engine.app.feature.util;

import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

public class PlayPauseClickListener implements View.OnClickListener {
    public final serviceThree service;

    public PlayPauseClickListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (service.videoView.isPlaying()) {
            service.videoView.pause();
            service.playButton.setBackgroundResource(R.drawable.play);
        } else {
            service.videoView.start();
            service.playButton.setBackgroundResource(R.drawable.pause_1);
        }
    }
}
