/*
 * Robolectric tests for the serviceTwo popup player, started the way the gallery starts its second
 * popup while the first slot is taken. setUp writes four MP4 files a to d into a temporary folder
 * with only b featured. It also resets the service statics and sets the slot flags and popupCount
 * to 1. start sets the path, position and start mark, runs onCreate and onStartCommand with a
 * popup intent and feeds onPrepared a fake landscape Player. Tests click the popup's views, send
 * broadcasts, change the call state or fire the VideoView listeners; Refused covers a window
 * manager that rejects the popup.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.DeviceMedia;
import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;

/**
 * Runs under Robolectric, so framework objects are shadowed and the helpers read their recorded
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public class serviceTwoTest {

    /**
     * A fresh folder per test, deleted afterwards, so media files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application; broadcasts and the telephony service lookup go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** a, b (featured), c, d. */
    private final List<MediaItem> items = new ArrayList<>();

    /** A landscape 640x360 player, as onPrepared receives it. */
    private static class Player extends MediaPlayer {
        /**
         * -1 until the service calls setVolume; only the left channel is kept, since the tests
         * expect 0 for mute and 100 for unmute.
         */
        float volume = -1;
        /**
         * Last raw indices passed to selectTrack and deselectTrack, -1 until the service uses
         * them.
         */
        int selected = -1, deselected = -1;

        /**
         * A fixed 640 by 360 size gives any code that reads the video size a landscape clip
         * without real media.
         */
        @Override public int getVideoWidth() { return 640; }
        @Override public int getVideoHeight() { return 360; }
        @Override public void setVolume(float left, float right) { volume = left; }
        @Override public void selectTrack(int index) { selected = index; }
        @Override public void deselectTrack(int index) { deselected = index; }
    }

    /**
     * The statics reset here would otherwise keep what an earlier test set, such as a changed
     * repeatCounter, launchScreen or seekPosition.
     */
    @Before
    public void setUp() {
        // Indices 0 to 3 are a to d; only b, index 1, is featured and expected to be skipped when
        // navigating.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            File file = DeviceMedia.writeMp4(new File(folder.getRoot(), "Movies/" + name + ".mp4"), 60000);
            items.add(new MediaItem(file.getAbsolutePath(), name.equals("b")));
        }
        DeviceMedia.install(folder.getRoot());
        // Overlay permission is granted so the popup can be added; the controls test revokes it to
        // reach the permission dialog.
        ShadowSettings.setCanDrawOverlays(true);
        serviceTwo.launchScreen = 0;
        serviceTwo.repeatCounter = 0;
        serviceTwo.seekPosition = 0;
        serviceTwo.mVideoPath = null;
        GalleryActivity.instance = null;
        // The tests expect the service to navigate this shared list, so these items are the ones
        // it plays.
        GalleryAdapter.mediaItems = items;
        // serviceOne holds the first slot, so the gallery's next popup goes to serviceTwo.
        GalleryActivity.serviceOneSlotFree = false;
        GalleryActivity.serviceTwoSlotFree = true;
        // The third slot starts taken; the tap test expects serviceTwo to mark it free once it
        // holds the second slot.
        GalleryActivity.serviceThreeSlotFree = false;
        // One popup counted for the first slot; start adds one, so close should bring the count
        // back to 1.
        GalleryActivity.popupCount = 1;
    }

    /** Starts the popup as GalleryAdapter does for a tap while serviceTwoSlotFree is set. */
    private serviceTwo start(int position) {
        // lastPath and selectedPosition pick the item the service should load first.
        GalleryActivity.lastPath = items.get(position).path;
        GalleryAdapter.selectedPosition = position;
        GalleryActivity.popupCount++;
        // Set before each start, as the gallery does for this slot.
        GalleryActivity.serviceTwoStartMark = 300;
        Intent intent = new Intent(context, serviceTwo.class).putExtra("mode", "popup");
        // create() runs onCreate, then startCommand(0, 1) runs onStartCommand with flags 0 and
        // start id 1.
        serviceTwo service = Robolectric.buildService(serviceTwo.class, intent).create().startCommand(0, 1).get();
        // VideoView cannot prepare media here, so the stored OnPreparedListener is called by hand
        // with a fake landscape Player.
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(new Player());
        return service;
    }

    private boolean shown(serviceTwo service) {
        // True only while popupView is among the views the shadow window manager holds.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().contains(service.popupView);
    }

    /**
     * Path last loaded into the VideoView, compared with item paths.
     */
    private static String playing(serviceTwo service) { return shadowOf(service.videoView).getVideoURIString(); }
    /**
     * Last playback state the shadow recorded, such as START, PAUSE or STOP.
     */
    private static int state(serviceTwo service) { return shadowOf(service.videoView).getCurrentVideoState(); }
    /**
     * Resource id of the drawable a view's background came from, telling which icon is shown.
     */
    private static int icon(View view) { return shadowOf(view.getBackground()).getCreatedFromResId(); }

    /**
     * Sends each action in order at the same point, relative to popupView, with down time and
     * event time both set to now.
     */
    private void touch(serviceTwo service, float x, float y, int... actions) {
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            service.popupView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /**
     * The shadow tells call-state listeners right away, so checks can follow without running the
     * looper.
     */
    private void call(int state) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /**
     * idle runs only tasks already due; idleFor moves the looper clock on so delayed posts like
     * the auto-hide run.
     */
    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    private void idleFor(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    @Test
    public void galleryTapOpensTheVideoInTheSecondSlot() {
        // A gallery tap on item 2 should show the popup, play c, record its path, take the second
        // slot, free the third and size the window 260 dp wide.
        serviceTwo service = start(2);

        assertTrue(shown(service));
        assertEquals(items.get(2).path, playing(service));
        assertEquals(ShadowVideoView.START, state(service));
        assertEquals(items.get(2).path, serviceTwo.mVideoPath);
        assertFalse(GalleryActivity.serviceTwoSlotFree);
        assertTrue(GalleryActivity.serviceThreeSlotFree);
        assertEquals(service.dpToPx(260), service.windowManagerParams.width);
    }

    @Test
    public void popupControlsPlayMuteDragTapFullscreenAndApp() throws Exception {
        serviceTwo service = start(0);

        // Play toggles between PAUSE with the play icon and START with the pause_1 icon.
        service.playButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, state(service));
        assertEquals(R.drawable.play, icon(service.playButton));
        service.playButton.performClick();
        assertEquals(ShadowVideoView.START, state(service));
        assertEquals(R.drawable.pause_1, icon(service.playButton));

        // A fresh Player passed to onPrepared gives the mute button a player whose volume can be
        // read.
        Player player = new Player();
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(player);
        // Mute sets volume 0 with the blue mute icon; a second click sets 100 with the volume
        // icon.
        service.popupButton.performClick();
        assertEquals(0f, player.volume, 0f);
        assertEquals(R.drawable.mute_blue_60, icon(service.popupButton));
        service.popupButton.performClick();
        assertEquals(100f, player.volume, 0f);
        assertEquals(R.drawable.volume_icon, icon(service.popupButton));

        // Down at (100, 100), then move and up at (160, 120), is 60 px right, so the window x
        // should grow by exactly 60.
        int x = service.windowManagerParams.x;
        touch(service, 100, 100, MotionEvent.ACTION_DOWN);
        touch(service, 160, 120, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(x + 60, service.windowManagerParams.x);

        // 21 s without touch should hide the top controls; then a tap, down and up at one point,
        // should show the bottom ones again within a second.
        idleFor(21);
        assertEquals(View.GONE, service.upLayout.getVisibility());
        touch(service, 10, 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        idleFor(1);
        assertEquals(View.VISIBLE, service.bottomLayout.getVisibility());

        // While the fullscreen confirmation is up the close button is not clickable; OK starts the
        // switch on fullscreenThread, joined for up to 5 s, and the looper runs before and after
        // so posted work lands.
        service.fullscreenButton.performClick();
        assertFalse(service.closeButton.isClickable());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        service.fullscreenThread.join(5000);
        idle();
        assertTrue(service.isFullscreen);
        assertTrue(service.closeButton.isClickable());
        // Leaving fullscreen needs no dialog and restores the 260 dp width.
        service.fullscreenButton.performClick();
        assertFalse(service.isFullscreen);
        assertEquals(service.dpToPx(260), service.windowManagerParams.width);

        // The app button should open GalleryActivity to pick one video, with these string extras.
        service.appButton.performClick();
        Intent gallery = shadowOf(service).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("single", gallery.getStringExtra("flag"));
        assertEquals("video", gallery.getStringExtra("inputType"));
        assertEquals("popumode", gallery.getStringExtra("fullscreenmode"));
        // Without overlay permission a dialog appears instead; its negative button should open the
        // system screen for managing the overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        service.appButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(service).getNextStartedActivity().getAction());
    }

    @Test
    public void screenOffPlaysTheSoundOnAndUnlockBringsThePopupBackThroughStartService2() {
        serviceTwo service = start(0);
        // Seeking to 4000 ms lets the later check see the sound pick up from there.
        service.videoView.seekTo(4000);
        // With backgroundPlayingPopup set, screen off should keep the popup shown and create no
        // audioPlayer.
        service.backgroundPlayingPopup = true;
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(shown(service));
        assertNull(service.audioPlayer);

        // With it cleared, screen off should set launchScreen 300, remove the popup and play the
        // sound on audioPlayer from about 4000 ms, within 100 ms.
        service.backgroundPlayingPopup = false;
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(300, serviceTwo.launchScreen);
        assertFalse(shown(service));
        assertTrue(service.audioPlayer.isPlaying());
        assertEquals(4000, service.audioPlayer.getCurrentPosition(), 100);

        // A call pauses and resumes the sound, not the hidden video.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.audioPlayer.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.audioPlayer.isPlaying());

        // Two seconds of looper time put the saved seek position at 6000 or more; unlock should
        // release audioPlayer and start StartService2 with FLAG_ACTIVITY_NEW_TASK, needed to start
        // an activity from a service context.
        idleFor(2);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertNull(service.audioPlayer);
        Intent restart = shadowOf(service).getNextStartedActivity();
        assertEquals(StartService2.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        int position = serviceTwo.seekPosition;
        assertTrue(position >= 6000);

        // The activity's lifecycle should set launchScreen 400 and start the service again;
        // Robolectric only records that start, so the test delivers it to onStartCommand with
        // start id 2. The popup should then play item 0 from the saved position, with launchScreen
        // 3.
        Robolectric.buildActivity(StartService2.class).setup();
        assertEquals(400, serviceTwo.launchScreen);
        service.onStartCommand(shadowOf((Application) context).getNextStartedService(), 0, 2);
        assertTrue(shown(service));
        assertEquals(items.get(0).path, playing(service));
        assertEquals(position, service.videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, state(service));
        assertEquals(3, serviceTwo.launchScreen);
    }

    @Test
    public void seekBarAndClockFollowTheDurationAndAnswerZeroBeforePrepare() {
        serviceTwo service = start(0);
        ShadowVideoView video = shadowOf(service.videoView);

        // A duration of -1, as before prepare: a drop at 40 should reset the bar to 0 and show a
        // "0:00" total.
        video.setDuration(-1);
        service.seekBar.setProgress(40);
        service.onStopTrackingTouch(service.seekBar);
        idleFor(1);
        assertEquals(0, service.seekBar.getProgress());
        assertEquals("0:00", service.maxPosText.getText().toString());

        // 25 of a 2 h 30 s video is 30 min 7.5 s.
        video.setDuration(7230000);
        // The seek lands at 7230000 * 25 / 100 = 1807500 ms; the clock drops the half second to
        // show "30:07", the 7230 s total shows as "2:00:30", and the refresh leaves the bar at 25.
        service.seekBar.setProgress(25);
        service.onStopTrackingTouch(service.seekBar);
        assertEquals(1807500, service.videoView.getCurrentPosition());
        idleFor(1);
        assertEquals("30:07", service.currentPosText.getText().toString());
        assertEquals("2:00:30", service.maxPosText.getText().toString());
        assertEquals(25, service.seekBar.getProgress());
    }

    @Test
    public void completionFollowsTheRepeatCounter() {
        serviceTwo service = start(0);
        // Later called with a null player, so completion is expected to work without one.
        MediaPlayer.OnCompletionListener completion = shadowOf(service.videoView).getOnCompletionListener();

        // Counter 0 stops on item 0 with the play icon; with counter 1, pausing first makes START
        // proof that the same video restarted.
        completion.onCompletion(null);
        assertEquals(R.drawable.play, icon(service.playButton));
        assertEquals(items.get(0).path, playing(service));

        serviceTwo.repeatCounter = 1;
        service.videoView.pause();
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing(service));
        assertEquals(ShadowVideoView.START, state(service));

        // Counter 2 advances past featured b, 0 to 2 to 3, then wraps to 0 with currentIndex back
        // at 0.
        serviceTwo.repeatCounter = 2;
        completion.onCompletion(null);
        assertEquals(items.get(2).path, playing(service));
        completion.onCompletion(null);
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing(service));
        assertEquals(0, service.currentIndex);
    }

    @Test
    public void nextPreviousAndErrorsSkipFeaturedItemsAndStopAtTheEnds() {
        serviceTwo service = start(0);

        // Forward goes 0, 2, 3 and wraps to 0 with the first-video toast; back from 0 wraps to 3
        // with the last-video toast, then goes to 2 and 0, skipping b.
        service.forwardButton.performClick();
        assertEquals(items.get(2).path, playing(service));
        service.forwardButton.performClick();
        service.forwardButton.performClick();
        assertEquals(items.get(0).path, playing(service));
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());

        service.backwardButton.performClick();
        assertEquals(items.get(3).path, playing(service));
        assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());
        service.backwardButton.performClick();
        service.backwardButton.performClick();
        assertEquals(items.get(0).path, playing(service));

        // A playback error moves on, and at the last item ends the popup.
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();
        // Forward goes to 2; the first error moves to 3, and a second error at the last item
        // removes the popup, stops the service and clears mVideoPath, where the forward button
        // would wrap.
        service.forwardButton.performClick();
        assertTrue(error.onError(null, 1, 0));
        assertEquals(items.get(3).path, playing(service));
        assertTrue(error.onError(null, 1, 0));
        assertFalse(shown(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(serviceTwo.mVideoPath);
    }

    @Test
    public void closeRemovesThePopupAndGivesTheSlotBack() {
        serviceTwo service = start(0);

        // Close should remove the popup, stop the video and the service, clear the path, return
        // popupCount from 2 to 1, free the second slot and leave no updater queued.
        service.closeButton.performClick();
        assertFalse(shown(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(ShadowVideoView.STOP, state(service));
        assertNull(serviceTwo.mVideoPath);
        assertEquals(1, GalleryActivity.popupCount);
        assertTrue(GalleryActivity.serviceTwoSlotFree);
        assertFalse(service.handler.hasCallbacks(service.runnable));
    }

    @Test
    public void trackChoiceSelectsTheRawTrackOrDisablesIt() {
        serviceTwo service = start(0);
        Player player = new Player();
        // Tracks [video, audio, audio, text, text]: onInfo counts 3 and puts raw tracks 3 and 4 in rows 1 and 2.
        service.mMediaPlayer = player;
        // Row r above 0 maps to raw track r - 1 + trackOffset, so row 2 becomes 2 - 1 + 3 = 4,
        // which is selected and shows the subtitle box.
        service.trackOffset = 3;
        service.selectedTrack = 3;
        service.trackLabels.add("Disable");
        service.trackLabels.add("Track 1 - [eng]");
        service.trackLabels.add("Track 2 - [fra]");

        service.subtitleButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(4, player.selected);
        assertEquals(4, service.selectedTrack);
        assertEquals(View.VISIBLE, service.subtitleBox.getVisibility());

        service.subtitleButton.performClick();
        // Disable deselects the current raw track 4 and hides the subtitle box.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(4, player.deselected);
        assertEquals(View.GONE, service.subtitleBox.getVisibility());
    }

    @Test
    public void fullscreenSwitchesOnOkBelowApi29Too() throws Exception {
        serviceTwo service = start(0);
        // The dialog opens at the real SDK level; SDK_INT is 28 only around the OK click, and the
        // finally block restores the static so later tests see the real value.
        service.fullscreenButton.performClick();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Waits up to 2 s for the switch thread before checking.
            service.fullscreenThread.join(2000);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        idle();
        assertTrue(service.isFullscreen);
        assertTrue(service.closeButton.isClickable());
    }

    @Test
    public void errorReloadsA1080ItemOnceAndPreviousStepsBackOnceAfterIt() {
        serviceTwo service = start(0);
        // A 1080-high clip: the first error reloads item 0, and after another prepare a second
        // error moves on to item 1.
        Player fullHd = new Player() {
            @Override public int getVideoHeight() { return 1080; }
        };
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(fullHd);
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();
        error.onError(null, 1, 0);
        assertEquals(items.get(0).path, playing(service));
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(fullHd);
        error.onError(null, 1, 0);
        assertEquals(items.get(1).path, playing(service));

        // Backward is then expected to give item 3, then item 2.
        service.backwardButton.performClick();
        assertEquals(items.get(3).path, playing(service));
        service.backwardButton.performClick();
        assertEquals(items.get(2).path, playing(service));
    }

    @Test
    public void destroyEndsTheUpdaterAndTheCallListener() {
        serviceTwo service = start(0);
        // After onDestroy no updater or hide task may remain, and a ringing call must leave
        // playback at START, which shows the call listener is gone.
        service.onDestroy();
        assertFalse(service.handler.hasCallbacks(service.runnable));
        assertFalse(service.hideHandler.hasCallbacks(service.hideRunnable));
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.START, state(service));
    }

    /** A device that refuses the overlay window. */
    public static class Refused extends serviceTwo {
        /**
         * Wraps only the window service in a dynamic WindowManager proxy whose addView throws
         * BadTokenException; any other method goes to the real manager, and other services come
         * back unchanged.
         */
        @Override
        public Object getSystemService(String name) {
            Object real = super.getSystemService(name);
            return !WINDOW_SERVICE.equals(name) ? real : Proxy.newProxyInstance(getClassLoader(),
                    new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("addView")) throw new WindowManager.BadTokenException();
                        return method.invoke(real, args);
                    });
        }
    }

    @Test
    public void refusedWindowStopsTheService() {
        // Only create runs, with no start command, and the service is expected to stop itself when
        // adding its window is refused.
        assertTrue(shadowOf(Robolectric.buildService(Refused.class).create().get()).isStoppedBySelf());
    }
}
