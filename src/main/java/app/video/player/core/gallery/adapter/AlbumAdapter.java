package app.video.player.core.gallery.adapter;

import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.player.core.gallery.folder.FolderItem;

import com.bumptech.glide.Glide;
import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;

import java.util.ArrayList;

/**
 * The folder list, one row per FolderItem with its name and the thumbnail of its newest item.
 * Building it is the gallery's folder state (galleryState 1, where back closes the screen; the
 * media grid's GalleryAdapter sets 2), and it puts the shared RecyclerView back to one column,
 * since the media grid switches it to columnCount.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    public GalleryActivity activity;
    public ArrayList<FolderItem> folders;

    // The flag is always true and not read.
    public AlbumAdapter(GalleryActivity activity, ArrayList<FolderItem> folders, boolean flag) {
        GalleryActivity.galleryState = 1;
        this.activity = activity;
        this.folders = folders;
        activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.album_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FolderItem folder = folders.get(position);
        holder.name.setText(folder.name);
        Glide.with(activity).load(folder.path).placeholder(R.drawable.gallery_backgroundvideo)
                .error(R.drawable.gallery_backgroundvideo).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFolder(folder);
            }
        });
    }

    /**
     * Lists the folder's videos or images (after inputType), newest first. The spinner is hidden
     * and the title shows the folder's name only when the folder has items: for an empty one
     * loadVideoList shows its toast and the folder list stays.
     */
    public final void openFolder(FolderItem folder) {
        Uri uri;
        if (activity.inputType.equals("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        activity.cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID},
                MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{String.valueOf(folder.id)}, "datetaken DESC");
        if (activity.cursor.getCount() > 0) {
            activity.folderSpinner.setVisibility(View.GONE);
            activity.titleView.setText(folder.name);
        }
        activity.loadVideoList(activity.cursor, String.valueOf(folder.id), 0);
        activity.cursor.close();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;

        public ViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.album_thumbnail);
            name = (TextView) v.findViewById(R.id.album_name);
        }
    }
}
