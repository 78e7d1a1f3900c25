/*
 * Grid adapter for the clip strip, reordered in place by DynamicGridView. Each clip object gets
 * its own id the first time getItemId asks for it.
 */
package app.video.player.core.gallery.clips;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.gallery.model.MergeClip;

import com.bumptech.glide.Glide;
import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.config.DynamicGridView;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The clip strip: one thumbnail cell per clip, in columnCount columns. A drag reorders the very
 * list it was given (GalleryActivity.clips, which the merge button reads). Ids belong to the clip
 * objects, not their paths, since the same path may be added twice.
 */
public class ClipGridAdapter extends BaseAdapter implements DynamicGridView.ReorderAdapter {
    public GalleryActivity activity;
    public ArrayList<MergeClip> clips;
    /**
     * Compares keys by identity, not equals, so two clips with the same path still get separate
     * ids.
     */
    private final IdentityHashMap<MergeClip, Long> ids = new IdentityHashMap<MergeClip, Long>();

    public ClipGridAdapter(GalleryActivity activity, ArrayList<MergeClip> clips, int columnCount) {
        this.activity = activity;
        this.clips = clips;
        activity.gridView.setNumColumns(columnCount);
    }

    @Override
    public int getCount() {
        return clips.size();
    }

    @Override
    public Object getItem(int position) {
        return clips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // New ids count up from the map's size: clips A, B and a second A get 0, 1 and 2. Entries
        // are never removed, so ids are not reused and each id moves with its object when the list
        // is reordered.
        Long id = ids.get(clips.get(position));
        if (id == null) {
            id = (long) ids.size();
            ids.put(clips.get(position), id);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so the root of clip_grid_item must be an ImageView
        // for the cast below.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.clip_grid_item, parent, false);
        Glide.with(activity).load(clips.get(position).path).placeholder(R.drawable.gallery_backgroundvideo)
                .error(R.drawable.gallery_backgroundvideo).into((ImageView) convertView);
        return convertView;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Moves one clip and shifts the others: with [A, B, C] and 0 to 2, remove gives [B, C] and
        // add at 2 gives [B, C, A].
        clips.add(newPosition, clips.remove(originalPosition));
        notifyDataSetChanged();
    }
}
