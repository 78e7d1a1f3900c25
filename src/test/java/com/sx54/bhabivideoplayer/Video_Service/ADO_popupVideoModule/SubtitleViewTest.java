/*
 * Checks that SubtitleView, given a MediaPlayer and an SRT file, shows the cue covering the
 * player's position, and shows nothing once the player throws, the file is missing, the source is
 * null or the player is removed. Player fixes the position, and at() sets it, lets 300 ms of
 * main-looper time pass and reads the view's text.
 */
package com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubtitleViewTest {

	/**
	 * MIME type passed with each subtitle source.
	 */
	private static final String SRT = "application/x-subrip";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A player at a set position; once released it throws, as a released MediaPlayer does. */
	static class Player extends MediaPlayer {
		int position;
		boolean released;

		@Override
		public int getCurrentPosition() {
			if (released) {
				throw new IllegalStateException();
			}
			return position;
		}
	}

	private final Player player = new Player();
	private SubtitleView view;

	private String at(int position) {
		player.position = position;
		// Advancing the looper clock lets any update the view posted within 300 ms run before the
		// text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return view.getText().toString();
	}

	@Test
	public void showsTheCueAtThePlayersPositionAndNothingWhenItCannot() throws Exception {
		File srt = folder.newFile("clip.srt");
		// The file opens with a byte-order mark, uses CRLF endings, an italic tag and a two-line
		// cue; the second cue writes its start with a dot and has no trailing blank line.
		Files.write(srt.toPath(), ("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\n<i>Hello</i>\r\nworld\r\n\r\n"
				+ "2\r\n01:00:03.5 --> 01:00:04,000\r\nBye").getBytes(StandardCharsets.UTF_8));
		Activity activity = Robolectric.setupActivity(Activity.class);
		view = new SubtitleView(activity);
		activity.setContentView(view);
		view.setPlayer(player);
		view.setSubtitleSource(srt.getPath(), SRT);
		assertEquals("", at(999));
		// Start is inclusive and end exclusive: 1000 shows the cue, 2500 clears it; the tag is
		// stripped and the lines joined with a newline.
		assertEquals("Hello\nworld", at(1000));
		assertEquals("", at(2500));
		// 01:00:03.5 is 3600000 + 3000 + 500 = 3603500 ms.
		assertEquals("Bye", at(3603500));
		assertEquals("", at(3604000));

		// A throwing getCurrentPosition must blank the line rather than fail the view.
		player.released = true;
		assertEquals("", at(1500));
		player.released = false;
		view.loadSubtitles(new File(folder.getRoot(), "none.srt").getPath(), SRT);
		assertEquals("", at(1500));
		view.loadSubtitles(srt.getPath(), SRT);
		view.setSubtitleSource(null, SRT);
		assertEquals("", at(1500));
		view.loadSubtitles(srt.getPath(), SRT);
		view.setPlayer(null);
		assertEquals("", at(1500));
	}
}
