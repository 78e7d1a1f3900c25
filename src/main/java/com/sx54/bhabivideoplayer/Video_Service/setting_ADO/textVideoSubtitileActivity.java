/*
 * Checks whether the device's player exposes a subtitle track inside a video. A bundled raw clip
 * is copied to VideoPopup/tempvideo1.mp4 on external storage when that file is missing, then
 * played in a VodView. Each info callback then stores in AppPreferences whether a timed-text track
 * was found, and clears the check flag. The static instance field points at the most recently
 * created activity. Tapping the main layout closes it.
 */
package com.sx54.bhabivideoplayer.Video_Service.setting_ADO;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.settings.AppPreferences;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.VodView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class textVideoSubtitileActivity extends Activity implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, View.OnClickListener {
	public VodView videoView;
	public String videoPath;
	public LinearLayout layout;
	public static textVideoSubtitileActivity instance;
	public AppPreferences prefs;
	public boolean firstInfo;

	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;

		setContentView(R.layout.activity_textvideosubtitles);

		prefs = AppPreferences.getInstance(textVideoSubtitileActivity.this);
		firstInfo = true;// stays true until the first onInfo callback

		// The copy runs before setVideoPath, so the file exists when the view opens it. On later
		// launches the existing file is reused.
		copyAssets();
		videoPath = Environment.getExternalStorageDirectory() + "/VideoPopup/tempvideo1.mp4";
		Log.i("jj", "onCreate: " + videoPath);
		layout = (LinearLayout) findViewById(R.id.mainLayout);
		videoView = (VodView) findViewById(R.id.videoview);
		videoView.setVideoPath(videoPath);
		videoView.setOnPreparedListener(this);
		videoView.setOnInfoListener(this);
		layout.setOnClickListener(this);
		// VideoView records the start request and begins playback once the file has been prepared.
		videoView.start();
	}

	private void copyAssets() {
		int[] raw = { R.raw.tempvideo1 };

		for (int i = 0; i < raw.length; i++) {
			String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoPopup";
			File folder = new File(folderPath);
			if (!folder.exists()) {// if folder not exists
				folder.mkdirs();
			}

			// mkdirs returns false for a folder that already exists, so it is isDirectory that
			// lets an existing folder through.
			if (folder.mkdirs() || folder.isDirectory()) {
				File file = new File(folderPath + "/" + "tempvideo1.mp4");
				if (!file.exists()) {// the file does not exist in the folder yet, so copy it there
					Log.i("jj", "FromRawTofolder: " + folderPath + File.separator + "tempvideo1.mp4");
					FromRawTofolder(raw[i], folderPath + File.separator + "tempvideo1.mp4");
				}
			}
		}
	}

	private void FromRawTofolder(int resID, String file) {
		// The raw stream is closed in the finally block, including when a failed write returns
		// early.
		InputStream in = getResources().openRawResource(resID);
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
		}
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream, or 0. Nothing is
		// copied when the file could not be created, and a failed write drops the partial file.
		byte buff[] = new byte[1024];
		int read = 0;
		try {
			while (out != null && (read = in.read(buff)) > 0) {
				try {
					out.write(buff, 0, read);
				} catch (IOException e) {
					e.printStackTrace();
					new File(file).delete();
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i("jj", "onInfo:on");
		// The empty default array means a getTrackInfo call that throws IllegalStateException
		// leaves the loop with nothing to scan.
		MediaPlayer.TrackInfo[] trackInfoList = new MediaPlayer.TrackInfo[0];
		try {
			trackInfoList = mp.getTrackInfo();
		} catch (IllegalStateException e) {
		}
		int sel = 0;// index of the last timed text track

		for (int i = 0; i < trackInfoList.length; i++) {

			if (trackInfoList[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
				sel = i;// setting the value of sel as i after testing above condition

			}
		}

		// Example: tracks video, audio, timed text give sel 2, so true is stored. Tracks video,
		// audio leave sel at 0, so false is stored.
		if (sel == 0) {
			Log.i("jj", "onInfo: sel");// no subtitle track found
			prefs.editor.putBoolean(prefs.showInternalSubtitleInDeviceKey, false).commit();
		} else {
			Log.i("jj", "onInfo: else");
			prefs.editor.putBoolean(prefs.showInternalSubtitleInDeviceKey, true).commit();
		}
		// The check flag is cleared on every callback, after the result has been stored.
		prefs.editor.putBoolean(prefs.checkInternalSubtitleKey, false).commit();
		Log.i("jj", "onInfo:e "+firstInfo);
		// Both paths return true, which tells the player the info event was handled. The only
		// difference is that firstInfo is cleared on the first call.
		if (firstInfo) {// only on the first callback
			Log.i("jj", "onInfo: "+firstInfo);
			firstInfo = false;
			return true;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void onClick(View v) {
		// Only the main layout is registered with this listener, so a tap anywhere on it closes
		// the activity.
		switch (v.getId()) {

		case R.id.mainLayout:
			finish();
			break;
		}
	}

}
