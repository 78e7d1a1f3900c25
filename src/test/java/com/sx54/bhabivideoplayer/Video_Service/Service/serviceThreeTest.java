/*
 * Robolectric tests for the serviceThree popup video player, started the way the gallery's third
 * popup slot starts it. setUp writes five MP4 files named a to e into a temporary folder and marks
 * b and d featured. It also resets the static gallery and service fields, which every test shares.
 * Each test calls start, which sets the slot statics, runs onCreate and onStartCommand with a
 * popup intent and feeds onPrepared a fake landscape Player. Tests then click the popup's views,
 * send screen broadcasts, change the call state or fire the VideoView's stored listeners, and read
 * back the shadows and statics.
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;

/**
 * Runs on the Robolectric runner, so Android framework objects are backed by shadows whose
 * recorded state the helpers below read back.
 */
@RunWith(RobolectricTestRunner.class)
public class serviceThreeTest {

    /**
     * JUnit makes a new folder before each test and deletes it after, so media files written in
     * setUp never carry over to the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application; broadcasts and the telephony lookup go through it, and the
     * tests expect the service to react to both.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** a, b (featured), c, d (featured), e. */
    private final List<MediaItem> items = new ArrayList<>();

    /** A landscape player as onPrepared and onInfo receive it. */
    private static class Player extends MediaPlayer {
        /**
         * Starts at -1 so a check can tell setVolume was never called; only the left channel is
         * kept, which is enough because the tests expect 0 for mute and 100 for unmute.
         */
        float volume = -1;
        /**
         * Raw track indices last passed to selectTrack and deselectTrack, -1 until the service
         * calls them.
         */
        int selected = -1;
        int deselected = -1;

        /**
         * A fixed 640 by 360 size, wider than tall, so any code that reads the video size sees a
         * landscape clip without decoding a real file.
         */
        @Override public int getVideoWidth() { return 640; }
        @Override public int getVideoHeight() { return 360; }
        @Override public void setVolume(float left, float right) { volume = left; }
        /**
         * Track calls only record the index, so the subtitle test can check which raw track a
         * dialog row mapped to without real tracks.
         */
        @Override public void selectTrack(int index) { selected = index; }
        @Override public void deselectTrack(int index) { deselected = index; }
    }

