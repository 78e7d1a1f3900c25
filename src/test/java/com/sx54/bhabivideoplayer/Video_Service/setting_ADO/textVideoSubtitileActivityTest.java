/*
 * Tests an activity that plays a sample video file written to storage. When the player reports a
 * metadata update, the activity stores whether any track is timed text as the internal-subtitle
 * setting and clears the flag that asks for this check. A tap on its layout closes the activity. A
 * fake player supplies the track list. A second test checks that start-up survives when the sample
 * cannot be written.
 */
package com.sx54.bhabivideoplayer.Video_Service.setting_ADO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import app.settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class textVideoSubtitileActivityTest {

	/** A player that reports the given track types. */
	static class Player extends MediaPlayer {
		/**
		 * One reported track per entry, in the given order.
		 */
		final int[] types;

		Player(int... types) {
			this.types = types;
		}

		@Override
		public TrackInfo[] getTrackInfo() {
			try {
				// This constructor is not public, so it is reached through reflection with access
				// checks turned off.
				Constructor<TrackInfo> c = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
				c.setAccessible(true);
				TrackInfo[] tracks = new TrackInfo[types.length];
				for (int i = 0; i < types.length; i++) {
					tracks[i] = c.newInstance(types[i], new MediaFormat());
				}
				return tracks;
			} catch (ReflectiveOperationException e) {
				// A reflection failure fails the test instead of handing the activity a broken
				// track list.
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void playsTheSampleStoresWhetherTimedTextIsReportedAndClosesOnTap() {
		AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		textVideoSubtitileActivity a = Robolectric.setupActivity(textVideoSubtitileActivity.class);
		assertEquals(a.videoPath, shadowOf(a.videoView).getVideoPath());
		assertTrue(new File(a.videoPath).length() > 0);
		assertTrue(a.videoView.isPlaying());

		a.onInfo(new Player(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO,
				TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT), MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
		assertTrue(prefs.isInternalSubtitleEnabled());
		// The default passed here is true, so false proves the flag was actually written.
		assertFalse(prefs.preferences.getBoolean(prefs.checkInternalSubtitleKey, true));

		// The setting is written again on each update, so a list without timed text turns it back
		// off.
		a.onInfo(new Player(TrackInfo.MEDIA_TRACK_TYPE_VIDEO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO),
				MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
		assertFalse(prefs.isInternalSubtitleEnabled());

		a.layout.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void startsWhenTheSampleCannotBeWritten() throws Exception {
		// The sample's path leads into a folder that is not there, so the copy cannot create it.
		File folder = new File(Environment.getExternalStorageDirectory(), "VideoPopup");
		folder.mkdirs();
		// The link points into a missing folder, so writing the sample through it fails.
		Files.createSymbolicLink(new File(folder, "tempvideo1.mp4").toPath(), new File(folder, "gone/tempvideo1.mp4").toPath());
		// Start-up still completes after the failed copy.
		assertFalse(Robolectric.setupActivity(textVideoSubtitileActivity.class).isFinishing());
	}
}
