/*
 * Copies each timed-text cue the MediaPlayer delivers into the popup's subtitle TextView, so every
 * cue replaces the line shown before it.
 */
package player.video.app.core.popup;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

// Shows each embedded timed-text cue; a null cue or text clears the line.
public class TimedTextListener implements MediaPlayer.OnTimedTextListener {

    public final serviceOne service;

    public TimedTextListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        // Clearing with an empty string leaves the view's visibility alone, which
        // SubtitleTrackSelectListener sets when a track is chosen or disabled.
        if (text != null && text.getText() != null) {
            service.subtitleTextView.setText(text.getText());
        } else {
            service.subtitleTextView.setText("");
        }
    }
}
