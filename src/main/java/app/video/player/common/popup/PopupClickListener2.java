/*
 * Tap handler for the popup's volume button, muting or restoring service.trackPlayer. It does
 * nothing while no player exists.
 */
package app.video.player.common.popup;

import android.media.MediaPlayer;
import android.view.View;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

/** Mutes and unmutes the popup's player; each newly prepared video starts unmuted. */
public class PopupClickListener2 implements View.OnClickListener {
    private final DefaultService service;
    private MediaPlayer mutedPlayer;

    public PopupClickListener2(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        MediaPlayer player = service.trackPlayer;
        if (player == null) {
            return;
        }
        // The check compares by identity with the player it muted. When the service replaces
        // trackPlayer, the new player does not match, so the next tap mutes it instead of
        // unmuting.
        if (player == mutedPlayer) {
            player.setVolume(100, 100);
            service.popupButton.setBackgroundResource(R.drawable.volume_icon);
            mutedPlayer = null;
        } else {
            player.setVolume(0, 0);
            service.popupButton.setBackgroundResource(R.drawable.mute_blue_60);
            mutedPlayer = player;
        }
    }
}
