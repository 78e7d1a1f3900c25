package app.video.player.core.gallery.clips;

import android.view.View;
import android.widget.AdapterView;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/**
 * A long press on a clip enters the strip's edit mode and lifts that clip for dragging.
 */
public class ClipLongClickListener implements AdapterView.OnItemLongClickListener {
    public GalleryActivity activity;

    public ClipLongClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.gridView.startEditMode(position);
        return true;
    }
}
