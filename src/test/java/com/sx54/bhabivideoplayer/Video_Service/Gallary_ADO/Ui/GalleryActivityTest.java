/*
 * Exercises GalleryActivity under Robolectric over a temporary folder of MP4s served through
 * DeviceMedia: the folder list and its back navigation, the all-media list behind the spinner, the
 * merge mode ("multy") where taps collect MergeClip entries into the static clips list shown in a
 * draggable strip, and camera recordings joining that strip. setUp clears the static clips and
 * fullScreen fields first, since statics persist between tests, then writes each file with a fixed
 * modification time so every expected order is known. Tests read state through the activity's
 * public views and fields and advance the main looper by hand with idle.
 */
package com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sx54.bhabivideoplayer.DeviceMedia;
import com.sx54.bhabivideoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.gallery.adapter.GalleryAdapter;
import app.gallery.model.FileSizeFormatter;
import app.gallery.model.MergeClip;
import app.video.player.core.gallery.adapter.AlbumAdapter;

// Tall enough for the media list above the clip strip.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private File older, newer, shortest, newest;

    @Before
    public void setUp() {
        GalleryActivity.clips.clear();
        GalleryActivity.fullScreen = false;
        // Movies: older (2 s), a .flv, newer (3 s); Camera: shortest (0.5 s), newest (4 s).
        older = media("Movies/older.mp4", 2000, 1000);
        // Written like the others, yet absent from every expected list below.
        media("Movies/skipped.flv", 2000, 2000);
        newer = media("Movies/newer.mp4", 3000, 3000);
        shortest = media("Camera/shortest.mp4", 500, 4000);
        newest = media("Camera/newest.mp4", 4000, 5000);
        // Called after every file is written, since install registers durations only for files
        // present then.
        DeviceMedia.install(folder.getRoot());
    }

    private File media(String name, long durationMs, long modified) {
        File file = DeviceMedia.writeMp4(new File(folder.getRoot(), name), durationMs);
        // Set after writing, because writing the file stamps it with the current time.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the gallery as Start_Activity does; it shows the folder list. */
    private GalleryActivity open(String flag, String inputType) {
        // No "fullscreenmode" extra here, unlike GalleryAdapterTest.
        Intent intent = new Intent(context, GalleryActivity.class).putExtra("flag", flag).putExtra("inputType", inputType);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(int ms) {
        // Moves the looper clock by ms and runs the tasks due by then; idle(0) runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void openFolder(GalleryActivity activity, String name) {
        // The row is clicked at the index the folder has in activity.folders, so adapter position
        // and list index must match.
        for (int i = 0; i < activity.folders.size(); i++)
            if (activity.folders.get(i).name.equals(name))
                activity.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle(0);
    }

    private static List<String> listed() {
        return GalleryAdapter.mediaItems.stream().map(item -> item.path).collect(Collectors.toList());
    }

    private static int columns(GalleryActivity activity) {
        return ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount();
    }

    private static GalleryAdapter.ViewHolder item(GalleryActivity activity, int position) {
        return (GalleryAdapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** A finger event at the middle of the clip cell. */
    private static void touch(GalleryActivity activity, int action, int cell) {
        View at = activity.gridView.getChildAt(cell);
        long now = SystemClock.uptimeMillis();
        // Child bounds are in gridView coordinates, so the centre of the cell is where the event
        // lands; meta state is 0.
        activity.gridView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0));
    }

    @Test
    public void folderListOpensAFolderAndBackReturnsThenCloses() {
        GalleryActivity activity = open("single", "video");
        assertTrue(activity.recyclerView.getAdapter() instanceof AlbumAdapter);
        assertEquals(2, activity.folders.size());
        // Camera is listed before Movies, one per row.
        assertEquals("Camera", activity.folders.get(0).name);
        assertEquals("Movies", activity.folders.get(1).name);
        assertEquals(1, columns(activity));

        openFolder(activity, "Movies");
        // Newer (3000) comes before older (1000), and the .flv is not listed.
        assertEquals(List.of(newer.getPath(), older.getPath()), listed());
        assertEquals(View.GONE, activity.folderSpinner.getVisibility());
        assertEquals("Movies", activity.titleView.getText().toString());
        assertEquals(2, columns(activity));
        // The size text is the file length through FileSizeFormatter.
        assertEquals(new FileSizeFormatter().formatSize(newer.length()), item(activity, 0).sizeText.getText().toString());

        // The first back restores the folder list, spinner and title without closing; only the
        // second back finishes.
        activity.onBackPressed();
        idle(0);
        assertTrue(activity.recyclerView.getAdapter() instanceof AlbumAdapter);
        assertEquals(2, activity.folders.size());
        assertEquals(1, columns(activity));
        assertEquals(View.VISIBLE, activity.folderSpinner.getVisibility());
        assertEquals(context.getString(R.string.GalleryText), activity.titleView.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allMediaListsEveryItemNewestFirstOrTellsTheStoreIsEmpty() throws Exception {
        GalleryActivity activity = open("single", "video");
        // Spinner entry 0 lists the MP4s of both folders by modification time: 5000, 4000, 3000,
        // 1000.
        activity.folderSpinner.setSelection(0);
        assertEquals(List.of(newest.getPath(), shortest.getPath(), newer.getPath(), older.getPath()), listed());
        // The back button returns to the folder list, and there it closes the gallery.
        activity.backButton.performClick();
        assertTrue(activity.recyclerView.getAdapter() instanceof AlbumAdapter);
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());

        // An empty photo.jpg at the root is the only entry for "image" input.
        File picture = folder.newFile("photo.jpg");
        open("single", "image").folderSpinner.setSelection(0);
        assertEquals(List.of(picture.getPath()), listed());

        // Installing an empty folder leaves the store with no media, so the video list raises the
        // empty toast.
        DeviceMedia.install(folder.newFolder("empty"));
        open("single", "video").folderSpinner.setSelection(0);
        assertEquals(context.getString(R.string.gallery_no_video_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsCollectClipsForTheMergeAndTheStripResizes() {
        GalleryActivity activity = open("multy", "video");
        openFolder(activity, "Movies");
        item(activity, 0).thumbnail.performClick();
        // One clip is not enough: Done is refused with the merge toast.
        assertEquals(" 1 Clip", activity.videoCounter.getText().toString());
        activity.doneButton.performClick();
        assertEquals(context.getString(R.string.gallery_merge_video_toast), ShadowToast.getTextOfLatestToast());

        // The open button adds a clip too, and clips keep tap order: newer, then older.
        item(activity, 1).openButton.performClick();
        assertEquals(" 2 Clip", activity.videoCounter.getText().toString());
        assertEquals(newer.getPath(), GalleryActivity.clips.get(0).path);
        assertEquals(older.getPath(), GalleryActivity.clips.get(1).path);
        activity.doneButton.performClick();
        assertEquals(context.getString(R.string.MergeVideo).toUpperCase(), activity.titleView.getText().toString());

        // Each tap of the size button toggles the strip's height between its start and 300 more.
        int height = activity.halfView.getLayoutParams().height;
        activity.viewSizeButton.performClick();
        assertEquals(height + 300, activity.halfView.getLayoutParams().height);
        activity.viewSizeButton.performClick();
        assertEquals(height, activity.halfView.getLayoutParams().height);
    }

    @Test
    public void clipsAreReorderedByDragRemovedByTapAndStopAtTen() {
        GalleryActivity activity = open("multy", "video");
        openFolder(activity, "Movies");
        // Taps 0, 1, 0 add newer, older, newer; a clip may appear twice.
        for (int position : new int[]{0, 1, 0})
            item(activity, position).thumbnail.performClick();
        List<MergeClip> added = new ArrayList<>(GalleryActivity.clips);
        // Lets the strip lay out its children so touch() can read their bounds.
        idle(0);

        // Long press on the first clip, drag it onto the third, lift.
        touch(activity, MotionEvent.ACTION_DOWN, 0);
        // Holding for 1000 ms passes the long-press delay and turns edit mode on.
        idle(1000);
        assertTrue(activity.gridView.editMode);
        touch(activity, MotionEvent.ACTION_MOVE, 2);
        touch(activity, MotionEvent.ACTION_UP, 2);
        idle(0);
        assertFalse(activity.gridView.editMode);
        // Dropping the first clip on the third moves it to the end: order 1, 2, 0.
        assertEquals(List.of(added.get(1), added.get(2), added.get(0)), GalleryActivity.clips);

        // A quick tap on cell 0 removes that clip once 500 ms have passed, leaving 2, 0.
        touch(activity, MotionEvent.ACTION_DOWN, 0);
        touch(activity, MotionEvent.ACTION_UP, 0);
        idle(500);
        assertEquals(List.of(added.get(2), added.get(0)), GalleryActivity.clips);
        assertEquals(" 2 Clip", activity.videoCounter.getText().toString());
        assertEquals(2, activity.gridView.getChildCount());

        // Two clips plus nine taps would make 11; the list stops at 10 and the extra tap raises
        // the limit toast.
        for (int i = 0; i < 9; i++)
            item(activity, 0).thumbnail.performClick();
        assertEquals(10, GalleryActivity.clips.size());
        assertEquals(context.getString(R.string.merge_max_video_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraRecordingJoinsTheStripOnlyFromOneSecond() {
        GalleryActivity activity = open("multy", "video");
        ShadowActivity shadow = shadowOf(activity);

        // Three recordings: 2000 ms, 500 ms, and -1 where no file is written at all.
        for (long duration : new long[]{2000, 500, -1}) {
            activity.cameraButton.performClick();
            ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
            // Capture is requested with request code 2.
            assertEquals(2, capture.requestCode);
            // The test writes the recording where EXTRA_OUTPUT points, as the camera would.
            File recorded = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            if (duration > 0) {
                DeviceMedia.writeMp4(recorded, duration);
                // Added by hand because install only covered files present at setUp.
                ShadowMediaMetadataRetriever.addMetadata(recorded.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            }
            shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        }
        // Only the 2 s clip joins; the short one and the unreadable one get the record-again dialog.
        assertEquals(1, GalleryActivity.clips.size());
        assertEquals(" 1 Clip", activity.videoCounter.getText().toString());
        assertEquals("Pl.Record another video. Video should be more than 1 second.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.cameraButton.performClick();
        // A cancelled capture and any other non-OK result give different toasts.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.gallery_recording_cancle), ShadowToast.getTextOfLatestToast());
        activity.cameraButton.performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_FIRST_USER, null);
        assertEquals(context.getString(R.string.gallery_recording_failed), ShadowToast.getTextOfLatestToast());
    }
}
