/*
 * Drives serviceOne under Robolectric as the popup that takes the first of the gallery's two popup
 * slots. It checks the popup's window, playback, slot bookkeeping and static state. setUp writes
 * four MP4 items with b featured, grants overlay drawing and resets the statics shared with
 * GalleryActivity and GalleryAdapter. start(int) mimics a gallery tap by setting the tapped path
 * and position, counting the popup and setting serviceOneStartMark, then builds the service and
 * calls its prepared listener by hand. Tests act through buttons, touches, broadcasts, call
 * states, looper time and the VideoView shadow's listeners, and some call onInfo and onDestroy
 * directly.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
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
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.VodView;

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
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class serviceOneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Application context used for the service intents, the broadcasts and the app_settings-free
     * defaults the service starts with.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** a, b (featured), c, d. */
    private final List<MediaItem> items = new ArrayList<>();

    /** A landscape 640x360 player. */
    private static class Player extends MediaPlayer {
        float volume = -1;
        int selected = -1;
        int deselected = -1;
        @Override public int getVideoWidth() { return 640; }
        @Override public int getVideoHeight() { return 360; }
        @Override public void setVolume(float left, float right) { volume = left; }
        @Override public void selectTrack(int index) { selected = index; }
        @Override public void deselectTrack(int index) { deselected = index; }
        /**
         * Track types returned by getTrackInfo; the array is empty by default, so a Player reports
         * no tracks unless a test fills it.
         */
        int[] types = {};
        @Override public TrackInfo[] getTrackInfo() {
            try {
                // TrackInfo has no public constructor, so the (int, MediaFormat) one is opened by
                // reflection. Each entry of types becomes one track with an empty format, where 1,
                // 2 and 3 are MediaPlayer's video, audio and timed-text track types.
                Constructor<TrackInfo> c = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
                c.setAccessible(true);
                TrackInfo[] tracks = new TrackInfo[types.length];
                for (int i = 0; i < types.length; i++) tracks[i] = c.newInstance(types[i], new MediaFormat());
                return tracks;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() {
        // Only b is flagged featured, the flag that next, previous and repeat-all pass over.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            File file = DeviceMedia.writeMp4(new File(folder.getRoot(), "Movies/" + name + ".mp4"), 60000);
            items.add(new MediaItem(file.getAbsolutePath(), name.equals("b")));
        }
        DeviceMedia.install(folder.getRoot());
        ShadowSettings.setCanDrawOverlays(true);
        // Static fields outlive a test, so the play and repeat modes, current path, first slot
        // flag and popup count start from known values each time.
        serviceOne.playMode = 0;
        serviceOne.repeatMode = 0;
        serviceOne.currentPath = null;
        GalleryActivity.instance = null;
        GalleryActivity.serviceOneSlotFree = true;
        GalleryActivity.popupCount = 0;
        GalleryAdapter.mediaItems = items;
    }

    /** Starts the popup as GalleryAdapter does for a tap while serviceOneSlotFree is set. */
    private serviceOne start(int position) {
        GalleryActivity.lastPath = items.get(position).path;
        GalleryAdapter.selectedPosition = position;
        // popupCount goes up here as the gallery counts a popup before starting it, and close must
        // bring it back down.
        GalleryActivity.popupCount++;
        GalleryActivity.serviceOneStartMark = 170;
        Intent intent = new Intent(context, serviceOne.class).putExtra("mode", "popup");
        // get() returns the running service, which the helper hands back so each test works on its
        // own instance.
        serviceOne service = Robolectric.buildService(serviceOne.class, intent).create().startCommand(0, 1).get();
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(new Player());
        return service;
    }

    private boolean shown(serviceOne service) {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // Shown means the popup view is still in the shadow window manager's view list.
        return windows.getViews().contains(service.popupView);
    }

    private static String playing(serviceOne service) {
        return shadowOf(service.videoView).getVideoURIString();
    }

    private static int state(serviceOne service) {
        return shadowOf(service.videoView).getCurrentVideoState();
    }

    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, so each call is one step of a fresh gesture, delivered to
        // the given view with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void idleFor(int seconds) {
        // Advances the main looper clock and runs the tasks that fall due, such as the progress
        // updater and the control hide timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void galleryTapOpensTheVideoInThePopupAndTakesTheFirstSlot() {
        // Item c; taking the popup must claim slot one and leave slot two free.
        serviceOne service = start(2);

        assertTrue(shown(service));
        assertEquals(items.get(2).path, playing(service));
        assertEquals(ShadowVideoView.START, state(service));
        assertFalse(GalleryActivity.serviceOneSlotFree);
        assertTrue(GalleryActivity.serviceTwoSlotFree);
    }

    @Test
    public void fullPlayerPopupButtonContinuesAtItsPositionAndRepeatMode() {
        MainActivity.currentVideoPath = items.get(3).path;
        MainActivity.videoView = new VodView(context, null);
        MainActivity.videoView.seekTo(5000);
        Intent intent = new Intent(context, serviceOne.class).putExtra("mode", "fullscreen").putExtra("repeatCounter", 2);
        // In fullscreen mode the path and position come from MainActivity's statics and the repeat
        // count from the intent, all without a prepared call.
        serviceOne service = Robolectric.buildService(serviceOne.class, intent).create().startCommand(0, 1).get();

        assertTrue(shown(service));
        assertEquals(items.get(3).path, playing(service));
        assertEquals(5000, service.videoView.getCurrentPosition());
        assertEquals(2, serviceOne.repeatMode);
    }

    @Test
    public void popupControlsPlayMuteDragTapFullscreenAndAppButton() throws Exception {
        serviceOne service = start(0);
        ShadowVideoView video = shadowOf(service.videoView);

        service.popup_play_pause_btn.performClick();
        assertEquals(ShadowVideoView.PAUSE, state(service));
        assertEquals(R.drawable.play, icon(service.popup_play_pause_btn));
        service.popup_play_pause_btn.performClick();
        assertEquals(ShadowVideoView.START, state(service));

        // Preparing a recording Player makes the mute toggle's setVolume calls visible: 0 when
        // muted, 100 when restored.
        Player player = new Player();
        video.getOnPreparedListener().onPrepared(player);
        service.popup_popup_btn.performClick();
        assertEquals(0f, player.volume, 0f);
        assertEquals(R.drawable.mute_blue_60, icon(service.popup_popup_btn));
        service.popup_popup_btn.performClick();
        assertEquals(100f, player.volume, 0f);

        // The drag adds the finger's x change, 160 − 100 = 60, to the window position.
        int x = service.popupParams.x;
        touch(service.popupView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.popupView, MotionEvent.ACTION_MOVE, 160, 120);
        touch(service.popupView, MotionEvent.ACTION_UP, 160, 120);
        assertEquals(x + 60, service.popupParams.x);

        // After 21 seconds the top bar is hidden, and a still tap at one point brings the bottom
        // bar back a second later.
        idleFor(21);
        assertEquals(View.GONE, service.upLayout.getVisibility());
        touch(service.popupView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service.popupView, MotionEvent.ACTION_UP, 10, 10);
        idleFor(1);
        assertEquals(View.VISIBLE, service.bottomLayout.getVisibility());

        service.popup_fullscreen_btn.performClick();
        // Confirming starts work on monitorThread. The looper is drained, the thread is joined for
        // up to 5 s, and the looper is drained again so anything the thread posted runs before
        // isFullscreen is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        service.monitorThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isFullscreen);
        // Height is the screen width over the video ratio, capped by the screen height; for
        // example, 1080 / (16/9) truncates to 607.
        assertEquals(Math.min(service.screenHeight, (int) (service.screenWidth / service.ratio)), service.popupParams.height);
        service.popup_fullscreen_btn.performClick();
        assertFalse(service.isFullscreen);
        assertEquals(service.dpToPx(260), service.popupParams.width);

        service.fullscreen_app_open_btn.performClick();
        Intent gallery = shadowOf(service).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("single", gallery.getStringExtra("flag"));
        assertEquals("popumode", gallery.getStringExtra("fullscreenmode"));
        // With overlay drawing revoked, the app button asks first, and here the negative button
        // opens the system overlay permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        service.fullscreen_app_open_btn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(service).getNextStartedActivity().getAction());
    }

    @Test
    public void seekBarAndClockFollowTheDurationAndAnswerZeroBeforePrepare() {
        serviceOne service = start(0);
        ShadowVideoView video = shadowOf(service.videoView);

        // VideoView reports a duration of -1 before it is prepared, and that must not turn
        // progress 40 into a seek: both the position and the bar stay at 0.
        video.setDuration(-1);
        service.seekBar.setProgress(40);
        service.onStopTrackingTouch(service.seekBar);
        assertEquals(0, service.videoView.getCurrentPosition());
        idleFor(1);
        assertEquals(0, service.seekBar.getProgress());

        // 25 of a 2 h 30 s video is 30 min 7.5 s.
        video.setDuration(7230000);
        service.seekBar.setProgress(25);
        service.onStopTrackingTouch(service.seekBar);
        assertEquals(1807500, service.videoView.getCurrentPosition());
        // After a second the updater redraws. The bar gets 1807500 × 100 / 7230000 = 25, the clock
        // truncates 7.5 s to 30:07, and the total gains an hours field, 2:00:30.
        idleFor(1);
        assertEquals("30:07", service.curpos.getText().toString());
        assertEquals("2:00:30", service.maxpos.getText().toString());
        assertEquals(25, service.seekBar.getProgress());
    }

    @Test
    public void screenOffPlaysTheSoundOnAndUnlockBringsThePopupBack() {
        serviceOne service = start(0);
        service.videoView.seekTo(4000);
        // With backgroundPlayingPopup on, screen off leaves the popup up and creates no
        // mediaPlayer.
        service.backgroundPlayingPopup = true;
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(service));
        assertNull(service.mediaPlayer);

        // With it off, screen off sets playMode 100, removes the popup, plays the sound through
        // mediaPlayer and saves 4000 as resumePosition.
        service.backgroundPlayingPopup = false;
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, serviceOne.playMode);
        assertFalse(shown(service));
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(4000, serviceOne.resumePosition);

        // Two seconds pass before unlock, so the saved position must reach at least 4000 + 2000 =
        // 6000.
        idleFor(2);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.mediaPlayer);
        assertTrue(shown(service));
        // Unlock restores the popup and starts StartService with FLAG_ACTIVITY_NEW_TASK, which an
        // activity started from a service context needs.
        Intent restart = shadowOf(service).getNextStartedActivity();
        assertEquals(StartService.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        int position = serviceOne.resumePosition;
        assertTrue(position >= 6000);

        // StartService sets playMode 250 and asks for the service again. That recorded intent is
        // fed to onStartCommand with start id 2, and playback resumes at the saved position with
        // mode 3.
        Robolectric.buildActivity(StartService.class).setup();
        assertEquals(250, serviceOne.playMode);
        service.onStartCommand(shadowOf((android.app.Application) context).getNextStartedService(), 0, 2);
        assertEquals(items.get(0).path, playing(service));
        assertEquals(position, service.videoView.getCurrentPosition());
        assertEquals(3, serviceOne.playMode);
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        serviceOne service = start(0);
        MediaPlayer.OnCompletionListener completion = shadowOf(service.videoView).getOnCompletionListener();

        // With repeatMode 0 the end only switches the button icon, and the same item stays loaded.
        completion.onCompletion(null);
        assertEquals(R.drawable.play, icon(service.popup_play_pause_btn));
        assertEquals(items.get(0).path, playing(service));

        serviceOne.repeatMode = 1;
        // Pausing first shows that repeat-one restarts playback itself instead of relying on the
        // view still playing.
        service.videoView.pause();
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing(service));
        assertEquals(ShadowVideoView.START, state(service));

        serviceOne.repeatMode = 2;
        // Repeat-all moves from a to c past featured b, then to d, then wraps to a.
        completion.onCompletion(null);
        assertEquals(items.get(2).path, playing(service));
        completion.onCompletion(null);
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing(service));
    }

    @Test
    public void nextAndPreviousSkipFeaturedItemsAndWrapAtTheEnds() {
        serviceOne service = start(0);

        // Next from a skips b to reach c, then goes to d and wraps to a with the first-video
        // toast.
        service.popup_next_btn.performClick();
        assertEquals(items.get(2).path, playing(service));
        service.popup_next_btn.performClick();
        service.popup_next_btn.performClick();
        assertEquals(items.get(0).path, playing(service));
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());

        // Previous wraps from a to d with the last-video toast, then steps back through c to a,
        // again past b.
        service.popup_prev_btn.performClick();
        assertEquals(items.get(3).path, playing(service));
        assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());
        service.popup_prev_btn.performClick();
        service.popup_prev_btn.performClick();
        assertEquals(items.get(0).path, playing(service));
    }

    @Test
    public void errorMovesOnAndEndsThePopupAtTheListEnd() {
        serviceOne service = start(2);
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();

        // Each error counts as handled, so onError returns true. On c it moves to d; on d, the
        // last item, it removes the popup, stops the service and clears currentPath.
        assertTrue(error.onError(null, 1, 0));
        assertEquals(items.get(3).path, playing(service));

        assertTrue(error.onError(null, 1, 0));
        assertFalse(shown(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(serviceOne.currentPath);
    }

    @Test
    public void closeRemovesThePopupAndGivesTheSlotBack() {
        serviceOne service = start(0);

        // Close stops playback, removes the window and stops the service. It also undoes what
        // start did, so popupCount returns to 0 and slot one is free again, and pending progress
        // updates are dropped.
        service.popup_close_btn.performClick();
        assertFalse(shown(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(ShadowVideoView.STOP, state(service));
        assertNull(serviceOne.currentPath);
        assertEquals(0, GalleryActivity.popupCount);
        assertTrue(GalleryActivity.serviceOneSlotFree);
        assertFalse(service.progressHandler.hasCallbacks(service.progressRunnable));
    }

    @Test
    public void trackChoiceSelectsTheRawTrackOrDisablesIt() {
        serviceOne service = start(0);
        Player player = new Player();
        // tracks [video, audio, text]: raw track 2 sits in row 1
        service.trackPlayer = player;
        service.trackOffset = 2;
        // subtitleTrackNumber holds raw track 2 as the current choice. Disable deselects that
        // number and hides the subtitle text, while row 1 selects raw 2 and shows the text.
        service.subtitleTrackNumber = 2;
        service.subtitleLanguageList.add("Disable");
        service.subtitleLanguageList.add("Track 1 - [eng]");

        service.popup_subtitle_btn.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, player.deselected);
        assertEquals(View.GONE, service.subtitleTextView.getVisibility());

        service.popup_subtitle_btn.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, player.selected);
        assertEquals(View.VISIBLE, service.subtitleTextView.getVisibility());
    }

    @Test
    public void previousStepsBackOverAFailedItemOnlyOnce() {
        serviceOne service = start(0);
        // The error on a marks it as failed, so the first previous click lands on d instead of
        // going back to a, and the second goes on to c.
        shadowOf(service.videoView).getOnErrorListener().onError(null, 1, 0);
        service.popup_prev_btn.performClick();
        assertEquals(items.get(3).path, playing(service));
        service.popup_prev_btn.performClick();
        assertEquals(items.get(2).path, playing(service));
    }

    @Test
    public void errorReloadsA1080ItemOnlyOnce() {
        serviceOne service = start(0);
        // This player reports 1080 rows and is prepared before each error, so the service sees a
        // 1080 item both times.
        Player fullHd = new Player() {
            @Override public int getVideoHeight() { return 1080; }
        };
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(fullHd);
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();
        // The first error reloads a. After that reload prepares at 1080 again, the second error
        // moves on to b at index 1, which the error path does not skip as featured.
        error.onError(null, 1, 0);
        assertEquals(items.get(0).path, playing(service));
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(fullHd);
        error.onError(null, 1, 0);
        assertEquals(items.get(1).path, playing(service));
    }

    @Test
    public void subtitleDialogIsAnOverlayAndInfoEventsKeepTheChosenTrack() {
        serviceOne service = start(0);
        // timedTextEnabled lets onInfo pick a text track: with types video, audio, text, text, a
        // metadata update selects raw track 2, the first text track.
        service.timedTextEnabled = true;
        Player player = new Player();
        player.types = new int[]{1, 2, 3, 3}; // video, audio, text, text
        service.onInfo(player, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
        assertEquals(2, player.selected);

        service.popup_subtitle_btn.performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is typed as an application overlay so the service, which has no activity
        // window, can show it.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        // Row 2 is the second text track, raw 3. The later buffering-end event reselects it
        // instead of falling back to raw 2, and subtitleTrackNumber records it.
        shadowOf(dialog).clickOnItem(2);
        service.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(3, player.selected);
        assertEquals(3, service.subtitleTrackNumber);
    }

    @Test
    public void callEndResumesOnlyWhatTheCallPausedAndDestroyStopsUpdatesAndCalls() {
        serviceOne service = start(0);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
        // A call pauses the playing video, and the call's end resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.PAUSE, state(service));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowVideoView.START, state(service));

        // When the user paused before the call, the call's end leaves the video paused.
        service.popup_play_pause_btn.performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowVideoView.PAUSE, state(service));

        service.popup_play_pause_btn.performClick();
        // onDestroy cancels progress updates and stops the call listener, so a new ringing call no
        // longer pauses the video that was playing.
        service.onDestroy();
        assertFalse(service.progressHandler.hasCallbacks(service.progressRunnable));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.START, state(service));
    }
}
