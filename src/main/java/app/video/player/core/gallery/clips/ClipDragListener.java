package app.video.player.core.gallery.clips;

import android.util.Log;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.config.DynamicGridView;

/**
 * Told of a drag in the clip strip. It only logs: the adapter moves the clips itself.
 */
public class ClipDragListener implements DynamicGridView.OnDragListener {

    public ClipDragListener(GalleryActivity activity) {
    }

    @Override
    public void onDragStarted(int position) {
        Log.d("ClipDragListener", "drag started at " + position);
    }

    @Override
    public void onDragPositionsChanged(int oldPosition, int newPosition) {
        Log.d("ClipDragListener", "clip moved from " + oldPosition + " to " + newPosition);
    }
}
