package com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui;

/**
 * Ends a gallery session on back in the folder list, as the back button does there.
 */
public class SessionTracker {

    public static void onGalleryBack() {
        GalleryActivity.resultPending = false;
        GalleryActivity.instance.finish();
    }
}
