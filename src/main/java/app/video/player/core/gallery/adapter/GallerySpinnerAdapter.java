package app.video.player.core.gallery.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The gallery's source spinner: the "all media" entry, then the "Folder" entry. It takes the list
 * before the layout, the reverse of ArrayAdapter's own order.
 */
public class GallerySpinnerAdapter extends ArrayAdapter<String> {

    public GallerySpinnerAdapter(Context context, List<String> items, int resource) {
        super(context, resource, items);
    }
}
