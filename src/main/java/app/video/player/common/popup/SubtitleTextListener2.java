/*
 * Timed-text callback that puts the current embedded cue into the popup's subtitle view.
 */
package app.video.player.common.popup;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

/** Shows the embedded subtitle cue; a null cue clears it. */
public class SubtitleTextListener2 implements MediaPlayer.OnTimedTextListener {
    private final DefaultService service;

    public SubtitleTextListener2(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null cue or a cue without text shows an empty string, which clears the previous line.
        service.subtitleTextView.setText(text == null || text.getText() == null ? "" : text.getText());
    }
}
