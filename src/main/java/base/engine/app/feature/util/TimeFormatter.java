package base.engine.app.feature.util;

/** The popup's clock text and 0-100 seek bar arithmetic, under serviceThree's names. */
public class TimeFormatter extends lib.video.player.popup.service.TimeFormatter {

    public String formatDuration(long ms) {
        return formatTime(ms);
    }

    public int toProgress(long posMs, long totalMs) {
        return getProgressPercentage(posMs, totalMs);
    }

    public int toSeekPosition(int progress, int totalMs) {
        return progressToPosition(progress, totalMs);
    }
}
