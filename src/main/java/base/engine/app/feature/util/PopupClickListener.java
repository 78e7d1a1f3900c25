package base.engine.app.feature.util;

import android.media.MediaPlayer;
import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/**
 * Mutes and unmutes the popup's player. Each newly prepared player starts unmuted, so the
 * state is kept as the player that was muted.
 */
public class PopupClickListener implements View.OnClickListener {
    public final serviceThree service;
    public MediaPlayer mutedPlayer;

    public PopupClickListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (service.trackPlayer == null) {
            return;
        }
        if (mutedPlayer == service.trackPlayer) {
            service.trackPlayer.setVolume(100.0f, 100.0f);
            service.popupButton.setBackgroundResource(R.drawable.volume_icon);
            mutedPlayer = null;
        } else {
            service.trackPlayer.setVolume(0.0f, 0.0f);
            service.popupButton.setBackgroundResource(R.drawable.mute_blue_60);
            mutedPlayer = service.trackPlayer;
        }
    }
}
