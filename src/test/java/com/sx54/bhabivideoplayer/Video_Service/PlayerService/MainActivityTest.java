/*
 * Drives MainActivity under Robolectric against a four-clip folder that gallery() writes into a
 * temporary directory. The tests cover play and pause, seeking, next and previous steps, repeat,
 * recreation, the overlay permission path into the popup service, subtitles, returning to the
 * activity, tap toggling of the controls and the volume swipe. gallery() also resets the static
 * state shared by GalleryAdapter, GalleryActivity, serviceOne, MainActivity and PlayAudioService,
 * so each test starts from the same picked clip; PlayAudioServiceTest reuses it for that reason.
 * Time moves only when idle() advances the main looper, so delayed work such as the progress
 * updater and the hide timer runs only inside those calls.
 */
package com.sx54.bhabivideoplayer.Video_Service.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.sx54.bhabivideoplayer.DeviceMedia;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;
import app.settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Gives each test a fresh root directory for the clips, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private List<String> paths;

	/**
	 * MediaPlayer subclass handed to the prepared listener: the test sets its position directly,
	 * keeps the timed-text listener the activity registers so it can fire it, and reports a fixed
	 * pair of tracks.
	 */
	static class Player extends MediaPlayer {
		int position;
		MediaPlayer.OnTimedTextListener timedText;

		@Override
		public int getCurrentPosition() {
			return position;
		}

		@Override
		public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
			timedText = listener;
		}

		@Override
		public TrackInfo[] getTrackInfo() {
			TrackInfo[] tracks = new TrackInfo[2];
			for (int i = 0; i < 2; i++) {
				// Uses the hidden constructor to make tracks of type 1 and 3 (i * 2 + 1 for i = 0
				// and 1) with an empty MediaFormat, so neither has a language; the subtitle test
				// expects only one of them listed, shown as "und".
				tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class, from(int.class, i * 2 + 1), from(MediaFormat.class, new MediaFormat()));
			}
			return tracks;
		}

		/**
		 * Does nothing, so a track choice made by the activity leaves this player as it is.
		 */
		@Override
		public void selectTrack(int index) {
		}
	}

	/** The gallery as it leaves a pick: a, b (featured), c, d in one folder, a picked, no popup open. */
	static List<String> gallery(File root) {
		List<String> paths = new ArrayList<>();
		List<MediaItem> items = new ArrayList<>();
		for (String name : new String[]{"a", "b", "c", "d"}) {
			String path = DeviceMedia.writeMp4(new File(root, "Movies/" + name + ".mp4"), 5000).getPath();
			paths.add(path);
			items.add(new MediaItem(path, name.equals("b")));
		}
		DeviceMedia.install(root);
		// These statics outlive a single test in the same JVM, so every one is reset here;
		// otherwise a repeat mode, popup count or picked path from an earlier test would change
		// the next one's result.
		GalleryAdapter.mediaItems = items;
		GalleryAdapter.selectedPosition = 0;
		GalleryActivity.lastPath = paths.get(0);
		GalleryActivity.popupCount = GalleryActivity.serviceOneStartMark = GalleryActivity.defaultServiceStartMark = 0;
		GalleryActivity.serviceTwoStartMark = GalleryActivity.serviceThreeStartMark = 0;
		GalleryActivity.serviceOneSlotFree = true;
		serviceOne.currentPath = null;
		MainActivity.repeatMode = 0;
		PlayAudioService.serviceState = 1;
		return paths;
	}

	@Before
	public void setUp() {
		paths = gallery(folder.getRoot());
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every task that falls due in that span.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ShadowVideoView video() {
		return shadowOf(MainActivity.videoView);
	}

	@Test
	public void playsSeeksStepsOverFeaturedRepeatsAndKeepsThePositionAcrossRecreation() {
		// setup() runs create, start and resume, and playback is already running afterwards, which
		// is why the first click pauses.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		assertEquals(paths.get(0), video().getVideoURIString());
		a.playButton.performClick();
		assertFalse(MainActivity.videoView.isPlaying());
		a.playButton.performClick();
		assertTrue(MainActivity.videoView.isPlaying());

		// With a 65000 ms duration the duration label reads 1:05 (65 s is 1 min 5 s), and a 2000
		// ms position reads 0:02.
		video().setDuration(65000);
		idle(100);
		a.seekBar.setProgress(2000);
		// Called with fromUser true, as a drag would report it, so the activity seeks; setProgress
		// alone does not stand for a user change.
		a.onProgressChanged(a.seekBar, 2000, true);
		idle(100);
		assertEquals(2000, MainActivity.videoView.getCurrentPosition());
		assertEquals("0:02", a.currentTimeText.getText().toString());
		assertEquals("1:05", a.durationText.getText().toString());

		// From a (index 0) the next step lands on c (index 2), passing over the featured b at
		// index 1.
		a.forwardButton.performClick();
		assertEquals(paths.get(2), video().getVideoURIString());
		// Trace: c to d, then forward past the last clip wraps to a with the "First" toast;
		// backward from a wraps to d with the "Last" toast; backward again reaches c.
		a.forwardButton.performClick();
		a.forwardButton.performClick();
		assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
		a.backwardButton.performClick();
		assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());
		a.backwardButton.performClick();
		assertEquals(paths.get(2), video().getVideoURIString());

		// Each click moves to the next repeat mode. After the first click completion stays on
		// index 2, after the second it advances to 3, and after the third a completion while
		// paused leaves playback stopped.
		a.repeatButton.performClick();
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(2, a.currentVideoIndex);
		a.repeatButton.performClick();
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(3, a.currentVideoIndex);
		a.repeatButton.performClick();
		MainActivity.videoView.pause();
		video().getOnCompletionListener().onCompletion(null);
		assertFalse(MainActivity.videoView.isPlaying());

		MainActivity.videoView.seekTo(3000);
		// Recreation must restore both the 3000 ms position and the playing state.
		c.recreate();
		assertEquals(3000, MainActivity.videoView.getCurrentPosition());
		assertTrue(MainActivity.videoView.isPlaying());
	}

	@Test
	public void popupButtonAsksForOverlayPermissionThenHandsOverToAPopup() {
		// Starts without overlay permission so the popup button has to ask for it first.
		ShadowSettings.setCanDrawOverlays(false);
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		a.popupButton.performClick();
		// In this dialog it is the negative button that leads on to the overlay settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
		assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
		// A cancelled result from settings gives a toast and starts no service.
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Popup mode cannot be used without this Permission", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		ShadowSettings.setCanDrawOverlays(true);
		// With permission granted, this repeat mode travels to serviceOne as the repeatCounter
		// extra, and the activity finishes once it hands over.
		MainActivity.repeatMode = 2;
		a.popupButton.performClick();
		Intent popup = shadowOf(app).getNextStartedService();
		assertEquals(serviceOne.class.getName(), popup.getComponent().getClassName());
		assertEquals("fullscreen", popup.getStringExtra("mode"));
		assertEquals(2, popup.getIntExtra("repeatCounter", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void siblingSrtAndTimedTextFollowThePlayer() throws Exception {
		// Writes a sibling .srt beside the first clip with one cue, shown from 1000 ms to 2500 ms.
		try (FileWriter w = new FileWriter(paths.get(0).replace(".mp4", ".srt"))) {
			w.write("1\n00:00:01,000 --> 00:00:02,500\nHello\n\n");
		}
		AppPreferences prefs = AppPreferences.getInstance(app);
		// Committed before the activity is built, since the subtitle view's visibility is decided
		// during setup.
		prefs.editor.putBoolean(prefs.showInternalSubtitleInDeviceKey, true).commit();
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, a.subtitleView.getVisibility());
		Player player = new Player();
		video().getOnPreparedListener().onPrepared(player);
		player.position = 1500;
		// At 1500 ms the player is inside the cue, so "Hello" shows; at 2600 ms it is past 2500
		// and the text clears. Each 300 ms idle lets the updater poll the position.
		idle(300);
		assertEquals("Hello", a.subtitleView.getText().toString());
		player.position = 2600;
		idle(300);
		assertEquals("", a.subtitleView.getText().toString());

		a.subtitleTextView.setText("cue");
		// A timed-text callback with no text clears whatever cue is showing.
		player.timedText.onTimedText(player, null);
		assertEquals("", a.subtitleTextView.getText().toString());

		// onInfo reads the Player's two tracks and lists only one, labelled Track 1.
		a.onInfo(player, 0, 0);
		assertEquals("[Track 1 - [und]]", a.subtitleTracks.toString());
	}

	@Test
	public void aReturnGoesOnWithTheClipWhereItWasAndDestroyStopsTheUpdater() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().forwardButton.performClick();
		MainActivity.videoView.seekTo(2000);
		// A full pause, stop, restart and resume must bring back the same clip (index 2) at the
		// same 2000 ms.
		c.pause().stop().restart().resume();
		assertEquals(paths.get(2), video().getVideoURIString());
		assertEquals(2000, MainActivity.videoView.getCurrentPosition());
		c.pause().stop().destroy();
		// After destroy the progress updater must no longer be queued on its handler.
		assertFalse(c.get().progressHandler.hasCallbacks(c.get().progressUpdater));
	}

	/**
	 * Sends a down and an up 50 ms apart at (100, 100), then idles 400 ms so any delayed
	 * single-tap handling runs before the caller checks.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		idle(400);
	}

	@Test
	public void aTapTogglesTheControlsAndTheyHideAgain20sAfterShowing() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// The controls shown at setup hide 20000 ms later.
		idle(20000);
		assertEquals(View.GONE, a.playerLayout.getVisibility());
		tap(a.rootView);
		assertEquals(View.VISIBLE, a.playerLayout.getVisibility());
		tap(a.rootView);
		assertEquals(View.GONE, a.playerLayout.getVisibility());
		// This tap shows the controls again; they stay for 19000 ms and hide at the full 20000 ms.
		tap(a.rootView);
		idle(19000);
		assertEquals(View.VISIBLE, a.playerLayout.getVisibility());
		idle(1000);
		assertEquals(View.GONE, a.playerLayout.getVisibility());
	}

	@Test
	public void rightEdgeSwipeSetsTheVolumeAndLiftEndsIt() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at zero, so any rise proves the swipe took effect.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// Ten pixels in from the right edge, the side this test expects to map a vertical drag to
		// volume.
		float x = a.getWindowManager().getDefaultDisplay().getWidth() - 10;
		int[] ys = {300, 200, 100, 100};
		// A down at y 300, then moves to 200 and 100, an upward drag 50 ms apart.
		for (int i = 0; i < 3; i++) {
			a.rootView.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		assertEquals(View.VISIBLE, a.operationDialog.getVisibility());
		// Lifting the finger hides the volume overlay, shows the controls and sets savedVolume
		// back to -1.
		a.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x, 100, 0));
		assertEquals(View.GONE, a.operationDialog.getVisibility());
		assertEquals(View.VISIBLE, a.playerLayout.getVisibility());
		assertEquals(-1, a.savedVolume);
	}
}
