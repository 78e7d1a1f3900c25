package app.gallery.merge;

import app.gallery.model.MergeClip;
import app.video.player.core.gallery.clips.ClipGridAdapter;

import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

import java.util.ArrayList;

/**
 * The clip strip as the media grid builds it on a tap: the same as ClipGridAdapter, which the
 * camera path builds, over the same list.
 */
public class MergeClipAdapter extends ClipGridAdapter {

    public MergeClipAdapter(GalleryActivity activity, ArrayList<MergeClip> clips, int columnCount) {
        super(activity, clips, columnCount);
    }
}
