/*
 * Plays a video in a floating overlay window owned by a started service. onCreate builds the
 * window layout params, inflates the popup layout, wires the controls and media listeners, adds
 * the view to the window manager, then starts the overlay watcher and the call-state listener.
 * onStartCommand loads videoPath at resumePosition and installs a prepared listener that sizes the
 * window from the video aspect ratio. The popup takes a compact width of 150 dp for portrait video
 * or 260 dp otherwise, a screen-filling fullscreen size, or whatever size a pinch sets. Two
 * handlers drive a 100 ms progress refresh and a 20 second auto-hide of the controls.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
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

import lib.video.player.popup.control.AdController;
import lib.video.player.popup.data.playback.PlaybackInfo;
import lib.video.player.popup.service.AppUtils;
import lib.video.player.popup.service.CancelPermissionListener;
import lib.video.player.popup.service.CrossClickListener;
import lib.video.player.popup.service.OpenSettingsListener;
import lib.video.player.popup.service.OverlayCallback;
import lib.video.player.popup.service.PlayClickListener;
import lib.video.player.popup.service.PopupTouchListener;
import lib.video.player.popup.service.TimeFormatter;
import lib.video.player.popup.service.TimedTextListener;
import lib.video.player.popup.service.TrackChoiceListener;
import app.settings.AppPreferences;
import lib.video.player.popup.watcher.OverlayController;

import com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule.SubtitleView;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.VodView;

import java.util.ArrayList;

/**
 * Binding is refused, so the service only works when started. It is its own MediaPlayer info
 * listener, which builds the subtitle track list, and its own seek-bar listener, which seeks when
 * the thumb is released. The inner listener classes read and write its fields directly, so they
 * all share one set of view and playback state.
 */
