/*
 * Plays videos in a floating overlay window with its own controls, in-stream or .srt subtitles,
 * pinch resizing, a fullscreen switch and pausing during phone calls. onCreate inflates the popup,
 * binds its views, wires the listeners and adds the window, and each onStartCommand then picks a
 * source from playerMode and the intent's "mode" extra and starts playback. A prepared listener
 * installed there sizes the window from each video's dimensions and attaches subtitles, and it
 * runs again whenever next, previous or the error listener loads another gallery entry. The
 * service, its inner listeners and the helper classes given `this` all share windowParams,
 * currentIndex and the static fields playerMode, repeatMode, currentVideoPath and savedPosition.
 * Progress labels refresh every 100 ms through progressHandler, and the controls hide themselves
 * 20 seconds after being shown or tapped.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import base.engine.app.feature.ads.AdController;
import app.gallery.adapter.GalleryAdapter;
import base.engine.app.feature.data.storage.PlaybackInfo;
import base.engine.app.feature.overlay.OverlayController;
import app.settings.AppPreferences;
import base.engine.app.feature.util.AppUtils;
import base.engine.app.feature.util.CloseClickListener;
import base.engine.app.feature.util.DragTouchListener;
import base.engine.app.feature.util.OpenAppClickListener;
import base.engine.app.feature.util.OverlayCallback2;
import base.engine.app.feature.util.PlaybackCompletionListener;
import base.engine.app.feature.util.PlayPauseClickListener;
import base.engine.app.feature.util.PopupClickListener;
import base.engine.app.feature.util.SubtitleTextListener;
import base.engine.app.feature.util.SubtitleTrackSelectListener;
import base.engine.app.feature.util.TimeFormatter;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule.SubtitleView;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.VodView;

import java.util.ArrayList;

/**
 * Implements OnInfoListener to list each video's timed-text tracks and OnSeekBarChangeListener so
 * that dragging the bar seeks; it is registered as both in onStartCommand and onCreate.
 */
