/*
 * Plays videos from GalleryAdapter.mediaItems in a floating overlay window drawn over other apps,
 * with controls for seeking, previous and next, repeat mode, subtitles and a fullscreen request.
 * onCreate inflates the popup layout, wires each button and the seek bar to a listener, and adds
 * the view to the WindowManager. Each onStartCommand then takes the video path from static fields
 * of GalleryActivity or MainActivity, chosen by the static playbackMode and the "mode" extra, and
 * its prepared listener sizes the window from the video's aspect ratio. A self-reposting runnable
 * on handler refreshes the time labels and seek bar every 100 ms. Previous, next and the error
 * listener move videoIndex through the gallery list, and a phone-state listener pauses playback
 * during calls.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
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

import app.video.player.common.ads.AdManager;
import app.gallery.adapter.GalleryAdapter;
import app.video.player.common.overlay.OverlayController;
import app.video.player.common.popup.AppClickListener;
import app.video.player.common.popup.AppUtils;
import app.video.player.common.popup.CloseClickListener2;
import app.video.player.common.popup.OrientationListener;
import app.video.player.common.popup.PlayClickListener2;
import app.video.player.common.popup.PlaybackCompletionListener2;
import app.video.player.common.popup.PopupClickListener2;
import app.video.player.common.popup.PopupTouchListener2;
import app.video.player.common.popup.SubtitleChoiceListener;
import app.video.player.common.popup.SubtitleTextListener2;
import app.video.player.common.popup.TimeFormatter;
import app.settings.AppPreferences;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule.SubtitleView;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.VodView;

import java.util.ArrayList;

/**
 * Static fields are kept at class level, so they outlive a single service instance and keep their
 * values across stops and restarts within the same process.
 */
