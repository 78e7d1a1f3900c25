package com.sx54.bhabivideoplayer.PopupPlayer.All_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.setting_ADO.textVideoSubtitileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start_ActivityTest {

    // The launcher opens the gallery; the device subtitle check runs on the first launch only.
    @Test
    public void opensGalleryAndRunsSubtitleCheckOnce() {
        Start_Activity first = Robolectric.buildActivity(Start_Activity.class).setup().get();
        // Newest first: the check is started last, on top of the gallery.
        Intent check = shadowOf(first).getNextStartedActivity();
        assertEquals(textVideoSubtitileActivity.class.getName(), check.getComponent().getClassName());
        Intent gallery = shadowOf(first).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("single", gallery.getStringExtra("flag"));
        assertEquals("video", gallery.getStringExtra("inputType"));
        assertTrue(first.isFinishing());

        // The check plays the sample; the player's first info event marks the check done.
        textVideoSubtitileActivity activity = Robolectric.buildActivity(textVideoSubtitileActivity.class, check).setup().get();
        activity.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);

        Start_Activity second = Robolectric.buildActivity(Start_Activity.class).setup().get();
        assertEquals(GalleryActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }
}
