/*
 * Runs a floating video window over other apps and drives its playback controls. onCreate inflates
 * the popup layout once, wires the buttons, gesture detectors and error handler, adds the view to
 * the WindowManager, starts the subtitle loader and registers a call-state listener.
 * onStartCommand then picks a video source from launchScreen and the "mode" extra, starts it, and
 * installs a prepared listener that sizes the window from the video's aspect ratio. A runnable
 * reposted on handler refreshes the seek bar and time labels every 100 ms. The playlist is the
 * shared GalleryAdapter.mediaItems list, and static fields such as launchScreen, repeatCounter,
 * seekPosition, mVideoPath and donotRePlay carry state between this service and other classes.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.common.text.util.StringBuilderUtils;
import app.video.player.core.ads.AdController;
import app.gallery.adapter.GalleryAdapter;
import app.video.player.core.media.info.PlaybackInfo;
import app.video.player.core.popup.AppUtils;
import app.video.player.core.popup.CloseClickListener;
import app.video.player.core.popup.CompletionListener;
import app.video.player.core.popup.LoaderCallback;
import app.video.player.core.popup.OpenSettingsListener;
import app.video.player.core.popup.OverlayCancelListener;
import app.video.player.core.popup.PlayPauseListener;
import app.video.player.core.popup.PopupToggleListener;
import app.video.player.core.popup.PopupTouchListener;
import app.video.player.core.popup.SubtitleToggleListener;
import app.video.player.core.popup.TimeFormatter;
import app.video.player.core.popup.TimedTextListener;
import app.settings.AppPreferences;
import app.video.player.core.subtitle.SubtitleLoader;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule.SubtitleView;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.VodView;

import java.util.ArrayList;

/**
 * The service is its own seek bar listener, so a drag stops the periodic refresh and seeks on
 * release, and its own info listener, which builds the timed-text track list for each new player.
 */
@SuppressLint("NewApi")
public class serviceTwo extends Service  implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener {
	
	/* Variable of Select tranks*/
	public int selectedTrack = 0 ;
	/**
	 * isSubtitleOn makes onPrepared look for a ".srt" file next to the video and feed it to
	 * subtitleView.
	 */
	public boolean isSubtitleOn = false, isSubtitleOnOff = false;
	/**
	 * Counts the audio and video tracks seen so far while onInfo scans a player's tracks; it turns
	 * a raw track index into a slot in trackLabels.
	 */
	public int trackOffset = 0 ;
	/**
	 * Holds the "mode" extra of the latest start intent; "popup" takes the path from
	 * GalleryActivity.lastPath, any other value takes MainActivity's current video.
	 */
	public String mMediaPlayMode = "" ;
	/**
	 * Slot 0 holds "Disable", and each later slot one timed-text track; onInfo rebuilds the list
	 * for each new player.
	 */
	public ArrayList<String> trackLabels = new ArrayList<String>();
	/**
	 * The player handed to the latest onPrepared or first onInfo call of the current video.
	 */
	public MediaPlayer mMediaPlayer ;
	// the MediaPlayer whose tracks onInfo has listed; VideoView makes a new one for each video
	public MediaPlayer tracksListedFor;
    /* Variable of Select tranks*/
	
	public VodView videoView;
	/**
	 * The call handler pauses and resumes this player instead of videoView when launchScreen is
	 * 300.
	 */
	public MediaPlayer audioPlayer;
	public WindowManager windowManager;	
	public TextView currentPosText;
	public TextView maxPosText;
	public SeekBar seekBar;
    public Button popupButton,playButton,fullscreenButton, shuffleButton;
	public Button forwardButton,backwardButton,closeButton,subtitleButton,appButton;
	
	/**
	 * Static launch mode shared with other classes. 400 means resume mVideoPath at seekPosition
	 * and ignore the subtitle preferences; 300 sends call handling to audioPlayer; onStartCommand
	 * sets 400 to 3 once it has used it.
	 */
	public static int launchScreen;
	public boolean unusedFlag;
	/**
	 * Turns on the in-stream timed-text listener in onPrepared and the track scan in onInfo.
	 */
	public boolean timedTextEnabled=false;
	/**
	 * Hides the controls 20 s after a start or a confirmed tap, but only if both bars are up, so
	 * it never brings hidden controls back.
	 */
	public Runnable hideRunnable;
	/**
	 * One layout object reused for the first addView and every later updateViewLayout; its size
	 * and position are changed in place.
	 */
	public WindowManager.LayoutParams windowManagerParams;
	/**
	 * Created while onCreate runs on the main thread, so runnable runs there too and may touch the
	 * views.
	 */
	public Handler handler = new Handler();
	public RelativeLayout upLayout;
	/**
	 * Converts between millisecond positions and the seek bar's 0 to 100 progress range.
	 */
	public TimeFormatter timeFormatter ;
	/**
	 * Index in GalleryAdapter.mediaItems of the video now loaded.
	 */
	public int currentIndex = 0;
	/**
	 * -1 until the error handler reloads an item; it then holds that item's index so the same item
	 * is reloaded at most once in a row.
	 */
	public int reloadedIndex = -1;
	public LinearLayout bottomLayout;
	public RelativeLayout video_frame;
	public View popupView;
	/**
	 * screenWidth holds the long side of the display and screenHeight the short side, whatever the
	 * orientation at creation.
	 */
	public int screenHeight,screenWidth,videoHeight,videoWidth;
	/**
	 * Video width over height from onPrepared, e.g. 1280x720 gives 1.777...; it stays 0 until the
	 * first prepare.
	 */
	public float aspectRatio;
	public ScaleGestureDetector scaleGestureDetector;
	public GestureDetector gestureDetector;
	/**
	 * Each run reposts itself after 100 ms, so a single post starts a refresh loop that lasts
	 * until handler.removeCallbacks(runnable). Posting it again while it is queued adds a second
	 * loop, which is why the seek bar callbacks remove it before rescheduling.
	 */
	public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            
        	final long totalDuration = videoView.getDuration();
            final long currentDuration = videoView.getCurrentPosition();

