/*
 * Tests ApplicationOpenService, the floating popup player. start() sets the static path, resume
 * position and mode that the service reads, launches StartServiceAppopenservice and takes the
 * service intent it records. It then builds the service from that intent and prepares its
 * VideoView with a 640x360 Player. The tests check the window the service adds, the popup
 * controls, dragging and tapping, phone calls, the fullscreen dialog, the gallery button, close
 * and error, destroy, screen-off audio with the unlock return, and subtitle track choice. setUp
 * writes one clip and clears the statics the service keeps between tests.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.DeviceMedia;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApplicationOpenServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final android.app.Application context = RuntimeEnvironment.getApplication();
    private String video;

    /** A landscape 640x360 player, as onPrepared receives it. */
    private static class Player extends MediaPlayer {
        /**
         * Both stay -1 until called, so a test can tell which track call happened and with which
         * index.
         */
        int selected = -1;
        int deselected = -1;

        @Override
        public int getVideoWidth() {
            return 640;
        }

        @Override
        public int getVideoHeight() {
            return 360;
        }

        @Override
        public void selectTrack(int index) {
            selected = index;
        }

        @Override
        public void deselectTrack(int index) {
            deselected = index;
        }
    }

    @Before
    public void setUp() throws Exception {
        video = DeviceMedia.writeMp4(new File(folder.getRoot(), "Movies/clip.mp4"), 60000).getAbsolutePath();
        DeviceMedia.install(folder.getRoot());
        // Overlay drawing is allowed unless a test revokes it, as the gallery button test does.
        ShadowSettings.setCanDrawOverlays(true);
        ApplicationOpenService.audioPaused = false;
        // Static fields outlive a single test, so the previous test's values are cleared here.
        GalleryActivity.instance = null;
    }

    /** Starts the popup as its callers do: path, position and mode 9000, then its Start activity. */
    private ApplicationOpenService start(int position) {
        ApplicationOpenService.videoPath = video;
        ApplicationOpenService.resumePosition = position;
        ApplicationOpenService.playerMode = 9000;
        Robolectric.buildActivity(StartServiceAppopenservice.class).setup();
        // The activity only starts the service; the test takes the recorded intent and runs the
        // service from it itself.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ApplicationOpenService.class.getName(), started.getComponent().getClassName());
        ServiceController<ApplicationOpenService> controller =
                Robolectric.buildService(ApplicationOpenService.class, started).create().startCommand(0, 1);
        ApplicationOpenService service = controller.get();
        // The popup's size follows the prepared player, so this fixes its video at 640x360.
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(new Player());
        return service;
    }

    private ShadowWindowManagerImpl windows(ApplicationOpenService service) {
        // The shadow lists the views added to the window manager, which shows whether the popup is
        // on screen.
        return Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
    }

    private void idle() {
        // Runs every task already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event at (x, y) stamped now; each call is a single step of a gesture.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void startPlaysTheVideoAtTheKeptPositionInAPopup() {
        ApplicationOpenService service = start(1500);
        ShadowVideoView video = shadowOf(service.videoView);

        assertTrue(windows(service).getViews().contains(service.popupView));
        assertEquals(this.video, video.getVideoURIString());
        assertEquals(1500, service.videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Once applied, the kept position is cleared to 0 and the mode moves from 9000 to 3, so a
        // later start does not seek again.
        assertEquals(0, ApplicationOpenService.resumePosition);
        assertEquals(3, ApplicationOpenService.playerMode);
        assertEquals(service.dpToPx(260), service.popupParams.width);
    }

    @Test
    public void popupControlsPlaySeekMuteDragTapAndCalls() {
        ApplicationOpenService service = start(0);
        ShadowVideoView video = shadowOf(service.videoView);

        service.playButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        service.playButton.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.setDuration(60000);
        // Progress is out of 100 here: 50 of a 60000 ms clip seeks to 30000 ms.
        service.progressBar.setProgress(50);
        service.onStopTrackingTouch(service.progressBar);
        assertEquals(30000, service.videoView.getCurrentPosition());

        Player player = new Player();
        // Each click flips the mute state, read after the prepared callback runs again with the
        // same player.
        service.popupButton.performClick();
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(service.isMuted);
        service.popupButton.performClick();
        video.getOnPreparedListener().onPrepared(player);
        assertFalse(service.isMuted);

        // Lets layout finish so the popup has a real width and height before the centre is worked
        // out.
        idle();
        float cx = service.popupView.getWidth() / 2f;
        float cy = service.popupView.getHeight() / 2f;
        int x = service.popupParams.x;
        touch(service.popupView, MotionEvent.ACTION_DOWN, cx, cy);
        // A move of +50 in x and +30 in y shifts the window's x by the same 50.
        touch(service.popupView, MotionEvent.ACTION_MOVE, cx + 50, cy + 30);
        touch(service.popupView, MotionEvent.ACTION_UP, cx + 50, cy + 30);
        assertEquals(x + 50, service.popupParams.x);

        // One tap hides the top controls after a second, a second tap shows them again, and 21 s
        // later the bottom controls hide by themselves.
        touch(service.popupView, MotionEvent.ACTION_DOWN, cx, cy);
        touch(service.popupView, MotionEvent.ACTION_UP, cx, cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, service.upLayout.getVisibility());
        touch(service.popupView, MotionEvent.ACTION_DOWN, cx, cy);
        touch(service.popupView, MotionEvent.ACTION_UP, cx, cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, service.upLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.GONE, service.bottomLayout.getVisibility());

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone pauses playback, and the idle state resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void fullscreenWaitsForTheDialogThenFillsTheScreenAndComesBack() throws Exception {
        ApplicationOpenService service = start(0);

        service.fullscreenButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // While the confirm dialog is open the play button does not respond.
        assertFalse(service.playButton.isClickable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch finishes asynchronously, so the loop sleeps real time and runs the main
        // looper, giving up after 100 tries, about 2 s.
        for (int i = 0; i < 100 && !service.isFullscreen; i++) {
            Thread.sleep(20);
            idle();
        }

        assertTrue(service.isFullscreen);
        assertTrue(service.playButton.isClickable());
        // The height is the screen width over the aspect ratio, capped by the screen height; for
        // example a width of 1080 and a ratio of 16/9 give min(screenHeight, 607).
        assertEquals(Math.min(service.screenHeight, (int) (service.screenWidth / service.aspectRatio)),
                service.popupParams.height);
        service.fullscreenButton.performClick();
        assertFalse(service.isFullscreen);
        // Leaving fullscreen restores the popup width of 260 dp.
        assertEquals(service.dpToPx(260), service.popupParams.width);
    }

    @Test
    public void appButtonOpensTheGalleryOrAsksForThePermission() {
        ApplicationOpenService service = start(0);

        service.appButton.performClick();
        Intent gallery = shadowOf(service).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens in single pick mode for video, with the popup mode extra.
        assertEquals("single", gallery.getStringExtra("flag"));
        assertEquals("video", gallery.getStringExtra("inputType"));
        assertEquals("popumode", gallery.getStringExtra("fullscreenmode"));

        ShadowSettings.setCanDrawOverlays(false);
        service.appButton.performClick();
        // The dialog is shown from a service with no activity window, so it must use the overlay
        // window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().type);
        // As in the full player, the negative button leads on to the overlay settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(service).getNextStartedActivity().getAction());
    }

    @Test
    public void closeAndErrorRemoveThePopupAndStopTheService() {
        ApplicationOpenService service = start(0);
        // Closing removes the window, stops the service and clears the static path so nothing
        // resumes.
        service.crossButton.performClick();
        assertFalse(windows(service).getViews().contains(service.popupView));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(ApplicationOpenService.videoPath);

        service = start(0);
        // The error listener reports the error as handled by returning true, and takes the same
        // path as closing.
        assertTrue(shadowOf(service.videoView).getOnErrorListener().onError(new MediaPlayer(), 1, 0));
        assertFalse(windows(service).getViews().contains(service.popupView));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void destroyReleasesTheWindowProgressAndCallListener() {
        ApplicationOpenService service = start(0);
        service.onDestroy();
        assertFalse(windows(service).getViews().contains(service.popupView));
        // After destroy no progress update is queued.
        assertFalse(service.seekHandler.hasCallbacks(service.progressUpdater));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The call listener is gone, so ringing no longer pauses the video.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.START, shadowOf(service.videoView).getCurrentVideoState());
    }

    @Test
    public void screenOffPlaysTheSoundOnAndUnlockBringsThePopupBack() {
        ApplicationOpenService service = start(4000);

        // Screen off moves the mode back to 9000, removes the popup and plays the sound on from at
        // least the 4000 ms start.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(9000, ApplicationOpenService.playerMode);
        assertFalse(windows(service).getViews().contains(service.popupView));
        assertTrue(service.audioPlayer.isPlaying());
        assertTrue(service.audioPlayer.getCurrentPosition() >= 4000);

        // Two seconds pass before unlock, so the position handed back must be at least 6000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertNull(service.audioPlayer);
        assertTrue(windows(service).getViews().contains(service.popupView));
        Intent restart = shadowOf(service).getNextStartedActivity();
        assertEquals(StartServiceAppopenservice.class.getName(), restart.getComponent().getClassName());
        // The start comes from a service context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        int position = ApplicationOpenService.resumePosition;
        assertTrue(position >= 6000);

        Robolectric.buildActivity(StartServiceAppopenservice.class).setup();
        // The start activity now sets the mode to 10000, and the restarted command must resume at
        // the kept position and play.
        assertEquals(10000, ApplicationOpenService.playerMode);
        service.onStartCommand(shadowOf(context).getNextStartedService(), 0, 2);
        assertEquals(position, service.videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(service.videoView).getCurrentVideoState());
    }

    @Test
    public void trackChoiceSelectsTheRawTrackOrDisablesIt() {
        ApplicationOpenService service = start(0);
        Player player = new Player();
        // Tracks [video, audio, text]: onInfo gives label 1 to raw track 2 and the offset 2.
        service.trackPlayer = player;
        service.trackOffset = 2;
        service.selectedTrack = 2;
        service.trackLabels.add("Disable");
        service.trackLabels.add("Track 1 - [eng]");

        service.subtitleButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The "Disable" item deselects the raw track in use (2) and stores 0 as the choice.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(2, player.deselected);
        assertEquals(0, service.selectedTrack);

        service.subtitleButton.performClick();
        // Item 1 selects raw track 2 and stores it as the choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, player.selected);
        assertEquals(2, service.selectedTrack);
    }
}