public class serviceThree extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to this service in onCreate and cleared when the error listener runs out of entries;
     * FullscreenClickListener passes it to AppUtils.requestFullscreen.
     */
    public static Context appContext;
    public int videoWidth;
    public Button forwardButton;
    public Button backwardButton;
    public RelativeLayout videoFrame;
    public Button popupButton;
    public Button playButton;
    public Button subtitleButton;
    public Intent lastIntent;
    /**
     * Holds the latest MediaPlayer handed to onInfo or onPrepared, so code outside the callbacks
     * can reach the live player.
     */
    public MediaPlayer trackPlayer;
    // the MediaPlayer whose tracks onInfo has listed; VideoView makes a new one for each video
    public MediaPlayer tracksListedFor;
    /**
     * Compared with 600 in onCreate and onStartCommand and with 500 in the call listener;
     * onStartCommand sets it to 3 once it has handled the 600 case, so later start commands take
     * the ordinary branches.
     */
    public static int playerMode;
    public String videoPath;
    /**
     * Index into the player's track-info array of the selected timed-text track, and 0 after a
     * rebuild that found none.
     */
    public int selectedTrack = 0;
    public ArrayList<String> subtitleTrackNames = new ArrayList<>();
    /**
     * Both subtitle switches come from preferences, except in mode 600, where onCreate turns them
     * off.
     */
    public boolean timedTextEnabled = false;
    public boolean hasExternalSubtitles = false;
    public SubtitleView subtitleView;
    public Runnable hideControlsTask;
    public Button fullscreenButton;
    public Button appButton;
    public String playMode = "";
    public LinearLayout bottomLayout;
    public RelativeLayout upLayout;
    public Button crossButton;
    /**
     * Volatile because the watcher thread reads it while the main thread sets and clears it.
     */
    public volatile Boolean threadRunning = true;
    public Thread fullscreenThread;
    /**
     * A single params object that onPrepared, fullscreen entry and exit, and pinch scaling all
     * change in place; each change shows only after updateViewLayout is called with it.
     */
    public WindowManager.LayoutParams windowParams;
    public WindowManager windowManager;
    public View popupView;
    public AdController adController;
    /**
     * In mode 600 it makes onStartCommand re-add the window instead of resuming the saved video.
     */
    public boolean restoreOverlay = false;
    public VodView videoView;
    public MediaPlayer auxPlayer;
    public Button repeatButton;
    /**
     * Cycles 0, 1, 2 through cycleRepeatMode; updateRepeatIcon shows one icon for each value.
     */
    public static int repeatMode;
    /**
     * 1 for normal playback and 2 after an error; PreviousClickListener reads 2 as a sign that the
     * error listener has already moved currentIndex forward by one.
     */
    public int playbackState = 1;
    public int videoHeight;
    /**
     * Width divided by height, set in onPrepared; a 1920 x 1080 video gives about 1.778.
     */
    public float videoAspectRatio;
    /**
     * Measured once in onCreate as the screen's shorter and longer side, so the fullscreen fit
     * holds in either orientation.
     */
    public int screenShortSide;
    public int screenLongSide;
    public boolean isFullscreen = false;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public TextView subtitleTextView;
    public static AppPreferences prefs;
    public int currentIndex = 0;
    /**
     * -1 until an entry is reloaded after an error, then that entry's index, so each entry is
     * reloaded at most once in a row.
     */
    public int reloadedIndex = -1;
    public OverlayController overlayController;
    /**
     * A boxed Boolean, so each reader checks it for null before unboxing.
     */
    public static Boolean resumeAfterCall = false;
    public PhoneStateListener phoneStateListener;
    // Set only where the call listener itself pauses a playing video, so idle resumes only that.
    public boolean pausedByCall = false;

    /**
     * Created without a Looper, so both handlers bind to the thread that builds the service, the
     * main thread, and their runnables may touch views.
     */
    public Handler progressHandler = new Handler();
    public Handler autoHideHandler = new Handler();
    public Runnable progressUpdater = new ProgressUpdater();
    public String currentPath = "";
    /**
     * Static so it outlives this instance: onPrepared builds the .srt path from it and a mode-600
     * start resumes it together with savedPosition.
     */
    public static String currentVideoPath;
    public static int savedPosition;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public TimeFormatter timeFormatter;

    public PlaybackInfo storage;
    /**
     * Counts the audio and video tracks passed in onInfo's scan; entries in subtitleTrackNames sit
     * at the track index minus (subtitleOffset - 1), and the subtitle dialog reverses that
     * mapping.
     */
    public int subtitleOffset = 0;
    public boolean pendingStart;

    /**
     * Steps 0 to 1, 1 to 2 and 2 back to 0; any other value stays as it is.
     */
    public static void cycleRepeatMode(serviceThree service) {
        if (repeatMode == 0) {
            repeatMode = 1;
        } else if (repeatMode == 1) {
            repeatMode = 2;
        } else if (repeatMode == 2) {
            repeatMode = 0;
        }
        Log.e("DefaultServ", "repeatCounter==" + repeatMode);
    }

    /**
     * Loads entry index of the gallery list, records it as both the instance and the static
     * current path, resets the bar to 0..100 and starts playback; the prepared listener then
     * resizes the window. An index outside the list makes ArrayList.get throw.
     */
    public static void playVideoAt(serviceThree service, int index) {
        String path = GalleryAdapter.mediaItems.get(index).path;
        service.currentPath = path;
        service.currentIndex = index;
        currentVideoPath = path;
        service.videoView.setVideoURI(Uri.parse(path));
        service.seekBar.setProgress(0);
        service.seekBar.setMax(100);
        service.videoView.start();
        service.scheduleProgressUpdate();
        service.playButton.setBackgroundResource(R.drawable.pause_1);
    }

    /**
     * Builds the overlay parameters, inflates and binds the popup, wires every control, adds the
     * window, then starts the overlay controller and the call listener. Those last two run only
     * when addView succeeds, because a failure returns early.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        timeFormatter = new TimeFormatter();
        appContext = this;
        prefs = AppPreferences.getInstance(this);
        storage = PlaybackInfo.getInstance(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Example: a portrait 1080 x 2340 display gives a short side of 1080 and a long side of
        // 2340, and the same display held in landscape gives the same two values.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            screenLongSide=wm.getDefaultDisplay().getWidth();
            screenShortSide=wm.getDefaultDisplay().getHeight();
        }else{
            screenShortSide=wm.getDefaultDisplay().getWidth();
            screenLongSide=wm.getDefaultDisplay().getHeight();
        }
        adController = new AdController(this);
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, while older releases
        // use TYPE_PHONE. With NOT_FOCUSABLE and NOT_TOUCH_MODAL, keys and touches outside the
        // popup go to whatever lies beneath it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            windowParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // Starts at the top-left corner at wrap-content size; onPrepared later centres and sizes
        // the window once the video's dimensions are known.
        windowParams.gravity = (Gravity.START | Gravity.TOP);
        windowParams.x = 0;
        windowParams.y = 0;

        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.popup, null);

        scaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));
        videoView = popupView.findViewById(R.id.videoView);
        seekBar = popupView.findViewById(R.id.mplayer_seekbar);
        currentTimeView = popupView.findViewById(R.id.mplayer_curpos);
        totalTimeView = popupView.findViewById(R.id.mplayer_maxpos);
        repeatButton = popupView.findViewById(R.id.suffle_btn);
        popupButton = popupView.findViewById(R.id.popup_btn);
        playButton = popupView.findViewById(R.id.play_btn);
        bottomLayout = popupView.findViewById(R.id.bottom_layout);
        upLayout = popupView.findViewById(R.id.up_layout);
        forwardButton = popupView.findViewById(R.id.forword_btn);
        backwardButton = popupView.findViewById(R.id.backword_btn);
        videoFrame = popupView.findViewById(R.id.video_frame);
        fullscreenButton = popupView.findViewById(R.id.fullscreenplayer);
        subtitleView = popupView.findViewById(R.id.subs_box);
        subtitleTextView = popupView.findViewById(R.id.SubtitleTextView);
        subtitleButton = popupView.findViewById(R.id.subtitle_btn);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        appButton = popupView.findViewById(R.id.app);
        // No video has been set yet, so these labels show the unprepared view's values until
        // ProgressUpdater overwrites them.
        long totalDuration = videoView.getDuration();
        this.currentTimeView.setText(timeFormatter.formatDuration(videoView.getCurrentPosition()));
        this.totalTimeView.setText(timeFormatter.formatDuration(totalDuration));
        hideControlsTask = new HideControlsTask();

        // Mode 600 starts at index 0 with both subtitle kinds off; any other mode starts at the
        // gallery's selected position and takes its settings from preferences.
        if (playerMode == 600) {
            currentIndex = 0;
            hasExternalSubtitles = false;
            timedTextEnabled = false;
        } else {
            restoreOverlay = prefs.isBackgroundPlayingPopupEnabled();
            hasExternalSubtitles = prefs.isSubtitleEnabled();
            currentIndex = GalleryAdapter.selectedPosition;
            timedTextEnabled = prefs.isInternalSubtitleEnabled();
        }

        if (hasExternalSubtitles)
            subtitleView.setVisibility(VISIBLE);
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
        forwardButton.setOnClickListener(new NextClickListener());
        backwardButton.setOnClickListener(new PreviousClickListener());
        repeatButton.setOnClickListener(new RepeatClickListener());
        videoView.setOnErrorListener(new PlaybackErrorListener());
        subtitleButton.setOnClickListener(new SubtitleTrackClickListener());
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
        appButton.setOnClickListener(new OpenAppClickListener(this));
        popupButton.setOnClickListener(new PopupClickListener(this));
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        crossButton = popupView.findViewById(R.id.cross);
        crossButton.setOnClickListener(new CloseClickListener(this));
        // Marks all three service slots in GalleryActivity as taken while this popup exists.
        GalleryActivity.serviceOneSlotFree = false;
        GalleryActivity.serviceTwoSlotFree = false;
        GalleryActivity.serviceThreeSlotFree = false;
        popupView.setOnTouchListener(new DragTouchListener(this));
        // A failure here, for example without overlay permission, leaves no popup, so the
        // service stops.
        try {
            windowManager.addView(popupView, windowParams);
        } catch (Exception blockException) {
            stopSelf();
            return;
        }
        // The overlay controller gets its callback and listener before start, so the callback is
        // already in place when it runs.
        overlayController = new OverlayController(this);
        overlayController.callback = new OverlayCallback2(this);
        overlayController.listener = overlayController.new ControlListener();
        overlayController.start();
        gestureDetector = new GestureDetector(this, new TapListener(this));
        // Registered for call-state changes here and unregistered with LISTEN_NONE in onDestroy.
        phoneStateListener = new CallStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 150 dp gives 412.5 + 0.5 = 413, and 260 dp
     * gives 715.5, which truncates to 715.
     */
    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int)(dp*displayMetrics.density+0.5f);
        return px;
    }

    public String subtitlePathFor(String path) {
        // Replaces the last dot and everything after it with ".srt". A file name with no dot is
        // kept whole.
        int dot = path.lastIndexOf(".");
        // The dot must come after the last slash, so "/sdcard/Movies/a.mp4" becomes
        // "/sdcard/Movies/a.srt", while "/sdcard/v.d/clip" keeps its directory dot and becomes
        // "/sdcard/v.d/clip.srt".
        return new StringBuilder().append(dot > path.lastIndexOf("/") ? path.substring(0, dot) : path).append(".srt").toString();
    }

    /**
     * Leaving fullscreen shows adController again and shrinks the overlay back to the centred popup
     * size for the video's orientation.
     */
    @SuppressLint({"NewApi"})
    public void exitFullscreen() {
        // In fullscreen the window shrinks and the method returns; otherwise a fullscreen request
        // is still pending and the branch below cancels it.
        if (isFullscreen) {
            isFullscreen = false;
            adController.show();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            // A portrait video gets a 150 dp wide popup and any other gets 260 dp. Example: 1080 x
            // 1920 gives a ratio of 0.5625, so a width of 413 px gives a height of 734.
            if (videoHeight > videoWidth) {
                windowParams.x = 0;
                windowParams.y = 0;
                windowParams.gravity = Gravity.CENTER;
                windowParams.width = dpToPx(150);
                windowParams.height = (int)(windowParams.width / videoAspectRatio);
                videoView.setSurfaceSize(windowParams.width,windowParams.height);
                // updateViewLayout throws IllegalArgumentException when the view is not attached.
                try {
                    windowManager.updateViewLayout(popupView, windowParams);
                } catch (IllegalArgumentException ignored) {
                }
            } else {
                windowParams.x = 0;
                windowParams.y = 0;
                windowParams.gravity = Gravity.CENTER;
                windowParams.width = dpToPx(260);
                windowParams.height = (int) (windowParams.width / videoAspectRatio);
                videoView.setSurfaceSize(windowParams.width,windowParams.height);
                try {
                    windowManager.updateViewLayout(popupView, windowParams);
                } catch (IllegalArgumentException ignored) {
                }
            }
            return;
        }
        // Undoes the dimming and disabling that FullscreenClickListener applied while the request
        // was pending.
        fullscreenButton.setClickable(true);
        appButton.setClickable(true);
        backwardButton.setClickable(true);
        forwardButton.setClickable(true);
        playButton.setClickable(true);
        repeatButton.setClickable(true);
        popupButton.setClickable(true);
        crossButton.setClickable(true);
        fullscreenButton.setAlpha(1.0f);
        appButton.setAlpha(1.0f);
        backwardButton.setAlpha(1.0f);
        forwardButton.setAlpha(1.0f);
        playButton.setAlpha(1.0f);
        repeatButton.setAlpha(1.0f);
        popupButton.setAlpha(1.0f);
        crossButton.setAlpha(1.0f);
        // Clearing the flag ends the watcher's loop at its next test of it; a check already under
        // way after the sleep can still post the switch.
        if (fullscreenThread!=null && fullscreenThread.isAlive()){
            threadRunning = false;
        }
    }

    /**
     * A repeatMode outside 0..2 leaves the current icon in place.
     */
    public final void updateRepeatIcon() {
        if (repeatMode == 0) {
            repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatMode == 1) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatMode == 2) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    public void toggleControls() {
        // isShown also needs every ancestor visible and attached, so the two bars are hidden only
        // when both are on screen; in every other case both are made visible.
        if (upLayout.isShown() && bottomLayout.isShown()) {
            upLayout.setVisibility(GONE);
            bottomLayout.setVisibility(GONE);
        } else {
            upLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(VISIBLE);
            upLayout.invalidate();
            bottomLayout.invalidate();
        }
    }

    /**
     * Only the first update waits 100 ms here; ProgressUpdater then reposts itself at the same
     * interval.
     */
    public void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Always given the range 0..100; timeFormatter converts between that progress and milliseconds
     * in both directions.
     */
    public SeekBar seekBar;

    /**
     * The service is only started, never bound, so binding yields no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public boolean flag = false;

    /**
     * Removes the pending progress and auto-hide runnables, so neither runs against views after
     * destruction, and stops call-state callbacks.
     */
    @Override
    public void onDestroy() {
        if (overlayController != null) {
            overlayController.stop();
        }
        progressHandler.removeCallbacks(progressUpdater);
        autoHideHandler.removeCallbacks(hideControlsTask);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * Registered on API 17 and later. The first info event for each new MediaPlayer lists its
     * timed-text tracks, selects the first one and shows or hides the subtitle controls; returning
     * true marks the event as handled.
     */
    @SuppressLint({"NewApi"})
    @Override
    public boolean onInfo(MediaPlayer player, int info, int extra) {
        if (timedTextEnabled && tracksListedFor != player) {
            tracksListedFor = player;
            trackPlayer = player;
            MediaPlayer.TrackInfo[] trackInfo = player.getTrackInfo();
            // The list is rebuilt and the first timed-text track selected on the first info event
            // of each video only, so later events keep the user's pick. Entry 0 is always "Disable".
            if (!subtitleTrackNames.isEmpty())
                subtitleTrackNames.clear();
            selectedTrack = 0;
            subtitleTrackNames.add(0, "Disable");
            subtitleOffset = 0;
            boolean selectFirst = true;
            // Example with tracks [video, audio, text, text]: video makes offset 1, audio makes
            // offset 2, the text at index 2 goes in at 2 - 1 = 1 as "Track 1" and is selected, and
            // the text at index 3 goes in at 2 as "Track 2".
            for (int i = 0; i < trackInfo.length; i++) {
                // Only video and audio advance the offset, and only timed text is listed.
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    subtitleOffset++;
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subtitleTrackNames.add(i - (subtitleOffset - 1), new StringBuilder().append("Track ").append(i - (subtitleOffset - 1)).append(" - [").append(trackInfo[i].getLanguage()).append("]").toString());
                    if (selectFirst) {
                        player.selectTrack(i);
                        selectedTrack = i;
                        selectFirst = false;
                    }
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    subtitleOffset++;
                }
            }
            // selectedTrack is still 0 when no timed-text track was found, which hides both the
            // subtitle text and its button.
            if (selectedTrack != 0) {
                subtitleTextView.setVisibility(VISIBLE);
                subtitleButton.setVisibility(VISIBLE);
            } else {
                subtitleTextView.setVisibility(GONE);
                subtitleButton.setVisibility(GONE);
            }
        }
        return true;
    }

    /**
     * Intentionally empty; the seek happens once, when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }


    /**
     * Resets the external subtitle view, arms the 20-second auto-hide, loads and starts the source
     * chosen by playerMode and the "mode" extra, then installs the prepared listener.
     * START_NOT_STICKY means the system does not recreate the service on its own after killing it.
     */
    @SuppressLint({"NewApi"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(GONE);
            subtitleView.setPlayer(null);
        }
        // With no "mode" extra playMode is null, and the equals calls below then throw into the
        // empty catches, so no video is loaded.
        playMode = intent.getStringExtra("mode");
        try {
            autoHideHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }

        try {
            // With restoreOverlay set, the window is added again and the thrown null ends the
            // block, so the saved video is not reloaded.
            if (playerMode == 600) {
                if (restoreOverlay) {
                    try {
                        windowManager.addView(popupView, windowParams);
                    } catch (WindowManager.BadTokenException e) {
                    }
                    // Always aborts the rest of this block; the catch below swallows it.
                    throw null;
                } else {
                    // Resumes the last video from its saved position in milliseconds.
                    videoView.setVideoURI(Uri.parse(currentVideoPath));
                    videoView.seekTo(savedPosition);
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                    scheduleProgressUpdate();
                }
            } else {
                // "popup" takes the gallery's last chosen path; any other mode takes
                // MainActivity's current path and its repeat count, which defaults to 0.
                if (playMode.equals("popup")) {
                    currentVideoPath = videoPath = GalleryActivity.lastPath;
                    videoView.setVideoURI(Uri.parse(videoPath));
                } else {
                    currentVideoPath = videoPath = MainActivity.currentVideoPath;
                    repeatMode = intent.getIntExtra("repeatCounter", 0);
                    videoView.setVideoURI(Uri.parse(videoPath));
                }
            }
        } catch (Exception ignored) {

        }

        try {
            // For mode 600 playback has already started above, so this block only clears
            // resumeAfterCall, refreshing restoreOverlay, and moves playerMode on to 3.
            if (playerMode == 600) {
                if (resumeAfterCall != null && resumeAfterCall) {
                    restoreOverlay = prefs.isBackgroundPlayingPopupEnabled();
                    resumeAfterCall = false;
                }
                playerMode = 3;
            } else {
                if (playMode.equals("popup")) {
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                } else {
                    // Continues from the position MainActivity's player had reached, so the switch
                    // to the popup keeps the playback point.
                    videoView.seekTo(MainActivity.videoView.getCurrentPosition());
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                }
                scheduleProgressUpdate();
            }
        } catch (Exception ignored) {

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.videoView.setOnInfoListener(this);
        }
        // Runs each time any video finishes preparing, including those loaded by next, previous
        // and the error listener, so the sizing and subtitle setup below repeat for every video.
        this.videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (timedTextEnabled) {
                    player.setOnTimedTextListener(new SubtitleTextListener(serviceThree.this));
                }
                // Looks for an .srt beside the video. When there is none, the view is cleared,
                // hidden and given a null source, so subtitles from the previous video do not
                // carry over.
                if (hasExternalSubtitles && currentVideoPath != null) {
                    if (AppUtils.fileExists(subtitlePathFor(currentVideoPath))) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setPlayer(player);
                        subtitleView.setSubtitleSource(subtitlePathFor(currentVideoPath), "application/x-subrip");
                    } else {
                        subtitleView.setText("");
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.setPlayer(player);
                        subtitleView.setSubtitleSource(null, "application/x-subrip");
                    }
                }
                videoHeight = player.getVideoHeight();
                videoWidth = player.getVideoWidth();
                // Float division, so a zero height gives infinity rather than an exception.
                videoAspectRatio = (float) videoWidth / videoHeight;
                if(isFullscreen) {
                    windowParams.x = 0;
                    windowParams.y = 0;
                    windowParams.gravity = Gravity.CENTER;

                    // Fits the video inside the screen: the short side is tried as the height
                    // first, and the width is clamped to the long side. Example: short side 1080,
                    // long side 2340, ratio 1.778 gives 1920 x 1080; ratio 2.4 gives 2592, which
                    // clamps to 2340 x 975.
                    windowParams.height = screenShortSide;
                    windowParams.width = (int) (windowParams.height * videoAspectRatio);

                    if (windowParams.width > screenLongSide) {
                        windowParams.width = screenLongSide;
                        windowParams.height = (int) (windowParams.width / videoAspectRatio);
                    }

                    videoView.setSurfaceSize(windowParams.width, windowParams.height);
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    windowManager.updateViewLayout(popupView, windowParams);
                } else {
                    // Not in fullscreen, the popup keeps its current gravity and position and
                    // takes the 150 dp or 260 dp width rule that exitFullscreen also uses.
                    if (videoHeight > videoWidth){
                        windowParams.width = dpToPx(150);
                        windowParams.height = (int)(windowParams.width / videoAspectRatio);
                        videoView.setSurfaceSize(windowParams.width, windowParams.height);
                        windowManager.updateViewLayout(popupView, windowParams);
                    }else {
                        windowParams.width = dpToPx(260);
                        windowParams.height = (int)(windowParams.width / videoAspectRatio);
                        videoView.setSurfaceSize(windowParams.width, windowParams.height);
                        windowManager.updateViewLayout(popupView, windowParams);
                    }
                }
                // Each newly prepared video starts with the volume icon and the volume set, so a
                // mute from the previous video does not carry over.
                popupButton.setBackgroundResource(R.drawable.volume_icon);
                player.setVolume(100.0f, 100.0f);
                // PopupClickListener mutes and unmutes this player.
                trackPlayer = player;
                // Controls appear on every prepare, even if the auto-hide task or a tap had hidden
                // them.
                bottomLayout.setVisibility(VISIBLE);
                upLayout.setVisibility(VISIBLE);
            }
        });
        updateRepeatIcon();
        return START_NOT_STICKY;
    }

    /**
     * Stops the periodic updates so they do not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
        // Converts the 0..100 progress and the duration into a position in milliseconds, seeks,
        // then resumes the 100 ms updates.
        videoView.seekTo(timeFormatter.toSeekPosition(seekBar.getProgress(), videoView.getDuration()));
        scheduleProgressUpdate();
    }

    /**
     * Retries or skips ahead through the gallery list when playback fails. Returning true tells
     * the player that the error has been handled.
     */
    public class PlaybackErrorListener implements OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            playbackState = 2;
            // When the failing video reported a height of 1080, the same entry is reloaded once:
            // reloadedIndex marks it, so a second error on it moves on. Otherwise the next entry
            // is tried, and at the end of the list the service stops and removes its window.
            if (videoHeight == 1080 && reloadedIndex != currentIndex){
                reloadedIndex = currentIndex;
                try {
                    currentPath = GalleryAdapter.mediaItems.get(currentIndex).path;
                    Uri uri = Uri.parse(currentPath);
                    currentVideoPath = currentPath;
                    videoView.setVideoURI(uri);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                    scheduleProgressUpdate();
                }catch (Exception ignored){

                }
            }else {
                // Example: with 4 entries, a failure at index 2 moves to index 3, and a failure at
                // index 3 ends the service.
                if (currentIndex < GalleryAdapter.mediaItems.size() - 1) {
                    try {
                        currentPath = GalleryAdapter.mediaItems.get(currentIndex + 1).path;
                        currentIndex = currentIndex + 1;
                        Uri uri = Uri.parse(currentPath);
                        currentVideoPath = currentPath;
                        videoView.setVideoURI(uri);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        scheduleProgressUpdate();
                    } catch (Exception ignored) {

                    }
                } else {
                    currentVideoPath = null;
                    stopSelf();
                    appContext = null;
                    windowManager.removeView(popupView);
                }
            }
            return true;
        }
    }

    /**
     * Pauses on ringing or off-hook and, if it paused the video, starts it again on idle. In mode
     * 500 it acts on auxPlayer instead, and only while resumeAfterCall is false.
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Pauses only when the video is actually playing, so a video the user had already
            // paused is left alone and is not resumed on idle.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (playerMode != 500) {
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        pausedByCall = true;
                        playButton.setBackgroundResource(R.drawable.play);
                    }
                } else if (resumeAfterCall != null && !resumeAfterCall && auxPlayer != null && auxPlayer.isPlaying()) {
                    auxPlayer.pause();
                }
            } else {
                // Ringing followed by off-hook pauses once, on the ring; off-hook finds nothing
                // playing and leaves pausedByCall set, so the return to idle still resumes.
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (playerMode != 500) {
                        if (pausedByCall) {
                            pausedByCall = false;
                            videoView.start();
                            playButton.setBackgroundResource(R.drawable.pause_1);
                        }
                    } else if (!(resumeAfterCall == null || resumeAfterCall || auxPlayer == null)) {
                        auxPlayer.start();
                    }
                } else {
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (playerMode != 500) {
                            if (videoView != null && videoView.isPlaying()) {
                                playButton.setBackgroundResource(R.drawable.play);
                                videoView.pause();
                                pausedByCall = true;
                            }
                        } else if (resumeAfterCall != null && !resumeAfterCall && auxPlayer != null && auxPlayer.isPlaying()) {
                            auxPlayer.pause();
                        }
                    }
                }
            }
            // Calls the superclass last, after this listener has reacted to the new state.
            super.onCallStateChanged(state, incomingNumber);
        }
    }


    /**
     * Hides the controls, detaches external subtitles and plays the next entry, skipping one
     * featured entry and wrapping to index 0 with a toast. Example with 5 entries: at 2 with entry
     * 3 featured it plays 4; at 3 with entry 4 featured it wraps to 0.
     */
    public class NextClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            bottomLayout.setVisibility(GONE);
            upLayout.setVisibility(GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(GONE);
                subtitleView.setPlayer(null);
            }
            if (currentIndex < GalleryAdapter.mediaItems.size() - 1) {
                Log.e("GridViewAds","flag=="+GalleryAdapter.mediaItems.get(currentIndex + 1).isFeatured+"and position=="+currentIndex+1);
                if (!GalleryAdapter.mediaItems.get(currentIndex + 1).isFeatured){
                    playVideoAt(serviceThree.this, currentIndex + 1);
                }else {
                    if (currentIndex<GalleryAdapter.mediaItems.size()-2){
                        playVideoAt(serviceThree.this, currentIndex + 2);
                    }else {
                        Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
                        playVideoAt(serviceThree.this, 0);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
                playVideoAt(serviceThree.this, 0);
            }
        }
    }

    /**
     * Plays the previous entry, skipping one featured entry, and wraps to the end with a toast.
     * Example with 5 entries: at 0 it plays 4, or 3 if 4 is featured; at 3 with entry 2 featured
     * it plays 1; at 1 with entry 0 featured it plays 4.
     */
    public class PreviousClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            bottomLayout.setVisibility(GONE);
            upLayout.setVisibility(GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(GONE);
                subtitleView.setPlayer(null);
            }
            // After an error the error listener may already have moved currentIndex forward, so it
            // is stepped back once before the usual previous logic runs.
            if (playbackState == 2){
                currentIndex = currentIndex-1;
                playbackState = 1;
            }
            if (currentIndex <= 0) {
                Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
                if (!GalleryAdapter.mediaItems.get(GalleryAdapter.mediaItems.size()-1).isFeatured){
                    playVideoAt(serviceThree.this, GalleryAdapter.mediaItems.size() - 1);
                }else {
                    playVideoAt(serviceThree.this, GalleryAdapter.mediaItems.size() - 2);
                }
            } else if (!GalleryAdapter.mediaItems.get(currentIndex-1).isFeatured){
                playVideoAt(serviceThree.this, currentIndex - 1);
            } else {
                if (currentIndex <= 1) {
                    Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
                    playVideoAt(serviceThree.this, GalleryAdapter.mediaItems.size() - 1);
                } else {
                    playVideoAt(serviceThree.this, currentIndex - 2);
                }
            }
        }
    }

    /**
     * Advances the repeat mode and shows its icon at once.
     */
    public class RepeatClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            cycleRepeatMode(serviceThree.this);
            updateRepeatIcon();
        }
    }

    /**
     * A confirmed single tap restarts the 20-second auto-hide timer before toggling, so controls
     * shown by the tap stay up for a full 20 seconds.
     */
    public class TapListener extends SimpleOnGestureListener {
        public TapListener(serviceThree service) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            autoHideHandler.removeCallbacks(hideControlsTask);
            autoHideHandler.postDelayed(hideControlsTask, 20000);
            toggleControls();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }
    }

    /**
     * Toggles fullscreen. Leaving it is immediate, while entering it goes through a request and a
     * watcher thread.
     */
    public class FullscreenClickListener implements OnClickListener {
        public FullscreenClickListener() {
        }

        @SuppressLint({"NewApi"})
        @Override
        public void onClick(View v) {
            if (isFullscreen) {
                exitFullscreen();
            } else {
                // Entering fullscreen waits on the overlay-permission flow. The controls stay
                // dimmed and disabled until the watcher thread posts the switch or
                // exitFullscreen cancels it.
                AppUtils.requestFullscreen(appContext);
                Toast.makeText(getApplicationContext(), getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
                fullscreenButton.setClickable(false);
                appButton.setClickable(false);
                backwardButton.setClickable(false);
                forwardButton.setClickable(false);
                playButton.setClickable(false);
                repeatButton.setClickable(false);
                popupButton.setClickable(false);
                crossButton.setClickable(false);
                fullscreenButton.setAlpha(0.5f);
                appButton.setAlpha(0.5f);
                backwardButton.setAlpha(0.5f);
                forwardButton.setAlpha(0.5f);
                playButton.setAlpha(0.5f);
                repeatButton.setAlpha(0.5f);
                popupButton.setAlpha(0.5f);
                crossButton.setAlpha(0.5f);
                // Set before the thread starts so its loop condition holds on the first test, even
                // after an earlier watcher had cleared it.
                threadRunning = true;
                fullscreenThread = new Thread(new ConnectivityWatcher());
                fullscreenThread.start();
            }
        }

        /**
         * Runs off the main thread, so the window change is posted to a Handler on the main Looper
         * instead of being made here.
         */
        public class ConnectivityWatcher implements Runnable{
            @Override
            public void run() {
                // The loop polls every 100 ms, sleeping before each check. It hands off to the
                // main thread once isFullscreenPending reports false, that is once the request's
                // OK button is tapped, or ends when threadRunning is cleared by exitFullscreen.
                while (threadRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!AppUtils.isFullscreenPending(getApplicationContext())) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new FullscreenSwitchTask());
                        // Clearing the flag as well as breaking leaves threadRunning false, so a
                        // later exitFullscreen sees the watcher as finished.
                        threadRunning = false;
                        break;
                    }
                }
            }

            /**
             * Runs on the main thread. It fits the window to the screen in the same way as
             * onPrepared and re-enables the controls that were dimmed while the request was
             * pending.
             */
            public class FullscreenSwitchTask implements Runnable{
                @Override
                public void run() {
                    isFullscreen = true;
                    adController.hide();
                    videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                    windowParams.x = 0;
                    windowParams.y = 0;
                    windowParams.gravity = Gravity.CENTER;
                    windowParams.height=screenShortSide;
                    // Example: a portrait ratio of 0.5625 on a 1080-px short side gives 607 x
                    // 1080, well inside the long side, so no clamp is needed.
                    windowParams.width=(int)(windowParams.height * videoAspectRatio);
                    if (windowParams.width>screenLongSide){
                        windowParams.width=screenLongSide;
                        windowParams.height=(int)(windowParams.width / videoAspectRatio);
                    }
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    windowManager.updateViewLayout(popupView, windowParams);
                    videoView.setSurfaceSize(windowParams.width, windowParams.height);
                    fullscreenButton.setClickable(true);
                    appButton.setClickable(true);
                    backwardButton.setClickable(true);
                    forwardButton.setClickable(true);
                    playButton.setClickable(true);
                    repeatButton.setClickable(true);
                    popupButton.setClickable(true);
                    crossButton.setClickable(true);
                    fullscreenButton.setAlpha(1.0f);
                    appButton.setAlpha(1.0f);
                    backwardButton.setAlpha(1.0f);
                    forwardButton.setAlpha(1.0f);
                    playButton.setAlpha(1.0f);
                    repeatButton.setAlpha(1.0f);
                    popupButton.setAlpha(1.0f);
                    crossButton.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Keeps the two time labels and the 0..100 bar in step with playback.
     */
    public class ProgressUpdater implements Runnable {
        public ProgressUpdater() {
        }

        @Override
        public void run() {
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            serviceThree.this.totalTimeView.setText(timeFormatter.formatDuration(totalDuration));
            serviceThree.this.currentTimeView.setText(timeFormatter.formatDuration(currentDuration));
            seekBar.setProgress(timeFormatter.toProgress(currentDuration, totalDuration));
            // Reposts itself every 100 ms and stops only when removed from progressHandler.
            progressHandler.postDelayed(this, 100);
        }
    }

    /**
     * Hides only when both bars are showing; calling toggleControls unconditionally would show
     * controls the user had already hidden.
     */
    public class HideControlsTask implements Runnable {
        public HideControlsTask() {
        }

        @Override
        public void run() {
            if (upLayout.isShown() && bottomLayout.isShown()) {
                toggleControls();
            }
        }
    }

    /**
     * Resizes the popup as the user pinches. viewWidth and viewHeight start at the video view's
     * size in onScaleBegin and are multiplied by each event's scale factor.
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener{
        public int viewWidth;
        public int viewHeight;

        public ScaleListener(serviceThree service) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The product is stored before the bounds check, so a rejected step still changes the
            // tracked size. Example: 413 x 232 at a factor of 1.1 gives 454 x 255.
            viewWidth = (int) (viewWidth * scaleGestureDetector.getScaleFactor());
            viewHeight = (int) (viewHeight * scaleGestureDetector.getScaleFactor());
            bottomLayout.setVisibility(GONE);
            upLayout.setVisibility(GONE);
            if (videoHeight > videoWidth){
                // Rejects sizes at or below the popup's minimum width for this orientation, or as
                // tall as the screen's long side; it still returns true, so the detector treats
                // the event as handled.
                if(viewWidth<=dpToPx(150) || viewHeight>=screenLongSide){
                    return true;
                }
                windowParams.width=viewWidth;
                windowParams.height=viewHeight;
                videoView.setSurfaceSize(windowParams.width, windowParams.height);
                // The frame is resized together with the surface and the window so that all three
                // keep the same size.
                videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(windowParams.width,windowParams.height));
                videoFrame.requestLayout();
                videoFrame.invalidate();
                windowManager.updateViewLayout(popupView,windowParams);
            }else {
                if(viewWidth<=dpToPx(260) || viewHeight>=screenLongSide){
                    return true;
                }
                windowParams.width=viewWidth;
                windowParams.height=viewHeight;
                videoView.setSurfaceSize(windowParams.width, windowParams.height);
                videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(windowParams.width,windowParams.height));
                videoFrame.requestLayout();
                videoFrame.invalidate();
                windowManager.updateViewLayout(popupView,windowParams);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(GONE);
            upLayout.setVisibility(GONE);
            // Seeds the scale from the view's actual on-screen size, so each pinch starts from
            // what is currently shown.
            viewWidth = videoView.getWidth();
            viewHeight = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * Opens a single-choice dialog of the listed tracks and hands the choice to
     * SubtitleTrackSelectListener.
     */
    public class SubtitleTrackClickListener implements OnClickListener {
        public SubtitleTrackClickListener() {
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(serviceThree.this, R.style.AlertDialogCustom));
            builder.setTitle("Subtitle track");
            String[] trackArray = new String[subtitleTrackNames.size()];
            subtitleTrackNames.toArray(trackArray);
            // Maps the track index back to its list position: selectedTrack 2 with offset 2 checks
            // item 1. When selectedTrack is 0 the result can be negative, and a checked item of -1
            // checks nothing.
            builder.setSingleChoiceItems(trackArray,selectedTrack - (subtitleOffset - 1),new SubtitleTrackSelectListener(serviceThree.this));
            AlertDialog alertDialog = builder.create();
            // A dialog built from a Service has no activity window token, so it is given the
            // overlay window type (the system alert type before API 26) in order to be shown.
            alertDialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            // Touching outside closes the dialog without changing the track.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }
}
