package lib.video.player.popup.service;

/** Clock text for the popup's labels and the 0-100 seek bar's conversions. */
public class TimeFormatter {

    /** "m:ss", or "h:mm:ss" from one hour; a negative time (no source yet) counts as 0. */
    public String formatTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }

    public int progressToPosition(int progress, int duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) ((long) progress * duration / 100);
    }

    /** 0 while the total is unknown (VideoView answers -1 before it is prepared). */
    public int getProgressPercentage(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        return (int) Math.min(100, Math.max(0, current * 100 / total));
    }
}
