/*
 * Drives GalleryActivity under Robolectric the way a popup's app button reopens it, then taps
 * thumbnails in the Movies folder to check where each tap leads: the full player in "fullscreen"
 * mode, or a popup service in "popumode". setUp writes five MP4s and resets the static slot, path
 * and mode fields that the activity and services share, since statics outlive a single test.
 * runStarted pops the service a tap queued and runs its create and start command, so the slot that
 * service claims is taken before the next tap.
 */
package app.gallery.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sx54.bhabivideoplayer.DeviceMedia;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A tall screen lets the list lay out all five items, and findViewHolderForAdapterPosition returns
 * a holder only for laid-out positions, so tap(activity, 4) needs it.
 */
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class GalleryAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /** Movies, newest first: a, b, c, d (2 s each), then a 0.5 s clip. */
    private final File[] videos = new File[5];

    @Before
    public void setUp() {
        for (int i = 0; i < videos.length; i++) {
            // Files a to e; i < 4 gives the first four 2000 ms, the fifth 500 ms.
            videos[i] = DeviceMedia.writeMp4(new File(folder.getRoot(), "Movies/" + (char) ('a' + i) + ".mp4"), i < 4 ? 2000 : 500);
            // Times 10000, 9000, down to 6000 make a the newest, so the newest-first list matches
            // the array and tap(activity, i) hits videos[i].
            videos[i].setLastModified(10000 - i * 1000);
        }
        DeviceMedia.install(folder.getRoot());
        // Settings.canDrawOverlays answers true for the whole test, as on a device that granted
        // the overlay permission.
        ShadowSettings.setCanDrawOverlays(true);
        // Every test starts with no popups, only serviceOne's slot open, no current paths and
        // every mode at 0.
        GalleryActivity.popupCount = 0;
        GalleryActivity.serviceOneSlotFree = true;
        GalleryActivity.serviceTwoSlotFree = GalleryActivity.serviceThreeSlotFree = GalleryActivity.fullScreen = false;
        serviceOne.currentPath = serviceTwo.mVideoPath = serviceThree.currentVideoPath = DefaultService.currentVideoPath = null;
        serviceOne.playMode = serviceTwo.launchScreen = serviceThree.playerMode = serviceOne.videoHeight = 0;
        DefaultService.instance = null;
    }

    /** Opens the gallery as a popup's app button does, then the Movies folder. */
    private GalleryActivity open(String fullscreenMode) {
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("flag", "single")
                .putExtra("inputType", "video").putExtra("fullscreenmode", fullscreenMode);
        // setup() runs create, start and resume; idle then runs what the activity posted to the
        // main looper before the folder row is clicked.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        openMovies(activity);
        return activity;
    }

    private static void openMovies(GalleryActivity activity) {
        // Row 0 is the Movies folder, the only folder the files are written to.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(GalleryActivity activity, int position) {
        ((GalleryAdapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position)).thumbnail.performClick();
    }

    /** Runs the popup service the tap started, as the system would. */
    private <T extends Service> void runStarted(Class<T> service) {
        // Takes the oldest start still queued, so each call checks exactly the service the last
        // tap started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals("popup", intent.getStringExtra("mode"));
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void fullscreenTapPlaysInTheFullPlayerFromOneSecond() {
        GalleryActivity activity = open("fullscreen");

        tap(activity, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        // The tapped file's path reaches the full player in the "id" extra.
        assertEquals(videos[0].getPath(), player.getStringExtra("id"));

        tap(activity, 4);
        assertEquals("Video should be more than 1 second.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapsFillThePopupSlotsInOrderUpToThree() {
        GalleryActivity activity = open("popumode");

        tap(activity, 0);
        runStarted(serviceOne.class);
        // The same video again, also after the folder is listed anew.
        tap(activity, 0);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        idle();
        openMovies(activity);
        tap(activity, 0);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Slots fill in order: serviceTwo, then serviceThree; the fourth tap is refused and the
        // count stays at 3.
        tap(activity, 1);
        runStarted(serviceTwo.class);
        tap(activity, 2);
        runStarted(serviceThree.class);
        tap(activity, 3);
        assertEquals("Maximum Of 3 Popups Allowed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(3, GalleryActivity.popupCount);
    }

    @Test
    public void singlePopupSettingUsesTheDefaultService() {
        GalleryActivity activity = open("popumode");
        // commit writes the setting at once, before the first tap reads it.
        GalleryActivity.prefs.editor.putBoolean(GalleryActivity.prefs.multipleViewKey, false).commit();

        tap(activity, 0);
        // With multiple popups off, the tap starts DefaultService instead of serviceOne.
        runStarted(DefaultService.class);
        tap(activity, 0);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
