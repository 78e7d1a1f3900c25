package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one SharedPreferences store shared by every screen and service.
 */
public class AppPreferences {

	private static AppPreferences instance;
	private final Context context;

	// editor writes to the store that preferences reads.
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	// Multiple popups, read by the full player and the gallery.
	public String multipleViewKey = "multiple_popups";
	public String backgroundPlayKey = "background_play";
	public String lockscreenActivityKey = "lockscreen_activity";
	public String subtitleKey = "subtitle";
	public String backgroundPlayingPopupKey = "background_playing_popup";
	public String logFlagKey = "log_flag";
	// Written by the device subtitle check: whether timed-text tracks are reported, and whether the check is still due.
	public String showInternalSubtitleInDeviceKey = "show_internal_subtitle_in_device";
	public String checkInternalSubtitleKey = "check_internal_subtitle";
	// The weekly reminder: on/off, the distinct days counted and the last weekday counted.
	public String enableKey = "reminder_enable";
	public String dayCountKey = "reminder_day_count";
	public String weekDayKey = "reminder_week_day";

	private AppPreferences(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	// Keeps the application context, since callers hold the instance in static fields; a new
	// application (a new process) gets a new instance.
	public static synchronized AppPreferences getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppPreferences(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isBackgroundPlayingPopupEnabled() {
		return preferences.getBoolean(backgroundPlayingPopupKey, false);
	}

	// External .srt subtitles.
	public boolean isSubtitleEnabled() {
		return preferences.getBoolean(subtitleKey, true);
	}

	// Embedded timed-text tracks: on only where the device subtitle check found them.
	public boolean isInternalSubtitleEnabled() {
		return preferences.getBoolean(showInternalSubtitleInDeviceKey, false);
	}

	public boolean isLogFlagEnabled() {
		return preferences.getBoolean(logFlagKey, false);
	}
}
