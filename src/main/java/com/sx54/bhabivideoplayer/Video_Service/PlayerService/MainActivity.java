/*
 * Plays one clip from the gallery list full screen and lets the user move through that list,
 * repeat clips, seek, and pass playback on to popup or background-audio services. onCreate reads
 * the path from GalleryActivity.lastPath and the index from GalleryAdapter.selectedPosition, and
 * it wires every control. onStart then starts the clip, or takes playback back from
 * PlayAudioService when that service's state is 40. ProgressUpdateTask refreshes the seek bar and
 * time labels on progressHandler, and AutoHideTask hides the controls on controlsHandler 20
 * seconds after a start or a tap. Swipes on the right or left fifth of the screen set volume or
 * brightness, and CallStateListener pauses playback during calls. Static fields (paths,
 * repeatMode, video size, start marks, service state) are how this class talks to GalleryActivity,
 * the popup services and PlayAudioService.
 */
package com.sx54.bhabivideoplayer.Video_Service.PlayerService;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import app.gallery.adapter.GalleryAdapter;
import app.video.player.core.listener.BackwardTouchListener;
import app.video.player.core.listener.CancelPermissionListener;
import app.video.player.core.listener.ForwardTouchListener;
import app.video.player.core.listener.FullscreenTouchListener;
import app.video.player.core.listener.OpenSettingsListener;
import app.video.player.core.util.TimeFormatter;
import app.settings.AppPreferences;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule.SubtitleView;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity implements
OnCompletionListener,OnInfoListener,
OnSeekBarChangeListener{
	/**
	 * Stays 0 until onInfo selects the first timed-text track; once it is anything else, onInfo
	 * hides subtitleLabel.
	 */
	public int selectedTrackIndex = 0;
	public int pendingSeekOffset;
	/**
	 * Starts at 10 000 ms; onStartTrackingTouch adds another 10 000 each time a seek-bar drag
	 * begins while the log flag setting is on.
	 */
	public int seekStepMs=10*1000;
	public LinearLayout actionBar,playerLayout;
		/**
		 * Position in GalleryAdapter.mediaItems of the clip playing. It is set from the gallery in
		 * onCreate, by playVideoAt, by the error handler and from PlayAudioService in onStart, and
		 * it is sent to PlayAudioService as "currentSongIndex".
		 */
		public int currentVideoIndex = 0;
	public RelativeLayout rootView;
	/**
	 * controlsHandler only runs hideControlsTask and progressHandler only runs progressUpdater;
	 * both are built while the activity is constructed, so their tasks run on that thread's
	 * looper.
	 */
	public Handler controlsHandler = new Handler(),
			progressHandler = new Handler();
	public static String currentVideoPath;
	/**
	 * Set from the prepared player; launchPopup refuses a second popup when it equals 1080.
	 */
	public static int videoHeight;
	public SubtitleView subtitleView;
	public TextView subtitleTextView,subtitleLabel;
	public ImageView closeButton;
	/**
	 * onActivityResult reacts only to results that carry this request code.
	 */
	public int overlayPermissionRequestCode=101;
	public static String selectedVideoPath;
	public int viewWidth=0;
	/**
	 * Only CallStateListener sets 1; the idle call state restarts playback only while it is still
	 * 1.
	 */
	public int resumeState = 0;//0- not paused   1- paused  2- resumed
	/**
	 * Starts false, so the first tap on the orientation button locks landscape.
	 */
	public boolean landscapeLocked=false;
	/**
	 * Read from the "Position" key that onSaveInstanceState writes.
	 */
	public int restoredPosition = 0;
	public int savedPosition;
	/**
	 * subtitlesEnabled drives the external .srt file shown in SubtitleView; timedTextEnabled
	 * drives text tracks embedded in the video. Both are read from settings once, in onCreate.
	 */
	public boolean subtitlesEnabled = false,timedTextEnabled=false;
	public Button fullscreenButton,popupButton;
	/**
	 * repeatMode: 0 stops at the end, 1 replays the clip, 2 goes on through the list. It is
	 * static, so it carries over to later instances, and launchPopup passes it to the services as
	 * "repeatCounter".
	 */
	public  static  int videoWidth, repeatMode;
	public Button forwardButton, backwardButton,subtitleButton,repeatButton;
	/**
	 * Human-readable labels of the embedded text tracks, cleared and rebuilt on each onInfo call.
	 */
	public ArrayList<String> subtitleTracks = new ArrayList<String>();
	/**
	 * When true, a playback error moves to the next list entry instead of finishing.
	 */
	public boolean autoPlayNext=false;
	public Runnable hideControlsTask;
	public static boolean popupActive;
	/**
	 * Assigned in onCreate; launchPopup, onBackPressed, onPause and onStartTrackingTouch read it,
	 * so they depend on onCreate having run.
	 */
	public static AppPreferences settings;
	public SeekBar seekBar ;
	public static VodView videoView;
	public TextView currentTimeText, durationText;
	public TimeFormatter timeFormatter ;
	public View operationDialog;
/**
 * -1 means no volume swipe is in progress; the first scroll of a swipe stores the stream volume
 * here as the baseline, and ACTION_UP resets it.
 */
public int savedVolume=-1;
public Button playButton;
public ImageView overlayPercent;
/**
 * Running count of audio and video tracks used by onInfo to number text tracks.
 */
public int trackOffset =0;
public AudioManager mAudioManager;
public int maxVolume;
public boolean popupBackgroundSet=false;
/**
 * Brightness baseline of the current swipe, with -1 meaning none, just like savedVolume.
 */
public float savedBrightness =-1;
/**
 * Registered for call-state changes in onCreate and unregistered in onDestroy.
 */
public CallStateListener callStateListener;

	
	

	// method to launch popup mode
	public void launchPopup(){
		// Hands the clip to a popup service. With multipleViewKey on (default true) it uses the
		// first free of three service slots; otherwise it uses DefaultService. A successful branch
		// starts its service with mode "fullscreen" and "repeatCounter" and sets that service's
		// GalleryActivity start mark. Every branch, including each refusal, ends with finish(), so
		// the player never stays open after this call. The intent carries no video path.
		if(!popupBackgroundSet){
			popupButton.setBackgroundResource(R.drawable.popup_tab_blue);
		}
		// Multiple-popup mode: at most three popups, one per service class.
		if(settings.preferences.getBoolean(settings.multipleViewKey, true))
		{
			if(GalleryActivity.popupCount==3){
				Toast t=Toast.makeText(getApplicationContext(), "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG);t.show();
				finish();
				return;
			}
			if(GalleryActivity.serviceOneSlotFree){
				// If slot one is free but already holds this same clip, the activity simply
				// closes, with no message.
				if(serviceOne.currentPath==currentVideoPath){
					finish();
					return;
				}
				// Every popup path counts itself in GalleryActivity.popupCount, which is checked
				// against 3 above, and sets a GalleryActivity field that onPause tests.
				GalleryActivity.popupCount++;
				GalleryActivity.serviceOneStartMark=250;
				Intent i=new Intent(MainActivity.this, serviceOne.class);   
				i.putExtra("mode", "fullscreen");
				i.putExtra("repeatCounter", repeatMode);
				startService(i);
				Toast t= Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG);
				t.show();
				finish();
			}
			else{
				if(GalleryActivity.serviceTwoSlotFree){
					// Reached only when slot one is taken: a clip whose last prepared height was
					// 1080 pixels is refused a second window.
					if(videoHeight==1080){
						Toast t=Toast.makeText(getApplicationContext(), "Only one Popup allowed ",Toast.LENGTH_SHORT); 
						t.show();
							finish();
						return;
					}
					if((serviceOne.currentPath==currentVideoPath)|| (serviceTwo.mVideoPath==currentVideoPath))
					{
						Toast t=Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_LONG); 
						t.show();
							finish();
						return;
					}
				GalleryActivity.popupCount++;
				GalleryActivity.serviceTwoStartMark=300;
				Intent i=new Intent(MainActivity.this, serviceTwo.class);   
				i.putExtra("mode", "fullscreen");
				i.putExtra("repeatCounter", repeatMode);
				startService(i);
				Toast t= Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG);
				t.show();
					finish();
				}
			else if(GalleryActivity.serviceThreeSlotFree){
				// The third slot is checked against the paths of all three services before it
				// starts.
				if((serviceThree.currentVideoPath==currentVideoPath)||(serviceTwo.mVideoPath==currentVideoPath)|| (serviceOne.currentPath==currentVideoPath))
				{
					Toast t=Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_LONG); 
					t.show();
						finish();
					return;
				}
				GalleryActivity.popupCount++;
				GalleryActivity.serviceThreeStartMark = 400;
				Intent i=new Intent(MainActivity.this, serviceThree.class);   
				i.putExtra("mode", "fullscreen");
				i.putExtra("repeatCounter", repeatMode);
				startService(i);
				Toast t= Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG);
				t.show();
				finish();
			}
			else{
				// No slot is free, so the activity closes without a message.
				finish();
				return;
			}
			}
		}
		else
		{
			// Single-popup mode: DefaultService plays the clip, after the same three-popup cap and
			// a check that it is not already showing this path.
			if(GalleryActivity.popupCount==3){
				Toast t=Toast.makeText(getApplicationContext(), "Maximum limit over", Toast.LENGTH_LONG);t.show();
				finish();
				return;
			}
			if(DefaultService.currentVideoPath==currentVideoPath){
				Toast t=Toast.makeText(getApplicationContext(), "Video already Playing in Popup", Toast.LENGTH_SHORT); 
				t.show();
					finish();
				return;
			}
			GalleryActivity.defaultServiceStartMark=100;
			Intent i=new Intent(MainActivity.this, DefaultService.class);   
			i.putExtra("mode", "fullscreen");
			i.putExtra("repeatCounter", repeatMode);
			startService(i);	
			Toast t= Toast.makeText(getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG);
			t.show();
			finish();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Cancels the pending auto-hide so it cannot run against a finishing activity; any
		// exception here is ignored.
		try{
			controlsHandler.removeCallbacks(hideControlsTask);
		}
		catch(Exception e){};
		try{
			// backgroundPlayKey defaults to true, and then the sound goes on in PlayAudioService
			// from this video's index and position and the activity finishes. Otherwise
			// the subtitle view is detached from the player first, and the slide transition is
			// used.
			if(settings.preferences.getBoolean(settings.backgroundPlayKey, true)){
				startService(new Intent(this, PlayAudioService.class).setAction("com.com.VideoHandler.customnotification.action.startforeground")
						.putExtra("currentSongIndex", currentVideoIndex));
				finish();
			}else{
				if(subtitleView!=null){
					subtitleView.setPlayer(null);
				}
				finish();
				// The slide-in and slide-out animations are applied to the finish requested just
				// above.
				super.onBackPressed();
				overridePendingTransition(R.anim.lit_slide_in_right, R.anim.lit_slide_out_left);
			}
		}catch(Exception e){}
	}

	@Override
	@SuppressLint({ "NewApi", "WrongViewCast" }) public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.player_activity);


		// Must run before anything else here reads settings, since most handlers use this static.
		settings= AppPreferences.getInstance(MainActivity.this);
			playerLayout=(LinearLayout)findViewById(R.id.player);

		rootView=(RelativeLayout)findViewById(R.id.root_view);
		videoView = (VodView)findViewById(R.id.vodView1);
		actionBar=(LinearLayout)findViewById(R.id.actiobar);
		playButton = (Button)findViewById(R.id.play_btn);

		closeButton=(ImageView)findViewById(R.id.btn);
		closeButton.setOnClickListener(new CloseClickListener(this));

		seekBar=(SeekBar)findViewById(R.id.mplayer_seekbar);
		fullscreenButton = (Button)findViewById(R.id.fullscreenbtn);
		forwardButton = (Button)findViewById(R.id.forword_btn);

		backwardButton = (Button)findViewById(R.id.backword_btn);
		popupButton = (Button)findViewById(R.id.popup_btn);

		currentTimeText=(TextView)findViewById(R.id.mplayer_curpos);
		durationText = (TextView)findViewById(R.id.mplayer_maxpos);
		timeFormatter = new TimeFormatter();
		seekBar.setOnSeekBarChangeListener(this);


		operationDialog=findViewById(R.id.operation_volume_brightness);
		// maxVolume is the scale that the right-edge swipe maps its travel onto.
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		 maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		overlayBackground =(ImageView)findViewById(R.id.operation_bg);
		overlayPercent =(ImageView)findViewById(R.id.operation_percent);
		// Declared final because the root view's anonymous touch listener feeds every event to it.
		final GestureDetector volumeBrightnessDetector = new GestureDetector(this, new VolumeBrightnessGestureListener());
			repeatButton=(Button)findViewById(R.id.suffle_btn);
			subtitleView = (SubtitleView) findViewById(R.id.subs_box);
			subtitleButton=(Button)findViewById(R.id.subtitle_btn);
			subtitleTextView=(TextView)findViewById(R.id.SubtitleTextView);
			subtitleLabel=(TextView)findViewById(R.id.subtitle_text);
		forwardButton.setOnTouchListener(new ForwardTouchListener(this));
		backwardButton.setOnTouchListener(new BackwardTouchListener(this));
			fullscreenButton.setOnTouchListener(new FullscreenTouchListener(this));
			buttonEffectRepeat(repeatButton);

		long position = videoView.getCurrentPosition();
		durationText.setText(timeFormatter.formatTime(videoView.getDuration()));
		currentTimeText.setText(timeFormatter.formatTime(position));

		// onStart posts this after 20 s, and each confirmed tap posts it again.
		hideControlsTask = new AutoHideTask(this);
			viewWidth=videoView.getWidth();
			// Both flags are read once here; a settings change takes effect only on the next
			// onCreate.
			subtitlesEnabled = settings.isSubtitleEnabled();
			timedTextEnabled = settings.isInternalSubtitleEnabled();
			GestureDetector tapDetector = new GestureDetector(this,  new TapGestureListener(this));
			if(subtitlesEnabled){
				subtitleView.setVisibility(View.VISIBLE);
			}
			try{
			// Registration is wrapped in try because telephony may be absent or not allowed;
			// playback does not depend on it.
			callStateListener = new CallStateListener(this);
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if(telephonyManager != null) {
				telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}catch(Exception e){}
		fullscreenButton.setOnClickListener(new OrientationToggleListener());
			try{
				// The gallery leaves the chosen clip in these statics before opening the player;
				// nothing here reads the launching intent.
				currentVideoPath = GalleryActivity.lastPath;
				currentVideoIndex = GalleryAdapter.selectedPosition;
				// Any path containing ".mpeg" gets a toast and a finish request.
				if(currentVideoPath.contains(".mpeg")){
					Toast.makeText(getApplicationContext(),"Unsupported Video Format. Pl. Select another Video" ,Toast.LENGTH_LONG).show();
				finish();
				}

				if(settings.isLogFlagEnabled()){
					Uri videoUri = Uri.parse(currentVideoPath);

					videoView.setVideoURI(videoUri);
					seekBar.setProgress(0);
					// The duration may not be known before preparation; ProgressUpdateTask resets
					// the max from getDuration() every 100 ms, so this first value is soon
					// replaced.
					seekBar.setMax(videoView.getDuration());
				}
				else{
					Uri videoUri = Uri.parse(currentVideoPath);
					videoView.setVideoURI(videoUri);
					seekBar.setProgress(0);
					seekBar.setMax(videoView.getDuration());
				}
			}catch(Exception e){}
		// onInfo, which lists embedded text tracks, is only hooked up on API 17 and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) 
		{
			videoView.setOnInfoListener(this);

		}
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {

				// The timed-text listener is attached to the prepared MediaPlayer, so it is
				// attached again each time a new clip is prepared.
				if(timedTextEnabled){
					arg0.setOnTimedTextListener(new TimedTextListener());
				}

				if(subtitlesEnabled && currentVideoPath!=null){
					subtitleView.setPlayer(arg0);
					// Subtitles come from a sibling file with the extension replaced, so
					// /sdcard/a/clip.mp4 loads /sdcard/a/clip.srt; a file name with no dot is kept whole.
					int dot = currentVideoPath.lastIndexOf(".");
					subtitleView.loadSubtitles((dot > currentVideoPath.lastIndexOf("/") ? currentVideoPath.substring(0, dot) : currentVideoPath)+ ".srt", "application/x-subrip");
				}
				// Stored statically so launchPopup can read the size of the last prepared clip.
				videoWidth=arg0.getVideoWidth();

				videoHeight=arg0.getVideoHeight();
			}

			public class TimedTextListener implements OnTimedTextListener{
				@Override
				public void onTimedText(MediaPlayer mp, TimedText text) {
					// A null event or null text clears the line, so a cue disappears when the
					// player reports its end.
					if(text!=null){
						if(text.getText()!=null){
							subtitleTextView.setText(text.getText());
						}else{
							subtitleTextView.setText("");
						}
					}else{
						subtitleTextView.setText("");
					}
				}
			}
		});
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows the next action: play icon while paused, the blue pause icon
				// while playing.
				if(videoView.isPlaying()){
					playButton.setBackgroundResource(R.drawable.new_ply);
					videoView.pause();
				}
				else{
					playButton.setBackgroundResource(R.drawable.tab_pos_blue);
					videoView.start();
				}
			}
		});

		backwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index only moves here when viewWidth equals 2; the branches below step back
				// from currentVideoIndex and skip featured entries.
				if(viewWidth==2)
				--currentVideoIndex;
				// At index 0 or below it wraps to the end and skips a featured last entry; with 5
				// items and item 4 featured it plays item 3.
				if(currentVideoIndex<=0){
					Toast.makeText(getApplicationContext(),"Last Video of Folder",Toast.LENGTH_SHORT).show();
					if(GalleryAdapter.mediaItems.get(GalleryAdapter.mediaItems.size()-1).isFeatured)
					{
						playVideoAt(GalleryAdapter.mediaItems.size()-2);
					}
					else{
						playVideoAt(GalleryAdapter.mediaItems.size()-1);
					}

				}
				else if(GalleryAdapter.mediaItems.get(currentVideoIndex - 1).isFeatured){
					// A featured entry just behind is skipped: at index 3 with item 2 featured it
					// plays item 1, while at index 1 with item 0 featured it wraps to the last
					// item.
					if(currentVideoIndex>1){
						playVideoAt(currentVideoIndex - 2);
					}
					else{
						Toast.makeText(getApplicationContext(),"Last Video of Folder",Toast.LENGTH_SHORT).show();
						playVideoAt(GalleryAdapter.mediaItems.size()-1);
					}
				}
				else{
					playVideoAt(currentVideoIndex - 1);
				}
			}
		});
		popupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 23 the popup needs the draw-over-apps permission; without it a dialog
				// offers the settings screen instead of launching.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(getApplicationContext())) {
						String su= getString(R.string.System_permission_dialog_message);
						final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.MyAlertDialogStyle));
						alertDialog.setTitle("Permission needed");
						alertDialog.setMessage(su);
						// The positive button is labelled "Cancel" and the negative one "Open
						// Settings"; their listeners decide what each does.
						alertDialog.setPositiveButton("Cancel", new CancelPermissionListener(MainActivity.this));
						alertDialog.setNegativeButton("Open Settings", new OpenSettingsListener(MainActivity.this));
						alertDialog.show();
					} else {
						launchPopup();
					}
				} else {
					launchPopup();}
			}
		});

		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips one featured entry going forward and wraps to 0 at the end. With 5 items,
				// index 2 and item 3 featured it plays 4; at index 3 with item 4 featured, or at
				// index 4, it plays 0.
				if(currentVideoIndex<GalleryAdapter.mediaItems.size()-1){
					Log.e("GridViewAds", "flag=="+GalleryAdapter.mediaItems.get(currentVideoIndex+1).isFeatured+"and position=="+(currentVideoIndex+1));
					if(!GalleryAdapter.mediaItems.get(currentVideoIndex + 1).isFeatured)
					playVideoAt(currentVideoIndex+1);
					else if(currentVideoIndex < (GalleryAdapter.mediaItems.size()-2)){
						playVideoAt(currentVideoIndex+2);
					}
					else{
						Toast.makeText(getApplicationContext(),"First Video of Folder",Toast.LENGTH_LONG).show();
						playVideoAt(0);
					}

				}
				else{
					Toast.makeText(getApplicationContext(),"First Video of Folder",Toast.LENGTH_LONG).show();
					playVideoAt(0);
				}
			}
		});
			repeatButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press cycles 0 to 1 to 2 and back to 0, and the icon is updated to
					// match.
					if(repeatMode==0)
						repeatMode=1;
					else if(repeatMode==1)
						repeatMode=2;
					else if(repeatMode==2)
						repeatMode=0;
					Log.e("DefaultServ", "repeatCounter=="+repeatMode);
					updateRepeatIcon();
				}

			});
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(),"Unsupported Video Format. Pl. Select another Video" ,Toast.LENGTH_LONG).show();
				if(autoPlayNext){
						try{
					// Steps straight to the next list entry, without the featured-entry skip the
					// buttons use; any exception is swallowed.
					currentVideoIndex++;
					currentVideoPath = selectedVideoPath =  GalleryAdapter.mediaItems.get(currentVideoIndex).path;
					Uri videoUri = Uri.parse(selectedVideoPath);
					if(settings.isLogFlagEnabled()){
						videoView .setVideoURI(videoUri);
							seekBar.setProgress(0);
							seekBar.setMax(videoView.getDuration());
					}
					else{
						videoView .setVideoURI(videoUri);
							seekBar.setProgress(0);
							seekBar.setMax(videoView.getDuration());
					}
					if(settings.isLogFlagEnabled()){
						videoView .start();
					}
					else{
						videoView .start();
					}
					scheduleProgressUpdate();

				}catch(Exception e){}
				}
				else{
					finish();
				}
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Mode 2 advances with the same featured skip and wrap as the next button, but
				// without the toast.
				if(repeatMode==2){
					if(currentVideoIndex < GalleryAdapter.mediaItems.size()-1)
					{
						Log.e("GridViewAds", "flag=="+GalleryAdapter.mediaItems.get(currentVideoIndex+1).isFeatured+"and position=="+(currentVideoIndex+1));
						if(!GalleryAdapter.mediaItems.get(currentVideoIndex + 1).isFeatured)
						playVideoAt(currentVideoIndex+1);
						else if(currentVideoIndex < (GalleryAdapter.mediaItems.size()-2))
						{ playVideoAt(currentVideoIndex+2);}
							else{playVideoAt(0);}

					}
					else
					{
						playVideoAt(0);
					}
				}
				else if(repeatMode==1){
					// Mode 1 reloads and restarts the same index through playVideoAt.
					playVideoAt(currentVideoIndex);
				}
				else{
					// Mode 0 only resets the icon; the clip stays at its end.
					playButton.setBackgroundResource(R.drawable.new_ply);
				}
			}
		});

		rootView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Every touch goes to both detectors, so one gesture can both change volume or
				// brightness and, if it ends as a single tap, toggle the controls.
				volumeBrightnessDetector.onTouchEvent(arg1);
				if(arg1.getAction()==MotionEvent.ACTION_UP){
					// The swipe ends: the overlay hides and the next swipe takes new baselines.
					operationDialog.setVisibility(View.GONE);
					savedVolume=-1;
					savedBrightness=-1;
				}
				// A tap, and only a tap, toggles the controls.
				tapDetector.onTouchEvent(arg1);
				return true;
			}
		});

	}

	@Override
	public void onDestroy() {
		// Stops the 100 ms progress loop and the call listener; both would otherwise keep pointing
		// at this activity.
		progressHandler.removeCallbacks(progressUpdater);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(telephonyManager != null && callStateListener != null) {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	// callback for completion of video playback
	@Override
	public void onCompletion(MediaPlayer player) {
	}
	@Override
	public void onPause() {
		// Detaching the player stops SubtitleView from polling a player that is about to pause.
		if(subtitlesEnabled && subtitleView!=null){
			subtitleView.setPlayer(null);
		}
		super.onPause();
		// The position kept here is restored by onStart when the activity comes back, and by
		// onResume when a call paused playback (resumeState 1, set only by CallStateListener).
		savedPosition = videoView.getCurrentPosition();
		// Once any popup service has been started from the app, leaving the player ends it instead
		// of keeping it paused.
		if(GalleryActivity.defaultServiceStartMark==100 || GalleryActivity.serviceOneStartMark==250 || GalleryActivity.serviceTwoStartMark==300 || GalleryActivity.serviceThreeStartMark==400)
		{
				finish();
		}
		else
		{
			settings.preferences.getBoolean(settings.lockscreenActivityKey, true);
			settings.isLogFlagEnabled();
		}
		// The play icon is shown so the button matches the paused state when the user returns.
		if(videoView.isPlaying()){
			videoView.pause();
			playButton.setBackgroundResource(R.drawable.tab_play);
		}
	}
	/**
	 * Every list move goes through here: it updates both static paths and the index, resets the
	 * seek bar, starts playback and posts the progress task. It does not skip featured entries, so
	 * callers pick the index.
	 */
	public void playVideoAt(int index) {
		String vpath =   GalleryAdapter.mediaItems.get(index).path;
		currentVideoPath = selectedVideoPath = vpath;
		currentVideoIndex = index;
		videoView.setVideoURI(Uri.parse(vpath));
		seekBar.setProgress(0);
		seekBar.setMax(videoView.getDuration());
		videoView.start();
		scheduleProgressUpdate();
		playButton.setBackgroundResource(R.drawable.tab_pos_blue);

	}
	/**
	 * Pressing shows the blue icon of the current mode and releasing shows the white one.
	 */
	public void buttonEffectRepeat(View button){
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if(repeatMode==0){repeatButton.setBackgroundResource(R.drawable.pause_one_blue);}
						else if(repeatMode==2){repeatButton.setBackgroundResource(R.drawable.reapeat_list_blue);}
						else{repeatButton.setBackgroundResource(R.drawable.reapeat_one_blue);}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if(repeatMode==0){repeatButton.setBackgroundResource(R.drawable.pause_one_white);}
						else if(repeatMode==2){repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);}
						else{repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);}
						break;
					}
				}
				// Returning false lets the click listener run after the release, which cycles the
				// mode and sets the new white icon.
				return false;
			}
		});
	}
	/**
	 * Maps repeatMode to its white icon; any value outside 0 to 2 leaves the icon unchanged.
	 */
	public void updateRepeatIcon(){
		if(repeatMode==0)repeatButton.setBackgroundResource(R.drawable.pause_one_white);
		else if(repeatMode==1)repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);
		else if(repeatMode==2)repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// A refused permission only gets a toast here; the popup is not launched from this
		// callback.
		if (requestCode == overlayPermissionRequestCode) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(MainActivity.this)) {
						Toast.makeText(MainActivity.this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
					} 
				}
		}
			}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try{
		// Landscape hides the action bar and portrait shows it; any other orientation returns
		// before the invalidate.
		int currentOrientation = newConfig.orientation;		
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			actionBar.setVisibility(View.GONE);
		}
		else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setVisibility(View.VISIBLE);
		}
		else {
			return;
		}
		actionBar.invalidate();
		}catch(Exception e){}

	}
	/**
	 * playerLayout holds the controls; AutoHideTask and single taps both switch it through here.
	 */
	public void toggleControls(){
		if(playerLayout.getVisibility()==View.VISIBLE)
			playerLayout.setVisibility(View.GONE);
		else{
			playerLayout.setVisibility(View.VISIBLE);
			playerLayout.invalidate();
		}
	}
	/**
	 * One run of progressUpdater after 100 ms, which then keeps reposting itself.
	 */
	public void scheduleProgressUpdate() {
		progressHandler.postDelayed(progressUpdater, 100);
	}
	/**
	 * Created as a field initializer, so it exists before onCreate and is the same instance that
	 * onDestroy removes.
	 */
	public Runnable progressUpdater = new ProgressUpdateTask(this);

	@SuppressLint("NewApi")
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Runs on every info event while embedded subtitles are enabled, so the track list is
		// rebuilt and the first text track selected again each time.
		if(timedTextEnabled){
			TrackInfo trackInfoArray[] = mp.getTrackInfo();
			if(!subtitleTracks.isEmpty()){
				subtitleTracks.clear();
			}
			boolean firstTimeFound=true;
			trackOffset=0;
			// Example: tracks video, audio, text, text. At i=2 trackOffset is 2, so the label is
			// Track 1, and at i=3 it is Track 2; track 2 is selected and selectedTrackIndex
			// becomes 2.
			for(int i=0;i<trackInfoArray.length;i++){
				if(trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
					trackOffset++;
				if(trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT){
					// trackOffset counts audio and video tracks seen so far and is used to number
					// timed-text tracks among themselves; each one is added after those before it.
					subtitleTracks.add("Track "+ (i-(trackOffset-1)) +" - ["+trackInfoArray[i].getLanguage()+"]");
					if(firstTimeFound){
						mp.selectTrack(i);
						selectedTrackIndex=i;
						firstTimeFound=false;
					}

				}
						if(trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
							trackOffset++;
			}
			// Stays visible when no text track was found, or when the first one is track 0.
			if(selectedTrackIndex!=0)
				subtitleLabel.setVisibility(View.GONE);
		}
		return true;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek; progress set by ProgressUpdateTask arrives with fromUser
		// false and is ignored here.
		if (fromUser) {
			seekBar.setMax(videoView.getDuration());
			videoView.seekTo(seekBar.getProgress());
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Runs once at the start of each drag.
		if(settings.isLogFlagEnabled()){
			seekStepMs += 10*1000;
		}
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try{
			// Any problem, such as a missing key, is swallowed, and the clip stays where it was.
			restoredPosition = savedInstanceState.getInt("Position");
			videoView.seekTo(restoredPosition);
			videoView.start();
		}catch(Exception e){}
	}
	@Override
	public void onResume() {
		// Resumes a call-paused clip from the onPause position; state 2 keeps later resumes from
		// doing it again.
		if(resumeState==1){
			resumeState=2;
			videoView.seekTo(savedPosition);
			videoView.start();
			playButton.setBackgroundResource(R.drawable.tab_pos_blue);

		}
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "Position" so onRestoreInstanceState can seek back after the activity is
		// recreated.
		int currentPosition=videoView.getCurrentPosition();
		outState.putInt("Position",currentPosition);
		// When PlayAudioService reports state 40, this restarts the video and moves the state to
		// 50, as onStart does.
		if(PlayAudioService.serviceState==40){
			videoView.start();
			PlayAudioService.serviceState=50;
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		try{
		// The controls hide 20 s after each start unless a tap reschedules them.
		controlsHandler.postDelayed(hideControlsTask, 20000);
		}catch(Exception e){}
		Log.e("on appopen", "on appopen PlayAudioService.flag_open_video="+ PlayAudioService.serviceState);
		// State 40: the video takes over from background audio at the audio player's position and
		// index, then releases that player and stops the service.
		if(PlayAudioService.serviceState==40){
			try{
				PlayAudioService.serviceState=50;
				currentVideoIndex=PlayAudioService.currentIndex;
				int  currentPosition=PlayAudioService.mediaPlayer.getCurrentPosition();
				currentVideoPath= PlayAudioService.currentSource;
				videoView.setVideoPath(Uri.parse(PlayAudioService.currentSource).toString());
				videoView.seekTo(currentPosition);
				videoView.start();
				playButton.setBackgroundResource(R.drawable.tab_pos_blue);

				scheduleProgressUpdate();
				PlayAudioService.mediaPlayer.pause();
				PlayAudioService.mediaPlayer.stop();
				PlayAudioService.mediaPlayer.release();
				stopService(new Intent(MainActivity.this,PlayAudioService.class));
			}
			catch(Exception e){}
		}
		else{
			Log.e("MainActivity", " mVodView.start() else else");
			try{
				if(PlayAudioService.serviceState==100 ){
					if(PlayAudioService.mediaPlayer!=null){
						if(PlayAudioService.mediaPlayer.isPlaying(	)){
							PlayAudioService.mediaPlayer.pause();}
						PlayAudioService.mediaPlayer.stop();
						PlayAudioService.mediaPlayer.release();
					}
					stopService(new Intent(MainActivity.this,PlayAudioService.class));
				}
				PlayAudioService.serviceState=50;
				// onCreate took index and path from the gallery and next/previous move them, so a
				// return goes on with the clip on screen, at the position onPause kept.
				videoView.setVideoURI(Uri.parse(currentVideoPath));
				// savedPosition is 0 until the first onPause, so the first start plays from the
				// beginning.
				videoView.seekTo(savedPosition);
				videoView.start();
				playButton.setBackgroundResource(R.drawable.tab_pos_blue);
				scheduleProgressUpdate();
			}catch(Exception e){}
		}
		// repeatMode is static and a service may have carried it, so the icon is refreshed on each
		// start.
		updateRepeatIcon();
	}
	public ImageView overlayBackground;
	/**
	 * Maps a vertical drag on the screen edges to volume or brightness, always measured from where
	 * the drag began against a baseline taken at its first scroll event. Drags that start in the
	 * middle three-fifths change nothing.
	 */
	public class VolumeBrightnessGestureListener extends SimpleOnGestureListener {

		public VolumeBrightnessGestureListener() {
			super();
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			// startY comes from the first event of the drag, and y from the current event in
			// screen coordinates.
			float startX = e1.getX(),startY = e1.getY();

			int y =(int) e2.getRawY();
			 Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();

			if(startX > windowWidth * 4.0 /5)// right side						
			{
				// Upward travel is positive: on a 2000-pixel-high screen, a 400-pixel swipe up
				// gives 0.2.
				float percent = (startY - y) / windowHeight;
				if (savedVolume == -1) {
					savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (savedVolume < 0){	
						savedVolume = 0;
					}
						overlayBackground.setImageResource(R.drawable.video_volumn_bg);
					operationDialog.setVisibility(View.VISIBLE);

				}
				// Example: maxVolume 15, baseline 5, percent 0.2 gives 3 + 5 = 8, clamped to the
				// range 0 to 15.
				int volume = (int)(percent * maxVolume) + savedVolume;
				if (volume > maxVolume){					
					volume = maxVolume;
				}
				else if (volume < 0) {
						volume = 0;
					}
				
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume, 0);
				ViewGroup.LayoutParams lp = overlayPercent.getLayoutParams();
				// The overlay bar fills the same fraction of operation_full's width as volume does
				// of maxVolume.
				lp.width = findViewById(R.id.operation_full).getLayoutParams().width * volume / maxVolume;
				overlayPercent.setLayoutParams(lp);
			}
			else if(startX < windowWidth / 5.0)						// left side
			{
				float percent = (startY - y) / windowHeight;
				if (savedBrightness < 0) {
					// A window with no brightness override reports a negative value, and that is
					// replaced by a 0.5 baseline.
					savedBrightness = getWindow().getAttributes().screenBrightness;
					
					if (savedBrightness <= 0){
						savedBrightness = 0.5f;
					}
					if (savedBrightness < 0.01f) {
						savedBrightness = 0.01f;
					}
					overlayBackground.setImageResource(R.drawable.video_brightness_bg);
					operationDialog.setVisibility(View.VISIBLE);
				}
				WindowManager.LayoutParams lpMain = getWindow().getAttributes();
				// Example: baseline 0.5 plus 0.2 gives 0.7, clamped to the range 0.01 to 1.0.
				float brightness =  savedBrightness + percent;
				lpMain.screenBrightness = brightness;
				if (lpMain.screenBrightness > 1.0f){
					lpMain.screenBrightness = 1.0f;
				}
				else if (lpMain.screenBrightness < 0.01f){
					lpMain.screenBrightness = 0.01f;
				}
				getWindow().setAttributes(lpMain);

	                ViewGroup.LayoutParams lp = overlayPercent.getLayoutParams();
	                lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpMain.screenBrightness);
	                overlayPercent.setLayoutParams(lp);
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * The constructor argument is not stored; the listener uses the enclosing activity directly.
	 */
	public class TapGestureListener extends SimpleOnGestureListener {
		public TapGestureListener(MainActivity mainActivity) {
			super();
		}
		
		/**
		 * Fires only once a double tap is ruled out; it restarts the 20 s hide timer and then
		 * toggles the controls.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			controlsHandler.removeCallbacks(hideControlsTask);
			controlsHandler.postDelayed(hideControlsTask, 20000);
			toggleControls();
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent ev) {			
			return super.onDoubleTapEvent(ev);
		}
	}
	
	/**
	 * Each click flips between locked portrait and locked landscape, and the activity then no
	 * longer follows the sensor.
	 */
	public class OrientationToggleListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
				boolean tempLand=landscapeLocked;
				fullscreenButton.setBackgroundResource(R.drawable.screen_rotation);
			if (tempLand) {
					landscapeLocked = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} 
			else {
					landscapeLocked = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	
	/**
	 * Refreshes the seek bar and both time labels from the static videoView, then reposts itself
	 * every 100 ms until onDestroy removes it.
	 */
	public class ProgressUpdateTask implements Runnable {

		public final MainActivity activity;

		public ProgressUpdateTask(MainActivity activity) {
			this.activity = activity;
				
		}
		@Override
		public void run() {
			activity.seekBar.setMax(videoView.getDuration());
			activity.seekBar.setProgress(videoView.getCurrentPosition());
			long position =((long) videoView.getCurrentPosition());

			activity.durationText.setText(activity.timeFormatter.formatTime(videoView.getDuration()));
			activity. currentTimeText.setText(activity.timeFormatter.formatTime(position));
			activity.progressHandler.postDelayed(this, 100);
		}
	}
	public class CallStateListener extends PhoneStateListener {
		public final MainActivity activity;

		public CallStateListener(MainActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook pause a playing clip and mark resumeState 1; only ringing also
			// switches to the play icon. Idle restarts playback while the mark is 1 but leaves it
			// at 1.
			switch( state ) {
			case TelephonyManager.CALL_STATE_RINGING:
				if(videoView!=null && videoView.isPlaying()) {
					activity.resumeState=1;
					videoView.pause();
					playButton.setBackgroundResource(R.drawable.tab_play);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(videoView!=null && videoView.isPlaying()) {
					activity.resumeState=1;
					videoView.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if(activity.resumeState==1){
					videoView.start();
					playButton.setBackgroundResource(R.drawable.tab_pos_blue);

				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	/**
	 * Hides the controls only if they are shown, since toggleControls would otherwise bring them
	 * back.
	 */
	public class AutoHideTask implements Runnable {
		public final MainActivity activity;

		public AutoHideTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.playerLayout.isShown())
				activity.toggleControls();
		}
	}
	
	public class CloseClickListener implements View.OnClickListener {
		public final MainActivity activity;
		public CloseClickListener(MainActivity mainActivity) {
			this.activity = mainActivity;
		}

		@Override
		public void onClick(View view) {
			// Ends the player without starting any service, unlike the back key with background
			// play on.
			activity.finish();
		}
	}

}
