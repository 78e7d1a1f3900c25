package app.video.player.core.popup;

import java.util.Locale;

/**
 * Clock text for the popup's time labels and the arithmetic between positions and the 0–100
 * seek bar. VideoView answers -1 before it is prepared, so a total of 0 or less gives 0.
 */
public class TimeFormatter {

	/** m:ss, or h:mm:ss from an hour on. */
	public String formatTime(long ms) {
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	public int positionToProgress(long current, long total) {
		if (total <= 0) {
			return 0;
		}
		return (int) (current * 100 / total);
	}

	public int progressToPosition(int progress, int total) {
		if (total <= 0) {
			return 0;
		}
		return (int) ((long) progress * total / 100);
	}
}
