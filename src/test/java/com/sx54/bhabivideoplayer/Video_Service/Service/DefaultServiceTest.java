/*
 * Drives DefaultService, the single popup player, under Robolectric and checks its window,
 * playback and static state after each step. setUp writes four MP4 files and lists them as items,
 * with b flagged as featured. It also grants overlay drawing and clears the statics that the
 * service, GalleryActivity and GalleryAdapter share, because static fields outlive a single test.
 * Helpers start the service the way a gallery tap or a raw intent would, then call the video
 * view's prepared listener by hand. They read the popup's presence, URI and state from Robolectric
 * shadows. Each test then acts through buttons, touches, broadcasts, looper time or the listeners
 * held by the VideoView shadow.
 */
package com.sx54.bhabivideoplayer.Video_Service.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class DefaultServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Application context that sends the test broadcasts and hands out the telephony manager whose
     * call state the tests change.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /** a, b (featured), c, d. */
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * Set by startService, and every helper reads it, so start(int) must build the service before
     * it can reach the prepared listener.
     */
    private DefaultService service;

    /** A landscape 640x360 player, as onPrepared receives it. */
    private static class Player extends MediaPlayer {
        /**
         * Each starts at -1 so an untouched setter reads as never called; volume records only the
         * left channel value.
         */
        float volume = -1;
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
        public void setVolume(float left, float right) {
            volume = left;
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
        // Each file goes under Movies/ in the temporary folder and becomes one MediaItem; only b
        // gets true, the featured flag that next, previous and repeat-all pass over in the tests
        // below.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            File file = DeviceMedia.writeMp4(new File(folder.getRoot(), "Movies/" + name + ".mp4"), 60000);
            items.add(new MediaItem(file.getAbsolutePath(), name.equals("b")));
        }
        // Runs after the loop, so all four files exist when the folder is handed over.
        DeviceMedia.install(folder.getRoot());
        // A popup window needs the overlay permission on Android, so it is granted before any
        // service starts.
        ShadowSettings.setCanDrawOverlays(true);
        // These statics keep their values across tests, so a leftover value such as repeatMode 2
        // or a saved seekPosition would change how the next test starts.
        DefaultService.playbackMode = 0;
        DefaultService.repeatMode = 0;
        DefaultService.seekPosition = 0;
        DefaultService.currentVideoPath = null;
        DefaultService.instance = null;
        GalleryActivity.instance = null;
        // The service walks this static list for next, previous, completion and error, so it must
        // point at this test's four items.
        GalleryAdapter.mediaItems = items;
    }

    /** Starts the popup as the gallery does with multiple popups off: tapped path and position, "mode"="popup". */
    private void start(int position) {
        // Sets the same static selection the gallery sets on a tap; the intent itself carries only
        // the mode.
        GalleryAdapter.selectedPosition = position;
        GalleryActivity.lastPath = items.get(position).path;
        startService(new Intent(context, DefaultService.class).putExtra("mode", "popup"));
        // ShadowVideoView never prepares on its own, so the prepared listener is called with a
        // 640x360 Player to run the service's prepare step.
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(new Player());
    }

    private void startService(Intent intent) {
        // create() runs onCreate, then startCommand(0, 1) delivers the intent with flags 0 and
        // start id 1; get() returns the live service so its fields can be read.
        service = Robolectric.buildService(DefaultService.class, intent).create().startCommand(0, 1).get();
    }

    private boolean shown() {
        // The popup counts as shown only while its view is in the shadow window manager's list;
        // removing the window drops it from that list.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().contains(service.popupView);
    }

    private String playing() {
        return shadowOf(service.videoView).getVideoURIString();
    }

    private int state() {
        return shadowOf(service.videoView).getCurrentVideoState();
    }

    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each call is one step of a fresh gesture at
        // popup-local coordinates, with no meta state.
        service.popupView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void idleFor(int seconds) {
        // Moves the main looper clock forward and runs every task that falls due, such as the
        // progress updater and the control hide timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so it is drained before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryTapOpensTheVideoInTheSinglePopup() {
        // Index 2 is c, the first item after the featured b.
        start(2);

        assertTrue(shown());
        assertEquals(items.get(2).path, playing());
        assertEquals(ShadowVideoView.START, state());
        assertEquals(items.get(2).path, DefaultService.currentVideoPath);
        assertSame(service, DefaultService.instance);
    }

    @Test
    public void fullPlayerPopupButtonContinuesAtItsPositionAndRepeatMode() {
        // In fullscreen mode the service takes the item and position from MainActivity's statics,
        // so item d and position 5000 are set there first.
        MainActivity.currentVideoPath = items.get(3).path;
        MainActivity.videoView = new VodView(context, null);
        MainActivity.videoView.seekTo(5000);
        // No prepared call follows, yet the position from the view and the repeat count from the
        // intent must already carry over.
        startService(new Intent(context, DefaultService.class).putExtra("mode", "fullscreen").putExtra("repeatCounter", 2));

        assertTrue(shown());
        assertEquals(items.get(3).path, playing());
        assertEquals(5000, service.videoView.getCurrentPosition());
        assertEquals(2, DefaultService.repeatMode);
    }

    @Test
    public void popupControlsPlaySeekMuteDragTapFullscreenAppAndCalls() throws Exception {
        start(0);
        service.playPauseButton.performClick();
        assertEquals(ShadowVideoView.PAUSE, state());
        service.playPauseButton.performClick();
        assertEquals(ShadowVideoView.START, state());

        // The seek bar runs 0-100: 25 of a minute is 15 s, and the labels follow.
        shadowOf(service.videoView).setDuration(60000);
        service.seekBar.setProgress(25);
        service.onStopTrackingTouch(service.seekBar);
        assertEquals(15000, service.videoView.getCurrentPosition());
        // One second lets the progress runnable run: 15000 of 60000 shows as 0:15 and maps back to
        // 25 on the bar.
        idleFor(1);
        assertEquals("0:15", service.currentPositionView.getText().toString());
        assertEquals(25, service.seekBar.getProgress());

        // A fresh recording Player is prepared so its setVolume calls can be seen; the popup
        // button acts as the mute toggle here, 0 and then 100.
        Player player = new Player();
        shadowOf(service.videoView).getOnPreparedListener().onPrepared(player);
        service.popupButton.performClick();
        assertEquals(0f, player.volume, 0f);
        assertEquals(R.drawable.mute_blue_60, icon(service.popupButton));
        service.popupButton.performClick();
        assertEquals(100f, player.volume, 0f);

        // After 21 idle seconds the top controls are hidden, so the later tap has something to
        // bring back.
        idleFor(21);
        assertEquals(View.GONE, service.upLayout.getVisibility());
        int x = service.popupLayoutParams.x;
        // The drag moves 60 right and 20 down; only x is checked, and the window must move by
        // exactly 160 − 100 = 60.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 120);
        touch(MotionEvent.ACTION_UP, 160, 120);
        assertEquals(x + 60, service.popupLayoutParams.x);
        // A down and up at one point with no move counts as a tap, and it shows the controls again
        // a second later.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        idleFor(1);
        assertEquals(View.VISIBLE, service.bottomLayout.getVisibility());

        service.fullscreenButton.performClick();
        // Switching to fullscreen first asks for confirmation; the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Thread.sleep gives other threads time while the main looper is drained, at most 100
        // rounds of 20 ms, about 2 s, until fullscreenActive is set.
        for (int i = 0; i < 100 && !service.fullscreenActive; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Height fills the width at the video ratio, capped by the screen height. For example,
        // with screenWidth 1080 and a 16:9 aspectRatio, 1080 / 1.777… truncates to 607, which is
        // kept unless screenHeight is smaller.
        assertEquals(Math.min(service.screenHeight, (int) (service.screenWidth / service.aspectRatio)),
                service.popupLayoutParams.height);
        // A second click leaves fullscreen and restores the 260 dp popup width.
        service.fullscreenButton.performClick();
        assertEquals(service.dpToPx(260), service.popupLayoutParams.width);

        service.appButton.performClick();
        // The service starts the gallery from its own context, so the intent is read from the
        // service's shadow, not the application's.
        Intent gallery = shadowOf(service).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("single", gallery.getStringExtra("flag"));
        assertEquals("popumode", gallery.getStringExtra("fullscreenmode"));

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the video and idle resumes it; the listener answers inside setCallState,
        // so no looper idle is needed.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowVideoView.PAUSE, state());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowVideoView.START, state());
    }

    @Test
    public void screenOffPlaysTheSoundOnAndUnlockBringsThePopupBack() {
        start(0);
        // Seeking first checks that the screen-off broadcast saves where the video stood, 4000.
        service.videoView.seekTo(4000);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // With keepPlaying unset, screen off sets playbackMode to 1000, removes the popup and
        // starts audioPlayer.
        assertEquals(1000, DefaultService.playbackMode);
        assertFalse(shown());
        assertEquals(4000, DefaultService.seekPosition);
        assertTrue(service.audioPlayer.isPlaying());

        // Two seconds of sound must show in the saved position, so after unlock it must be at
        // least 4000 + 2000 = 6000.
        idleFor(2);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNull(service.audioPlayer);
        assertTrue(shown());
        // Unlock launches StartDefaultService; an activity started from a service context needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent restart = shadowOf(service).getNextStartedActivity();
        assertEquals(StartDefaultService.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        int position = DefaultService.seekPosition;
        assertTrue(position >= 6000);

        // Building that activity sets playbackMode 2000 and asks for the service again.
        // Robolectric only records started services, so the recorded intent is passed to
        // onStartCommand by hand with start id 2. Playback then resumes at the saved position and
        // mode settles at 3.
        Robolectric.buildActivity(StartDefaultService.class).setup();
        assertEquals(2000, DefaultService.playbackMode);
        service.onStartCommand(shadowOf((android.app.Application) context).getNextStartedService(), 0, 2);
        assertEquals(items.get(0).path, playing());
        assertEquals(position, service.videoView.getCurrentPosition());
        assertEquals(3, DefaultService.playbackMode);

        // With background playing on, the popup stays and plays on.
        service.keepPlaying = true;
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(shown());
        assertNull(service.audioPlayer);
        assertEquals(ShadowVideoView.START, state());
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        start(0);
        MediaPlayer.OnCompletionListener completion = shadowOf(service.videoView).getOnCompletionListener();
        // With repeatMode 0 the end is checked only through the button switching to the play icon.
        completion.onCompletion(null);
        assertEquals(R.drawable.play, icon(service.playPauseButton));

        DefaultService.repeatMode = 1;
        // 59000 is near the end, so a restart at 0 shows that repeat-one seeks back rather than
        // keeping the position.
        service.videoView.seekTo(59000);
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing());
        assertEquals(0, service.videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, state());

        DefaultService.repeatMode = 2;
        // Repeat-all goes from a to c past featured b, then to d, then wraps to a.
        completion.onCompletion(null);
        assertEquals(items.get(2).path, playing());
        completion.onCompletion(null);
        completion.onCompletion(null);
        assertEquals(items.get(0).path, playing());
    }

    @Test
    public void nextAndPreviousSkipFeaturedItemsAndWrapAtTheEnds() {
        start(0);
        // Next from a skips b to reach c, then goes to d and wraps to a with the first-video
        // toast.
        service.forwardButton.performClick();
        assertEquals(items.get(2).path, playing());
        service.forwardButton.performClick();
        service.forwardButton.performClick();
        assertEquals(items.get(0).path, playing());
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());

        // Previous from a wraps to d with the last-video toast, then steps to c and, skipping b,
        // back to a.
        service.backwardButton.performClick();
        assertEquals(items.get(3).path, playing());
        assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());
        service.backwardButton.performClick();
        service.backwardButton.performClick();
        assertEquals(items.get(0).path, playing());
    }

    @Test
    public void closeAndErrorAtTheListEndRemoveThePopupAndStopTheService() {
        // popupCount is set to 1 and stays 1 after close, so this service's close leaves the
        // gallery counter alone.
        GalleryActivity.popupCount = 1;
        start(0);
        // Close removes the window, stops the service, drops pending progress updates and clears
        // the static path and instance.
        service.closeButton.performClick();
        assertFalse(shown());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.handler.hasCallbacks(service.progressRunnable));
        assertNull(DefaultService.currentVideoPath);
        assertNull(DefaultService.instance);
        assertEquals(1, GalleryActivity.popupCount);

        // On a fresh service at c, the first error moves on to d. An error on d, the last item,
        // returns true, removes the popup and stops the service.
        start(2);
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();
        error.onError(null, 1, 0);
        assertEquals(items.get(3).path, playing());
        assertTrue(error.onError(null, 1, 0));
        assertFalse(shown());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(DefaultService.instance);
    }

    @Test
    public void startsWithBackgroundPlayingOnShowThePopupAndPlay() {
        // commit() writes the preference synchronously, so it is stored before the service starts.
        context.getSharedPreferences("app_settings", 0).edit().putBoolean("background_playing_popup", true).commit();
        // Even starting with playbackMode 1000, the preference being on must show and play the
        // popup and reset the mode to 3.
        DefaultService.playbackMode = 1000;
        start(2);
        assertTrue(shown());
        assertEquals(items.get(2).path, playing());
        assertEquals(ShadowVideoView.START, state());
        assertEquals(3, DefaultService.playbackMode);

        DefaultService.playbackMode = 2000;
        // Mode 2000 with an empty intent also keeps the same popup playing and ends at mode 3.
        service.onStartCommand(new Intent(), 0, 2);
        assertTrue(shown());
        assertEquals(items.get(2).path, playing());
        assertEquals(ShadowVideoView.START, state());
        assertEquals(3, DefaultService.playbackMode);
    }

    @Test
    public void aSecondErrorOnA1080pItemMovesOn() {
        start(0);
        // At height 1080 the first error reloads the same item instead of moving on.
        service.videoHeight = 1080;
        MediaPlayer.OnErrorListener error = shadowOf(service.videoView).getOnErrorListener();
        error.onError(null, 1, 0);
        assertEquals(items.get(0).path, playing());
        service.videoHeight = 1080; // the reload prepares at 1080 again
        // The second error at 1080 moves on to b at index 1, so the error path does not pass over
        // featured items the way next does.
        error.onError(null, 1, 0);
        assertEquals(items.get(1).path, playing());
    }

    @Test
    public void trackChoiceSelectsTheRawTrackOrDisablesIt() {
        start(0);
        Player player = new Player();
        // Tracks [video, audio, text]: onInfo gives label 1 to raw track 2 and the offset 2.
        service.trackPlayer = player;
        service.subtitleTrackOffset = 2;
        // selectedTrackIndex holds raw track 2 as the current choice before the dialog opens.
        service.selectedTrackIndex = 2;
        service.trackLabels.add("Disable");
        service.trackLabels.add("Track 1 - [eng]");

        service.subtitleButton.performClick();
        // Row 0 is Disable, and it deselects the track held in selectedTrackIndex, 2, then stores
        // 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(2, player.deselected);
        assertEquals(0, service.selectedTrackIndex);

        service.subtitleButton.performClick();
        // Row 1 maps to raw track 2 under offset 2, and that track is both selected and stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, player.selected);
        assertEquals(2, service.selectedTrackIndex);
    }
}
