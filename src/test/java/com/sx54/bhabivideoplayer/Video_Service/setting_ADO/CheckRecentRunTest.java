/*
 * Tests, under Robolectric, the reminder that CheckRecentRun keeps. A boot broadcast turns the
 * reminder on and starts that service. Each run stops itself and schedules its next run for 16:00
 * the next day. A run also counts a day once per weekday, and the run after the count reaches 7
 * resets it to 0 and posts the reminder. The AppPreferences singleton is shared state, so tests
 * set the keys they depend on before each run.
 */
package com.sx54.bhabivideoplayer.Video_Service.setting_ADO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sx54.bhabivideoplayer.PopupPlayer.All_Activity.Start_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class CheckRecentRunTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppPreferences prefs = AppPreferences.getInstance(app);
	/**
	 * Read once when the test object is built, so the assertions assume the weekday does not
	 * change during a test.
	 */
	private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

	private Notification reminder() {
		// Looks the reminder up by its notification id and gives null while none has been posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(131315);
	}

	private int dayCount() {
		// -1 means no day count has been stored yet.
		return prefs.preferences.getInt(prefs.dayCountKey, -1);
	}

	/** Runs the check as its alarm does and returns the time of the next run it schedules. */
	private long run() {
		// Creating the service does the whole check, and the service must stop itself afterwards.
		assertTrue(shadowOf(Robolectric.buildService(CheckRecentRun.class).create().get()).isStoppedBySelf());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// This throws a NullPointerException if the run scheduled no alarm, so every run() call
		// also requires that an alarm was scheduled.
		return alarms.getNextScheduledAlarm().triggerAtTime;
	}

	@Test
	public void bootEnablesTheReminderWhichCountsADayAndPlansTomorrowAt16() {
		new AutoStartWidgetReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(prefs.preferences.getBoolean(prefs.enableKey, false));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(CheckRecentRun.class.getName(), start.getComponent().getClassName());

		// The expected time keeps the current milliseconds. For example, 10:15:42.318 becomes
		// 16:00:00.318 the next day, so both values are compared in whole seconds.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_YEAR, 1);
		next.set(Calendar.HOUR_OF_DAY, 16);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		assertEquals(next.getTimeInMillis() / 1000, run() / 1000);
		assertEquals(1, dayCount());
		assertEquals(today, prefs.preferences.getInt(prefs.weekDayKey, -1));
		assertNull(reminder());
	}

	@Test
	public void aDayCountsOnceAndTheSeventhBringsTheReminderToTheStart() {
		prefs.editor.putBoolean(prefs.enableKey, false).commit();
		// With the reminder off, the run counts nothing.
		run();
		assertEquals(-1, dayCount());

		prefs.editor.putBoolean(prefs.enableKey, true).commit();
		prefs.editor.putInt(prefs.dayCountKey, 6).commit();
		prefs.editor.putInt(prefs.weekDayKey, today).commit();
		// The stored weekday is today, so the day has already been counted and the count stays at
		// 6.
		run();
		assertEquals(6, dayCount());
		// This gives the weekday after today, wrapping 7 to 1, so the next run sees a new day.
		prefs.editor.putInt(prefs.weekDayKey, today % 7 + 1).commit();
		run();
		assertEquals(7, dayCount());
		assertNull(reminder());

		// This is the same day again, yet a count of 7 is enough to reset and notify.
		run();
		assertEquals(0, dayCount());
		Notification n = reminder();
		assertEquals("We Miss You!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Start_Activity.class.getName(), open.getComponent().getClassName());
	}
}
