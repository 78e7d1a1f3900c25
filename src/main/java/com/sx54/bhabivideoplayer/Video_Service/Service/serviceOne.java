/*
 * Runs a floating video popup as an Android service. onCreate inflates the popup layout into an
 * overlay window, wires its buttons, gesture detectors, error and completion listeners, and starts
 * listening to the phone call state. onStartCommand then picks the video and starts it in the
 * VodView: a saved path and position when playMode is 250, the gallery's last path for mode
 * "popup", or otherwise the full player's current path and position. The prepared listener sizes
 * the window from the video's aspect ratio, and onInfo builds the timed-text list that the
 * subtitle dialog shows. Next, previous and error handling all move through
 * GalleryAdapter.mediaItems by the shared position index, while ProgressRunnable refreshes the
 * seek bar and time labels every 100 ms.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

import player.video.app.core.ads.AdController;
import app.gallery.adapter.GalleryAdapter;
import player.video.app.core.data.playback.PlaybackInfo;
import player.video.app.core.overlay.OverlayController;
import player.video.app.core.popup.AppButtonClickListener;
import player.video.app.core.popup.AppUtils;
import player.video.app.core.popup.CompletionListener;
import player.video.app.core.popup.CrossClickListener;
import player.video.app.core.popup.OverlayCallback;
import player.video.app.core.popup.PlayClickListener;
import player.video.app.core.popup.PopupClickListener;
import player.video.app.core.popup.PopupTouchListener;
import player.video.app.core.popup.SubtitleTrackSelectListener;
import player.video.app.core.popup.TimeFormatter;
import player.video.app.core.popup.TimedTextListener;
import app.settings.AppPreferences;

import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.ADO_popupVideoModule.SubtitleView;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.VodView;

import java.util.ArrayList;

/**
 * The service is also the seek bar's listener and the player's info listener. Its inner listener
 * classes read and write the same fields, above all popupParams, position and the static playback
 * state, so changing one resize or navigation path usually means checking the others too.
 */
@SuppressWarnings("deprecation")

