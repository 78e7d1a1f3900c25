/*
 * Receives each timed-text cue from a serviceThree player and writes it into that service's
 * subtitle line, so the line follows the cue the player reports.
 */
package base.engine.app.feature.util;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/** Shows the embedded track's current cue in the popup's subtitle line. */
public class SubtitleTextListener implements MediaPlayer.OnTimedTextListener {
    public final serviceThree service;

    public SubtitleTextListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // A null cue, or a cue that carries no text, clears the line rather than leaving the
        // previous cue showing.
        if (text == null || text.getText() == null) {
            service.subtitleTextView.setText("");
        } else {
            service.subtitleTextView.setText(text.getText());
        }
    }
}
