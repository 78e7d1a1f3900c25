package base.engine.app.feature.util;

/**
 * Clock text for the popup's time labels, and conversions between a position and the seek
 * bar's 0–100 scale. A total of 0 or less (VideoView answers -1 before it is prepared) gives 0.
 */
public class TimeFormatter {

    public String formatDuration(long ms) {
        long seconds = ms / 1000 % 60;
        long minutes = ms / 60000 % 60;
        long hours = ms / 3600000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    public int toProgress(long posMs, long totalMs) {
        if (totalMs <= 0) {
            return 0;
        }
        return (int) (posMs * 100 / totalMs);
    }

    public int toSeekPosition(int progress, int totalMs) {
        if (totalMs <= 0) {
            return 0;
        }
        return (int) ((long) progress * totalMs / 100);
    }
}
