package app.common.text.util;

import android.widget.TextView;

import app.video.player.core.popup.TimeFormatter;

/**
 * Builders for the popup's log lines and time labels.
 */
public final class StringBuilderUtils {

	private StringBuilderUtils() {
	}

	public static StringBuilder newBuilder(String start) {
		return new StringBuilder(start);
	}

	/**
	 * Appends ms as clock text to builder and shows the result in view.
	 */
	public static void formatTime(TimeFormatter formatter, long ms, StringBuilder builder, TextView view) {
		view.setText(builder.append(formatter.formatTime(ms)).toString());
	}
}
