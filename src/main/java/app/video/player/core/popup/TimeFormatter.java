package app.video.player.core.popup;

/** The popup's clock text and 0-100 seek bar arithmetic, under serviceTwo's names. */
public class TimeFormatter extends lib.video.player.popup.service.TimeFormatter {

	public int positionToProgress(long current, long total) {
		return getProgressPercentage(current, total);
	}
}
