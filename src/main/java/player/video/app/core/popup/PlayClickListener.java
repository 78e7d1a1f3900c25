/*
 * Each tap toggles the popup's VideoView, choosing by isPlaying at the moment of the tap, and sets
 * the button background to match the new state.
 */
package player.video.app.core.popup;

import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

// Play/pause of the popup; the icon shows what a tap will do next.
public class PlayClickListener implements View.OnClickListener {

    public final serviceOne service;

    public PlayClickListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Because the check reads the view and not a stored flag, playback started or stopped
        // elsewhere is still toggled the right way.
        if (service.videoView.isPlaying()) {
            service.videoView.pause();
            service.popup_play_pause_btn.setBackgroundResource(R.drawable.play);
        } else {
            service.videoView.start();
            service.popup_play_pause_btn.setBackgroundResource(R.drawable.pause_1);
        }
    }
}