            // Updating progress bar
            StringBuilderUtils.formatTime(timeFormatter, totalDuration, StringBuilderUtils.newBuilder(""), maxPosText);
            StringBuilderUtils.formatTime(timeFormatter, currentDuration, StringBuilderUtils.newBuilder(""), currentPosText);

            // setMax(100) is applied wherever playback starts, so the progress from
            // positionToProgress lands on the same 0 to 100 scale.
            seekBar.setProgress(timeFormatter.positionToProgress(currentDuration,totalDuration));

            handler.postDelayed(this, 100);
        }
    };
    /**
     * Static context set in onCreate, passed to AppUtils.requestFullscreen, and set to null when
     * the error handler stops the service at the end of the list.
     */
    public static Context mContext;
	
	public static AppPreferences prefs;
	public PlaybackInfo playbackInfo;
	public Intent intent;
	/**
	 * Repeat mode, cycled 0, 1, 2 by the shuffle button and shown by updateRepeatIcon; the normal
	 * start path overwrites it from the "repeatCounter" extra.
	 */
	public static int repeatCounter;
	/**
	 * Position that the launchScreen 400 path seeks to before restarting mVideoPath.
	 */
	public static int seekPosition;
	public TextView subtitleBox;
	public SubtitleView subtitleView ;
	public SubtitleLoader mSubtitleLoader;
	private static final String SUBTITLE_MIME_TYPE = "application/x-subrip";
	/**
	 * Static path of the current video; onPrepared derives the ".srt" path from it, and the error
	 * handler sets it to null when the list runs out.
	 */
	public static String mVideoPath ;
	public String videoPath = "";
	/**
	 * A Boolean object, so every read checks for null first. While true, the call handler leaves
	 * audioPlayer alone; the launchScreen 400 start clears it again.
	 */
	public static Boolean donotRePlay = false;
	/**
	 * The error handler sets this to 2 after moving on, and the backward button then steps back
	 * one extra place before its usual logic and resets it to 1.
	 */
	public int errorCounter=1;
	/**
	 * True while the window uses the enlarged layout; onPrepared and exitFullscreen size the
	 * window by it.
	 */
	public boolean isFullscreen=false;
	public serviceTwo obj;
	public Thread fullscreenThread;
	/**
	 * Volatile so the polling thread sees a clear made on the main thread by exitFullscreen.
	 */
	public volatile Boolean threadRunning = true;
	/**
	 * Read from preferences on normal starts; on a launchScreen 400 start, true means the window
	 * is only re-added and playback is not restarted.
	 */
	public boolean backgroundPlayingPopup = false;
	public AdController adController ;
	/**
	 * Carries only the auto-hide timer; each confirmed tap removes and reposts hideRunnable on it.
	 */
	public Handler hideHandler = new Handler();
	/**
	 * Registered for call-state events at the end of onCreate and unregistered with LISTEN_NONE in
	 * onDestroy.
	 */
	public PhoneStateListener phoneStateListener;
	// Set only where the call listener itself pauses a playing video, so idle resumes only that.
	public boolean pausedByCall = false;
	
	/**
	 * Cycles 0 to 1 to 2 and back to 0; any value outside 0..2 is left as it is. The counter is
	 * static, so the state outlives this instance.
	 */
	public static void cycleRepeatCounter(serviceTwo service) {
		if (repeatCounter == 0) {
			repeatCounter = 1;
		} else if (repeatCounter == 1) {
			repeatCounter = 2;
		} else if (repeatCounter == 2) {
			repeatCounter = 0;
		}
		Log.e("DefaultServ", StringBuilderUtils.newBuilder("repeatCounter==").append(repeatCounter).toString());
	}
	
	/**
	 * Looks the path up in the shared list, so a position outside it throws
	 * IndexOutOfBoundsException before anything changes. The URI is set before start, the bar is
	 * reset to 0 of 100, a refresh loop is scheduled and the play button switches to the pause
	 * icon.
	 */
	public static void playVideo(serviceTwo service, int position) {
		service.videoPath = GalleryAdapter.mediaItems.get(position).path;
		service.currentIndex = position;
		Uri uri = Uri.parse(service.videoPath);
		mVideoPath = service.videoPath;
		service.videoView.setVideoURI(uri);
		service.seekBar.setProgress(0);
		service.seekBar.setMax(100);
		service.videoView.start();
		service.scheduleSeekbarUpdate();
		service.playButton.setBackgroundResource(R.drawable.pause_1);
	}
	
	/**
	 * Builds the whole popup once per service instance; onStartCommand only chooses and starts the
	 * video.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		
		timeFormatter = new TimeFormatter();
		
		mContext = this;

		prefs = AppPreferences.getInstance(this);
		playbackInfo=PlaybackInfo.getInstance(this);

		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Normalises the display size: a portrait 1080x1920 screen gives getWidth 1080, so
		// screenHeight is 1080 and screenWidth 1920, the same pair a landscape 1920x1080 screen
		// gives directly.
		if (getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = window.getDefaultDisplay().getWidth();
			screenHeight = window.getDefaultDisplay().getHeight();
		} else {
			screenHeight = window.getDefaultDisplay().getWidth();
			screenWidth = window.getDefaultDisplay().getHeight();
		}

		adController = new AdController(this);
		windowManagerParams = new WindowManager.LayoutParams();
		// An overlay window type drawn above apps; FLAG_NOT_TOUCH_MODAL lets touches outside the
		// popup reach the windows behind it, and FLAG_NOT_FOCUSABLE keeps key input away from it.
		windowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		windowManagerParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowManagerParams.gravity = Gravity.CENTER;

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view becomes the root of its own window through
		// addView.
		popupView = layoutInflater.inflate(R.layout.popup, null);
		scaleGestureDetector = new ScaleGestureDetector(this,new ScaleListener());

		videoView  = popupView.findViewById(R.id.videoView);
		seekBar = popupView.findViewById(R.id.mplayer_seekbar);
		currentPosText = popupView.findViewById(R.id.mplayer_curpos);
		maxPosText = popupView.findViewById(R.id.mplayer_maxpos);
		shuffleButton = popupView.findViewById(R.id.suffle_btn);
		popupButton = popupView.findViewById(R.id.popup_btn);
		playButton = popupView.findViewById(R.id.play_btn);
		bottomLayout = popupView.findViewById(R.id.bottom_layout);
		upLayout = popupView.findViewById(R.id.up_layout);
		forwardButton = popupView.findViewById(R.id.forword_btn);
		backwardButton = popupView.findViewById(R.id.backword_btn);
		video_frame = popupView.findViewById(R.id.video_frame);
		
		subtitleView = popupView.findViewById(R.id.subs_box);
		subtitleBox = popupView.findViewById(R.id.SubtitleTextView);
		subtitleButton = popupView.findViewById(R.id.subtitle_btn);
		
		fullscreenButton = popupView.findViewById(R.id.fullscreenplayer);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(0);
		seekBar.setMax(100);
		
		appButton = popupView.findViewById(R.id.app);
		
		// Fills both time labels once so they show values before the first refresh run.
		long totalDuration = videoView.getDuration();
		long currentPosition = videoView.getCurrentPosition();
		StringBuilderUtils.formatTime(timeFormatter, currentPosition, StringBuilderUtils.newBuilder(""), currentPosText);
		StringBuilderUtils.formatTime(timeFormatter, totalDuration, StringBuilderUtils.newBuilder(""), maxPosText);
		
		hideRunnable = new Runnable() {
            @Override
            public void run() {
                if(upLayout.isShown() && bottomLayout.isShown()){
                	toggleVisibility();
                }
            }
        };
        
        // The 400 launch starts from index 0 with both subtitle kinds off and keeps
        // backgroundPlayingPopup false; other launches read the preferences and the gallery's
        // selected position.
        if(launchScreen == 400){ // popup mode from Lockscreen|||||popup click
            currentIndex = 0;
            isSubtitleOn = false;
            timedTextEnabled = false;
        } else{
			this.backgroundPlayingPopup = prefs.isBackgroundPlayingPopupEnabled();		
			isSubtitleOn =  prefs.isSubtitleEnabled();
	        currentIndex =  GalleryAdapter.selectedPosition;// by default position 
			timedTextEnabled = prefs.isInternalSubtitleEnabled();
        }
        
		if (isSubtitleOn) {   	        		
			subtitleView.setVisibility(View.VISIBLE);
        }
		
		fullscreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A second click while enlarged shrinks the window back; otherwise the enlargement
				// waits on the fullscreen request shown by AppUtils.
				if (isFullscreen) {

					exitFullscreen();

				} else {
					
					// While the request is pending, the buttons are disabled and dimmed to half
					// opacity. closeButton is only looked up near the end of onCreate, but this
					// handler runs after onCreate, so it is set by then.
					AppUtils.requestFullscreen(mContext);	
					
					Toast.makeText(getApplicationContext(),
							getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG)
							.show();

					// Disable the buttons click until the ok button click
					fullscreenButton.setClickable(false);
					appButton.setClickable(false);
					backwardButton.setClickable(false);
					forwardButton.setClickable(false);
					playButton.setClickable(false);
					shuffleButton.setClickable(false);
					popupButton.setClickable(false);
					closeButton.setClickable(false);

					// Disable the buttons click until the ok button click
					fullscreenButton.setAlpha(0.5f);
					appButton.setAlpha(0.5f);
					backwardButton.setAlpha(0.5f);
					forwardButton.setAlpha(0.5f);
					playButton.setAlpha(0.5f);
					shuffleButton.setAlpha(0.5f);
					popupButton.setAlpha(0.5f);
					closeButton.setAlpha(0.5f);

					// Reset before each new thread, since the previous thread or exitFullscreen
					// leaves it false.
					threadRunning = true;
					
					// Polls every 100 ms. It switches to the large popup once isFullscreenPending
					// is false, that is once the request's OK button is tapped, or stops when
					// exitFullscreen clears threadRunning.
					fullscreenThread = (new Thread(new Runnable() {

						@Override
						public void run() {

							// Always running while threadRunning is true
							while (threadRunning) {

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
                                // Polls the pending state rather than waiting on a callback; a
                                // request still pending keeps the loop sleeping.
                                if (!AppUtils.isFullscreenPending(getApplicationContext())) {

									 // Window and view changes must run on the main thread, so the
									 // resize is posted to the main looper from the polling
									 // thread.
									 new Handler(Looper.getMainLooper())
											 .post(new Runnable() {

										@Override
										public void run() {

											isFullscreen = true;
											adController.showAd();
											
											video_frame
											.setBackgroundResource(R.color.popup_background_transparent);
											windowManagerParams.x = 0;
											windowManagerParams.y = 0;
											windowManagerParams.gravity = Gravity.CENTER;
											windowManagerParams.height = screenHeight;
											// Fits the video to the short side first, then to the
											// long side. With screenHeight 1080 and aspect 1.78
											// the width is 1920, which fits a 1920 screenWidth;
											// with aspect 2.4 the width is 2592, so it is clamped
											// to 1920 and the height becomes 800.
											windowManagerParams.width = (int) (windowManagerParams.height * aspectRatio);

											if (windowManagerParams.width > screenWidth) {

												windowManagerParams.width = screenWidth;
												
												windowManagerParams.height = (int) (windowManagerParams.width/ aspectRatio);
											
											}

											fullscreenButton
													.setBackgroundResource(R.drawable.screen_zoomout2);
											windowManager.updateViewLayout(popupView,windowManagerParams);

											// The surface is set to the same size as the window so
											// the picture fills it.
											videoView.setSurfaceSize(windowManagerParams.width, windowManagerParams.height);

											// Enable the Buttons
											fullscreenButton.setClickable(true);
											appButton.setClickable(true);
											backwardButton.setClickable(true);
											forwardButton.setClickable(true);
											playButton.setClickable(true);
											shuffleButton.setClickable(true);
											popupButton.setClickable(true);
											closeButton.setClickable(true);

											// Enable the Buttons
											fullscreenButton.setAlpha(1f);
											appButton.setAlpha(1f);
											backwardButton.setAlpha(1f);
											forwardButton.setAlpha(1f);
											playButton.setAlpha(1f);
											shuffleButton.setAlpha(1f);
											popupButton.setAlpha(1f);
											closeButton.setAlpha(1f);

										}
									});
									// The thread clears its own flag and leaves, so each click
									// makes at most one switch.
									threadRunning = false;
									break;
								}
							}
						}

					}));

					fullscreenThread.start();
				}

			}
		});
		
		// Opens the gallery from the popup. On Android 6.0 and later it first checks the overlay
		// permission and, when it is missing, shows a dialog instead and returns without starting
		// anything.
		appButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = null;
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
					i = new Intent(
							getApplicationContext(),
							GalleryActivity.class);
				} else {

					if (Settings.canDrawOverlays(getApplicationContext())) {
						i = new Intent(
								getApplicationContext(),
								GalleryActivity.class);

					} else {

						String message = getString(R.string.System_permission_dialog_message);

						// A service has no activity theme, so the dialog builder gets a
						// ContextThemeWrapper with the app's dialog style.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(serviceTwo.this, R.style.MyAlertDialogStyle));
						alertDialogBuilder.setTitle("Permission needed");
						alertDialogBuilder.setMessage(message);

						alertDialogBuilder.setPositiveButton("Cancel", new OverlayCancelListener(serviceTwo.this));

						alertDialogBuilder.setNegativeButton("Open Settings", new OpenSettingsListener(serviceTwo.this));

						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.show();

						return;
					}
				}

				intent = i;

				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The extras tell GalleryActivity the playback flag and input type and that it was
				// opened from the popup.
				intent.putExtra("flag",
						playbackInfo.getFlag());
				intent.putExtra("inputType", playbackInfo.getInputType());
				intent.putExtra("fullscreenmode", "popumode");

				startActivity(intent);
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true from this listener marks each error as handled, so VideoView
				// shows no error dialog of its own. errorCounter 2 lets the backward button undo
				// the index step taken below.
				errorCounter = 2;
				// videoHeight comes from the last onPrepared. When it is 1080 the same item is
				// reloaded once; reloadedIndex marks it, so a second error on it moves on to the
				// next item as any other height does.
				if (videoHeight == 1080 && reloadedIndex != currentIndex) {
					reloadedIndex = currentIndex;
					try {
						videoPath = GalleryAdapter.mediaItems.get(currentIndex).path;

						Uri uri = Uri.parse(videoPath);
						mVideoPath = videoPath;
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						handler.postDelayed(runnable, 100);
						
					} catch (Exception e) {
					}

					return true;
					
				} else {
					// At the last item, e.g. currentIndex 4 in a list of 5, the service stops,
					// clears mContext and removes its window instead of advancing.
					if (currentIndex >= GalleryAdapter.mediaItems.size() - 1) {
						mVideoPath = null;
						stopSelf();
						mContext = null;
						windowManager.removeView(popupView);

						return true;
					}
					try {
						// currentIndex only moves after the lookup succeeds; any exception in the
						// switch is swallowed and the error still counts as handled.
						videoPath = GalleryAdapter.mediaItems.get(currentIndex + 1).path;	
						currentIndex = currentIndex + 1;
						
						Uri uri = Uri.parse(videoPath);
						mVideoPath = videoPath;
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						handler.postDelayed(runnable, 100);
						
					} catch (Exception e) {
					}

					return true;
				}

			}
			
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Controls are hidden and the old subtitle display is detached before the switch
				// so no stale line stays on screen.
				bottomLayout.setVisibility(View.GONE);
            	upLayout.setVisibility(View.GONE);
				if(subtitleView!= null){					
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
                    subtitleView.setPlayer(null);
				}

				if (currentIndex < GalleryAdapter.mediaItems.size() - 1) {

					Log.e("GridViewAds", StringBuilderUtils.newBuilder("flag==")
							.append(GalleryAdapter.mediaItems.get(currentIndex + 1).isFeatured)
							.append("and position==").append(currentIndex).append(1).toString());

					// Featured items are skipped once. With 6 items and currentIndex 2, a featured
					// item 3 makes it play item 4.
					if (!GalleryAdapter.mediaItems.get(currentIndex + 1).isFeatured) {
						playVideo(serviceTwo.this, currentIndex + 1);
						return;
					}
					// If the skipped item is the last one, e.g. currentIndex 4 of 6 with item 5
					// featured, this test fails and playback wraps to item 0.
					if (currentIndex < GalleryAdapter.mediaItems.size() - 2) {
						playVideo(serviceTwo.this, currentIndex + 2);
						return;
					}
					Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_SHORT).show();
					playVideo(serviceTwo.this, 0);
					return;
				}

				// At the last item the forward button wraps to the first item.
				Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_SHORT).show();
				playVideo(serviceTwo.this, 0);
			}
		});

		backwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				bottomLayout.setVisibility(View.GONE);
            	upLayout.setVisibility(View.GONE);
				
				if(subtitleView!= null){						
					subtitleView.setText("");
					subtitleView.setVisibility(View.GONE);
                    subtitleView.setPlayer(null);
				}

				// After the error handler advanced past a failed item, the index is first stepped
				// back once so the previous press lands on the item before the failed one.
				if (errorCounter == 2) {

					currentIndex--;
					errorCounter = 1;
				}

				// At index 0 or below the backward button wraps to the end, taking the
				// second-to-last item when the last one is featured.
				if (currentIndex <= 0) {

					Toast.makeText(
							getApplicationContext(),
							"Last Video of Folder",
							Toast.LENGTH_SHORT).show();

					if(GalleryAdapter.mediaItems.get(GalleryAdapter.mediaItems.size()-1).isFeatured == false){
						playVideo(serviceTwo.this, GalleryAdapter.mediaItems.size()-1);
					}
					else {
						playVideo(serviceTwo.this, GalleryAdapter.mediaItems.size()-2);
					}

				} else {
					// A featured previous item is skipped. From index 1 with item 0 featured, the
					// check below wraps to the last item; from index 5 with item 4 featured, item
					// 3 plays.
					boolean flag = GalleryAdapter.mediaItems.get(currentIndex-1).isFeatured;
					if(flag == false){
						playVideo(serviceTwo.this, currentIndex - 1);
					}else{	
							if (currentIndex <= 1) {

								Toast.makeText(
										getApplicationContext(),
										"Last Video of Folder",
										Toast.LENGTH_SHORT).show();
									playVideo(serviceTwo.this, GalleryAdapter.mediaItems.size() -1);
								
							} else {
								
								playVideo(serviceTwo.this, currentIndex - 2);
							}
					}

				}
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press moves the repeat mode one step and redraws its icon to match.
				cycleRepeatCounter(serviceTwo.this);
				updateRepeatIcon();
			}
		});

		// These listeners are constructed with this service and work on its public fields.
		subtitleButton.setOnClickListener(new SubtitleToggleListener(this));

		videoView.setOnCompletionListener(new CompletionListener(this));
		
		popupButton.setOnClickListener(new PopupToggleListener(this));
		playButton.setOnClickListener(new PlayPauseListener(this));

		closeButton = popupView.findViewById(R.id.cross);
		closeButton.setOnClickListener(new CloseClickListener(this));
		
		//set the flags
		GalleryActivity.serviceOneSlotFree = false;
		// Static slot flags in GalleryActivity: this service marks slots one and two taken and
		// slot three free.
		GalleryActivity.serviceTwoSlotFree = false;
		GalleryActivity.serviceThreeSlotFree = true;
		
		popupView.setOnTouchListener(new PopupTouchListener(this));

		// Without the window there is no popup, so a failed add stops the service.
		try {
			// If addView fails the service stops before the subtitle loader and call listener are
			// created, which is why onDestroy checks both for null.
			windowManager.addView(popupView, windowManagerParams);
		} catch (Exception e) {
			stopSelf();
			return;
		}
		
		// The loader's callback and task are set before start is called.
		mSubtitleLoader = new SubtitleLoader(this);
		mSubtitleLoader.listener = new LoaderCallback(this);
		mSubtitleLoader.task = mSubtitleLoader.new LoadTask();
		mSubtitleLoader.start();

		gestureDetector = new GestureDetector(serviceTwo.this,new TapGestureListener());
		
		phoneStateListener = new PhoneStateHandler();
	    // TelephonyManager may be null on devices without telephony, so the call listener is only
	    // registered when it exists.
	    TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    if(mgr != null) {
	        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	    }
	}

  /**
   * Resizes the window by pinch. Each gesture starts from the video view's current size, and each
   * step multiplies the tracked size by that step's scale factor.
   */
  class ScaleListener implements
	ScaleGestureDetector.OnScaleGestureListener 
  { 
	int currentWidth,currentHeight;
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		
			video_frame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
        	upLayout.setVisibility(View.GONE);
            
        	currentWidth = videoView.getWidth();
        	currentHeight = videoView.getHeight();
        	
		return true;		
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) 
	{
		// With a 520 px wide view and a factor of 1.1, the tracked width becomes 572.
		currentWidth = (int) (currentWidth * (detector.getScaleFactor()));
		currentHeight = (int) (currentHeight *(detector.getScaleFactor()));

		bottomLayout.setVisibility(View.GONE);
    	upLayout.setVisibility(View.GONE);
		
		// Portrait videos may not shrink to 150dp wide or less, landscape videos not to 260dp or
		// less. In both cases the height must stay below screenWidth, the long side. These
		// minimums match the default sizes set in exitFullscreen and onPrepared.
		if ( videoHeight > videoWidth) {
		
			// A step outside the limits still returns true, which tells the detector the step was
			// handled so the next factor is measured from this event.
			if(currentWidth <=dpToPx(150))
			{
				return true;
			}
			
			if(currentHeight >= screenWidth)
			{
				return true;
			}

			windowManagerParams.width = currentWidth;
			windowManagerParams.height =currentHeight;

			videoView.setSurfaceSize(windowManagerParams.width, windowManagerParams.height);
			// The frame gets the same size as the window and surface, and is laid out again and
			// redrawn before the window update.
			video_frame.setLayoutParams(new RelativeLayout.LayoutParams(windowManagerParams.width, windowManagerParams.height));
			
			video_frame.requestLayout();
			video_frame.invalidate();

			windowManager.updateViewLayout(popupView, windowManagerParams);
			
		} else {
			if(currentWidth <=dpToPx(260))
			{
					return true;
			}

			if(currentHeight >= screenWidth)
			{
					return true;
			}

			windowManagerParams.width = currentWidth;
					
					windowManagerParams.height =currentHeight;
					videoView.setSurfaceSize(currentWidth, currentHeight);
					
					video_frame.setLayoutParams(new RelativeLayout.LayoutParams(currentWidth, currentHeight));
					
					video_frame.requestLayout();
					video_frame.invalidate();
			
			windowManager.updateViewLayout(popupView, windowManagerParams);
		}
		
		return true;		
		
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) 
	{
	}
	}
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 150 dp at density 2.75 gives 412.5
	 * + 0.5, so 413.
	 */
	public int dpToPx(int dp){
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
	
 /**
  * Only a tap that is not part of a double tap restarts the 20 s hide timer and toggles the
  * controls.
  */
 class TapGestureListener extends GestureDetector.SimpleOnGestureListener 
  { 
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		hideHandler.removeCallbacks(hideRunnable);
		hideHandler.postDelayed(hideRunnable, 20000);
		
		toggleVisibility();
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		
		return super.onDoubleTapEvent(e);
	}
	
  }

	public String subtitlePathFor(String videoPath) // video path
	{
		// Replaces everything after the last dot with ".srt", so "/a/b.mp4" becomes "/a/b.srt". A
		// file name with no dot is kept whole: "/x.y/movie" becomes "/x.y/movie.srt".
		int dot = videoPath.lastIndexOf(".");
		// A dot is only used when it falls after the last slash, so a dot in a folder name is
		// never cut.
		String path = (dot > videoPath.lastIndexOf("/") ? videoPath.substring(0, dot) : videoPath) + ".srt";
		return path;
	}
	
	/**
	 * Works in two cases. When enlarged, it shrinks the window back to the default width, 150 dp
	 * for a portrait video or 260 dp otherwise, with height from the aspect ratio. When not yet
	 * enlarged, it ends a pending request: it re-enables the buttons and stops the polling thread.
	 */
	@SuppressLint("NewApi")
	public void exitFullscreen() {
		
		if (isFullscreen) {
			isFullscreen = false;
			adController.hideAd();
			video_frame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton
					.setBackgroundResource(R.drawable.screen_zoomin_popup);
			
			if (videoHeight > videoWidth) {
				windowManagerParams.x = 0;
				windowManagerParams.y = 0;
				windowManagerParams.gravity = Gravity.CENTER;
				windowManagerParams.width = dpToPx(150);
				// For example 150 dp at density 3 is 450 px, and an aspect of 0.5625 gives a
				// height of 800 px.
				windowManagerParams.height = (int) (windowManagerParams.width / aspectRatio);
				videoView.setSurfaceSize(windowManagerParams.width,windowManagerParams.height);				
				try {
					
					// updateViewLayout throws IllegalArgumentException when the view is not
					// attached to the window manager; that case is ignored.
					windowManager.updateViewLayout(popupView, windowManagerParams);					
				} catch (IllegalArgumentException e) {
				}
			} else {
				windowManagerParams.x = 0;
				windowManagerParams.y = 0;
				windowManagerParams.gravity = Gravity.CENTER;
				windowManagerParams.width = dpToPx(260);
				windowManagerParams.height = (int) (windowManagerParams.width / aspectRatio);
				videoView.setSurfaceSize(windowManagerParams.width, windowManagerParams.height);
				
				try {
					
					windowManager.updateViewLayout(popupView, windowManagerParams);
				
				} catch (IllegalArgumentException e) {
				}
			}
		} 
		
		else {
			fullscreenButton.setClickable(true);
			appButton.setClickable(true);
			backwardButton.setClickable(true);
			forwardButton.setClickable(true);
			playButton.setClickable(true);
			shuffleButton.setClickable(true);
			popupButton.setClickable(true);
			closeButton.setClickable(true);

			// Enable the buttons again
			fullscreenButton.setAlpha(1f);
			appButton.setAlpha(1f);
			backwardButton.setAlpha(1f);
			forwardButton.setAlpha(1f);
			playButton.setAlpha(1f);
			shuffleButton.setAlpha(1f);
			popupButton.setAlpha(1f);
			closeButton.setAlpha(1f);

			// stop the permission polling thread
			if (fullscreenThread != null) {
				// The outer null check already holds, so only the liveness test matters here.
				if (fullscreenThread != null && fullscreenThread.isAlive()) {
					// The polling thread exits at its next 100 ms check once threadRunning is false.
					threadRunning = false;
				}
			}

		}
	}
	
	/**
	 * One icon per repeat mode 0, 1 and 2; any other value leaves the current icon.
	 */
	public final void updateRepeatIcon(){
		
		if (repeatCounter == 0) {
			shuffleButton .setBackgroundResource(R.drawable.popup_pause_one);
		} else if (repeatCounter == 1) {
			shuffleButton .setBackgroundResource(R.drawable.popup_reapeat_one);
		} else if (repeatCounter == 2) {
			shuffleButton .setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}
	
	/**
	 * isShown is only true when the view and all its ancestors are visible and attached, so if
	 * just one bar is up both are shown rather than hidden.
	 */
	public void toggleVisibility() {
		if (upLayout.isShown() && bottomLayout.isShown()) {
			upLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			upLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);

			upLayout.invalidate();
			bottomLayout.invalidate();
		}
	}
	    
	    /**
	     * Adds another 100 ms refresh loop on handler; callers that may already have one queued
	     * remove it first.
	     */
	    public void scheduleSeekbarUpdate() {
			handler.postDelayed(runnable, 100); 
		}	
	    
	    @Override
	    public IBinder onBind(Intent arg0) {
	        // The service is only started, never bound.
	        return null;
	    }

	    @Override
	    public void onDestroy() {
	  
	    	if (mSubtitleLoader != null)
	    		mSubtitleLoader.stop();
	    	// Both timers are removed so no runnable touches the views after the service ends.
	    	handler.removeCallbacks(runnable);
	    	hideHandler.removeCallbacks(hideRunnable);
	    	TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    	// LISTEN_NONE unregisters the call listener that onCreate added.
	    	if (mgr != null && phoneStateListener != null)
	    		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	    	
	        super.onDestroy();
	    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the refresh so it does not move the thumb while the user drags it.
		handler.removeCallbacks(runnable);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(runnable);

		int totalDuration = videoView.getDuration();
		// The thumb's 0 to 100 progress is mapped back to milliseconds over the current duration
		// before seeking.
		int currentPosition = timeFormatter.progressToPosition(
				seekBar.getProgress(), totalDuration);
		videoView.seekTo(currentPosition);

		// The refresh was removed on drag start and again above, so this restarts exactly one
		// loop.
		scheduleSeekbarUpdate();

	}
	
	/**
	 * Each start command chooses the video source, starts playback and installs the prepared and
	 * info listeners.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags,int startId) {
		
		// Detaches the previous video's subtitles before a new source is set.
		if(subtitleView!= null){
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
		}
		
		mMediaPlayMode = intent.getStringExtra("mode");
		
		try {
			hideHandler.postDelayed(hideRunnable, 20000);
		} catch (Exception e) {
		}
		
		try {

			// The 400 path either only re-shows the window when background playing is on, or
			// reloads mVideoPath and resumes at seekPosition.
			if(launchScreen == 400){    // opened popup on lockscreen||||popup click
				if(backgroundPlayingPopup == true) {
					try {
						
						windowManager.addView(popupView, windowManagerParams); 
						
					} catch (WindowManager.BadTokenException e) {}

					// Leaves this block through the catch below without restarting playback
					throw new NullPointerException();
				}
				else {
					videoView.setVideoURI(Uri.parse(mVideoPath));
					videoView.seekTo(seekPosition);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
					handler.postDelayed(runnable, 100);		
				}
				
			} else if(mMediaPlayMode.equals("popup")){
			
				// The "popup" mode plays the path the gallery stored last, but starts it in the
				// second block below.
				mVideoPath = GalleryActivity.lastPath;				
				videoView.setVideoURI(Uri.parse(mVideoPath));			

			}else {
					// Any other mode takes the main player's current video and repeat mode, with
					// repeat mode 0 when the extra is missing.
					mVideoPath = MainActivity.currentVideoPath;								
					repeatCounter = intent.getIntExtra("repeatCounter", 0);
					videoView.setVideoURI(Uri.parse(mVideoPath));	
			}
			
		} catch (Exception e) {
		}

		try {

			// Second phase: the 400 path resets its state, while the other paths start the video
			// loaded above.
			if(launchScreen == 400){
			    
				if(donotRePlay != null && donotRePlay == true){ // do not start media on phone call
					
					// When donotRePlay is set, the background-playing preference is read again and
					// the flag cleared.
					backgroundPlayingPopup = prefs.isBackgroundPlayingPopupEnabled();
					donotRePlay = false;
				}
				
				// The 400 mode is used once; later start commands take the normal paths.
				launchScreen = 3;
			}else{
			
			if(mMediaPlayMode.equals("popup")){
				
				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);

			}else {
				// Continues from the main player's position so playback carries over into the
				// popup.
				videoView.seekTo(MainActivity.videoView.getCurrentPosition());
				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);

			}

			scheduleSeekbarUpdate();
		}
		} catch (Exception e) {
		}

		// VideoView.setOnInfoListener exists only from API level 17.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(this);
		}
		
		// VideoView prepares asynchronously and calls back on the main thread, which is the thread
		// running this method, so the listener is in place before the callback runs. It fires
		// again for every new URI.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mp2) {
				// Set on each prepare because VideoView makes a new MediaPlayer for each video.
				mMediaPlayer = mp2; // the volume button mutes this player
				if (timedTextEnabled ) // internal subtitle
				{
					mp2.setOnTimedTextListener(new TimedTextListener(serviceTwo.this));			
				} 

				if (isSubtitleOn ) { // External Subtitle
					
					if (null != mVideoPath )
					{
						// The external file must sit next to the video with the same base name, as
						// subtitlePathFor builds it.
						if (AppUtils.fileExists(subtitlePathFor(mVideoPath
								)))
						{
							
							subtitleView.setVisibility(View.VISIBLE);
							subtitleView.setPlayer(mp2);
							subtitleView.setSubtitleSource(
									subtitlePathFor(mVideoPath),
									SUBTITLE_MIME_TYPE);}
						else {
							
							// Without a file the view is emptied and hidden, and given the new
							// player with no source.
							subtitleView.setText("");
							subtitleView.setVisibility(View.GONE);
							subtitleView.setPlayer(mp2);
							subtitleView.setSubtitleSource(null,SUBTITLE_MIME_TYPE);
					}}					

				}
				videoHeight = mp2.getVideoHeight();
				videoWidth = mp2.getVideoWidth();
				// Width and height come from the newly prepared player, so every sizing below uses
				// the current video.
				aspectRatio = ((float) videoWidth )/videoHeight;
				
					// While enlarged, a new video is fitted to the screen the same way as on
					// entering fullscreen; otherwise the window gets the default width for the
					// video's orientation.
					if(isFullscreen){
						windowManagerParams.x = 0;
						windowManagerParams.y = 0;
						windowManagerParams.gravity = Gravity.CENTER;
						windowManagerParams.height =screenHeight ;
						windowManagerParams.width = (int) (windowManagerParams.height*aspectRatio);
						    if (windowManagerParams.width > screenWidth) {
								windowManagerParams.width = screenWidth;
								windowManagerParams.height = (int) (windowManagerParams.width/aspectRatio);
								
							}
						    videoView.setSurfaceSize( windowManagerParams.width,windowManagerParams.height);
							fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
						
							windowManager.updateViewLayout(popupView,windowManagerParams);
						
					}else{
							
							if(videoHeight > videoWidth )
							{// portrait
								windowManagerParams.width = dpToPx(150);
								windowManagerParams.height = (int) ((windowManagerParams.width / aspectRatio));								
								videoView.setSurfaceSize(windowManagerParams.width, windowManagerParams.height);								
								windowManager.updateViewLayout(popupView, windowManagerParams);								
							}
							else { // landscape	
								// 260 dp at density 2 is 520 px; with aspect 1.78 the height is
								// 292 px.
								windowManagerParams.width =dpToPx(260);
								windowManagerParams.height = (int) (windowManagerParams.width / aspectRatio);								
								videoView.setSurfaceSize(windowManagerParams.width, windowManagerParams.height);								
								windowManager.updateViewLayout(popupView, windowManagerParams);								
							}						
					}	
					
					// The new player starts unmuted, so the volume button's icon is reset to
					// match.
					popupButton.setBackgroundResource(R.drawable.volume_icon);
					mp2.setVolume(100,100);

					// Controls are shown on each prepare; hideRunnable hides them again later.
					bottomLayout.setVisibility(View.VISIBLE);
		        	upLayout.setVisibility(View.VISIBLE);

			}
		});
		
			// Redraws the repeat icon, since the normal start path may have changed repeatCounter
			// from the intent.
			updateRepeatIcon();
		
		return START_NOT_STICKY;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Runs on the first info event of each video: the track list is rebuilt from scratch and
		// the first timed-text track selected, so later events keep the track the user picked.
		if (timedTextEnabled && tracksListedFor != mp) {
			tracksListedFor = mp;
			mMediaPlayer = mp;			
			// getTrackInfo returns audio, video and timed-text tracks together in player order.
			final  MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
			/* Remove previous item in List*/
			if (!trackLabels.isEmpty())
			{
				trackLabels.clear();
			}			
			// selectedTrack stores the player's raw track index, not the list slot; 0 here means
			// no timed-text track was picked.
			selectedTrack = 0;
			 trackLabels.add(0,"Disable");			 
			 trackOffset = 0;			 
			boolean first = true;			
			 for (int i = 0;i<trackInfo.length;i++){
				 
					 // Audio is counted before the timed-text test and video after it, so each
					 // count covers only earlier tracks.
					 if(trackInfo[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
				    	{
				    		trackOffset++;
				    	}
				    	
				    	if((trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT))
				    			{
				    				// The list position is i - (trackOffset - 1). trackOffset
				    				// counts the audio and video tracks seen so far, and "Disable"
				    				// holds slot 0. For tracks [video, audio, text], the text
				    				// track i=2 arrives with trackOffset=2, so it goes to slot 1
				    				// as "Track 1 - [lang]".
				    				trackLabels.add(i-(trackOffset-1),"Track "+ (i
				    						-(trackOffset-1)) + " - ["+trackInfo[i].getLanguage()+"]");

				    			 // select only the first timed text track
				    			 if(first)
				    			 {
				    		    	// Only the first timed-text track is selected; later ones are
				    		    	// listed but left off.
				    		    	mp.selectTrack(i);
				    		    	selectedTrack = i;
				    		    	first = false;
				    	    }
				    			}
				    	
				    	if(trackInfo[i].getTrackType()==MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
				    	{
				    		trackOffset++;
				    	}
				 }
			 
			 // The subtitle box and its button are shown only when a timed-text track was
			 // selected.
			 if (selectedTrack != 0) {
					subtitleBox.setVisibility(View.VISIBLE);
					subtitleButton.setVisibility(View.VISIBLE);
				} else {
					subtitleBox.setVisibility(View.GONE);
					subtitleButton.setVisibility(View.GONE);
				}	 
			 
		}
		
		// Returns true for every info event, meaning it was handled.
		return true;
	}
	
		/**
		 * When launchScreen is 300, the calls act on audioPlayer, and only while donotRePlay is
		 * false. Otherwise they act on videoView.
		 */
		class PhoneStateHandler extends PhoneStateListener {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		        // Ringing and off-hook pause, and idle resumes. A call that rings and is answered
		        // goes ringing, then off-hook, then idle.
		        if (state == TelephonyManager.CALL_STATE_RINGING) {
		            //Incoming call: Pause music
					if (launchScreen != 300  ) {

						// Only a video that is playing is paused and marked, so a video the user
						// paused stays paused after the call.
						if (videoView != null && videoView.isPlaying()) {
							videoView.pause();
							pausedByCall = true;
							playButton.setBackgroundResource(R.drawable.play);

						}

					} else {

						// audioPlayer is only touched while donotRePlay is false.
						if (donotRePlay!=null && !donotRePlay) {
							if (audioPlayer != null && audioPlayer.isPlaying()) {

								audioPlayer.pause();
							}
						}

					}
		            
		        } else if(state == TelephonyManager.CALL_STATE_IDLE) {
		        	//Not in call: Play music
		        		 if (launchScreen != 300  ) 
		             	{
		        		// Idle restarts the video only if the call paused it.
		        		if (pausedByCall) {
		        		pausedByCall = false;
		        		videoView.start();
				playButton.setBackgroundResource(R.drawable.pause_1);
		        		}
		             	}
		             	else
		             	{
		             		// Unlike the video case, the audio player is restarted on idle whether
		             		// or not the call paused it.
		             		if (donotRePlay!=null && !donotRePlay)
		    					{
		    						if(audioPlayer!= null){
		    							audioPlayer.start();
		    						}
		    					}
		             	}					
		           
		        } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
		        	//A call is dialing, active or on hold
		        	if (launchScreen != 300  )
	            	{
				// When the call was answered after ringing, the video is already paused, so this
				// test fails and pausedByCall stays true from the ringing state, letting idle
				// resume it.
				if (videoView != null && videoView.isPlaying()) {
						playButton.setBackgroundResource(R.drawable.play);
						videoView.pause();
						pausedByCall = true;
				}
	            }else
	            {
	            		if (donotRePlay!=null && !donotRePlay)
	    					{
	    						if(audioPlayer!= null && audioPlayer.isPlaying()){
	    								audioPlayer.pause();
	    						}
	    					}
	            }
		        }
		        // Passes the event on to the base listener after handling it.
		        super.onCallStateChanged(state, incomingNumber);
		    }
		}

}
