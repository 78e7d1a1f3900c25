package player.video.app.core.popup;

import android.media.MediaPlayer;
import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

/**
 * Mutes and unmutes the popup's player (R.id.popup_btn). The player is the one onPrepared keeps
 * in trackPlayer; onPrepared turns every new player up again and resets the icon, so a mute
 * holds only for the player it was made on.
 */
public class PopupClickListener implements View.OnClickListener {

    public final serviceOne service;
    public MediaPlayer mutedPlayer;

    public PopupClickListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        MediaPlayer player = service.trackPlayer;
        // nothing is prepared yet
        if (player == null) {
            return;
        }
        if (player != mutedPlayer) {
            player.setVolume(0, 0);
            service.popup_popup_btn.setBackgroundResource(R.drawable.mute_blue_60);
            mutedPlayer = player;
        } else {
            player.setVolume(100, 100);
            service.popup_popup_btn.setBackgroundResource(R.drawable.volume_icon);
            mutedPlayer = null;
        }
    }
}