public class DefaultService
        extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Holds PLAYBACK_MODE_POPUP, PLAYBACK_MODE_LOCAL or PLAYBACK_MODE_AUDIO. onCreate and
     * onStartCommand branch on it. onStartCommand turns POPUP into LOCAL after handling it, and
     * turns AUDIO into LOCAL when keepPlaying is set, so later starts take the non-popup path.
     */
    public static int playbackMode;
    /**
     * Set in onCreate and cleared by PlaybackErrorListener when the last item in the list fails.
     * FullscreenClickListener passes it to AppUtils.requestFullscreen.
     */
    public static DefaultService instance = null;
    /**
     * A boxed Boolean, so every read first checks it for null before unboxing, which keeps a null
     * value from throwing.
     */
    public static Boolean mediaPlayerEnabled = false;
    /**
     * The position handed to videoView.seekTo when popup mode resumes currentVideoPath in
     * onStartCommand.
     */
    public static int seekPosition;
    /**
     * Updated by playVideoAt, onStartCommand and the error listener. The prepared listener derives
     * the .srt path from it. It becomes null when the last list item fails to play.
     */
    public static String currentVideoPath;
    public static AppPreferences settings;
    /**
     * Cycles REPEAT_MODE_NONE, REPEAT_MODE_ONE, REPEAT_MODE_ALL through cycleRepeatMode. Non-popup
     * starts overwrite it from the "repeatCounter" intent extra, and updateRepeatIcon picks the
     * shuffle button icon from it.
     */
    public static int repeatMode;
    /**
     * The background-playing popup setting. In onStartCommand it decides whether popup mode only
     * re-adds the window or reloads the video, and whether audio mode switches to local mode.
     */
    public boolean keepPlaying = false;
    public boolean wasPlaying = false;
    /**
     * Enables the external .srt subtitles loaded in the prepared listener. It is forced off in
     * popup mode.
     */
    public boolean subtitlesOn = false;
    /**
     * Index into the MediaPlayer's getTrackInfo array of the text track onInfo selected. It stays
     * 0 when no text track was selected, which hides the subtitle button.
     */
    public int selectedTrackIndex = 0;
    /**
     * Enables embedded timed-text tracks. It gates both the timed-text listener in onPrepared and
     * the track listing in onInfo.
     */
    public boolean timedTextEnabled = false;
    public boolean hasEmbeddedSubs = false;
    /**
     * Running count of audio and video tracks that onInfo uses to turn a getTrackInfo index into a
     * position in trackLabels. SubtitleTrackClickListener reuses its final value to work out the
     * checked menu item.
     */
    public int subtitleTrackOffset = 0;
    public String launchMode = "";
    /**
     * Labels for the subtitle track dialog. Entry 0 is always "Disable", and text tracks follow at
     * the positions computed in onInfo.
     */
    public ArrayList<String> trackLabels = new ArrayList<String>();
    /**
     * Loop flag for NetworkWatchThread. FullscreenClickListener sets it before the thread starts.
     * The thread itself clears it when the fullscreen request resolves, and exitFullscreen clears
     * it to end the wait early.
     */
    public Boolean threadRunning = true;
    public WindowManager.LayoutParams popupLayoutParams;
    public WindowManager windowManager;
    public Button popupButton;
    public Button appButton;
    public RelativeLayout videoFrame;
    public VodView videoView;
    public Button forwardButton;
    public Button backwardButton;
    public Button playPauseButton;
    public Button shuffleButton;
    public Button subtitleButton;
    public TextView subtitleTextView;
    public SubtitleView subtitleView;
    public Button fullscreenButton;
    public Button closeButton;
    public SeekBar seekBar;
    public TextView currentPositionView;
    public TextView maxPositionView;
    public MediaPlayer audioPlayer;
    /**
     * The MediaPlayer most recently seen by onPrepared or onInfo.
     */
    public MediaPlayer trackPlayer;
    /** The player whose tracks onInfo last listed; its first text track is selected only once. */
    public MediaPlayer tracksListedFor;
    public LinearLayout bottomLayout;
    public RelativeLayout upLayout;
    public View popupView;
    public String videoPath;
    /**
     * The background thread started by FullscreenClickListener. exitFullscreen checks isAlive on
     * it to decide whether to clear threadRunning.
     */
    public Thread fullscreenThread;
    public AdManager adManager;
    public int videoWidth;
    public int videoHeight;
    public int screenHeight;
    public int screenWidth;
    /**
     * videoWidth / videoHeight as a float, e.g. 1920 / 1080 = 1.777. A zero height gives Infinity
     * or NaN rather than an exception.
     */
    public float aspectRatio;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    @SuppressWarnings("CanBeFinal")
    public Handler handler = new Handler();
    @SuppressWarnings("CanBeFinal")
    public Handler delayedHandler = new Handler();
    /**
     * Switches to PLAYER_STATE_VIDEO_ERROR in PlaybackErrorListener. PreviousClickListener reads
     * it to step back one extra index, then resets it.
     */
    public int playerState = PLAYER_STATE_PLAYING;
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_VIDEO_ERROR = 2;
    public boolean fullscreenActive = false;
    /**
     * True only while a call has paused playback that was running. The idle call state and
     * onStartCommand use it to resume only what the call paused.
     */
    public boolean pausedByCall = false;
    public TimeFormatter timeFormatter;
    /**
     * Position of the current item in GalleryAdapter.mediaItems. Previous, next and the error
     * listener move it.
     */
    public int videoIndex = 0;
    /**
     * Starts at -1, so the first error on any index, including 0, can take the single reload in
     * PlaybackErrorListener.
     */
    public int reloadedIndex = -1;
    public OverlayController overlayController;
    public PhoneCallStateListener phoneCallStateListener = new PhoneCallStateListener(DefaultService.this);
    private static final int PLAYBACK_MODE_POPUP = 2000;
    private static final int PLAYBACK_MODE_LOCAL = 3;
    private static final int PLAYBACK_MODE_AUDIO = 1000;
    private static final int REPEAT_MODE_NONE = 0;
    private static final int REPEAT_MODE_ONE = 1;
    private static final int REPEAT_MODE_ALL = 2;

    @SuppressWarnings("CodeBlock2Expr")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        timeFormatter = new TimeFormatter();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        settings = AppPreferences.getInstance(DefaultService.this);

        // Both branches leave screenWidth as the longer side and screenHeight as the shorter one,
        // i.e. landscape dimensions, whatever the current orientation. The fullscreen sizing and
        // the pinch limit rely on that.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } else {
            screenHeight = wm.getDefaultDisplay().getWidth();
            screenWidth = wm.getDefaultDisplay().getHeight();
        }
        // Set before any listener runs, because FullscreenClickListener passes instance to
        // AppUtils.requestFullscreen.
        instance = DefaultService.this;
        // The window wraps its content and is drawn as a phone-type overlay. FLAG_LAYOUT_NO_LIMITS
        // lets it extend past the screen edges. FLAG_NOT_FOCUSABLE keeps key input going to the
        // app underneath.
        popupLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        popupLayoutParams.gravity = Gravity.CENTER;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the WindowManager becomes its parent in addView.
        popupView = inflater.inflate(R.layout.popup, null);
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        videoView = (VodView) popupView.findViewById(R.id.videoView);
        seekBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
        currentPositionView = (TextView) popupView.findViewById(R.id.mplayer_curpos);
        maxPositionView = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
        shuffleButton = (Button) popupView.findViewById(R.id.suffle_btn);
        popupButton = (Button) popupView.findViewById(R.id.popup_btn);
        playPauseButton = (Button) popupView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) popupView.findViewById(R.id.bottom_layout);
        upLayout = (RelativeLayout) popupView.findViewById(R.id.up_layout);
        forwardButton = (Button) popupView.findViewById(R.id.forword_btn);
        backwardButton = (Button) popupView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) popupView.findViewById(R.id.video_frame);
        subtitleView = popupView.findViewById(R.id.subs_box);
        subtitleTextView = popupView.findViewById(R.id.SubtitleTextView);
        subtitleButton = popupView.findViewById(R.id.subtitle_btn);
        fullscreenButton = popupView.findViewById(R.id.fullscreenplayer);
        // The bar works in percent from 0 to 100. ProgressUpdateRunnable fills it from
        // getProgressPercentage, and onStopTrackingTouch converts it back for seeking.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        closeButton = (Button) popupView.findViewById(R.id.cross);
        appButton = (Button) popupView.findViewById(R.id.app);
        long maxDuration = videoView.getDuration();
        currentPositionView.setText(timeFormatter.formatTime(videoView.getCurrentPosition()));
        maxPositionView.setText(timeFormatter.formatTime(maxDuration));
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
        // Created here rather than at declaration because onStartCommand and the tap listener post
        // it to delayedHandler, so it must exist before the first start command.
        hideControlsRunnable = new HideControlsRunnable();

        // Popup mode always starts from item 0 with both subtitle kinds off. Other modes take the
        // gallery's selected position and read background play and both subtitle settings.
        if (playbackMode == PLAYBACK_MODE_POPUP) {
            videoIndex = 0;
            subtitlesOn = false;
            timedTextEnabled = false;
        } else {
            videoIndex = GalleryAdapter.selectedPosition;
            keepPlaying = settings.isBackgroundPlayingPopupEnabled();
            subtitlesOn = settings.isSubtitleEnabled();
            timedTextEnabled = settings.isInternalSubtitleEnabled();
        }
        if (subtitlesOn) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        videoView.setOnErrorListener(new PlaybackErrorListener());

        forwardButton.setOnClickListener(new NextClickListener());

        backwardButton.setOnClickListener(new PreviousClickListener());

        shuffleButton.setOnClickListener(new RepeatClickListener());

        subtitleButton.setOnClickListener(new SubtitleTrackClickListener());

        // These listeners receive the service itself so they can reach its views and fields.
        videoView.setOnCompletionListener(new PlaybackCompletionListener2(DefaultService.this));

        appButton.setOnClickListener(new AppClickListener(DefaultService.this));

        popupButton.setOnClickListener(new PopupClickListener2(DefaultService.this));

        playPauseButton.setOnClickListener(new PlayClickListener2(DefaultService.this));

        closeButton.setOnClickListener(new CloseClickListener2(DefaultService.this));

        popupView.setOnTouchListener(new PopupTouchListener2(DefaultService.this));
        // addView throws BadTokenException when the overlay window can't be added; the service
        // then stops, as it has no popup to show.
        try {
            // The popup must be attached before OverlayController starts and before any
            // updateViewLayout call in the prepared listener.
            windowManager.addView(popupView, popupLayoutParams);
        } catch (WindowManager.BadTokenException e) {
            stopSelf();
            return;
        }
        overlayController = new OverlayController(this);
        overlayController.listener = new OrientationListener(DefaultService.this);
        overlayController.observer = overlayController.new Observer();
        overlayController.start();


        adManager = new AdManager(DefaultService.this);

        gestureDetector = new GestureDetector(this, new TapGestureListener());

        // Registered for call-state changes here and unregistered with LISTEN_NONE in onDestroy.
        // The null check skips both steps when the service is unavailable.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Steps the shared repeat mode NONE → ONE → ALL → NONE. Any other value falls through every
     * branch and is stored back unchanged.
     */
    public static void cycleRepeatMode(DefaultService service) {
        int repeatCounter = DefaultService.repeatMode;
        if (repeatCounter == REPEAT_MODE_NONE) {
            repeatCounter = REPEAT_MODE_ONE;
        } else if (repeatCounter == REPEAT_MODE_ONE) {
            repeatCounter = REPEAT_MODE_ALL;
        } else if (repeatCounter == REPEAT_MODE_ALL) {
            repeatCounter = REPEAT_MODE_NONE;
        }
        DefaultService.repeatMode = repeatCounter;
        Log.e("DefaultServ", "repeatCounter==" + DefaultService.repeatMode);
    }

    /**
     * Loads the list item at index, records it in currentPath, videoIndex and the static
     * currentVideoPath, resets the seek bar, starts playback and progress polling, and shows the
     * pause icon. The index must lie within GalleryAdapter.mediaItems, or get throws
     * IndexOutOfBoundsException.
     */
    public static void playVideoAt(DefaultService service, int index) {
        String path = GalleryAdapter.mediaItems.get(index).path;
        service.currentPath = path;
        service.videoIndex = index;
        currentVideoPath = path;
        service.videoView.setVideoURI(Uri.parse(path));
        service.seekBar.setProgress(0);
        service.seekBar.setMax(100);
        service.videoView.start();
        service.scheduleProgressUpdate();
        service.playPauseButton.setBackgroundResource(R.drawable.pause_1);
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Undoes onCreate in reverse: stops the overlay controller, cancels both pending runnables so
     * they stop touching views, unregisters the call listener, then detaches the popup.
     */
    @Override
    public void onDestroy() {
        if (overlayController != null) {
            overlayController.stop();
        }
        handler.removeCallbacks(progressRunnable);
        delayedHandler.removeCallbacks(hideControlsRunnable);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            // removeView throws IllegalArgumentException when the view is not attached, for
            // example after PlaybackErrorListener has already removed it or when addView failed in
            // onCreate.
            windowManager.removeView(popupView);
        } catch (IllegalArgumentException ignored) {
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "mode" extra decides below whether the path comes from GalleryActivity.lastPath
        // ("popup") or MainActivity.currentVideoPath.
        launchMode = intent.getStringExtra("mode");
        // Clears subtitle text and the player reference left from the previous video before a new
        // one loads.
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }

        try {
            // Hides the controls 20 seconds after each start, unless a tap reschedules the timer.
            delayedHandler.postDelayed(hideControlsRunnable, 20000L);
        } catch (Exception ignored) {
        }

        // A start command arriving while a call pause is in effect resumes the video straight
        // away.
        if (pausedByCall) {
            videoView.start();
            playPauseButton.setBackgroundResource(R.drawable.pause_1);
        }

        // Popup mode resumes currentVideoPath at seekPosition. With background playing on, the
        // popup played on, so it is only put back on screen (a popup already there stays).
        if (playbackMode == PLAYBACK_MODE_POPUP) {
            if (keepPlaying) {
                try {
                    windowManager.addView(popupView, popupLayoutParams);
                } catch (WindowManager.BadTokenException | IllegalStateException e) {
                }
            } else {
                try {
                    videoView.setVideoURI(Uri.parse(currentVideoPath));
                    videoView.seekTo(seekPosition);
                    playPauseButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                    scheduleProgressUpdate();
                } catch (Exception ignored) {
                }
            }
        } else {
            // Non-popup starts always re-read the gallery's selected position, so Previous and
            // Next continue from the item chosen there.
            videoIndex = GalleryAdapter.selectedPosition;
            if (mediaPlayerEnabled != null) {
                // In audio mode with background play on and the media player off, the popup is put
                // back on screen. An already-attached view makes addView throw, and that is
                // ignored.
                if (!mediaPlayerEnabled && keepPlaying && playbackMode == PLAYBACK_MODE_AUDIO) {
                    try {
                        windowManager.addView(popupView, popupLayoutParams);
                    } catch (WindowManager.BadTokenException | IllegalStateException e) {
                    }
                }
            }
            if (launchMode.equals("popup")) {
                videoPath = GalleryActivity.lastPath;
                currentVideoPath = videoPath;
                videoView.setVideoURI(Uri.parse(videoPath));
            } else {
                videoPath = MainActivity.currentVideoPath;
                currentVideoPath = videoPath;
                repeatMode = intent.getIntExtra("repeatCounter", REPEAT_MODE_NONE);
                videoView.setVideoURI(Uri.parse(videoPath));
            }
        }
        // A popup start is handled once. Afterwards playbackMode becomes LOCAL, and if the media
        // player flag was on, background play is re-read from settings and the flag cleared.
        if (playbackMode == PLAYBACK_MODE_POPUP) {
            if (mediaPlayerEnabled != null && mediaPlayerEnabled) {
                keepPlaying = settings.isBackgroundPlayingPopupEnabled();
                mediaPlayerEnabled = false;
            }
            playbackMode = PLAYBACK_MODE_LOCAL;

        } else {
            if (keepPlaying && playbackMode == PLAYBACK_MODE_AUDIO) {
                playbackMode = PLAYBACK_MODE_LOCAL;
            }
            if (!launchMode.equals("popup")) {
                // Continues from MainActivity's current playback position. Gallery launches start
                // from the beginning.
                videoView.seekTo(MainActivity.videoView.getCurrentPosition());
            }
            videoView.start();
            seekBar.setProgress(0);
            seekBar.setMax(100);
            scheduleProgressUpdate();
        }

        // The info listener, which lists embedded tracks in onInfo, is registered only on API 17
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(DefaultService.this);
        }

        // Runs once the new URI is prepared. Sizing waits for this point because the video
        // dimensions are not known earlier.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @SuppressWarnings("CodeBlock2Expr")
            @Override
            public void onPrepared(MediaPlayer mp) {
                trackPlayer = mp;
                // Embedded text cues reach SubtitleTextListener2 only when internal subtitles are
                // enabled.
                if (timedTextEnabled) {
                    mp.setOnTimedTextListener(new SubtitleTextListener2(DefaultService.this));
                }
                if (subtitlesOn) {
                    if (currentVideoPath != null) {
                        // Looks for a .srt file beside the video. If it exists, it is shown
                        // through subtitleView. Otherwise the view is hidden and given a null
                        // source, so old cues are not shown.
                        String subtitlePath = subtitlePath(currentVideoPath);
                        if (AppUtils.fileExists(subtitlePath)) {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setPlayer(mp);
                            subtitleView.setSubtitleSource(subtitlePath(currentVideoPath), "application/x-subrip");
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            subtitleView.setPlayer(mp);
                            subtitleView.setSubtitleSource(null, "application/x-subrip");
                        }
                    }
                }
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                aspectRatio = (float) videoWidth / videoHeight;

                // Fullscreen fills the screen height and derives the width from the ratio, falling
                // back to the full width when that is too wide. E.g. height 1080 and width 2340
                // with ratio 2.4: 1080 × 2.4 = 2592 > 2340, so the window becomes 2340 × 975.
                if (fullscreenActive) {
                    popupLayoutParams.x = 0;
                    popupLayoutParams.y = 0;
                    popupLayoutParams.gravity = Gravity.CENTER;
                    popupLayoutParams.height = screenHeight;
                    popupLayoutParams.width = (int) (screenHeight * aspectRatio);
                    if (popupLayoutParams.width > screenWidth) {
                        popupLayoutParams.width = screenWidth;
                        popupLayoutParams.height = (int) (screenWidth / aspectRatio);
                    }
                    videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                } else if (videoHeight > videoWidth) {
                    popupLayoutParams.width = dpToPx(150);
                    popupLayoutParams.height = (int) (popupLayoutParams.width / aspectRatio);
                    videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                } else {
                    popupLayoutParams.width = dpToPx(260);
                    popupLayoutParams.height = (int) (popupLayoutParams.width / aspectRatio);
                    videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                }

                popupButton.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(100, 100);
                bottomLayout.setVisibility(View.VISIBLE);
                upLayout.setVisibility(View.VISIBLE);
            }
        });
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        updateRepeatIcon();
        return START_NOT_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @SuppressWarnings("CodeBlock2Expr")
    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (timedTextEnabled && tracksListedFor != mp) {
            tracksListedFor = mp;
            trackPlayer = mp;
            TrackInfo[] trackInfo = mp.getTrackInfo();

            if (!trackLabels.isEmpty()) {
                trackLabels.clear();
            }

            // Position 0 of the menu is reserved for "Disable". selectedTrackIndex stays 0 unless
            // a text track is found.
            selectedTrackIndex = 0;
            trackLabels.add(selectedTrackIndex, "Disable");
            boolean first = true;
            subtitleTrackOffset = 0;

            // Audio tracks are counted before the text check at the same index and video tracks
            // after it, so the offset at a text track covers all audio and video tracks before it.
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    subtitleTrackOffset += 1;
                }


                // Example: tracks [video, audio, text, text] give an offset of 2 at i = 2. The
                // text tracks then land at menu positions 2 - 1 = 1 and 3 - 1 = 2, labelled
                // "Track 1" and "Track 2".
                if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    trackLabels.add(i - (subtitleTrackOffset - 1), "Track " + (i - (subtitleTrackOffset - 1)) + " - [" + trackInfo[i].getLanguage() + "]");
                    if (first) {
                        // Only the first text track found is selected on the player. Its
                        // getTrackInfo index is kept for the dialog.
                        mp.selectTrack(i);
                        first = false;
                        selectedTrackIndex = i;
                    }
                }

                if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    subtitleTrackOffset += 1;
                }
            }

            // The subtitle text and button appear only after a text track was selected. With no
            // text track, both stay hidden.
            if (selectedTrackIndex != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * If either bar is hidden, both are shown. Both are hidden only when both are showing. isShown
     * also requires every ancestor to be visible.
     */
    public void toggleControls() {
        if (!upLayout.isShown() || !bottomLayout.isShown()) {
            upLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            upLayout.invalidate();
            bottomLayout.invalidate();
        } else {
            upLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When fullscreen is on, restores the normal popup size using the same 150 dp or 260 dp rule
     * as the prepared listener. When a fullscreen request is still pending, it instead re-enables
     * the buttons FullscreenClickListener dimmed and stops the waiting thread.
     */
    @SuppressLint("NewApi")
    public void exitFullscreen() {
        if (fullscreenActive) {
            fullscreenActive = false;
            adManager.hide();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth) {
                popupLayoutParams.x = 0;
                popupLayoutParams.y = 0;
                popupLayoutParams.gravity = Gravity.CENTER;
                popupLayoutParams.width = dpToPx(150);
                popupLayoutParams.height = (int) (popupLayoutParams.width / aspectRatio);
                videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                // updateViewLayout throws IllegalArgumentException when the popup is not attached
                // to the window manager, and that case is ignored.
                try {
                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                } catch (IllegalArgumentException ignored) {
                }
            } else {
                popupLayoutParams.x = 0;
                popupLayoutParams.y = 0;
                popupLayoutParams.gravity = Gravity.CENTER;
                popupLayoutParams.width = dpToPx(260);
                popupLayoutParams.height = (int) (popupLayoutParams.width / aspectRatio);
                videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                try {
                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                } catch (IllegalArgumentException ignored) {
                }
            }
        } else {
            fullscreenButton.setClickable(true);
            appButton.setClickable(true);
            backwardButton.setClickable(true);
            forwardButton.setClickable(true);
            playPauseButton.setClickable(true);
            shuffleButton.setClickable(true);
            popupButton.setClickable(true);
            closeButton.setClickable(true);

            fullscreenButton.setAlpha(1f);
            appButton.setAlpha(1f);
            backwardButton.setAlpha(1f);
            forwardButton.setAlpha(1f);
            playPauseButton.setAlpha(1f);
            shuffleButton.setAlpha(1f);
            popupButton.setAlpha(1f);
            closeButton.setAlpha(1f);


            // Clearing threadRunning ends the polling loop in NetworkWatchThread.
            if (fullscreenThread != null && fullscreenThread.isAlive()) {
                threadRunning = false;
            }
        }
    }

    /**
     * Posts progressRunnable after 100 ms. The runnable reposts itself, so polling continues until
     * removeCallbacks cancels it.
     */
    public void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 150 dp at density 2.75
     * gives 412.5 + 0.5 = 413 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    /**
     * Swaps the file extension for ".srt", e.g. "/movies/a.mp4" gives "/movies/a.srt". A file
     * name with no dot is kept whole.
     */
    public String subtitlePath(String videoPath) {
        int lastDot = videoPath.lastIndexOf(".");
        // A dot counts only when it comes after the last slash, so "/clips.v2/movie" gives
        // "/clips.v2/movie.srt" rather than cutting inside the folder name.
        return (lastDot > videoPath.lastIndexOf("/") ? videoPath.substring(0, lastDot) : videoPath) + ".srt";
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops while the thumb is dragged, so the runnable does not move it back under
        // the user's finger.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        // progressToTimer turns the bar's 0–100 value and the duration into a seek target. Polling
        // resumes only after the seek.
        videoView.seekTo(timeFormatter.progressToTimer(seekBar.getProgress(), videoView.getDuration()));

        scheduleProgressUpdate();
    }

    public Runnable hideControlsRunnable;

    /**
     * Steps back one item, skipping featured entries and wrapping to the end of the list. E.g.
     * items [A, F, B] with videoIndex 2: item 1 is featured and the index is above 1, so item 0
     * plays.
     */
    public class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            if (playerState == PLAYER_STATE_VIDEO_ERROR) {
                // After a playback error, one extra step back is taken once, because the error
                // listener moves videoIndex forward when it skips a file.
                videoIndex = videoIndex - 1;
                playerState = PLAYER_STATE_PLAYING;
            }
            // At the start of the list, playback wraps to the last item, or to the one before it
            // when the last is featured.
            if (videoIndex <= 0) {
                Toast.makeText(DefaultService.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                if (!GalleryAdapter.mediaItems.get(GalleryAdapter.mediaItems.size() - 1).isFeatured) {
                    playVideoAt(DefaultService.this, GalleryAdapter.mediaItems.size() - 1);
                } else {
                    playVideoAt(DefaultService.this, GalleryAdapter.mediaItems.size() - 2);
                }
            } else if (!GalleryAdapter.mediaItems.get(videoIndex - 1).isFeatured) {
                playVideoAt(DefaultService.this, videoIndex - 1);
            } else if (videoIndex <= 1) {
                Toast.makeText(DefaultService.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                playVideoAt(DefaultService.this, GalleryAdapter.mediaItems.size() - 1);
            } else {
                playVideoAt(DefaultService.this, videoIndex - 2);
            }

        }
    }

    /**
     * Steps forward one item, skipping a featured entry, and wraps to item 0 at the end. E.g. four
     * items with videoIndex 2 and item 3 featured: 2 < 4 - 2 fails, so playback wraps to 0.
     */
    public class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            if (videoIndex < GalleryAdapter.mediaItems.size() - 1) {
                Log.e("GridViewAds", "flag==" + GalleryAdapter.mediaItems.get(videoIndex + 1).isFeatured + "and position==" + videoIndex + 1);
                if (!GalleryAdapter.mediaItems.get(videoIndex + 1).isFeatured) {
                    playVideoAt(DefaultService.this, videoIndex + 1);
                } else if (videoIndex < GalleryAdapter.mediaItems.size() - 2) {
                    playVideoAt(DefaultService.this, videoIndex + 2);
                } else {
                    Toast.makeText(DefaultService.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                    playVideoAt(DefaultService.this, 0);
                }

            } else {
                Toast.makeText(DefaultService.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                playVideoAt(DefaultService.this, 0);
            }
        }
    }

    /**
     * Reads the duration and position from videoView, updates both time labels and the seek bar
     * percentage, and reposts itself every 100 ms on handler.
     */
    public class ProgressUpdateRunnable implements Runnable {
        @Override
        @SuppressWarnings("CodeBlock2Expr")
        public void run() {
            long maxDuration = videoView.getDuration();
            long currentPosition = videoView.getCurrentPosition();
            maxPositionView.setText(timeFormatter.formatTime(maxDuration));
            currentPositionView.setText(timeFormatter.formatTime(currentPosition));
            seekBar.setProgress(timeFormatter.getProgressPercentage(currentPosition, maxDuration));
            handler.postDelayed(this, 100);
        }
    }

    /**
     * A click while fullscreen is on exits it. Otherwise the click requests fullscreen, disables
     * and half-dims all eight popup buttons, and starts a thread that waits for the request to
     * resolve.
     */
    public class FullscreenClickListener implements View.OnClickListener {
        @SuppressLint({"NewApi", "CodeBlock2Expr"})
        @Override
        public void onClick(View v) {
            if (fullscreenActive) {
                exitFullscreen();
                return;
            }
            AppUtils.requestFullscreen(instance);
            Toast.makeText(DefaultService.this, getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();

            fullscreenButton.setClickable(false);
            appButton.setClickable(false);
            backwardButton.setClickable(false);
            forwardButton.setClickable(false);
            playPauseButton.setClickable(false);
            shuffleButton.setClickable(false);
            popupButton.setClickable(false);
            closeButton.setClickable(false);


            fullscreenButton.setAlpha(0.5f);
            appButton.setAlpha(0.5f);
            backwardButton.setAlpha(0.5f);
            forwardButton.setAlpha(0.5f);
            playPauseButton.setAlpha(0.5f);
            shuffleButton.setAlpha(0.5f);
            popupButton.setAlpha(0.5f);
            closeButton.setAlpha(0.5f);

            // Set before the thread starts. A flag left false by an earlier wait would otherwise
            // end the new loop at once.
            threadRunning = true;

            fullscreenThread = new Thread(new NetworkWatchThread());
            fullscreenThread.start();

        }

        public class NetworkWatchThread implements Runnable {
            @Override
            public void run() {
                // Checks every 100 ms. The loop ends when the request is no longer pending or when
                // exitFullscreen clears threadRunning.
                while (threadRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace. The loop keeps checking until
                        // the request resolves or the flag is cleared.
                        e.printStackTrace();
                    }
                    if (!AppUtils.isFullscreenPending(getApplicationContext())) {
                        // The result is posted to the main looper because window and view updates
                        // must happen on the UI thread, not on this background thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new NetworkRestoreRunnable());
                        threadRunning = false;
                        break;
                    }
                }
            }

            /**
             * Applies fullscreen on the main thread: it sets the flag, shows the ad, sizes the
             * window with the same height-first rule as the prepared listener, and restores the
             * buttons to clickable and full opacity.
             */
            public class NetworkRestoreRunnable implements Runnable {
                @Override
                public void run() {
                    fullscreenActive = true;
                    adManager.show();
                    videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                    popupLayoutParams.x = 0;
                    popupLayoutParams.y = 0;
                    popupLayoutParams.gravity = Gravity.CENTER;
                    popupLayoutParams.height = screenHeight;
                    popupLayoutParams.width = (int) (screenHeight * aspectRatio);
                    if (popupLayoutParams.width > screenWidth) {
                        popupLayoutParams.width = screenWidth;
                        popupLayoutParams.height = (int) (screenWidth / aspectRatio);
                    }

                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);

                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                    videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                    fullscreenButton.setClickable(true);
                    appButton.setClickable(true);
                    backwardButton.setClickable(true);
                    forwardButton.setClickable(true);
                    playPauseButton.setClickable(true);
                    shuffleButton.setClickable(true);
                    popupButton.setClickable(true);
                    closeButton.setClickable(true);
                    fullscreenButton.setAlpha(1f);
                    appButton.setAlpha(1f);
                    backwardButton.setAlpha(1f);
                    forwardButton.setAlpha(1f);
                    playPauseButton.setAlpha(1f);
                    shuffleButton.setAlpha(1f);
                    popupButton.setAlpha(1f);
                    closeButton.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Acts only when both bars are showing, so a late timer never reveals controls the user
     * already hid.
     */
    public class HideControlsRunnable implements Runnable {
        @Override
        public void run() {
            if (upLayout.isShown() && bottomLayout.isShown()) {
                toggleControls();
            }
        }
    }

    /**
     * States 0, 1 and 2 are TelephonyManager's CALL_STATE_IDLE, CALL_STATE_RINGING and
     * CALL_STATE_OFFHOOK. Ringing or off-hook pauses whatever is playing and sets pausedByCall;
     * idle resumes only what they paused. Audio mode uses audioPlayer only when
     * mediaPlayerEnabled is false.
     */
    public class PhoneCallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String number) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (playbackMode != PLAYBACK_MODE_AUDIO) {
                    if (videoView != null && videoView.isPlaying()) {
                        pausedByCall = true;
                        videoView.pause();
                        playPauseButton.setBackgroundResource(R.drawable.play);
                    }
                } else if (mediaPlayerEnabled != null && !mediaPlayerEnabled) {
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        pausedByCall = true;
                        audioPlayer.pause();
                    }
                }

            } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                pausedByCall = false;
                if (playbackMode != PLAYBACK_MODE_AUDIO) {
                    videoView.start();
                    playPauseButton.setBackgroundResource(R.drawable.pause_1);
                } else if (mediaPlayerEnabled != null && !mediaPlayerEnabled && audioPlayer != null) {
                    audioPlayer.start();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (playbackMode != PLAYBACK_MODE_AUDIO) {
                    if (videoView != null && videoView.isPlaying()) {
                        pausedByCall = true;
                        playPauseButton.setBackgroundResource(R.drawable.play);
                        videoView.pause();
                    }
                } else if (mediaPlayerEnabled != null && !mediaPlayerEnabled) {
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        pausedByCall = true;
                        audioPlayer.pause();
                    }
                }
            }
            super.onCallStateChanged(state, number);
        }

        public PhoneCallStateListener(DefaultService defaultService) {
        }
    }

    /**
     * The instance copy of the path loaded by playVideoAt or the error listener. The static
     * currentVideoPath is updated alongside it.
     */
    public String currentPath = "";
    /**
     * One shared instance, so handler.removeCallbacks can cancel every pending repost of it.
     */
    public Runnable progressRunnable = new ProgressUpdateRunnable();

    /**
     * Returning true marks each error as handled, so MediaPlayer does not also call the completion
     * listener. Playback either retries, moves to the next index, or shuts the popup down.
     */
    public class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        @SuppressWarnings("CodeBlock2Expr")
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playerState = PLAYER_STATE_VIDEO_ERROR;
            // The retry applies only when the current video height is exactly 1080 and this index
            // has not been retried yet.
            if (videoHeight == 1080 && reloadedIndex != videoIndex) {
                // The same item is tried once more; a second error on it moves on.
                reloadedIndex = videoIndex;
                try {
                    currentPath = GalleryAdapter.mediaItems.get(videoIndex).path;
                    Uri videoUri = Uri.parse(currentPath);
                    currentVideoPath = currentPath;
                    videoView.setVideoURI(videoUri);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                    scheduleProgressUpdate();
                } catch (Exception ignored) {
                }
                return true;
            }
            // The next index is taken directly. The featured check that NextClickListener performs
            // is not applied here.
            if (videoIndex < GalleryAdapter.mediaItems.size() - 1) {
                try {
                    currentPath = GalleryAdapter.mediaItems.get(videoIndex + 1).path;
                    videoIndex = videoIndex + 1;
                    Uri videoUri = Uri.parse(currentPath);
                    currentVideoPath = currentPath;
                    videoView.setVideoURI(videoUri);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                    scheduleProgressUpdate();
                } catch (Exception ignored) {
                }
            } else {
                // At the last item the service stops, clears instance and removes the popup.
                // onDestroy's later removeView then throws IllegalArgumentException, which it
                // catches.
                currentVideoPath = null;
                stopSelf();
                DefaultService.instance = null;
                windowManager.removeView(popupView);
            }
            return true;
        }
    }

    /**
     * Maps each of the three repeat modes to its icon. Any other value leaves the current icon in
     * place.
     */
    public final void updateRepeatIcon() {

        if (DefaultService.repeatMode == REPEAT_MODE_NONE) {
            shuffleButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (DefaultService.repeatMode == REPEAT_MODE_ONE) {
            shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (DefaultService.repeatMode == REPEAT_MODE_ALL) {
            shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    public class RepeatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // The mode is cycled first, so the icon reflects the new value.
            cycleRepeatMode(DefaultService.this);
            updateRepeatIcon();
        }
    }

    /**
     * onScaleBegin seeds scaledWidth and scaledHeight from the current video size, and each
     * onScale multiplies both by the detector's factor. E.g. 780 × 438 with factor 1.1 becomes 858
     * × 481. A size is applied only while it stays above the minimum popup width and below
     * screenWidth in height.
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        int scaledWidth, scaledHeight;

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

            scaledWidth = (int) (scaleGestureDetector.getScaleFactor() * scaledWidth);
            scaledHeight = (int) (scaleGestureDetector.getScaleFactor() * scaledHeight);
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            if (videoHeight > videoWidth) {

                // screenWidth holds the longer screen side, so the height limit is the landscape
                // width. Sizes outside the limits are not applied, but scaledWidth and
                // scaledHeight keep tracking the gesture.
                if (scaledWidth > dpToPx(150) && scaledHeight < screenWidth) {
                    popupLayoutParams.width = scaledWidth;
                    popupLayoutParams.height = scaledHeight;
                    videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popupLayoutParams.width, popupLayoutParams.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                    return true;
                }
            } else {
                if (scaledWidth > dpToPx(260) && scaledHeight < screenWidth) {
                    popupLayoutParams.width = scaledWidth;
                    popupLayoutParams.height = scaledHeight;
                    videoView.setSurfaceSize(popupLayoutParams.width, popupLayoutParams.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popupLayoutParams.width, popupLayoutParams.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(popupView, popupLayoutParams);
                    return true;
                }
            }
            // Returning true on every event makes the detector measure each factor from the
            // previous event, which the cumulative multiplication above depends on.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            scaledWidth = videoView.getWidth();
            scaledHeight = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        }
    }

    /**
     * A confirmed single tap restarts the 20-second hide timer and toggles the controls. Double
     * taps fall through to the default handling.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            delayedHandler.removeCallbacks(hideControlsRunnable);
            delayedHandler.postDelayed(hideControlsRunnable, 20000L);

            toggleControls();
            return true;
        }
    }

    /**
     * Builds a single-choice dialog from trackLabels and hands the choice to
     * SubtitleChoiceListener.
     */
    public class SubtitleTrackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DefaultService.this, R.style.AlertDialogCustom));
            builder.setTitle("Subtitle track");

            ArrayList<String> trackList = trackLabels;
            CharSequence[] trackArray = new String[trackList.size()];
            trackList.toArray(trackArray);

            // Uses the final offset to turn the getTrackInfo index back into a menu position. E.g.
            // tracks [video, audio, text, text] give 2 - (2 - 1) = 1, i.e. "Track 1". With no
            // track selected and an offset of 2, the result is -1, which checks no item.
            int checkedItem = selectedTrackIndex - (subtitleTrackOffset - 1);

            builder.setSingleChoiceItems(trackArray, checkedItem, new SubtitleChoiceListener(DefaultService.this));

            AlertDialog dialog = builder.create();
            // A service has no activity window token, so the dialog needs an overlay window type
            // (the system-alert type before API 26) before it can be shown. The theme wrapper above
            // supplies a theme, because the service context has no activity theme.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // A touch outside the dialog cancels it without changing the track.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

}
