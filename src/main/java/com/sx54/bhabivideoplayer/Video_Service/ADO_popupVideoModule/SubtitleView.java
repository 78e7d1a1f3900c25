package com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the cue of a .srt file that matches its player's current position. The callers control
 * its visibility; it only sets its text.
 */
public class SubtitleView extends TextView implements Runnable {

	private static final int TICK_MS = 200;
	// 00:01:02,500 --> 00:01:04,000 (a dot before the milliseconds is accepted too)
	private static final Pattern TIMING = Pattern.compile(
			"(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{1,3})");

	private MediaPlayer player;
	private final ArrayList<Cue> cues = new ArrayList<Cue>();

	private static class Cue {
		long start, end;
		CharSequence text;
	}

	public SubtitleView(Context context) {
		super(context);
	}

	public SubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Follows this player's position; null stops following.
	public void setPlayer(MediaPlayer mp) {
		removeCallbacks(this);
		player = mp;
		if (mp != null) {
			post(this);
		}
	}

	// Reads the cues of a .srt file; a null path, a missing or unreadable file leave no cues.
	public void setSubtitleSource(String path, String mimeType) {
		cues.clear();
		setText("");
		if (path == null) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				Cue cue = null;
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.replace("\uFEFF", "").trim();
					Matcher m = TIMING.matcher(line);
					if (m.find()) {
						addCue(cue, text);
						cue = new Cue();
						cue.start = millis(m, 1);
						cue.end = millis(m, 5);
						text.setLength(0);
					} else if (line.length() == 0) {
						addCue(cue, text);
						cue = null;
					} else if (cue != null) {
						text.append(text.length() > 0 ? "<br>" : "").append(line);
					}
				}
				addCue(cue, text);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			cues.clear();
		}
	}

	public void loadSubtitles(String path, String mimeType) {
		setSubtitleSource(path, mimeType);
	}

	private void addCue(Cue cue, StringBuilder text) {
		if (cue != null) {
			cue.text = Html.fromHtml(text.toString());
			cues.add(cue);
		}
	}

	private static long millis(Matcher m, int group) {
		String ms = m.group(group + 3);
		while (ms.length() < 3) {
			ms = ms + "0";
		}
		return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
				+ Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(ms);
	}

	// The tick: shows the cue at the player's position, or nothing between cues.
	@Override
	public void run() {
		if (player == null) {
			return;
		}
		try {
			long position = player.getCurrentPosition();
			CharSequence shown = "";
			for (Cue cue : cues) {
				if (cue.start <= position && position < cue.end) {
					shown = cue.text;
					break;
				}
			}
			if (!shown.toString().equals(getText().toString())) {
				setText(shown);
			}
		} catch (IllegalStateException e) {
			// The player was released without a detach; a new onPrepared attaches again.
		}
		postDelayed(this, TICK_MS);
	}

	// A popup window removed and added again goes on following the same player.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setPlayer(player);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