public class ApplicationOpenService extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

  public WindowManager windowManager;
  /**
   * Static, and set to the service in onCreate. ErrorListener sets it back to null, and
   * FullscreenClickListener hands it to AppUtils.prepareFullscreen.
   */
  public static Context appContext;
  public     View          popupView;
  public GestureDetector           gestureDetector;
  public ScaleGestureDetector scaleGestureDetector;
  public WindowManager.LayoutParams popupParams;
  /**
   * Static input read by onStartCommand, by the volume reload and by both subtitle paths, where
   * its extension also names the sidecar .srt file. The non-10000 branch of onStartCommand and
   * ErrorListener set it to null.
   */
  public static String videoPath;
  /**
   * Start offset in milliseconds passed to seekTo. After one use it is reset to 0, so a later
   * start command does not seek again.
   */
  public static int resumePosition;
  public int screenWidth;
  public int screenHeight;
  public VodView videoView;
  /**
   * Static mode switch. When it is 10000, onCreate turns subtitles off, onStartCommand loads
   * videoPath and then changes the mode to 3. When it is 9000, the call listener acts on
   * audioPlayer instead of the video view.
   */
  public static int playerMode;
  public TextView curPosText;
  public TextView maxPosText;
  public SeekBar progressBar;

  public Button    shuffleButton;
  public Button    popupButton;
  public Button    forwardButton;
  public Button    backwordButton;
  public Button    fullscreenButton;
  public Button    playButton;
  public Button    appButton;
  public Button    extraButton;
  public Button    subtitleButton;
  public Intent    launchIntent;
  public TimeFormatter timeFormatter;
  /**
   * Both are set by the prepared listener. Their comparison picks portrait sizing (150 dp) or
   * landscape sizing (260 dp) wherever the popup is resized.
   */
  public static int videoWidth;
  public static int videoHeight;
  /**
   * videoWidth divided by videoHeight as a float; 1920x1080 gives about 1.778. Every computed
   * popup height is a width divided by this value.
   */
  public float aspectRatio;
  /**
   * Once posted, this runnable reposts itself every 100 ms. Only removeCallbacks on seekHandler
   * ends the loop.
   */
  public Runnable progressUpdater = new ProgressUpdater();
  /**
   * The player whose track list onInfo last built. Comparing against it stops the list from being
   * rebuilt on every info event of the same player.
   */
  public MediaPlayer trackPlayer;
  public MediaPlayer audioPlayer;
  public Handler seekHandler = new Handler();
  public boolean isMuted = false;
  /**
   * Marks a reload started by the volume button, so the next prepare flips isMuted once instead of
   * only reapplying it.
   */
  public boolean isReloading = false;
  public AdController adController;
  /**
   * When true, onStartCommand starts playback and shows the pause icon before loading anything.
   */
  public boolean resumeOnStart = false;
  public boolean backgroundPlayingPopup = false;

  public boolean isFullscreen = false;
  public Runnable hideControlsTask;
  public Handler hideHandler = new Handler();
  /**
   * Boxed so it can be null. The call listener treats null like true and leaves the audio player
   * alone in that case.
   */
  public static Boolean audioPaused = Boolean.FALSE;
  public OverlayController overlayController;
  public Thread fullscreenThread;
  /**
   * Loop flag of the PermissionWatcher thread. It is set TRUE just before the thread starts and
   * set FALSE by the thread when fullscreen preparation ends.
   */
  public Boolean threadRunning = Boolean.TRUE;
  public Button crossButton;
  public SubtitleView subView;
  public TextView subText;
  public RelativeLayout videoFrame;

  public static AppPreferences prefs;
  /**
   * A player track index, not a list position. The dialog position is selectedTrack - (trackOffset
   * - 1), the same mapping onInfo uses to place labels.
   */
  public int selectedTrack = 0;
  public PlaybackInfo playbackInfo;
  public int trackOffset = 0;
  /**
   * Dialog items: "Disable" at position 0, followed by one label per embedded timed-text track.
   */
  public ArrayList<String> trackLabels = new ArrayList<>();
  /**
   * Governs embedded timed-text tracks (onInfo and the timed-text listener). subtitleVisible
   * governs the external .srt file shown in SubtitleView.
   */
  public boolean timedTextEnabled = false;
  public boolean subtitleVisible = false;
  public ApplicationOpenService owner;
  public RelativeLayout upLayout;
  public LinearLayout bottomLayout;
  public CallStateListener callListener = new CallStateListener();
  /**
   * Set only when a call paused something that was playing, so the idle state resumes only what
   * the call stopped.
   */
  public boolean pausedByCall = false;


  /**
   * Order matters: views are looked up and listeners wired before addView. Only after addView
   * succeeds are the overlay watcher, the gesture detector and the call listener set up, so a
   * failed add leaves nothing registered.
   */
  @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
      super.onCreate();
      timeFormatter = new TimeFormatter();
      playbackInfo = PlaybackInfo.getInstance(this);
      prefs = AppPreferences.getInstance(this);
      appContext = this;

      //finding Device Height and Width
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);


      // In portrait the two display values are swapped, so screenWidth always gets the longer side
      // and screenHeight the shorter. The fullscreen and pinch limits rely on this landscape-style
      // pair.
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
      } else {
        screenHeight = wm.getDefaultDisplay().getWidth();
        screenWidth = wm.getDefaultDisplay().getHeight();
      }


      adController = new AdController(ApplicationOpenService.this);

      // Both sizes stay WRAP_CONTENT until a prepared listener sets explicit sizes.
      // FLAG_NOT_FOCUSABLE leaves key input to the window below, and FLAG_LAYOUT_NO_LIMITS lets
      // the window extend past the screen edges.
      popupParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
              WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
      // With centred gravity, x and y are offsets from the screen centre. The sizing code sets
      // both to 0 to recentre the popup.
      popupParams.gravity = Gravity.CENTER;

      windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
      LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      // Inflated without a parent because the view becomes the root of its own overlay window.
      popupView = layoutInflater.inflate( com.sx54.bhabivideoplayer.R.layout.popup, null);

      this.scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

      this.videoView = (VodView) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.videoView );
      this.progressBar = (SeekBar) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.mplayer_seekbar );
      this.curPosText = (TextView) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.mplayer_curpos );
      this.maxPosText = (TextView) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.mplayer_maxpos );

      this.shuffleButton = (Button) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.suffle_btn );
      this.popupButton = (Button) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.popup_btn );
      this.playButton = (Button) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.play_btn );
      this.bottomLayout = (LinearLayout) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.bottom_layout );
      this.upLayout = (RelativeLayout) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.up_layout );
      this.forwardButton = (Button) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.forword_btn );
      this.backwordButton = (Button) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.backword_btn );
      this.videoFrame = (RelativeLayout) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.video_frame );
      this.subView = this.popupView.findViewById(com.sx54.bhabivideoplayer.R.id.subs_box);
      this.subText = this.popupView.findViewById(com.sx54.bhabivideoplayer.R.id.SubtitleTextView);
      this.subtitleButton = this.popupView.findViewById(com.sx54.bhabivideoplayer.R.id.subtitle_btn);
      // Refers to the same button as subtitleButton, so the fullscreen code that dims and disables
      // extraButton acts on the subtitle button.
      this.extraButton = this.subtitleButton;



      // The seek buttons are hidden here, and nothing in this class shows them again.
      this.backwordButton.setVisibility(View.GONE);
      this.forwardButton.setVisibility(View.GONE);
      this.progressBar.setOnSeekBarChangeListener(this);

      // The bar works in percent, from 0 to 100. timeFormatter converts between percent and
      // milliseconds in both directions.
      this.progressBar.setProgress(0);
      this.progressBar.setMax(100);
      this.fullscreenButton = (Button) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.fullscreenplayer );
      this.appButton = (Button) this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.app );
      // These values are read before any source is set. ProgressUpdater replaces both labels once
      // playback runs.
      long duration = this.videoView.getDuration();
      long currentPosition = this.videoView.getCurrentPosition();


      //Setting duration and current text
      this.curPosText.setText (timeFormatter.formatTime(currentPosition));
      this.maxPosText.setText(timeFormatter.formatTime(duration));



    this.hideControlsTask = new HideControlsTask();

    // Mode 10000 turns both subtitle kinds off and skips the preferences, so
    // backgroundPlayingPopup keeps its default false.
    if( playerMode == 10000 ) {

      this.subtitleVisible = false;
      this.timedTextEnabled = false;

    } else {

      this.backgroundPlayingPopup = prefs.isBackgroundPlayingPopupEnabled();
      this.subtitleVisible = prefs.isSubtitleEnabled();
      this.timedTextEnabled = prefs.isInternalSubtitleEnabled();
    }

    // The view is shown here only from the preference. The prepared listener later hides it again
    // if no .srt file exists.
    if( this.subtitleVisible ) {

      this.subView.setVisibility(View.VISIBLE);
    }
    //Full screen player
    fullscreenButton.setOnClickListener(new FullscreenClickListener(this));


      //Player Error
      videoView.setOnErrorListener(new ErrorListener());

      this.subtitleButton.setOnClickListener(new SubtitleClickListener());

      videoView.setOnCompletionListener(new CompletionListener());


      //App Button
      appButton.setOnClickListener(new ApplicationOpenService.GalleryClickListener(this));

      popupButton.setOnClickListener(new ApplicationOpenService.VolumeClickListener(this));

      playButton.setOnClickListener(new PlayClickListener(this));

      this.crossButton = (Button)this.popupView.findViewById( com.sx54.bhabivideoplayer.R.id.cross );


      crossButton.setOnClickListener(new CrossClickListener(this));
      popupView.setOnTouchListener(new PopupTouchListener(this));
      // If adding the overlay fails, the service stops, as it has no window to show.
      try {
        // The popup becomes a separate system window here. From now on, size changes must go
        // through updateViewLayout with popupParams.
        windowManager.addView(popupView, popupParams);
      } catch (Exception ignored) {
        stopSelf();
        return;
      }


      // The receiver is an inner-class instance of the controller, so it has to be created from
      // that controller and assigned before startWatching.
      this.overlayController = new OverlayController(this);
      this.overlayController.listener = new OverlayCallback(this);
      this.overlayController.receiver = this.overlayController.new Receiver();
      this.overlayController.startWatching();

      this.gestureDetector = new GestureDetector(this, new ApplicationOpenService.TapListener());
      // The telephony service can be absent, so the listener is registered only when one is
      // returned.
      TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
         telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
      }

   }

  @Override
   public void onLowMemory() {

      super.onLowMemory();
   }

   /**
    * Dragging does not seek while the thumb moves. The seek happens once, in onStopTrackingTouch.
    */
   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
      // Stops the refresh loop so it does not pull the thumb back while the user drags it.
      this.seekHandler.removeCallbacks(this.progressUpdater);
   }

   @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
      // Pending copies are removed before the reschedule, so only one refresh loop runs after the
      // seek.
      this.seekHandler.removeCallbacks(this.progressUpdater);
      this.videoView.seekTo(this.timeFormatter.progressToPosition(seekBar.getProgress(), this.videoView.getDuration()));
      this.scheduleProgressUpdate();
   }

   /**
    * Converts dp to pixels using the display density. At density 2.0, 150 dp gives 300.5,
    * truncated to 300; at 1.5 it gives 225.5, truncated to 225.
    */
   public int dpToPx( int dp ) {
      Resources resources = this.getResources();
      float dpValue = (float)dp;
      DisplayMetrics metrics = resources.getDisplayMetrics();
      float scaled = dpValue * metrics.density;
      // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
      // always down.
      return (int)(scaled + 0.5F);
   }

   public String subtitlePathFor(String videoFilePath) {
      // Swaps the text after the last dot for ".srt", so "/a/movie.mp4" becomes "/a/movie.srt".
      // A file name with no dot is kept whole.
      int dot = videoFilePath.lastIndexOf(".");
      // The dot counts only if it comes after the last slash. "/a.b/movie" has its last dot inside
      // a directory name, so it becomes "/a.b/movie.srt".
      return (dot > videoFilePath.lastIndexOf("/") ? videoFilePath.substring(0, dot) : videoFilePath) + ".srt";
   }

   @Override
   @SuppressLint("NewApi")
   public void onTaskRemoved(Intent rootIntent) {

      super.onTaskRemoved(rootIntent);
   }

   /**
    * Leaves fullscreen: it clears isFullscreen, tells adController, and returns the window to a
    * compact centred size chosen by video orientation. The two branches differ only in width, 150
    * dp for portrait video and 260 dp otherwise. updateViewLayout throws IllegalArgumentException
    * when the view is not attached, and that case is ignored.
    */
   @SuppressLint("NewApi")
   public void restoreLayout() {
         if (!isFullscreen) {
            this.fullscreenButton.setClickable(true);
            this.appButton.setClickable(true);
            throw new NullPointerException();
         } else {
            this.isFullscreen = false;
            this.adController.exitFullscreen();
            this.videoFrame.setBackgroundResource( com.sx54.bhabivideoplayer.R.color.popup_background_transparent);

            this.fullscreenButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth) {

               this.popupParams.x = 0;
               this.popupParams.y = 0;
               this.popupParams.gravity = Gravity.CENTER;
               this.popupParams.width = this.dpToPx(150);
               // For a 720x1280 video the ratio is 0.5625; at density 2.0 the width is 300 and the
               // height 300 / 0.5625 ≈ 533.
               this.popupParams.height = (int)((float)this.popupParams.width / this.aspectRatio);
               this.videoView.setSurfaceSize(this.popupParams.width, this.popupParams.height);

               try {
                  this.windowManager.updateViewLayout(this.popupView, this.popupParams);
               } catch (IllegalArgumentException ignored) {
               }
            } else {
               this.popupParams.x = 0;
               this.popupParams.y = 0;
               this.popupParams.gravity = Gravity.CENTER;
               this.popupParams.width = this.dpToPx(260);
               // For a 1920x1080 video at density 2.0 the width is 520 and the height 520 / 1.778
               // ≈ 292.
               this.popupParams.height = (int)((float)this.popupParams.width / this.aspectRatio);
               this.videoView.setSurfaceSize(this.popupParams.width, this.popupParams.height);

               try {
                  this.windowManager.updateViewLayout(this.popupView, this.popupParams);
               } catch (IllegalArgumentException ignored) {
               }

            }
         }
   }

   public void toggleControls() {
      // Hides all three only when both bars are showing. In any other state all three are shown
      // again.
      if (this.upLayout.isShown() && this.bottomLayout.isShown()) {
         this.upLayout.setVisibility(View.GONE);
         this.playButton.setVisibility(View.GONE);
         this.bottomLayout.setVisibility(View.GONE);
      } else {
         this.upLayout.setVisibility(View.VISIBLE);
         this.playButton.setVisibility(View.VISIBLE);
         this.bottomLayout.setVisibility(View.VISIBLE);
         this.playButton.invalidate();
         this.upLayout.invalidate();
         this.bottomLayout.invalidate();
      }

   }

   /**
    * Posts the updater once, and it keeps itself going from then on. Callers that may already have
    * a loop running remove pending copies first.
    */
   public void scheduleProgressUpdate() {
      this.seekHandler.postDelayed(this.progressUpdater, 100L);
   }

  /**
   * Returning null refuses binding, so the service runs only through startService.
   */
  @Override
    public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onDestroy() {
      // The overlay watcher, call listener, callbacks and window set up in onCreate are released
      // here.
      if (this.overlayController != null) {
         this.overlayController.stopWatching();
      }
      // Stops both handlers so neither touches views after the window is removed.
      this.seekHandler.removeCallbacks(this.progressUpdater);
      this.hideHandler.removeCallbacks(this.hideControlsTask);
      TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
         // LISTEN_NONE removes the call listener registered in onCreate.
         telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
      }
      try {
         // Throws IllegalArgumentException if the view is not attached, for example after
         // ErrorListener has already removed it.
         this.windowManager.removeView(this.popupView);
      } catch (IllegalArgumentException ignored) {
      }

      super.onDestroy();
   }

  @Override
  @SuppressLint(value = "NewApi")
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
      // Builds the track list on the first info event of each player while internal subtitles
      // are enabled. The player is kept for later track switching.
      if (this.timedTextEnabled && this.trackPlayer != mp) {
        this.trackPlayer = mp;
        final MediaPlayer.TrackInfo[] infos = mp.getTrackInfo();
        if (!this.trackLabels.isEmpty()) {
          this.trackLabels.clear();
        }

        this.selectedTrack = 0;
        this.trackLabels.add(0, "Disable");
        this.trackOffset = 0;
        boolean selectEnabled = true;
        // trackOffset counts the audio and video tracks seen so far. Audio is counted before the
        // timed-text check and video after it. For tracks [video, audio, timedtext], index 0
        // raises the offset to 1 and index 1 raises it to 2. Index 2 then lands at 2 - (2 - 1) =
        // 1, labelled "Track 1 - [lang]", right after "Disable".
        for (int index = 0; index < infos.length; ++index) {
          if (infos[index].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            ++this.trackOffset;
          }


          if (infos[index].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
            this.trackLabels.add(index - (this.trackOffset - 1), "Track " + (index - (this.trackOffset - 1)) + " - [" + infos[index].getLanguage() + "]");
            // Only the first timed-text track is selected in the player and recorded in
            // selectedTrack; later ones only get labels.
            if (selectEnabled) {
              mp.selectTrack(index);
              this.selectedTrack = index;
              selectEnabled = false;
            }
          }


          if (infos[index].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
            ++this.trackOffset;
          }
        }

        // selectedTrack stays 0 when no timed-text track was selected. In that case both the
        // subtitle text and its button are hidden.
        if (this.selectedTrack != 0) {
          this.subText.setVisibility(View.VISIBLE);
          this.subtitleButton.setVisibility(View.VISIBLE);
        } else {
          this.subText.setVisibility(View.GONE);
          this.subtitleButton.setVisibility(View.GONE);
        }
      }

      // Returning true reports the info event as handled.
      return true;
   }

   /**
    * Runs on every start request. It arms the auto-hide, attaches the info listener, optionally
    * resumes, loads or restarts the source, and finally installs the prepared listener.
    * START_NOT_STICKY tells the system not to recreate the service after killing it unless new
    * start intents are pending.
    */
   @Override
   @SuppressLint(value = "NewApi")
    public int onStartCommand(Intent intent, int flags, final int startId) {
      try {
         // Controls hide 20 seconds after a start unless a tap resets the timer. Each start posts
         // one more copy of the task.
         this.hideHandler.postDelayed(this.hideControlsTask, 20000L);
      } catch (Exception ignored) {
      }

      // Attaching the info listener is limited to API 17 and above.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         this.videoView.setOnInfoListener(this);
      }

      if (this.resumeOnStart) {
         this.videoView.start();
         this.playButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.pause_1);
      }

      try {
         if (ApplicationOpenService.playerMode == 10000) {
            if (this.backgroundPlayingPopup) {
               try {
                  this.windowManager.addView(this.popupView, this.popupParams);
               } catch (WindowManager.BadTokenException ignored) {
               }

               throw new NullPointerException();
            }
            // The source is set, then seeked to resumePosition, then started; the seek is issued
            // before the player has prepared.
            this.videoView.setVideoURI(Uri.parse(videoPath));
            this.videoView.seekTo(resumePosition);
            this.playButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.pause_1);
            this.videoView.start();
            resumePosition = 0;
            this.scheduleProgressUpdate();
         } else {
            // In other modes the static path is cleared and a URI parsed from null is set.
            ApplicationOpenService.videoPath = null;
            this.videoView.setVideoURI(Uri.parse(null));
         }
      } catch (Exception ignored) {
      }

      try {
         // Mode 10000 is consumed here. If audio was paused, the popup preference is reread and
         // the flag cleared. The mode is then set to 3, so the next start command takes the
         // restart branch instead of reloading the path.
         if (ApplicationOpenService.playerMode == 10000) {
            if (ApplicationOpenService.audioPaused != null && ApplicationOpenService.audioPaused) {
               this.backgroundPlayingPopup = prefs.isBackgroundPlayingPopupEnabled();
               ApplicationOpenService.audioPaused = false;
            }

             ApplicationOpenService.playerMode = 3;
         } else {
            // Restarts the current source and resets the bar to 0 of 100 before the refresh loop
            // fills it in.
            this.videoView.start();
            this.progressBar.setProgress(0);
            this.progressBar.setMax(100);
            this.scheduleProgressUpdate();
         }
      } catch (Exception ignored) {
      }

      // Replaced on every start command. It runs after each prepare of the current source until
      // the volume button installs its own listener.
      this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        public final void onPrepared(MediaPlayer mp) {
           if (ApplicationOpenService.this.timedTextEnabled) {
              mp.setOnTimedTextListener(new TimedTextListener(ApplicationOpenService.this));
           }

           // Shows the sidecar .srt when it exists. Otherwise the text is cleared, the view
           // hidden, and the player still bound with a null source.
           if (ApplicationOpenService.this.subtitleVisible) {
              if (videoPath != null) {
                 if (AppUtils.fileExists(subtitlePathFor(videoPath))) {
                    subView.setVisibility(View.VISIBLE);
                    subView.setPlayer(mp);
                    subView.setSubtitleSource(subtitlePathFor(videoPath), "application/x-subrip");
                 } else {
                    subView.setText("");
                    subView.setVisibility(View.GONE);
                    subView.setPlayer(mp);
                    subView.setSubtitleSource(null, "application/x-subrip");
                 }
              }
           }

           videoHeight = mp.getVideoHeight();
           videoWidth = mp.getVideoWidth();
           // A width of 1280 and a height of 720 give 1.778. A height of 0 would make this
           // infinite, which then drives the size calculations below.
           aspectRatio = (float)videoWidth / (float)videoHeight;
            // Fullscreen fills the screen height, then scales the width by the ratio. With
            // screenWidth 2340 and screenHeight 1080, a 16:9 video gets 1920x1080. A 2.4 ratio
            // first gives 2592, which is clamped to 2340 with a height of 975.
            if (isFullscreen) {
                popupParams.x = 0;
                popupParams.y = 0;
                popupParams.gravity = Gravity.CENTER;
                popupParams.height = screenHeight;
                popupParams.width = (int)((float)popupParams.height * aspectRatio);
                if (popupParams.width > screenWidth) {
                    popupParams.width = screenWidth;
                    popupParams.height = (int)((float)popupParams.width / aspectRatio);
                }

                videoView.setSurfaceSize(popupParams.width, popupParams.height);

                fullscreenButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.screen_zoomout2);

                windowManager.updateViewLayout(popupView, popupParams);
            }
            else if (videoHeight > videoWidth) {
               popupParams.width = dpToPx(150);
               popupParams.height = (int)((float)popupParams.width / aspectRatio);

               videoView.setSurfaceSize(popupParams.width, popupParams.height);
               windowManager.updateViewLayout(popupView, popupParams);

            } else {
               popupParams.width = dpToPx(260);
               popupParams.height = (int)((float)popupParams.width / aspectRatio);
               videoView.setSurfaceSize(popupParams.width, popupParams.height);
               windowManager.updateViewLayout(popupView, popupParams);
            }

           popupButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.volume_icon);
           // Every fresh prepare plays with sound and shows the volume icon, whatever isMuted
           // holds.
           mp.setVolume(100.0F, 100.0F);
           bottomLayout.setVisibility(View.VISIBLE);
           upLayout.setVisibility(View.VISIBLE);

        }
      });

      return START_NOT_STICKY;
   }

   /**
    * Entering fullscreen is asynchronous: it starts preparation, disables and dims all nine
    * buttons, and starts a thread that waits for the preparation to finish. Leaving fullscreen
    * calls restoreLayout directly. Its owner field is the service.
    */
   public class FullscreenClickListener implements View.OnClickListener {
      public final ApplicationOpenService owner;

      public FullscreenClickListener(ApplicationOpenService owner) {
         this.owner = owner;
      }

      @Override
      @SuppressLint(value = "NewApi")
        public void onClick(View view) {
         if (isFullscreen) {
            restoreLayout();
         } else {
            AppUtils.prepareFullscreen(appContext);
            fullscreenButton.setClickable(false);
            appButton.setClickable(false);
            extraButton.setClickable(false);
            backwordButton.setClickable(false);
            forwardButton.setClickable(false);
            playButton.setClickable(false);
            shuffleButton.setClickable(false);
            popupButton.setClickable(false);
            crossButton.setClickable(false);
            fullscreenButton.setAlpha(0.5F);
            appButton.setAlpha(0.5F);
            extraButton.setAlpha(0.5F);
            backwordButton.setAlpha(0.5F);
               forwardButton.setAlpha(0.5F);
            playButton.setAlpha(0.5F);
            shuffleButton.setAlpha(0.5F);
            popupButton.setAlpha(0.5F);
            crossButton.setAlpha(0.5F);
            // Set before the thread starts so its loop runs at least once. The previous watcher
            // cleared the flag when it finished.
            threadRunning = Boolean.TRUE;
            fullscreenThread = new Thread(new PermissionWatcher(this));
            fullscreenThread.start();
         }

      }

      public class PermissionWatcher implements Runnable {
         @Override
         public void run() {
            // Runs on its own thread and polls every 100 ms until the fullscreen preparation
            // reports it is finished. It then posts the resize and clears threadRunning, which
            // also ends the loop.
            while(owner.owner.threadRunning) {
               try {
                  // An interruption is only logged, and the loop goes on polling.
                  Thread.sleep(100L);
               } catch (InterruptedException interruptedException) {
                  interruptedException.printStackTrace();
               }

               boolean isPreparing = AppUtils.isPreparingFullscreen(owner.owner.getApplicationContext());
               if (!isPreparing) {
                  // The popup window was added from the main thread, so its layout updates are
                  // posted to the main looper instead of being made on this polling thread.
                  new Handler(Looper.getMainLooper()).post(new FullscreenRestoreTask(this));
                  owner.owner.threadRunning = Boolean.FALSE;
                  break;
               }
            }

         }
         /**
          * owner is the click listener, and owner.owner is the service.
          */
         public final FullscreenClickListener owner;

         public PermissionWatcher(FullscreenClickListener owner) {
            this.owner = owner;
         }


         /**
          * Runs on the main thread once preparation ends. It sets isFullscreen, sizes the window
          * with the same rule the prepared listener uses, then restores clickability and full
          * opacity to the nine buttons. owner.owner.owner is the service.
          */
         public class FullscreenRestoreTask implements Runnable {
            @SuppressLint("NewApi")
            @Override
            public void run() {
               owner.owner.owner.isFullscreen = true;
               owner.owner.owner.adController.enterFullscreen();

               owner.owner.owner.videoFrame.setBackgroundResource(com.sx54.bhabivideoplayer.R.color.popup_background_transparent);

               owner.owner.owner.popupParams.x = 0;
               owner.owner.owner.popupParams.y = 0;
               owner.owner.owner.popupParams.gravity = Gravity.CENTER;
               // With screenHeight 1080 and a 0.5625 portrait ratio, the width is 607, well under
               // screenWidth, so no clamp applies.
               owner.owner.owner.popupParams.height = owner.owner.owner.screenHeight;
               owner.owner.owner.popupParams.width = (int)((float)owner.owner.owner.popupParams.height * owner.owner.owner.aspectRatio);
               if (owner.owner.owner.popupParams.width > owner.owner.owner.screenWidth) {
                  owner.owner.owner.popupParams.width = owner.owner.owner.screenWidth;
                  owner.owner.owner.popupParams.height = (int)((float)owner.owner.owner.popupParams.width / owner.owner.owner.aspectRatio);
               }

               owner.owner.owner.fullscreenButton.setBackgroundResource(com.sx54.bhabivideoplayer.R.drawable.screen_zoomout2);

               owner.owner.owner.windowManager.updateViewLayout(owner.owner.owner.popupView, owner.owner.owner.popupParams);
               // The window is resized before the surface, so the surface gets the final clamped
               // size.
               owner.owner.owner.videoView.setSurfaceSize(owner.owner.owner.popupParams.width, owner.owner.owner.popupParams.height);
               owner.owner.owner.fullscreenButton.setClickable(true);
               owner.owner.owner.appButton.setClickable(true);
               owner.owner.owner.extraButton.setClickable(true);
               owner.owner.owner.backwordButton.setClickable(true);
               owner.owner.owner.forwardButton.setClickable(true);
               owner.owner.owner.playButton.setClickable(true);
               owner.owner.owner.shuffleButton.setClickable(true);
               owner.owner.owner.popupButton.setClickable(true);
               owner.owner.owner.crossButton.setClickable(true);
               owner.owner.owner.fullscreenButton.setAlpha(1.0F);
               owner.owner.owner.appButton.setAlpha(1.0F);
               owner.owner.owner.extraButton.setAlpha(1.0F);
               owner.owner.owner.backwordButton.setAlpha(1.0F);
               owner.owner.owner.forwardButton.setAlpha(1.0F);
               owner.owner.owner.playButton.setAlpha(1.0F);
               owner.owner.owner.shuffleButton.setAlpha(1.0F);
               owner.owner.owner.popupButton.setAlpha(1.0F);
               owner.owner.owner.crossButton.setAlpha(1.0F);
            }
            public final ApplicationOpenService.FullscreenClickListener.PermissionWatcher owner;

            public FullscreenRestoreTask(ApplicationOpenService.FullscreenClickListener.PermissionWatcher owner) {
               this.owner = owner;
            }
         }
      }
   }

   /**
    * Opens GalleryActivity from the popup when the app may draw overlays, or explains the missing
    * permission otherwise. Its owner field is the service.
    */
   public class GalleryClickListener implements View.OnClickListener {
      public GalleryClickListener(ApplicationOpenService owner) {
         this.owner = owner;
      }

      @Override
      public void onClick(View it) {
         // Before API 23 overlay permission comes with installation, so the check is skipped
         // there.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            launchIntent = new Intent(owner, GalleryActivity.class);
         } else if (Settings.canDrawOverlays(owner)) {
            launchIntent = new Intent(owner, GalleryActivity.class);
         } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(owner, com.sx54.bhabivideoplayer.R.style.MyAlertDialogStyle));
            builder.setTitle("Permission needed");
            builder.setMessage(ApplicationOpenService.this.getString(com.sx54.bhabivideoplayer.R.string.System_permission_dialog_message));
            // The positive slot carries "Cancel" and the negative slot "Open Settings"; each
            // listener receives the service.
            builder.setPositiveButton("Cancel", new CancelPermissionListener(ApplicationOpenService.this));
            builder.setNegativeButton("Open Settings", new OpenSettingsListener(ApplicationOpenService.this));
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            // A service has no activity window, so the dialog needs an overlay window type.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            // Without the permission nothing is launched; the dialog listeners take over.
            return;
         }


         // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
         launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // The flag and input type come from the shared PlaybackInfo, and "fullscreenmode" tells
         // the activity it was opened from the popup.
         launchIntent.putExtra("flag", playbackInfo.getFlag());
         launchIntent.putExtra("inputType", playbackInfo.getInputType());
         launchIntent.putExtra("fullscreenmode", "popumode");
         startActivity(launchIntent);
      }

      public final ApplicationOpenService owner;
   }

  /**
   * Mute toggle done by reloading the source: it reloads the same path at the current position,
   * then the new prepared listener flips the mute state. Its service field is the service.
   */
  public class VolumeClickListener implements View.OnClickListener {
    public VolumeClickListener(ApplicationOpenService owner) {
      this.service = owner;
    }

    @Override
    public void onClick(View it) {
        // Set before the reload so the coming prepare knows to toggle instead of reapplying the
        // current state.
        isReloading = true;
        try {
            // The position is captured before the source changes.
            int currentPosition = videoView.getCurrentPosition();
            Uri uri = Uri.parse(videoPath);
            if (subView != null) {
                // Unbinds the subtitle view before the source changes, so it does not keep the
                // player being replaced.
                subView.setPlayer(null);
            }

            videoView.setVideoURI(uri);
            videoView.seekTo(currentPosition);
            playButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.pause_1);
            videoView.start();
        } catch (Exception ignored) {
        }

      // From here on every prepare goes through this listener. It does not resize the window the
      // way the onStartCommand listener does.
      videoView.setOnPreparedListener(new ApplicationOpenService.VolumeClickListener.VolumeOnPreparedListener(this));

    }

    public final ApplicationOpenService service;

      /**
       * Rebinds the .srt subtitles like the start-command listener, then applies the mute state.
       * With isReloading true and isMuted false, the volume goes to 0, the mute icon is shown and
       * isMuted becomes true; a second click reverses this.
       */
      public class VolumeOnPreparedListener implements MediaPlayer.OnPreparedListener {

          public VolumeOnPreparedListener(VolumeClickListener owner) {
            this.owner = owner;
         }

        @Override
        public void onPrepared(MediaPlayer player) {
            if (owner.service.subtitleVisible) {
                if (videoPath != null) {
                    if (AppUtils.fileExists(owner.service.subtitlePathFor(videoPath))) {
                        subView.setVisibility(View.VISIBLE);
                        subView.setPlayer(player);
                        subView.setSubtitleSource(owner.service.subtitlePathFor(videoPath), "application/x-subrip");
                    } else {
                        subView.setText("");
                        subView.setVisibility(View.GONE);
                        subView.setPlayer(player);
                        subView.setSubtitleSource(null, "application/x-subrip");
                    }
                }
            }


            if (owner.service.isReloading) {
                owner.service.isReloading = false;
                if (owner.service.isMuted) {
                    popupButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.volume_icon);
                    player.setVolume(100.0F, 100.0F);
                    owner.service.isMuted = false;
                } else {
                    player.setVolume(0.0F, 0.0F);
                    popupButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.mute_blue_60);
                    owner.service.isMuted = true;
                }
            } else if (owner.service.isMuted) {
                player.setVolume(0.0F, 0.0F);
                popupButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.mute_blue_60);
            } else {
                popupButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.volume_icon);
                player.setVolume(100.0F, 100.0F);
            }
        }

        public final VolumeClickListener owner;
    }
  }

   /**
    * Lists the labels built by onInfo in a single-choice dialog shown over other apps. For the
    * track at index 2 with trackOffset 2, the checked position is 2 - (2 - 1) = 1, the first real
    * track.
    */
   public class SubtitleClickListener implements View.OnClickListener {
      @Override
      public void onClick(View it) {
         ApplicationOpenService service = ApplicationOpenService.this;
         AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(service, com.sx54.bhabivideoplayer.R.style.AlertDialogCustom));
         builder.setTitle("Subtitle track");
         String[] labels = new String[service.trackLabels.size()];
         service.trackLabels.toArray(labels);
         builder.setSingleChoiceItems(labels, service.selectedTrack - (service.trackOffset - 1), new TrackChoiceListener(service));
         AlertDialog dialog = builder.create();
         // A service has no activity window, so the dialog needs an overlay window type to be
         // shown (the system alert type before API 26).
         dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                 : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
         dialog.setCanceledOnTouchOutside(true);
         dialog.show();
      }
   }

   /**
    * Only switches the button to the play icon; the popup stays open.
    */
   public class CompletionListener implements MediaPlayer.OnCompletionListener {
      @Override
      public void onCompletion(MediaPlayer player) {
         playButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.play );
      }
   }

   /**
    * Shows a toast, clears the static path and context, stops the service and removes the window.
    * Returning true marks the error as handled, so MediaPlayer does not also call the completion
    * listener.
    */
   public class ErrorListener implements MediaPlayer.OnErrorListener {
      @Override
      public boolean onError(MediaPlayer player, int what, int extra) {
         Toast.makeText(ApplicationOpenService.this.getApplicationContext(), "Video Format Not Supported. Playing Next Video", Toast.LENGTH_LONG).show();
         ApplicationOpenService.videoPath = null;
         ApplicationOpenService.appContext = null;
         stopSelf();
         windowManager.removeView(popupView);
         return true;
      }
   }

   /**
    * Registered in onCreate and removed in onDestroy. Ringing and off-hook pause what is playing;
    * idle resumes it only if pausedByCall is set.
    */
   public class CallStateListener extends PhoneStateListener {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
         if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (playerMode != 9000) {
               if (videoView != null && videoView.isPlaying()) {
                  pausedByCall = true;
                  videoView.pause();
                  playButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.play);
               }
            } else if (audioPaused != null && !audioPaused) {
              if (audioPlayer != null && audioPlayer.isPlaying()) {
                pausedByCall = true;
                audioPlayer.pause();
              }
            }
         } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
            // The flag is cleared first, so a second idle event does nothing.
            pausedByCall = false;
            // When the call ends, the video or the audio player the call paused is started again.
            // The audio player is skipped when audioPaused is true or null.
            if (playerMode != 9000) {
              videoView.start();
              playButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.pause_1);
            } else if (audioPaused != null) {
               if (!audioPaused) {
                  if (audioPlayer != null) {
                     audioPlayer.start();
                  }
               }
            }
         } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (playerMode != 9000) {
               if (videoView != null && videoView.isPlaying()) {
                  pausedByCall = true;
                  playButton.setBackgroundResource( com.sx54.bhabivideoplayer.R.drawable.play);
                  videoView.pause();
               }
            } else if (audioPaused != null && !audioPaused) {
               if (audioPlayer != null && audioPlayer.isPlaying()) {
                  pausedByCall = true;
                  audioPlayer.pause();
               }
            }
         }

         // The superclass is called after the handling, for every state.
         super.onCallStateChanged(state, incomingNumber);
      }
   }

   /**
    * Only hides the controls, and only when both bars are showing; it never shows them.
    */
   public class HideControlsTask implements Runnable {
       @Override
       public void run() {
          if (upLayout.isShown() && bottomLayout.isShown()) {
             toggleControls();
          }

       }
    }

   /**
    * Refreshes both time labels and the bar from the video view, then reposts itself 100 ms later.
    */
   public class ProgressUpdater implements Runnable {
      @Override
      public void run() {
        long maxDuration = videoView.getDuration();
        long currentDuration = videoView.getCurrentPosition();
         maxPosText.setText(timeFormatter.formatTime(maxDuration));
        curPosText.setText(timeFormatter.formatTime(currentDuration));
        // The bar position is currentDuration as a percentage of maxDuration, as computed by
        // timeFormatter.
        progressBar.setProgress(timeFormatter.getProgressPercentage(currentDuration, maxDuration));
        seekHandler.postDelayed(this, 100L);
      }
   }

   /**
    * Handles taps on the popup. A confirmed single tap toggles the controls; a double tap has no
    * effect here.
    */
   public class TapListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDoubleTapEvent(MotionEvent e) {
         return super.onDoubleTapEvent(e);
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
         // Removing before reposting keeps a single pending hide, 20 seconds after the latest tap.
         hideHandler.removeCallbacks(ApplicationOpenService.this.hideControlsTask);
         hideHandler.postDelayed(ApplicationOpenService.this.hideControlsTask, 20000L);
         toggleControls();
         return true;
      }

   }

   /**
    * Resizes the popup by pinch. onScaleBegin seeds the working size from the popup, and each
    * onScale multiplies it by the gesture's scale factor.
    */
   public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
      public int viewWidth;
      public int viewHeight;

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
         // The working size keeps changing even when a step is rejected below. Starting at 520x292
         // with a factor of 1.1 gives 572x321.
         this.viewWidth = (int)((float)this.viewWidth * detector.getScaleFactor());
         this.viewHeight = (int)((float)this.viewHeight * detector.getScaleFactor());
         bottomLayout.setVisibility(View.GONE);
         upLayout.setVisibility(View.GONE);
         if (videoHeight > videoWidth) {
            // A step that reaches the compact minimum width (150 dp here, 260 dp below) or a
            // height of screenWidth or more is ignored.
            if (this.viewWidth <= dpToPx(150)) {
               return true;
            }

            if (this.viewHeight >= screenWidth) {
               return true;
            }

            popupParams.width = this.viewWidth;
            popupParams.height = this.viewHeight;
            videoView.setSurfaceSize(this.viewWidth, this.viewHeight);
            // videoFrame gets the new size too, so the frame inside the window matches the window
            // size.
            videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popupParams.width, popupParams.height));
            videoFrame.requestLayout();
            videoFrame.invalidate();
            windowManager.updateViewLayout(popupView, popupParams);
         } else {
            if (this.viewWidth <= dpToPx(260)) {
               return true;
            }

            if (this.viewHeight >= screenWidth) {
               return true;
            }

            popupParams.width = this.viewWidth;
            popupParams.height = this.viewHeight;
            videoView.setSurfaceSize(this.viewWidth, this.viewHeight);
            videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popupParams.width, popupParams.height));
            videoFrame.requestLayout();
            videoFrame.invalidate();
            windowManager.updateViewLayout(popupView, popupParams);
         }
         return true;
      }

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
         videoFrame.setBackgroundResource( com.sx54.bhabivideoplayer.R.color.popup_background_transparent);
         bottomLayout.setVisibility(View.GONE);
         upLayout.setVisibility(View.GONE);
         // Starts from the popup's current on-screen size, not from popupParams.
         this.viewWidth = popupView.getWidth();
         this.viewHeight = popupView.getHeight();
         return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
      }
   }

}
