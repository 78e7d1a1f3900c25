/*
 * Launches Start_Activity under Robolectric over a media folder, waits for it to start
 * GalleryActivity, and opens the gallery with that same intent. It then prints the spinner's
 * selection and the texts of each laid-out list row, draws the window into a bitmap and writes it
 * as a PNG. texts walks a view tree depth first and collects every TextView's text into one list
 * it returns.
 */
package com.sx54.bhabivideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sx54.bhabivideoplayer.PopupPlayer.All_Activity.Start_Activity;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does, over the media in -Dgallery.folder, follows it into the
 * gallery, prints what the gallery lists and saves the screen to -Dgallery.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The gallery.folder property must be set, because new File(null) throws a
        // NullPointerException before anything starts.
        DeviceMedia.install(new File(System.getProperty("gallery.folder")));

        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        Intent intent;
        // Start_Activity may record other started activities before the gallery. This pops each
        // recorded start in turn until one names GalleryActivity, so the gallery gets exactly the
        // extras the launcher path put on it.
        do {
            intent = shadowOf(start).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(GalleryActivity.class.getName()));
        // Setup runs create, start and resume on the gallery built from that intent.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Runs the tasks posted to the main thread so the adapter has bound its rows before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("spinner: " + gallery.folderSpinner.getSelectedItem());
        RecyclerView list = gallery.recyclerView;
        // Only rows the RecyclerView has laid out are children, so items scrolled off screen are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + (i + 1) + ": " + String.join(" | ", texts(list.getChildAt(i), new ArrayList<>())));
        }

        View root = gallery.getWindow().getDecorView();
        // The decor view has its size only after setup's layout pass. NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // With no gallery.png property the file goes to target/gallery.png, and mkdirs creates any
        // missing parent folders first.
        File png = new File(System.getProperty("gallery.png", "target/gallery.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
