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

import com.sx54.bhabivideoplayer.DeviceMedia;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioServiceTest {

	private static final String ACTION = "com.com.VideoHandler.customnotification.action.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final List<String> paths = new ArrayList<>();

	/** The gallery's list: a, b (featured), c; a is picked and shown in the full player. */
	@Before
	public void setUp() {
		List<MediaItem> items = new ArrayList<>();
		for (String name : new String[]{"a", "b", "c"}) {
			File f = DeviceMedia.writeMp4(new File(folder.getRoot(), "Movies/" + name + ".mp4"), 5000);
			paths.add(f.getAbsolutePath());
			items.add(new MediaItem(f.getAbsolutePath(), name.equals("b")));
		}
		DeviceMedia.install(folder.getRoot());
		GalleryAdapter.mediaItems = items;
		GalleryAdapter.selectedPosition = 0;
		GalleryActivity.lastPath = paths.get(0);
		GalleryActivity.viewSize = GalleryActivity.maxClips = GalleryActivity.minDuration = 0;
		GalleryActivity.recordCount = GalleryActivity.spanCount = 0;
		MainActivity.repeatMode = 0;
		PlayAudioService.serviceState = 1;
	}

	/** Back in the full player at 1.2 s: the sound goes on in the service it starts. */
	private ServiceController<PlayAudioService> leavePlayer() {
		MainActivity player = Robolectric.setupActivity(MainActivity.class);
		MainActivity.videoView.seekTo(1200);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PlayAudioService.class.getName(), start.getComponent().getClassName());
		assertEquals(ACTION + "startforeground", start.getAction());
		assertEquals(0, start.getIntExtra("currentSongIndex", -1));
		return Robolectric.buildService(PlayAudioService.class, start).create().startCommand(0, 1);
	}

	/** A tap on the notification action whose DO value is doValue, through NotificationReturnSlot. */
	private Intent tap(String doValue) {
		for (Notification.Action action : shadowOf(notifications).getNotification(101).actions) {
			Intent slot = shadowOf(action.actionIntent).getSavedIntent();
			if (doValue.equals(slot.getStringExtra("DO"))) {
				assertEquals(NotificationReturnSlot.class.getName(), slot.getComponent().getClassName());
				assertTrue(Robolectric.buildActivity(NotificationReturnSlot.class, slot).create().get().isFinishing());
				return shadowOf(app).getNextStartedService();
			}
		}
		throw new AssertionError("no action " + doValue);
	}

	@Test
	public void backgroundAudioIsDrivenFromItsNotificationAndHandedBack() {
		ServiceController<PlayAudioService> service = leavePlayer();
		MediaPlayer sound = PlayAudioService.mediaPlayer;
		assertTrue(sound.isPlaying());
		assertEquals(1200, sound.getCurrentPosition());

		service.get().onStartCommand(tap("playpause"), 0, 2);
		assertFalse(sound.isPlaying());
		service.get().onStartCommand(tap("next"), 0, 3);
		assertEquals(2, PlayAudioService.currentIndex);
		assertEquals(paths.get(2), PlayAudioService.currentSource);
		assertTrue(sound.isPlaying());

		sound.seekTo(700);
		MainActivityTest.idle(0);
		service.get().onStartCommand(tap("openvideo"), 0, 4);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		MainActivity back = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals(paths.get(2), shadowOf(MainActivity.videoView).getVideoPath());
		assertEquals(700, MainActivity.videoView.getCurrentPosition());
		assertEquals(2, back.currentVideoIndex);
		assertEquals(PlayAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void stopEndsTheServiceAndItsNotification() {
		ServiceController<PlayAudioService> service = leavePlayer();
		Intent stop = tap("stop");
		assertEquals(ACTION + "stopforeground", stop.getAction());
		service.get().onStartCommand(stop, 0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertNull(shadowOf(notifications).getNotification(101));
	}

	@Test
	public void completionFollowsTheRepeatModeSkippingFeatured() {
		leavePlayer();
		MainActivity.repeatMode = 1;
		shadowOf(PlayAudioService.mediaPlayer).invokeCompletionListener();
		assertEquals(0, PlayAudioService.currentIndex);
		MainActivity.repeatMode = 2;
		shadowOf(PlayAudioService.mediaPlayer).invokeCompletionListener();
		assertEquals(2, PlayAudioService.currentIndex);
		shadowOf(PlayAudioService.mediaPlayer).invokeCompletionListener();
		assertEquals(0, PlayAudioService.currentIndex);
		assertTrue(PlayAudioService.mediaPlayer.isPlaying());
	}
}
