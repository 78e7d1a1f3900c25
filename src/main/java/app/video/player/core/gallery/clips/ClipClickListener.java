package app.video.player.core.gallery.clips;

import android.view.View;
import android.widget.AdapterView;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

/**
 * A tap on a clip removes it from the strip and updates the counter.
 */
public class ClipClickListener implements AdapterView.OnItemClickListener {
    public GalleryActivity activity;

    public ClipClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryActivity.clips.remove(position);
        activity.gridAdapter.notifyDataSetChanged();
        activity.videoCounter.setText(" " + GalleryActivity.clips.size() + " Clip");
    }
}