@SuppressLint("InflateParams")
public class serviceOne extends Service implements MediaPlayer.OnInfoListener,

        SeekBar.OnSeekBarChangeListener {

    /**
     * Set to this service in onCreate and handed to AppUtils.requestFullscreen by the fullscreen
     * button. ErrorListener sets it back to null when the last item of the list fails and the
     * service stops itself.
     */
    public static Context appContext;

    // playback position restored when the popup is shown again
    public static int resumePosition;

    /**
     * Static path of the video in the popup. playIndex, onStartCommand and ErrorListener set it
     * whenever they load a video, and onPrepared derives the .srt path from it. It is null after
     * ErrorListener gives up at the end of the list.
     */
    public static String currentPath;

    /**
     * The shared preferences object. It is read in onCreate for the subtitle and background flags,
     * and read again in the playMode 250 restore when mediaPaused was set.
     */
    public static AppPreferences prefs;

    /**
     * Static mode switch. onStartCommand takes the restore branch when it equals 250 and then sets
     * it to 3, so the next start command takes the normal branch. CallStateListener treats 100 as
     * the case in which mediaPlayer rather than videoView is paused and resumed.
     */
    public static int playMode;

    /**
     * Both are set in onPrepared from the prepared player. Every resize path compares them to
     * choose the narrower 150 dp popup for tall videos or the 260 dp popup otherwise, and
     * ErrorListener checks the height for its one-time reload.
     */
    public static int videoHeight;
    public static int videoWidth;

    /**
     * Holds one of the REPEAT_MODE constants. cycleRepeatMode advances it, and onStartCommand can
     * overwrite it from the "repeatCounter" extra.
     */
    public static int repeatMode;

    /**
     * A Boolean object rather than a primitive, so every reader checks it for null before
     * unboxing. When it is true, the restore branch of onStartCommand re-reads the
     * background-playing preference and then clears the flag.
     */
    public static Boolean mediaPaused = false;

    public Button fullscreen_app_open_btn;
    /**
     * Runs ScreenWatchRunnable while a fullscreen request is pending. exitFullscreen stops it only
     * by clearing monitorRunning, never by interrupting it.
     */
    public Thread monitorThread;
    public Button popup_prev_btn;
    public LinearLayout bottomLayout;
    public Button popup_close_btn;
    public TextView curpos;
    public Button popup_next_btn;
    public Button popup_fullscreen_btn;
    /**
     * CallStateListener uses this player only when playMode is 100, and it checks it for null
     * before each use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created only after the popup window has been added, and released in onDestroy, which checks
     * it for null because the addView failure path returns before this point.
     */
    public OverlayController overlayController;
    /**
     * Posted 20 seconds after each start command and re-posted after each single tap. It only ever
     * hides the control bars.
     */
    public Runnable hideControlsRunnable;
    public Intent startIntent;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;

    /**
     * popupView is the root of the overlay. popupParams is the one params object that every resize
     * path edits in place before calling updateViewLayout, so the x, y, gravity and size that one
     * path sets stay in force until another path changes them.
     */
    public View popupView;
    public WindowManager.LayoutParams popupParams;

    public WindowManager windowManager;
    public boolean hasFocus;

    /**
     * Set both in onPrepared and in onInfo to the MediaPlayer that the video view reports.
     */
    public MediaPlayer trackPlayer;
    // the MediaPlayer whose tracks onInfo has listed; VideoView makes a new one for each video
    public MediaPlayer tracksListedFor;

    public Button popup_play_pause_btn;
    public Button popup_repeat_btn;
    public AdController adController;

    /**
     * onCreate swaps the display sides in portrait, so screenWidth always holds the long side and
     * screenHeight the short side. A 1080 x 2340 portrait display gives screenWidth 2340 and
     * screenHeight 1080.
     */
    public int screenWidth;
    public int screenHeight;

    public SeekBar seekBar;
    public Button popup_popup_btn;
    public Button popup_subtitle_btn;
    public TextView subtitleTextView;
    public SubtitleView subtitleView;
    public TextView maxpos;
    public RelativeLayout upLayout;
    public TimeFormatter timeFormatter;

    public VodView videoView;
    /**
     * Video width divided by height, set in onPrepared. Every resize path derives the height as
     * width / ratio, or the width as height * ratio.
     */
    public float ratio;

    public RelativeLayout videoFrame;
    public PlaybackInfo playbackInfo;

    /**
     * This is a MediaPlayer track index from getTrackInfo, not a row in subtitleLanguageList.
     */
    public int subtitleTrackNumber = 0;
    /**
     * timedTextEnabled gates the track listing in onInfo and the TimedTextListener.
     * subtitlesEnabled gates the side-by-side .srt lookup in onPrepared. Both are forced to false
     * when playMode is 250 at creation.
     */
    public boolean timedTextEnabled = false;
    public boolean subtitlesEnabled = false;
    public boolean mediaSpeed = false;

    // number of audio and video tracks seen while listing the subtitle tracks
    public int trackOffset = 0;

    /**
     * Copied from the intent's "mode" extra on each start command. "popup" plays the gallery's
     * last path, and any other value continues from the full player.
     */
    public String mode = "";

    /**
     * Slot 0 always holds "Disable" once onInfo has run, and the timed-text tracks follow it. The
     * subtitle dialog shows exactly this list.
     */
    public ArrayList<String> subtitleLanguageList = new ArrayList<String>();

    /**
     * Volatile because the main thread writes it, in the fullscreen button and in exitFullscreen,
     * while the monitor thread reads it in its loop.
     */
    public volatile Boolean monitorRunning = true;
    /**
     * Read from preferences except when playMode is 250 at creation. In the restore branch, true
     * means the window is only re-added and playback is not restarted.
     */
    public boolean backgroundPlayingPopup = false;
    /**
     * Holds 1 in normal play and 2 after ErrorListener has run. PrevClickListener uses the 2 to
     * step back one extra item and then resets it to 1.
     */
    public int errorState = 1;
    // set only where CallStateListener pauses playback; the call's end resumes only that
    public boolean pausedByCall = false;
    /**
     * Registered for call-state events in onCreate and unregistered with LISTEN_NONE in onDestroy.
     */
    public PhoneStateListener phoneStateListener;
    /**
     * Set true only by FullscreenEnableRunnable and set false only in exitFullscreen. onPrepared
     * reads it to keep fullscreen sizing when the video changes.
     */
    public boolean isFullscreen = false;
    /**
     * Index into GalleryAdapter.mediaItems of the item being played. It starts at
     * GalleryAdapter.selectedPosition, or at 0 when playMode is 250, and navigation, playIndex and
     * ErrorListener move it.
     */
    public int position = 0;
    /**
     * Starts at -1 so that no item counts as already reloaded when the service begins.
     */
    public int reloadedIndex = -1;

    /**
     * Both handlers use the looper of the thread that constructs the service, which for a service
     * is the main thread, so their runnables may touch views.
     */
    public Handler progressHandler = new Handler();
    public Handler hideControlsHandler = new Handler();
    public Runnable progressRunnable = new ProgressRunnable();

    /**
     * Set together with position by playIndex and ErrorListener; the static currentPath carries
     * the same value.
     */
    public String path = ""; //using this variable we store videopath

    /**
     * cycleRepeatMode steps through these values in the order OFF, ONE, ALL, then back to OFF.
     */
    static final int REPEAT_MODE_OFF = 0;
    static final int REPEAT_MODE_ONE = 1;
    static final int REPEAT_MODE_ALL = 2;

    /**
     * Any repeatMode outside the three constants matches no branch and is left unchanged. The
     * service argument is not read.
     */
    public static void cycleRepeatMode(serviceOne service) {
        if (repeatMode == REPEAT_MODE_OFF) {
            repeatMode = REPEAT_MODE_ONE;
        } else if (repeatMode == REPEAT_MODE_ONE) {
            repeatMode = REPEAT_MODE_ALL;
        } else if (repeatMode == REPEAT_MODE_ALL) {
            repeatMode = REPEAT_MODE_OFF;
        }

        Log.e("DefaultServ", "repeatCounter==" + repeatMode);

    }

    /**
     * An index outside mediaItems throws at the first line, before any field changes, and the
     * empty catch swallows it. Otherwise the method loads and starts the item, resets the bar to 0
     * of 100 and starts the progress loop. It also shows the pause icon, since playback is now
     * running.
     */
    public static void playIndex(serviceOne service, int index) {
        try {
            String itemPath = GalleryAdapter.mediaItems.get(index).path;
            service.path = itemPath;
            service.position = index;
            currentPath = itemPath;
            service.videoView.setVideoURI(Uri.parse(itemPath));
            service.seekBar.setProgress(0);
            service.seekBar.setMax(100);
            service.videoView.start();
            service.scheduleProgressUpdate();
            service.popup_play_pause_btn.setBackgroundResource(R.drawable.pause_1);

        } catch (Exception e) {

        }

    }

    /**
     * Runs once per service instance. It builds the window and every listener that onStartCommand
     * later relies on, but loads no video.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        timeFormatter = new TimeFormatter();

        // Published statically so that the fullscreen request, made from another class, has a
        // context.
        appContext = this;

        prefs = AppPreferences.getInstance(this);

        playbackInfo = PlaybackInfo.getInstance(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        // Makes screenWidth the long side and screenHeight the short side, whatever the current
        // orientation.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } else {
            screenWidth = wm.getDefaultDisplay().getHeight();
            screenHeight = wm.getDefaultDisplay().getWidth();
        }

        adController = new AdController(this);

        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on, and TYPE_PHONE before
        // it. The popup does not take key focus and lets touches outside it reach other windows,
        // and it may extend past the screen edges.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            popupParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        else
            popupParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

        // With TOP and START gravity, x and y are offsets from the top-left corner. The resize
        // paths later switch to CENTER gravity and reset both offsets to 0.
        popupParams.gravity = Gravity.TOP | Gravity.START;

        //setting top-left Coordinate of the screen
        popupParams.x = 0;
        popupParams.y = 0;

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so popupParams alone decides the window size.
        popupView = layoutInflater.inflate(R.layout.popup, null);

        // ScaleListener reads the current view size when a pinch begins, so this detector may be
        // built before any video is loaded.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener(this));

        videoView = popupView.findViewById(R.id.videoView);//VideoView
        seekBar = popupView.findViewById(R.id.mplayer_seekbar);//SeeKBar
        curpos = popupView.findViewById(R.id.mplayer_curpos);//TextView
        maxpos = popupView.findViewById(R.id.mplayer_maxpos);//TextView
        popup_repeat_btn = popupView.findViewById(R.id.suffle_btn);//Button
        popup_popup_btn = popupView.findViewById(R.id.popup_btn);//Button
       popup_play_pause_btn = popupView.findViewById(R.id.play_btn);//Button
        bottomLayout = popupView.findViewById(R.id.bottom_layout);//LinearLayout
        upLayout = popupView.findViewById(R.id.up_layout);//RelativeLayout
        popup_next_btn = popupView.findViewById(R.id.forword_btn);//Button
        popup_prev_btn = popupView.findViewById(R.id.backword_btn);//Button
        videoFrame = popupView.findViewById(R.id.video_frame);//RelativeLayout
        popup_fullscreen_btn = popupView.findViewById(R.id.fullscreenplayer);//Button
        subtitleView = popupView.findViewById(R.id.subs_box);
        subtitleTextView = popupView.findViewById(R.id.SubtitleTextView);
        popup_subtitle_btn=popupView.findViewById(R.id.subtitle_btn);

        // The bar always runs from 0 to 100. ProgressRunnable and onStopTrackingTouch convert
        // between that scale and playback time through timeFormatter.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);

        fullscreen_app_open_btn = popupView.findViewById(R.id.app);//Button


        // No video has been set yet, so these labels show only the formatter's text for the view's
        // idle values. ProgressRunnable overwrites both once playback starts.
        long finalTime = videoView.getDuration();
        curpos.setText(timeFormatter.getText(videoView.getCurrentPosition()));
        maxpos.setText(timeFormatter.getText(finalTime));
        hideControlsRunnable = new HideControlsRunnable();

        // In the 250 case the preferences are not read, so backgroundPlayingPopup keeps its
        // default false and both subtitle sources stay off.
        if (playMode == 250) {
            position = 0;
            subtitlesEnabled = false;
            timedTextEnabled = false;

        } else {

            backgroundPlayingPopup = prefs.isBackgroundPlayingPopupEnabled();
            subtitlesEnabled = prefs.isSubtitleEnabled();
            position = GalleryAdapter.selectedPosition;
            timedTextEnabled = prefs.isInternalSubtitleEnabled();
        }
        // onStartCommand hides the view again on each start, and onPrepared shows it only when an
        // .srt file exists.
        if (subtitlesEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        }

        popup_fullscreen_btn.setOnClickListener(new FullscreenClickListener());

        videoView.setOnErrorListener(new ErrorListener());

        popup_next_btn.setOnClickListener(new NextClickListener());

        popup_prev_btn.setOnClickListener(new PrevClickListener());

        popup_repeat_btn.setOnClickListener(new RepeatClickListener());

        popup_subtitle_btn.setOnClickListener(new SubtitleClickListener());

        videoView.setOnCompletionListener(new CompletionListener(this));

        fullscreen_app_open_btn.setOnClickListener(new AppButtonClickListener(this));

       popup_popup_btn.setOnClickListener(new PopupClickListener(this));

        popup_play_pause_btn.setOnClickListener(new PlayClickListener(this));

        popup_close_btn = popupView.findViewById(R.id.cross);
        popup_close_btn.setOnClickListener(new CrossClickListener(this));
        // These static slot flags are written before the window is added, so they stay set even if
        // addView fails and the service stops.
        GalleryActivity.serviceOneSlotFree = false;
        GalleryActivity.serviceTwoSlotFree = true;
        GalleryActivity.serviceThreeSlotFree = false;
        popupView.setOnTouchListener(new PopupTouchListener(this));
        // The failure path returns before the overlay controller and the phone listener are
        // created, which is why onDestroy checks both for null.
        try {
            windowManager.addView(popupView, popupParams);
        } catch (WindowManager.BadTokenException e) {
            // Without the window there is no popup, so the service stops.
            stopSelf();
            return;
        }


        // The callback and the listener are assigned before start is called.
        overlayController = new OverlayController(this);
        overlayController.callback = new OverlayCallback(this);
        overlayController.listener = overlayController.new ScreenListener();
        overlayController.start();

       // Single taps, through PopupGestureListener, restart the 20 second hide timer and toggle
       // the controls.
       gestureDetector = new GestureDetector(this, new PopupGestureListener(this));


        phoneStateListener = new CallStateListener();
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // No listener is registered when the telephony service is unavailable, so calls then never
        // pause playback.
        if (telephony != null) {
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * used to convert each dp to pixel
     * accepts int as dp value and return int pixel value
     *
     * @param dp
     */
    public int dpToPx(int dp) {
        // The extra 0.5 rounds to the nearest pixel. For example, 150 dp at density 2.75 gives
        // 412.5 + 0.5 = 413.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public final boolean isServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // A service matches when the fully qualified class name is equal. From Android O on,
        // getRunningServices lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public String srtPathFor(String video) {
        // "/a/b.mp4" becomes "/a/b.srt". A file name with no dot is kept whole: "/a.d/b"
        // becomes "/a.d/b.srt".
        int dot = video.lastIndexOf(".");
        return (dot > video.lastIndexOf("/") ? video.substring(0, dot) : video) + ".srt";
    }

    /**
     * This has two roles. When fullscreen is on, it turns it off, shows the ad again and
     * re-centres a 150 or 260 dp popup. When fullscreen is off, it undoes the waiting state the
     * fullscreen button set up: all buttons clickable at full alpha and the monitor thread told to
     * stop.
     */
    @SuppressLint("NewApi")
    public void exitFullscreen() {
        if (isFullscreen) {
            isFullscreen = false;
            adController.showAd();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            popup_fullscreen_btn.setBackgroundResource(R.drawable.screen_zoomin_popup);
            // Tall video: a 1080 x 1920 video has ratio 0.5625, so at density 2 the popup is 300
            // px wide and 300 / 0.5625 = 533 px high.
            if (videoHeight > videoWidth) {
                popupParams.x = 0;
                popupParams.y = 0;
                popupParams.gravity = Gravity.CENTER;
                popupParams.width = dpToPx(150);
                popupParams.height = (int) (popupParams.width / ratio);
                videoView.setSurfaceSize(popupParams.width, popupParams.height);
                // updateViewLayout throws IllegalArgumentException when the view is not attached
                // to the window manager, and that case is ignored here.
                try {
                    windowManager.updateViewLayout(popupView, popupParams);
                } catch (IllegalArgumentException e) {
                }
                return;
            }
            popupParams.x = 0;
            popupParams.y = 0;
            popupParams.gravity = Gravity.CENTER;
            // Wide video: a 1920 x 1080 video at density 2 gives 520 px wide and 520 / 1.777 = 292
            // px high.
            popupParams.width = dpToPx(260);
            popupParams.height = (int) (popupParams.width / ratio);
            videoView.setSurfaceSize(popupParams.width, popupParams.height);
            try {
                windowManager.updateViewLayout(popupView, popupParams);
            } catch (IllegalArgumentException e) {
            }
            return;
        }
        // Reached only when fullscreen is not on. The buttons were dimmed and disabled by the
        // fullscreen button while it waited.
        popup_fullscreen_btn.setClickable(true);
        fullscreen_app_open_btn.setClickable(true);
        popup_prev_btn.setClickable(true);
        popup_next_btn.setClickable(true);
        popup_play_pause_btn.setClickable(true);
        popup_repeat_btn.setClickable(true);
        popup_popup_btn.setClickable(true);
        popup_close_btn.setClickable(true);
        popup_fullscreen_btn.setAlpha(1f);
        fullscreen_app_open_btn.setAlpha(1f);
        popup_prev_btn.setAlpha(1f);
        popup_next_btn.setAlpha(1f);
        popup_play_pause_btn.setAlpha(1f);
        popup_repeat_btn.setAlpha(1f);
        popup_popup_btn.setAlpha(1f);
        popup_close_btn.setAlpha(1f);
        // Copies the field once, so the null check and isAlive look at the same thread object.
        Thread thread = monitorThread;
        if (thread != null && thread.isAlive()) {
            monitorRunning = false;
        }
    }

    /**
     * Called after each repeat click and at the end of each start command, because the intent may
     * have changed repeatMode.
     */
    public final void updateRepeatIcon() {
        if (repeatMode == REPEAT_MODE_OFF) {
            popup_repeat_btn.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatMode == REPEAT_MODE_ONE) {
            popup_repeat_btn.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatMode == REPEAT_MODE_ALL) {
            popup_repeat_btn.setBackgroundResource(R.drawable.popup_reapeat_list);
        }

    }

    public void toggleControls() {
        // isShown is also false while a view's ancestors are hidden. A state in which only one bar
        // is visible is therefore resolved by showing both.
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

    public void scheduleProgressUpdate() {
        // One call starts a loop, because ProgressRunnable posts itself again after every update.
        progressHandler.postDelayed(progressRunnable, 100);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        if (overlayController != null)
            overlayController.release();
        // Stops the progress loop so that it no longer reads the video view after the service
        // ends.
        progressHandler.removeCallbacks(progressRunnable);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && phoneStateListener != null)
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
        // This check only logs, and it changes nothing.
        boolean isServiceRunning = isServiceRunning(serviceOne.class, getApplicationContext());
        if (isServiceRunning) {
            Log.i("jj", "onStartCommand: " + isServiceRunning(serviceOne.class, getApplicationContext()));
        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // The list is built and the first timed-text track selected once per video, so later info
        // events such as buffering keep the track the user picked.
        if (timedTextEnabled && tracksListedFor != mp) {
            tracksListedFor = mp;
            trackPlayer = mp;
            // getTrackInfo lists every track of the file, audio and video ones included, and
            // trackOffset counts those as the loop goes.
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            if (!subtitleLanguageList.isEmpty())
                subtitleLanguageList.clear();

            // Stays 0 when no timed-text track is found, and that 0 hides the subtitle text and
            // the button below.
            subtitleTrackNumber = 0;
            //adding the disable entry to the list at 0 position
            subtitleLanguageList.add(0,"Disable");

            trackOffset = 0;
            boolean first = true;
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    trackOffset++;
                }

                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {

                    // Each timed-text entry goes to list slot i - (trackOffset - 1), where
                    // trackOffset counts the audio and video tracks before index i. For tracks
                    // [video, audio, text], the text track at i = 2 comes after a count of 2, so
                    // it lands at slot 1 as "Track 1 - [lang]", right after "Disable" at slot 0.
                    subtitleLanguageList.add(i-(trackOffset-1),"Track " + (i-(trackOffset-1)) + " - [" + trackInfo[i].getLanguage()
                            + "]");

                    if (first == true) {
                        // Only the first timed-text track is selected automatically. The user can
                        // pick another one later from the dialog.
                        mp.selectTrack(i);
                        subtitleTrackNumber = i;
                        first = false;
                    }

                }

                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    trackOffset++;
                }
            }

            //Subtitle
            if (subtitleTrackNumber != 0) {

                // Shown only when a track was selected above.
                subtitleTextView.setVisibility(View.VISIBLE);
                popup_subtitle_btn.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                popup_subtitle_btn.setVisibility(View.GONE);

            }

        }
        return true;
    }

    @Override
    public void onLowMemory() {
        // Only logs, and it frees nothing.
        super.onLowMemory();

        Log.i("jj", "onLowMemory: ");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears the external subtitle state left from the previous video before a new one loads.
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);

        }

        mode = intent.getStringExtra("mode");

        try {
            // Hides the controls 20 seconds after each start unless a tap restarts the timer.
            hideControlsHandler.postDelayed(hideControlsRunnable, 20000);//20 seconds
        }catch (Exception e){

        }

        try {
            if (playMode == 250) {
                if (backgroundPlayingPopup) {
                    try {
                        windowManager.addView(popupView, popupParams);

                    } catch (WindowManager.BadTokenException e) {
                    }
                    // the restore always stops here; the surrounding catch ignores it
                    throw new NullPointerException();
                }
                // Resumes the saved path at the saved position, then resets resumePosition to 0 so
                // that a later restore does not reuse it.
                videoView.setVideoURI(Uri.parse(currentPath));
                videoView.seekTo(resumePosition);
                popup_play_pause_btn.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                resumePosition = 0;
                scheduleProgressUpdate();

            } else {

                // "popup" takes the path from the gallery. Any other mode continues from the full
                // player and takes the repeat mode from the "repeatCounter" extra, which
                // defaults to REPEAT_MODE_OFF.
                if (mode.equals("popup")) {
                    currentPath = GalleryActivity.lastPath;
                    Uri video1 = Uri.parse(currentPath);
                    videoView.setVideoURI(video1);
                } else {
                    currentPath = MainActivity.currentVideoPath;
                    // A missing extra gives REPEAT_MODE_OFF, so the full player's repeat setting
                    // carries over only when the caller sends it.
                    repeatMode = intent.getIntExtra("repeatCounter", REPEAT_MODE_OFF);
                    Uri video1 = Uri.parse(currentPath);
                    videoView.setVideoURI(video1);
                }
            }
        } catch (Exception e) {

        }


        try {
            if (playMode == 250) {
                // In the 250 case, only the mediaPaused handling and the switch of playMode to 3
                // take place here, because the first block has already started playback.
                if (mediaPaused != null) {
                    if (mediaPaused == true) {
                        backgroundPlayingPopup = prefs.isBackgroundPlayingPopupEnabled();
                        mediaPaused = false;
                    }
                }
                playMode = 3;

            } else {
                if (mode.equals("popup")) {
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);

                } else {

                    // Continues from the full player's current position, read through its static
                    // video view.
                    videoView.seekTo(MainActivity.videoView.getCurrentPosition());
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                }
                scheduleProgressUpdate();
            }
        } catch (Exception e) {

        }
        // The info listener is attached only on API 17 and above, so below that onInfo never runs
        // and no track list is built.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            videoView.setOnInfoListener(this);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer player) {
                if (timedTextEnabled) {

                    player.setOnTimedTextListener(new TimedTextListener(serviceOne.this));
                }

                if (subtitlesEnabled) {

                    if (currentPath != null) {
                        // Looks for an .srt file with the video's name, such as "/a/b.srt" for
                        // "/a/b.mp4". When none exists, the view is still given the player but a
                        // null source, and it stays hidden.
                        boolean subtitleFound = AppUtils.subtitleExists(srtPathFor(currentPath));
                        if (subtitleFound) {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setPlayer(player);
                            subtitleView.setSubtitleSource(srtPathFor(currentPath), "application/x-subrip");
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            subtitleView.setPlayer(player);
                            subtitleView.setSubtitleSource(null, "application/x-subrip");
                        }
                    }

                }

                videoHeight = player.getVideoHeight();
                videoWidth = player.getVideoWidth();

                // Recomputed for each prepared video, so all later resizes use the new shape.
                ratio = (float) videoWidth / (float) videoHeight;
                // Fullscreen uses the short screen side as the height and scales the width. On a
                // 2340 x 1080 screen, a 2.4 ratio gives 1080 * 2.4 = 2592, which is more than
                // 2340, so the width becomes 2340 and the height 2340 / 2.4 = 975.
                if (isFullscreen) {

                    popupParams.x = 0;
                    popupParams.y = 0;
                    popupParams.gravity = Gravity.CENTER;
                    popupParams.height = screenHeight;
                    popupParams.width = (int) (popupParams.height * ratio);
                    if (popupParams.width > screenWidth) {
                        popupParams.width = screenWidth;
                        popupParams.height = (int) (popupParams.width / ratio);
                    }

                    videoView.setSurfaceSize(popupParams.width, popupParams.height);
                    popup_fullscreen_btn.setBackgroundResource(R.drawable.screen_zoomout2);
                    windowManager.updateViewLayout(popupView, popupParams);

                } else {
                    // Outside fullscreen, only the popup width is fixed, 150 dp for tall videos
                    // and 260 dp otherwise, and the height follows from ratio.
                    if (videoHeight > videoWidth) {
                        popupParams.width = dpToPx(150);
                        popupParams.height = (int) (popupParams.width / ratio);
                        videoView.setSurfaceSize(popupParams.width, popupParams.height);
                        windowManager.updateViewLayout(popupView, popupParams);
                    } else {
                        popupParams.width = dpToPx(260);
                        popupParams.height = (int) (popupParams.width / ratio);
                        videoView.setSurfaceSize(popupParams.width, popupParams.height);
                        windowManager.updateViewLayout(popupView, popupParams);
                    }
                }

                popup_popup_btn.setBackgroundResource(R.drawable.volume_icon);

                trackPlayer = player;
                player.setVolume(100, 100);
                // Each new video shows the controls again, and HideControlsRunnable hides them
                // later.
                bottomLayout.setVisibility(View.VISIBLE);
                upLayout.setVisibility(View.VISIBLE);

            }
        });

        updateRepeatIcon();


        // With START_NOT_STICKY, the system does not recreate the service after killing it, so no
        // start command ever arrives with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress loop while the user drags, so that updates do not move the thumb away
        // from their finger.
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removes any pending update, seeks to the time that the 0 to 100 progress stands for, and
        // then restarts the loop.
        progressHandler.removeCallbacks(progressRunnable);
        videoView.seekTo(timeFormatter.toPosition(seekBar.getProgress(), videoView.getDuration()));
        scheduleProgressUpdate();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only calls the superclass, so removing the app's task does not stop the popup here.
        super.onTaskRemoved(rootIntent);
    }

    public class PopupGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The argument is not used; the listener works through the enclosing service instance.
         */
        public PopupGestureListener(serviceOne service) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Restarts the 20 second hide timer on each tap, so the controls stay visible for a
            // full 20 seconds after the last tap.
            hideControlsHandler.removeCallbacks(hideControlsRunnable);
            hideControlsHandler.postDelayed(hideControlsRunnable, 20000);
            toggleControls();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * The working size of the pinch. It starts from the video view's size in onScaleBegin and
         * is multiplied by every scale factor.
         */
        public int height;
        public int width;

        public ScaleListener(serviceOne service) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The compound assignment truncates to int on each step. For example, 520 * 1.1 gives
            // 572.
            width *= detector.getScaleFactor();
            height *= detector.getScaleFactor();
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);

            // A new size is applied only while the width stays above the minimum (150 dp for tall
            // videos, 260 dp otherwise) and the height stays below the long screen side. Sizes
            // outside that range still change width and height, so a pinch has to come back inside
            // the range before anything moves.
            if (videoHeight > videoWidth) {
                // Don't let the object get too small or too large.

                if (width > dpToPx(150) && height < screenWidth) {

                    popupParams.width = width;
                    popupParams.height = height;
                    videoView.setSurfaceSize(width, height);
                    // The video frame gets the same size as the window, so the frame and the
                    // window stay equal.
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popupParams.width, popupParams.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(popupView, popupParams);

                }
            } else {
                if (width > dpToPx(260) && height < screenWidth) {

                    popupParams.width = width;
                    popupParams.height = height;

                    videoView.setSurfaceSize(width, height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popupParams.width, popupParams.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(popupView, popupParams);

                }

            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Hides both control bars and starts the scale from the view's current on-screen size.
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            width = videoView.getWidth();
            height = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }


    }

    public class SubtitleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The dialog is built on a themed wrapper around the service, because the service
            // context does not carry a dialog theme.
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(new ContextThemeWrapper(serviceOne.this, R.style.AlertDialogCustom));
            alt_bld.setTitle("Subtitle track");

            // The list is copied as it stands at the time of the click, so a video change while
            // the dialog is open does not alter its rows.
            String[] trackArray = new String[subtitleLanguageList.size()];
            subtitleLanguageList.toArray(trackArray);
            // The checked row reverses the mapping used in onInfo. With subtitleTrackNumber 2 and
            // trackOffset 2 it is 2 - 1 = 1, the first track row. The sum uses the trackOffset
            // count from the whole track list, not the count before the selected track.
            alt_bld.setSingleChoiceItems(trackArray, subtitleTrackNumber-(trackOffset - 1) , new SubtitleTrackSelectListener(serviceOne.this));

            AlertDialog alert = alt_bld.create();
            // A service has no activity window, so the dialog is given an overlay window type before
            // it is shown, the same type as the popup window.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            else
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            alert.setCanceledOnTouchOutside(true);
            alert.show();

        }
    }

    public class RepeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Advances the mode, then updates the icon to match.
            cycleRepeatMode(serviceOne.this);
            updateRepeatIcon();
        }

    }

    public class PrevClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Hides the controls and clears external subtitles before the switch. onPrepared sets
            // up the subtitles again for the new item.
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }


            // ErrorListener sets errorState to 2 and may already have moved position forward past
            // a failing item. Here position is stepped back one extra before the previous item is
            // chosen, once per error.
            if (errorState == 2) {
                position = position - 1;
                errorState = 1;
            }

            // Steps back and skips one featured item. From position 3 with item 2 featured, it
            // plays item 1. From position 1 with item 0 featured, it wraps to the last item.
            if (position > 0) {
                try {
                    if (GalleryAdapter.mediaItems.get(position - 1).isFeatured == false) {
                        playIndex(serviceOne.this, position - 1);
                    } else {
                        if (position > 1) {
                            playIndex(serviceOne.this, position - 2);
                        } else {
                            Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
                            playIndex(serviceOne.this, GalleryAdapter.mediaItems.size() - 1);

                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // At position 0 it wraps to the last item, or to the second-to-last when the last
                // one is featured.
                Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
                if (GalleryAdapter.mediaItems.get(GalleryAdapter.mediaItems.size() - 1).isFeatured)
                    playIndex(serviceOne.this, GalleryAdapter.mediaItems.size() - 2);
                else
                    playIndex(serviceOne.this, GalleryAdapter.mediaItems.size() - 1);
            }


        }

    }

    public class NextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);

            }
            // Steps forward and skips one featured item. With 10 items at position 7 and item 8
            // featured, it plays item 9. At position 8 with item 9 featured, or at the last item,
            // it wraps to item 0.
            if (position < GalleryAdapter.mediaItems.size() - 1) {
                Log.e("GridViewAds", "flag==" + GalleryAdapter.mediaItems.get(position + 1).isFeatured + "and position==" + position + 1);
                if (GalleryAdapter.mediaItems.get(position + 1).isFeatured == false) {
                    playIndex(serviceOne.this, position + 1);

                } else {
                    if (position < GalleryAdapter.mediaItems.size() - 2) {

                        playIndex(serviceOne.this, position + 2);
                    } else {
                        Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
                        playIndex(serviceOne.this, 0);
                    }

                }


            } else {
                Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
                playIndex(serviceOne.this, 0);
            }


        }


    }

    public class ErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true from every branch marks the error as handled, so the player does not
            // go on to its completion callback for this error.
            errorState = 2;

            // When the failing video is exactly 1080 high, the same item is reloaded once:
            // reloadedIndex marks it, so a second error on it moves on. Otherwise playback moves
            // to the next item.
            if (videoHeight == 1080 && reloadedIndex != position) {
                reloadedIndex = position;
                try {
                    path = GalleryAdapter.mediaItems.get(position).path;

                    Uri video2 = Uri.parse(path);
                    currentPath = path;
                    videoView.setVideoURI(video2);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);

                } catch (Exception e) {
                    return true;
                }
            } else {
                // When there is no next item, the service stops, clears the static path and
                // context, and removes its window.
                if (position >= GalleryAdapter.mediaItems.size() - 1) {
                    currentPath = null;
                    stopSelf();
                    serviceOne.appContext = null;
                    windowManager.removeView(popupView);
                    return true;
                } else {
                    try {
                        path = GalleryAdapter.mediaItems.get(position + 1).path;
                        // position moves only after the next item's path has been read, so an
                        // out-of-range read leaves position unchanged.
                        position = position + 1;
                        Uri video = Uri.parse(path);
                        currentPath = path;
                        videoView.setVideoURI(video);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);

                    } catch (Exception e) {
                        return true;
                    }
                }
            }
            // Both the reload branch and the skip branch reach this point, and each starts the
            // newly set video and restarts the progress loop.
            try {
                videoView.start();
                scheduleProgressUpdate();
            } catch (Exception e) {
            }
            return true;
        }
    }

    public class FullscreenClickListener implements View.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            if (isFullscreen) {
                exitFullscreen();
                return;
            }
            AppUtils.requestFullscreen(serviceOne.appContext);
            Toast.makeText(getApplicationContext(), getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
            popup_fullscreen_btn.setClickable(false);
            fullscreen_app_open_btn.setClickable(false);
            popup_prev_btn.setClickable(false);
            popup_next_btn.setClickable(false);
            popup_play_pause_btn.setClickable(false);
            popup_repeat_btn.setClickable(false);
            popup_popup_btn.setClickable(false);
            popup_close_btn.setClickable(false);

            popup_fullscreen_btn.setAlpha(.5f);
            fullscreen_app_open_btn.setAlpha(.5f);

            popup_prev_btn.setAlpha(.5f);
            popup_next_btn.setAlpha(.5f);
            popup_play_pause_btn.setAlpha(.5f);
            popup_repeat_btn.setAlpha(.5f);
            popup_popup_btn.setAlpha(.5f);
            popup_close_btn.setAlpha(.5f);

            // Set before the thread starts, because an earlier exit may have left it false, and
            // then the loop would end at once.
            monitorRunning = true;


            monitorThread = new Thread(new ScreenWatchRunnable());
            monitorThread.start();
        }

        public class ScreenWatchRunnable implements Runnable {

            @Override
            public void run() {
                // This polls every 100 ms until the app is no longer visible. exitFullscreen can
                // end it early by clearing monitorRunning, and the loop then exits after its
                // current sleep.
                while (monitorRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (monitorRunning && !AppUtils.isFullscreenPending(getApplicationContext())) {
                        // Window and view changes must run on the main thread, so the resize is
                        // posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new FullscreenEnableRunnable());
                        // Cleared here so that exitFullscreen and the loop condition both see the
                        // watch as finished.
                        monitorRunning = false;
                        break;
                    }
                }
            }

            public class FullscreenEnableRunnable implements Runnable {

                @Override
                public void run() {
                    // This is the reverse of the exit branch of exitFullscreen, which shows the
                    // ad again and resets the popup to 150 or 260 dp.
                    isFullscreen = true;
                    adController.hideAd();

                    videoFrame.setBackgroundResource(R.color.popup_background_transparent);

                    popupParams.x = 0;
                    popupParams.y = 0;
                    popupParams.gravity = Gravity.CENTER;
                    // Uses the same sizing as the fullscreen branch of onPrepared: the short
                    // screen side as the height, with the width clamped to the long side.
                    popupParams.height = screenHeight;
                    popupParams.width = (int) (popupParams.height * ratio);
                    if (popupParams.width > screenWidth) {
                        popupParams.width = screenWidth;
                        popupParams.height = (int) (popupParams.width / ratio);
                    }
                    popup_fullscreen_btn.setBackgroundResource(R.drawable.screen_zoomout2);
                    // The window is resized first, then the video surface, and after that the
                    // buttons are enabled again.
                    windowManager.updateViewLayout(popupView, popupParams);

                    videoView.setSurfaceSize(popupParams.width, popupParams.height);
                    popup_fullscreen_btn.setClickable(true);
                    fullscreen_app_open_btn.setClickable(true);
                    popup_prev_btn.setClickable(true);
                    popup_next_btn.setClickable(true);
                    popup_play_pause_btn.setClickable(true);
                    popup_repeat_btn.setClickable(true);
                    popup_popup_btn.setClickable(true);
                    popup_close_btn.setClickable(true);
                    popup_fullscreen_btn.setAlpha(1f);
                    fullscreen_app_open_btn.setAlpha(1f);
                    popup_prev_btn.setAlpha(1f);
                    popup_next_btn.setAlpha(1f);
                    popup_play_pause_btn.setAlpha(1f);
                    popup_repeat_btn.setAlpha(1f);
                    popup_popup_btn.setAlpha(1f);
                    popup_close_btn.setAlpha(1f);

                }
            }
        }
    }

    public class HideControlsRunnable implements Runnable {

        @Override
        public void run() {
            // Acts only when both bars are visible. A hidden state stays hidden, so this timer
            // never shows the controls.
            if (upLayout.isShown() && bottomLayout.isShown()) {
                toggleControls();
            }

        }
    }

    public class CallStateListener extends PhoneStateListener {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // In playMode 100 the separate mediaPlayer is paused and resumed instead of
                    // videoView, and only while mediaPaused is false. The call's end resumes only
                    // what this listener paused (pausedByCall), so a user pause survives the call.
                    if (playMode != 100) {
                        if (videoView != null && videoView.isPlaying()) {
                            videoView.pause();
                            pausedByCall = true;
                            popup_play_pause_btn.setBackgroundResource(R.drawable.play);
                        }
                    } else {
                        if (mediaPaused != null && mediaPaused == false && mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            pausedByCall = true;
                        }
                    }
                }
                else if(state==TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                    pausedByCall = false;
                    if (playMode != 100) {
                        videoView.start();
                        popup_play_pause_btn.setBackgroundResource(R.drawable.pause_1);

                    } else {
                        if (mediaPaused != null && mediaPaused == false && mediaPlayer != null)
                            mediaPlayer.start();
                    }
                }
                else if(state==TelephonyManager.CALL_STATE_OFFHOOK) {
                    // The phone line is in use, as on an outgoing call, so playback pauses as it
                    // does while ringing. A call answered after ringing finds the video already
                    // paused, so nothing changes here.
                    if (playMode != 100) {
                        if (videoView != null && videoView.isPlaying()) {
                            popup_play_pause_btn.setBackgroundResource(R.drawable.play);
                            videoView.pause();
                            pausedByCall = true;
                        }
                    } else {
                        if (mediaPaused != null && mediaPaused == false && mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            pausedByCall = true;
                        }
                    }
                }
                // Passed on to the superclass after the local handling.
                super.onCallStateChanged(state, incomingNumber);
            }
        }

    public class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            long total = videoView.getDuration();
            // This local holds the playback time and hides the item-index field of the same name
            // within this method.
            long position = videoView.getCurrentPosition();
            maxpos.setText(timeFormatter.getText(total));
            curpos.setText(timeFormatter.getText(position));
            seekBar.setProgress(timeFormatter.toProgress(position, total));
            // The runnable posts itself again after each update. It stops only when the seek-bar
            // handlers or onDestroy remove it.
            progressHandler.postDelayed(this, 100);
        }
    }

}
