package player.video.app.core.popup;

/** The popup's clock text and 0-100 seek bar arithmetic, under serviceOne's names. */
public class TimeFormatter extends lib.video.player.popup.service.TimeFormatter {

    public String getText(long ms) {
        return formatTime(ms);
    }

    public int toPosition(int progress, int durationMs) {
        return progressToPosition(progress, durationMs);
    }

    public int toProgress(long posMs, long totalMs) {
        return getProgressPercentage(posMs, totalMs);
    }
}
