/*
 * Writes each timed-text cue from the popup's MediaPlayer into ApplicationOpenService's subtitle
 * view, setting an empty string instead of passing a null on.
 */
package lib.video.player.popup.service;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

/** Shows the embedded subtitle cue; a null cue clears it. */
public class TimedTextListener implements MediaPlayer.OnTimedTextListener {
    private final ApplicationOpenService service;

    public TimedTextListener(ApplicationOpenService service) {
        this.service = service;
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        service.subText.setText(text == null || text.getText() == null ? "" : text.getText());
    }
}
