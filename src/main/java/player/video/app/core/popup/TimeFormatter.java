package player.video.app.core.popup;

import java.util.Locale;

/**
 * Clock text and the 0-100 seek bar arithmetic of the popup. VideoView answers -1 for the
 * duration before it is prepared, so a total of 0 or less maps to 0.
 */
public class TimeFormatter {

    // m:ss, or h:mm:ss from an hour on
    public String getText(long ms) {
        long seconds = ms / 1000 % 60;
        long minutes = ms / 60000 % 60;
        long hours = ms / 3600000;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    // seek bar value to a playback time in milliseconds
    public int toPosition(int progress, int durationMs) {
        if (durationMs <= 0) {
            return 0;
        }
        return (int) ((long) progress * durationMs / 100);
    }

    // playback time to a seek bar value
    public int toProgress(long posMs, long totalMs) {
        if (totalMs <= 0) {
            return 0;
        }
        return (int) (posMs * 100 / totalMs);
    }
}