    /**
     * Runs before each test; the statics reset here would otherwise keep what an earlier test
     * left, such as a changed repeatMode or a stale current path.
     */
    @Before
    public void setUp() {
        // Builds the list in letter order, so indices 0 to 4 are a to e; b and d, at 1 and 3, are
        // featured, and the navigation tests expect those two to be skipped.
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            File file = DeviceMedia.writeMp4(new File(folder.getRoot(), "Movies/" + name + ".mp4"), 60000);
            items.add(new MediaItem(file.getAbsolutePath(), name.equals("b") || name.equals("d")));
        }
        DeviceMedia.install(folder.getRoot());
        // Grants the overlay permission so the popup window can be added; popupControls revokes it
        // later to reach the permission dialog.
        ShadowSettings.setCanDrawOverlays(true);
        // The tests expect the service to navigate this same shared list, so changes a test makes
        // to items, like unfeaturing d, reach the service.
        GalleryAdapter.mediaItems = items;
        GalleryActivity.instance = null;
        serviceThree.playerMode = 0;
        serviceThree.repeatMode = 0;
        serviceThree.currentVideoPath = null;
    }

    /** Starts the popup as the gallery's third slot does. */
    private serviceThree start(int position) {
        // Marks the third slot free so the service can take it; the tap test expects it to be
        // false once start returns.
        GalleryActivity.serviceThreeSlotFree = true;
        // lastPath and selectedPosition name the item to load; the tests expect the path at this
        // position to be the first one played.
        GalleryActivity.lastPath = items.get(position).path;
        GalleryAdapter.selectedPosition = position;
        // Three popups counted as open, so the close test expects the count to drop to 2.
        GalleryActivity.popupCount = 3;
        Intent intent = new Intent(context, serviceThree.class).putExtra("mode", "popup");
        // create() runs onCreate, then startCommand(0, 1) runs onStartCommand with flags 0 and
        // start id 1.
        serviceThree service = Robolectric.buildService(serviceThree.class, intent).create().startCommand(0, 1).get();
        // VideoView never prepares media under Robolectric, so the stored OnPreparedListener is
        // invoked by hand with a fake Player; whatever the service does on prepare happens only
        // here.
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(new Player());
        return service;
    }

    private boolean shown(serviceThree service) {
        // The shadow window manager lists the views currently added, so this is false once the
        // service removes its popup or if it never added it.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().contains(service.popupView);
    }

    private static String playing(serviceThree service) {
        // The URI string last given to the VideoView, compared with item paths to tell which video
        // is loaded.
        return shadowOf(service.videoView).getVideoURIString();
    }

    private static int state(serviceThree service) {
        // The last state the shadow recorded from the service's calls on the VideoView, such as
        // START, PAUSE or STOP.
        return shadowOf(service.videoView).getCurrentVideoState();
    }

    private static int icon(View view) {
        // Resource id the view's background drawable was loaded from, which tells which icon the
        // service set.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void touch(View view, int action, float x, float y) {
        // Coordinates are relative to the view; down time and event time are both now, and meta
        // state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void broadcast(String action) {
        // sendBroadcast only queues delivery on the main looper, so idle must run the receivers
        // before the caller's assertions.
        context.sendBroadcast(new Intent(action));
        idle();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(int seconds) {
        // Moves the looper clock forward and runs the delayed tasks that fall due, such as the
        // progress refresh and the control auto-hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void galleryTapOpensTheVideoInTheThirdPopup() {
        // Tapping item 2 should show the popup, play c, record its path as current, take the third
        // slot and size the window 260 dp wide; one second of looper time lets delayed posts from
        // the start run first.
        serviceThree service = start(2);
        idleFor(1);

        assertTrue(shown(service));
        assertEquals(items.get(2).path, playing(service));
        assertEquals(ShadowVideoView.START, state(service));
        assertEquals(items.get(2).path, serviceThree.currentVideoPath);
        assertFalse(GalleryActivity.serviceThreeSlotFree);
        assertEquals(service.dpToPx(260), service.windowParams.width);
    }

    @Test
    public void popupControls() throws Exception {
        // The play button toggles: the first click pauses and shows the play icon, the second
        // resumes.
        serviceThree service = start(0);

        service.playButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, state(service));
        assertEquals(R.drawable.play, icon(service.playButton));
        service.playButton.performClick();
        assertEquals(ShadowVideoView.START, state(service));

        // 25 of the bar's 100 steps of 1:30:00.
        shadowOf(service.videoView).setDuration(5400000);
        // Dropping the thumb at 25 seeks to 5400000 * 25 / 100 = 1350000 ms, which is 22 min 30 s,
        // hence "22:30"; the 5400 s total passes an hour, so it shows as "1:30:00".
        service.seekBar.setProgress(25);
        service.onStopTrackingTouch(service.seekBar);
        assertEquals(1350000, service.videoView.getCurrentPosition());
        // The clock texts change only when the progress updater runs, which needs a second of
        // looper time.
        idleFor(1);
        assertEquals("22:30", service.currentTimeView.getText().toString());
        assertEquals("1:30:00", service.totalTimeView.getText().toString());

        // A fresh Player goes to onPrepared so the mute button acts on a player whose volume the
        // test can read.
        Player player = new Player();
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(player);
        // Mute should set volume 0 with the blue mute icon, and a second click should set 100.
        service.popupButton.performClick();
        assertEquals(0f, player.volume, 0f);
        assertEquals(R.drawable.mute_blue_60, icon(service.popupButton));
        service.popupButton.performClick();
        assertEquals(100f, player.volume, 0f);

        // After 21 seconds with no touch the top controls should be hidden.
        idleFor(21);
        assertEquals(View.GONE, service.upLayout.getVisibility());
        int x = service.windowParams.x;
        // Moving from (100, 100) to (160, 80) is 60 px right, so the window's x should grow by
        // exactly 60; the y change is not checked.
        touch(service.popupView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.popupView, MotionEvent.ACTION_MOVE, 160, 80);
        touch(service.popupView, MotionEvent.ACTION_UP, 160, 80);
        assertEquals(x + 60, service.windowParams.x);
        // A down and up at the same point with no move counts as a tap, expected to bring the
        // bottom controls back within a second.
        touch(service.popupView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service.popupView, MotionEvent.ACTION_UP, 10, 10);
        idleFor(1);
        assertEquals(View.VISIBLE, service.bottomLayout.getVisibility());

        // Fullscreen first asks for confirmation, so after the click and a real 300 ms wait the
        // popup must still be small.
        service.fullscreenButton.performClick();
        Thread.sleep(300);
        idle();
        assertFalse(service.isFullscreen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch finishes off the main thread, so this polls up to 100 times with 20 ms
        // sleeps, about 2 s, running the looper each time.
        for (int i = 0; i < 100 && !service.isFullscreen; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(service.isFullscreen);
        // Expected height is the lesser of the short screen side and the long side divided by the
        // aspect ratio; for example a 1920 long side at 16:9 gives 1080, unless the short side is
        // smaller.
        assertEquals(Math.min(service.screenShortSide, (int) (service.screenLongSide / service.videoAspectRatio)),
                service.windowParams.height);
        // Leaving fullscreen takes no dialog and restores the 260 dp width.
        service.fullscreenButton.performClick();
        assertFalse(service.isFullscreen);
        assertEquals(service.dpToPx(260), service.windowParams.width);

        // The app button should open GalleryActivity to pick one video, with these three string
        // extras.
        service.appButton.performClick();
        Intent gallery = shadowOf(service).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("single", gallery.getStringExtra("flag"));
        assertEquals("video", gallery.getStringExtra("inputType"));
        assertEquals("popumode", gallery.getStringExtra("fullscreenmode"));
        // Without overlay permission the button starts nothing and shows a dialog titled
        // "Permission needed" instead.
        ShadowSettings.setCanDrawOverlays(false);
        service.appButton.performClick();
        assertNull(shadowOf(service).getNextStartedActivity());
        assertEquals("Permission needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The shadow notifies call-state listeners at once, so ringing should pause playback and
        // idle should resume it without running the looper.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.PAUSE, state(service));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowVideoView.START, state(service));
    }

    @Test
    public void screenOffPlaysTheSoundOnAndUnlockBringsThePopupBack() {
        serviceThree service = start(0);
        // Seeking to 4000 ms first lets the screen-off check see the sound continue from that
        // point.
        service.videoView.seekTo(4000);

        // Screen off is expected to set playerMode to 500, remove the popup and play the sound on
        // auxPlayer from about 4000 ms, within 100 ms.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(500, serviceThree.playerMode);
        assertFalse(shown(service));
        assertTrue(service.auxPlayer.isPlaying());
        assertEquals(4000, service.auxPlayer.getCurrentPosition(), 100);

        // Two seconds of looper time move the sound on, so the position saved on unlock should be
        // at least 4000 + 2000 = 6000.
        idleFor(2);
        // Unlock should release auxPlayer and start StartService3; an activity started from a
        // service context needs FLAG_ACTIVITY_NEW_TASK.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNull(service.auxPlayer);
        Intent restart = shadowOf(service).getNextStartedActivity();
        assertEquals(StartService3.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        int position = serviceThree.savedPosition;
        assertTrue(position >= 6000);

        // Running the activity's lifecycle should set playerMode 600 and start the service again;
        // Robolectric only records that start, so the test passes the recorded intent to
        // onStartCommand itself with start id 2.
        Robolectric.buildActivity(StartService3.class).setup();
        assertEquals(600, serviceThree.playerMode);
        service.onStartCommand(shadowOf((Application) context).getNextStartedService(), 0, 2);
        assertTrue(shown(service));
        assertEquals(items.get(0).path, playing(service));
        assertEquals(position, service.videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, state(service));
        // After the restart the popup is back, playing item 0 from the saved position, and
        // playerMode is 3.
        assertEquals(3, serviceThree.playerMode);

        // With restoreOverlay set, screen off should leave the popup and video running and create
        // no auxPlayer.
        service.restoreOverlay = true;
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(shown(service));
        assertNull(service.auxPlayer);
        assertEquals(ShadowVideoView.START, state(service));
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        serviceThree service = start(0);
        // The listener is later called with a null player, so completion is expected to work
        // without one.
        MediaPlayer.OnCompletionListener completion = shadowOf(service.videoView).getOnCompletionListener();

        // repeatMode 0: completion stays on item 0 and shows the play icon.
        completion.onCompletion(null);
        assertEquals(R.drawable.play, icon(service.playButton));
        assertEquals(items.get(0).path, playing(service));

        // repeatMode 1: pausing first makes START proof that completion restarted the same video.
        serviceThree.repeatMode = 1;
        service.videoView.pause();
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing(service));
        assertEquals(ShadowVideoView.START, state(service));

        // repeatMode 2: completion advances past featured items, 0 to 2 to 4, then wraps to 0.
        serviceThree.repeatMode = 2;
        completion.onCompletion(null);
        assertEquals(items.get(2).path, playing(service));
        completion.onCompletion(null);
        assertEquals(items.get(4).path, playing(service));
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing(service));
    }

    @Test
    public void nextAndPreviousSkipFeaturedItemsAndWrapAtTheEnds() {
        // Forward goes 0, 2, 4, skipping featured b and d, then wraps to 0 with the "First Video
        // of Folder" toast; back from 0 wraps to 4 with "Last Video of Folder", then skips d to
        // reach 2.
        serviceThree service = start(0);

        service.forwardButton.performClick();
        assertEquals(items.get(2).path, playing(service));
        service.forwardButton.performClick();
        assertEquals(items.get(4).path, playing(service));
        service.forwardButton.performClick();
        assertEquals(items.get(0).path, playing(service));
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());

        service.backwardButton.performClick();
        assertEquals(items.get(4).path, playing(service));
        assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());
        service.backwardButton.performClick();
        assertEquals(items.get(2).path, playing(service));
    }

    @Test
    public void errorMovesOnAndEndsThePopupAtTheListEnd() {
        // Starting on featured item 3 directly shows that start itself does not skip featured
        // items.
        serviceThree service = start(3);
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();

        // onError returns true, so the error counts as handled; the first error moves to item 4,
        // and a second error at the last item removes the popup, stops the service and clears
        // currentVideoPath instead of wrapping.
        assertTrue(error.onError(null, 1, 0));
        assertEquals(items.get(4).path, playing(service));

        assertTrue(error.onError(null, 1, 0));
        assertFalse(shown(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(serviceThree.currentVideoPath);
    }

    @Test
    public void closeRemovesThePopupAndFreesTheThirdSlot() {
        serviceThree service = start(0);

        // Close should remove the popup, stop the video and the service, clear the current path,
        // take popupCount from 3 to 2, free the third slot and leave no progress or auto-hide task
        // queued.
        service.crossButton.performClick();
        assertFalse(shown(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(ShadowVideoView.STOP, state(service));
        assertNull(serviceThree.currentVideoPath);
        assertEquals(2, GalleryActivity.popupCount);
        assertTrue(GalleryActivity.serviceThreeSlotFree);
        assertFalse(service.progressHandler.hasCallbacks(service.progressUpdater));
        assertFalse(service.autoHideHandler.hasCallbacks(service.hideControlsTask));
    }

    @Test
    public void trackChoiceSelectsTheRawTrackOrDisablesIt() {
        serviceThree service = start(0);
        Player player = new Player();
        // Tracks [video, audio, text]: onInfo gives row 1 to raw track 2 with the offset 2.
        service.trackPlayer = player;
        // Dialog row 0 disables; a row r above 0 maps to raw track r - 1 + subtitleOffset, so row
        // 1 becomes 1 - 1 + 2 = 2.
        service.subtitleOffset = 2;
        service.selectedTrack = 2;
        service.subtitleTrackNames.add("Disable");
        service.subtitleTrackNames.add("Track 1 - [eng]");

        service.subtitleButton.performClick();
        // A service has no activity window to attach a dialog to, so the track dialog is expected
        // to use the application overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().type);
        // Disable deselects the raw track held in selectedTrack, here 2, and resets selectedTrack
        // to 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, player.deselected);
        assertEquals(0, service.selectedTrack);

        service.subtitleButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, player.selected);
        assertEquals(2, service.selectedTrack);
    }

    @Test
    public void fullscreenSwitchesOnOkBelowApi29Too() throws Exception {
        serviceThree service = start(0);
        // The dialog is opened at the real SDK level; SDK_INT is lowered to 28 only around the OK
        // click, and the finally block restores it because later tests read the same static.
        service.fullscreenButton.performClick();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Waits at most 2 s for the background switch to end before checking.
            service.fullscreenThread.join(2000);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        idle();
        assertTrue(service.isFullscreen);
        // The close button must be clickable again once the switch is done.
        assertTrue(service.crossButton.isClickable());
    }

    @Test
    public void errorReloadsA1080ItemOnceAndPreviousStepsBackOnceAfterIt() {
        serviceThree service = start(0);
        // Unfeaturing d lets the backward steps land on item 3.
        items.get(3).isFeatured = false;
        // A 1080-high clip, the case where the first error reloads the same item.
        Player fullHd = new Player() {
            @Override public int getVideoHeight() { return 1080; }
        };
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(fullHd);
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();
        // The first error on the 1080 clip reloads item 0; after preparing again, a second error
        // moves on to item 1.
        error.onError(null, 1, 0);
        assertEquals(items.get(0).path, playing(service));
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(fullHd);
        error.onError(null, 1, 0);
        assertEquals(items.get(1).path, playing(service));

        // Backward is then expected to go from item 1 to 4, and then to 3.
        service.backwardButton.performClick();
        assertEquals(items.get(4).path, playing(service));
        service.backwardButton.performClick();
        assertEquals(items.get(3).path, playing(service));
    }

    @Test
    public void destroyEndsTheUpdatersAndTheCallListener() {
        serviceThree service = start(0);
        // After onDestroy no updater task may remain, and a ringing call must leave the state at
        // START, which shows the call listener is gone.
        service.onDestroy();
        assertFalse(service.progressHandler.hasCallbacks(service.progressUpdater));
        assertFalse(service.autoHideHandler.hasCallbacks(service.hideControlsTask));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.START, state(service));
    }
}
