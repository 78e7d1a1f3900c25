package com.sx54.bhabivideoplayer.Video_Service.setting_ADO;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.settings.AppPreferences;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.PopupPlayer.All_Activity.Start_Activity;

import java.util.Calendar;

/**
 * Once per start it counts days with a new weekday, posts a reminder once the count reaches 7,
 * then schedules its next run and stops.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CheckRecentRun extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Called by the system when the service is first created. Do not call this method directly.
	@Override
	public void onCreate() {
		super.onCreate();

		AppPreferences preferences = AppPreferences.getInstance(CheckRecentRun.this);// to retrieve the values of settings
		if (preferences.preferences.getBoolean(preferences.enableKey, false)) {// only when enabled
			// A count of 7 or more posts the reminder and resets the count to 0.
			if (preferences.preferences.getInt(preferences.dayCountKey, 0) >= 7) {
				Notification.Builder mBuilder = new Notification.Builder(this).setAutoCancel(true)
						.setContentIntent(
								PendingIntent.getActivity(this, 131314,
										new Intent(this, Start_Activity.class), PendingIntent.FLAG_UPDATE_CURRENT))
						.setContentTitle("We Miss You!")
						.setContentText("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
						.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_logo)
						.setTicker("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!");
				mBuilder.setWhen(System.currentTimeMillis());
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(131315, mBuilder.getNotification());
				preferences.editor.putInt(preferences.dayCountKey, 0).commit();
			} else if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != preferences.preferences.getInt(
					preferences.weekDayKey, (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1))) {
				// Counts a day only when the weekday differs from the stored one, so several runs
				// on one day count once. For example, stored 3 and today 4 raises the count and
				// stores 4. The default of today minus one makes the first run count.
				preferences.editor.putInt(preferences.dayCountKey,
						(preferences.preferences.getInt(preferences.dayCountKey, 0) + 1)).commit();
				preferences.editor.putInt(preferences.weekDayKey, Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
						.commit();
			}
		}
		// Run this code every day
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT together with cancel drops any earlier alarm, so only one stays
		// pending.
		PendingIntent mPendingIntent = PendingIntent.getService(CheckRecentRun.this, 131313, new Intent(
				CheckRecentRun.this, CheckRecentRun.class), PendingIntent.FLAG_CANCEL_CURRENT);
		alarm.cancel(mPendingIntent);
		Calendar mCalendar = Calendar.getInstance();
		// HOUR 4 together with AM_PM set to PM gives 16:00.
		mCalendar.set(Calendar.HOUR, 4);// setting the hour and minutes at which the alarm will be fired.
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.AM_PM, Calendar.PM);// setting whether the time is to be taken in AM or in PM
		// Moves to the next calendar day; for example, Saturday becomes the following Sunday.
		mCalendar.add(Calendar.DAY_OF_YEAR, 1);
		alarm.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), mPendingIntent);
		// The work is done in onCreate, so the service stops itself and the alarm creates a fresh
		// instance for the next check.
		stopSelf();
	}

	// Called by the system every time a client explicitly starts the service by calling
	// Context.startService(Intent), providing the arguments it supplied and a unique integer token representing
	// the start request.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

}
