/*
 * Covers PlayAudioService, which takes over the sound when the back key leaves MainActivity. The
 * @Before walks that hand-off using the shared gallery from MainActivityTest. Tests then drive the
 * service through its notification actions, its completion listener and sources that cannot be
 * played. tap() follows a notification action through NotificationReturnSlot, which must finish at
 * once and start the service; the test passes the recorded intent to onStartCommand itself, since
 * Robolectric only records started services.
 */
package com.sx54.bhabivideoplayer.Video_Service.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioServiceTest {

	/**
	 * Common prefix of the service's actions; each action name is this prefix plus a verb such as
	 * startforeground or next.
	 */
	private static final String ACTION = "com.com.VideoHandler.customnotification.action.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private List<String> paths;
	private ServiceController<PlayAudioService> service;

	/** Back in the full player at 1.2 s: the sound goes on in the service it starts. */
	@Before
	public void leavePlayer() {
		paths = MainActivityTest.gallery(folder.getRoot());
		MainActivity player = Robolectric.setupActivity(MainActivity.class);
		MainActivity.videoView.seekTo(1200);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ACTION + "startforeground", start.getAction());
		assertEquals(0, start.getIntExtra("currentSongIndex", -1));
		// Builds the service from the exact start intent with startId 1; later calls pass rising
		// startIds.
		service = Robolectric.buildService(PlayAudioService.class, start).create().startCommand(0, 1);
	}

	/** Taps the notification action with this DO value; returns what NotificationReturnSlot hands on. */
	private Intent tap(String doValue) {
		// 101 is the id the service posts its foreground notification under, as the first test
		// asserts.
		for (Notification.Action action : shadowOf(notifications).getNotification(101).actions) {
			// Each action's PendingIntent holds an intent for NotificationReturnSlot; its "DO"
			// extra tells the actions apart.
			Intent slot = shadowOf(action.actionIntent).getSavedIntent();
			if (doValue.equals(slot.getStringExtra("DO"))) {
				assertTrue(Robolectric.buildActivity(NotificationReturnSlot.class, slot).create().get().isFinishing());
				return shadowOf(app).getNextStartedService();
			}
		}
		throw new AssertionError("no action " + doValue);
	}

	@Test
	public void backgroundAudioIsDrivenFromItsNotificationAndHandedBack() {
		// The player is static, so the test reads it straight from the class.
		MediaPlayer sound = PlayAudioService.mediaPlayer;
		assertTrue(sound.isPlaying());
		assertEquals(1200, sound.getCurrentPosition());
		assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
		service.get().onStartCommand(tap("playpause"), 0, 2);
		assertFalse(sound.isPlaying());
		// From index 0, next goes to c at index 2, passing over the featured b.
		service.get().onStartCommand(tap("next"), 0, 3);
		assertEquals(paths.get(2), PlayAudioService.currentSource);
		assertTrue(sound.isPlaying());

		sound.seekTo(700);
		// Runs the posted work so the 700 ms seek is applied before the openvideo action reads the
		// position.
		MainActivityTest.idle(0);
		service.get().onStartCommand(tap("openvideo"), 0, 4);
		Intent open = shadowOf(app).getNextStartedActivity();
		// The started intent rebuilds the full player on clip 2 at 700 ms, and the service is
		// stopped.
		MainActivity back = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals(paths.get(2), shadowOf(MainActivity.videoView).getVideoPath());
		assertEquals(700, MainActivity.videoView.getCurrentPosition());
		assertEquals(2, back.currentVideoIndex);
		assertEquals(PlayAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void completionFollowsTheRepeatModeAndStopEndsTheService() {
		// In this mode completion stays on index 0. In mode 2 it advances 0, 2, 3 and back to 0,
		// passing over b and wrapping after the last clip.
		MainActivity.repeatMode = 1;
		shadowOf(PlayAudioService.mediaPlayer).invokeCompletionListener();
		assertEquals(0, PlayAudioService.currentIndex);
		MainActivity.repeatMode = 2;
		shadowOf(PlayAudioService.mediaPlayer).invokeCompletionListener();
		assertEquals(2, PlayAudioService.currentIndex);
		shadowOf(PlayAudioService.mediaPlayer).invokeCompletionListener();
		assertEquals(3, PlayAudioService.currentIndex);
		shadowOf(PlayAudioService.mediaPlayer).invokeCompletionListener();
		assertEquals(0, PlayAudioService.currentIndex);

		// The stop action returns through the slot as the stopforeground intent; handling it stops
		// the service, and destroy takes notification 101 away.
		Intent stop = tap("stop");
		assertEquals(ACTION + "stopforeground", stop.getAction());
		service.get().onStartCommand(stop, 0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertNull(shadowOf(notifications).getNotification(101));
	}

	@Test
	public void sourcesThatDoNotPlayStopTheService() {
		String none = folder.getRoot() + "/none.mp4";
		// Any attempt to play this path throws IOException, and EMULATE makes calls in a wrong
		// state act as on a device instead of being ignored.
		ShadowMediaPlayer.addException(DataSource.toDataSource(none), new IOException());
		shadowOf(PlayAudioService.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Both items point at the failing file, so next has nothing it can play.
		GalleryAdapter.mediaItems = Arrays.asList(new MediaItem(none, false), new MediaItem(none, false));
		service.get().onStartCommand(new Intent(ACTION + "next"), 0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// A new service started from this path fails the same way and stops itself.
		MainActivity.currentVideoPath = none;
		service = Robolectric.buildService(PlayAudioService.class, new Intent(ACTION + "startforeground")).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
