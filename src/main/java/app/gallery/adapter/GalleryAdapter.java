/*
 * Shows media files from a static list as a grid of square thumbnails, each labelled with its file
 * size, and sends taps on a thumbnail or its open button to handleItemClick. handleItemClick reads
 * the file's duration, adds it to the activity's totalDuration and, for video input, refuses clips
 * shorter than one second. It then passes the path to openMedia. In "multy" mode, openMedia adds a
 * MergeClip to GalleryActivity's static clip list and rebuilds the merge grid. In "single" mode,
 * it opens the path full screen in MainActivity or starts a popup service. The code shares state
 * through static fields of GalleryActivity and the service classes, and through this adapter's
 * static mediaItems and selectedPosition.
 */
package app.gallery.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.merge.MergeClipAdapter;
import app.gallery.model.MediaItem;
import app.gallery.model.MergeClip;
import app.gallery.model.FileSizeFormatter;
import app.settings.AppPreferences;

import com.bumptech.glide.Glide;
import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui.GalleryActivity;
import com.sx54.bhabivideoplayer.Video_Service.PlayerService.MainActivity;
import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;
import com.sx54.bhabivideoplayer.Video_Service.Service.serviceTwo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public GalleryActivity activity;
    /**
     * Static, so the static handleItemClick can read it; each new adapter replaces the list for
     * every reader.
     */
    public static List<MediaItem> mediaItems;
    /**
     * Set, together with lastClickedView, on each tap just before handleItemClick runs.
     */
    public int clickedPosition;
    /**
     * While false, handleItemClick ignores taps.
     */
    public boolean clickEnabled = true;
    /**
     * Written by each ViewHolder constructor from the display metrics, so it holds the display
     * width before the first bind reads it.
     */
    public int screenWidth;
    /**
     * getItemViewType returns this type for items whose isFeatured is true, and defaultViewType
     * for all others.
     */
    public int featuredViewType = 2;
    public int defaultViewType = 1;
    public View lastClickedView;
    /**
     * Holds the position of the last item opened in "single" mode.
     */
    public static int selectedPosition;

    /**
     * Replaces the static list and gives the activity's recycler view a GridLayoutManager that
     * uses activity.columnCount, not the columnCount argument.
     */
    public GalleryAdapter(GalleryActivity activity,
                          List<MediaItem> items,
                          boolean isProtection,
                          MediaItem adsItem,
                          String folderId,
                          int columnCount) {

        GalleryActivity.galleryState = 2;

        mediaItems = items;

        this.activity = activity;

        this.activity.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, this.activity.columnCount));

        // Picks a random interval of 1 to 3 that does not exceed the list size
        if (mediaItems.size() >= 1) {
            // nextInt(3) yields 0 to 2, so setInterval is 1 to 3. With a one-item list the loop
            // repeats until it draws 1; with two items, until it draws 1 or 2.
            int setInterval;
            do {
                setInterval = 1 + new Random().nextInt(3);
            } while (mediaItems.size() < setInterval);
        }

        clickEnabled = true;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public long getItemId(int i) {
        // Every position reports NO_ID, so the RecyclerView has no stable ids to match items
        // across updates.
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int i) {
        if (mediaItems.get(i).isFeatured) return this.featuredViewType;
        return this.defaultViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // Both view types inflate gallery_item_adapter into the same ViewHolder, so featured items
        // are laid out like the rest.
        if (i == this.defaultViewType) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_item_adapter, viewGroup, false);
            return new ViewHolder(v);
        }
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.gallery_item_adapter, viewGroup, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        try {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
            // Integer division: on a 1080 px wide screen, 2 columns give 1080/2 − 30 = 510 px
            // squares, while 3 columns give 1080/3 = 360 px.
            if (activity.columnCount == 2) {
                param.width = this.screenWidth / this.activity.columnCount - 30;
                param.height = this.screenWidth / this.activity.columnCount - 30;
            } else {
                param.width = this.screenWidth / this.activity.columnCount;
                param.height = this.screenWidth / this.activity.columnCount;
            }
            viewHolder.thumbnail.setLayoutParams(param);


            try {
                // A missing file has length 0 and shows as "0 Byte". A null path makes new File
                // throw, which shows the lowercase fallback instead.
                viewHolder.sizeText.setText(new FileSizeFormatter().formatSize(new File(mediaItems.get(position).path).length()));
            } catch (final Exception e) {
                viewHolder.sizeText.setText("0 byte");
            }
            GalleryActivity context = this.activity;
            // Glide shows gallery_backgroundvideo while loading and when loading fails. Any
            // exception in sizing or loading is swallowed, so the click listeners below are still
            // attached.
            Glide.with(context).load(mediaItems.get(position).path).placeholder(R.drawable.gallery_backgroundvideo)
                    .error(R.drawable.gallery_backgroundvideo).into(viewHolder.thumbnail);
        } catch (Exception e1) {
        }
        // The thumbnail and the open button share one click path. The position is captured at bind
        // time.
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GalleryAdapter.this.lastClickedView = v;
                GalleryAdapter.this.clickedPosition = position;
                GalleryAdapter.handleItemClick(GalleryAdapter.this, v, position);
            }
        });
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GalleryAdapter.this.lastClickedView = v;
                GalleryAdapter.this.clickedPosition = position;
                GalleryAdapter.handleItemClick(GalleryAdapter.this, v, position);
            }
        });
    }

    /**
     * Static, so the adapter is passed in explicitly; all state it touches lives on that adapter,
     * its activity or static fields.
     */
    public static void handleItemClick(GalleryAdapter adapter, View v, int position) {

        if (adapter.clickEnabled) {
            String vPath = mediaItems.get(position).path;
            long duration = 0;
            // The duration is in milliseconds. If reading or parsing fails, duration stays 0, so
            // a video is refused below and totalDuration is unchanged.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(vPath);
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // The duration is added before the input type and length checks. A clip later
                // refused as too short, or an image whose duration is read, still counts toward
                // totalDuration.
                adapter.activity.totalDuration += duration;
            } catch (Exception e) {
            } finally {
                // Runs in finally so the retriever is released whether or not reading succeeded;
                // any error from release is ignored.
                try {
                    retriever.release();
                } catch (IOException e) {
                }
            }

            // Video input needs at least 1000 ms, so a 999 ms clip gets the info dialog. Image
            // input opens with no length check. Any other inputType does nothing.
            if (adapter.activity.inputType.equals("video")) {
                if (duration >= 1000) {
                    adapter.openMedia(vPath, position);
                    return;
                }


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.activity);
                alertDialogBuilder.setTitle("Info");
                alertDialogBuilder.setMessage("Video should be more than 1 second.");
                alertDialogBuilder.setCancelable(false);
                // setCancelable(false) stops back presses or outside taps from closing the dialog,
                // so its only exit is this button, which cancels it.
                alertDialogBuilder.setPositiveButton("Ok", adapter.new CancelClickListener());

                alertDialogBuilder.create().show();
            } else if (adapter.activity.inputType.equals("image")) {
                adapter.openMedia(vPath, position);
            }


        }
    }

    /**
     * The branch is chosen by activity.flag. Any value other than "multy" or "single" leaves this
     * call with no effect.
     */
    public final void openMedia(String path, final int position) {
        if (this.activity.flag.equals("multy")) {
            // At most 10 clips: with 9 clips a tenth is added, and with 10 the alert toast is
            // shown instead.
            int limit = 10;
            this.clickEnabled = false;
            int size = GalleryActivity.clips.size();
            this.clickEnabled = true;

            if (size < limit) {
                // The int cast of currentTimeMillis is passed as the id, but MergeClip keeps only
                // the path.
                MergeClip clip = new MergeClip(path, (int) System.currentTimeMillis());
                GalleryActivity.clips.add(clip);
                this.activity.gridAdapter = null;
                // A new MergeClipAdapter is built over the shared static clip list on every add
                // and installed on gridView. Its column count comes from R.integer.column_count.
                this.activity.gridAdapter = new MergeClipAdapter(this.activity, GalleryActivity.clips, this.activity.getResources().getInteger(R.integer.column_count));
                this.activity.gridView.setAdapter(this.activity.gridAdapter);
                this.activity.gridAdapter.notifyDataSetChanged();
                // With three clips the counter reads " 3 Clip".
                this.activity.videoCounter.setText(" " + GalleryActivity.clips.size() + " Clip");
                this.activity.gridAdapter.notifyDataSetChanged();
                return;
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
                return;
            }

        } else if (this.activity.flag.equals("single")) {

            // MainActivity receives lastPath as the "id" extra. The popup checks below compare it
            // with each service's current path.
            GalleryActivity.lastPath = mediaItems.get(position).path;
            selectedPosition = position;
            // fullScreen chooses between opening the activity and starting a popup service.
            if (GalleryActivity.fullScreen) {
                Intent i = new Intent(GalleryActivity.instance, MainActivity.class);
                i.putExtra("id", GalleryActivity.lastPath);
                GalleryActivity.instance.startActivity(i);
                GalleryActivity.instance.overridePendingTransition(R.anim.lit_slide_in_right, R.anim.lit_slide_out_left);
            } else {
                Toast toast;
                AppPreferences preferences = GalleryActivity.prefs;
                // Multiple popups enabled: use one of the three popup services
                if (preferences.preferences.getBoolean(preferences.multipleViewKey, true)) {
                    Intent ib;
                    // popupCount counts the popups started here, and nothing in this file lowers
                    // it. At 3, no further popup is started.
                    if (GalleryActivity.popupCount != 3) {
                        // The service is chosen by the first true flag among serviceOneSlotFree,
                        // serviceTwoSlotFree and serviceThreeSlotFree. If none is set, it returns
                        // without a toast.
                        if (GalleryActivity.serviceOneSlotFree) {
                            // If serviceOne already plays this path, the method returns without a
                            // toast and the count stays the same.
                            if (!GalleryActivity.lastPath.equals(serviceOne.currentPath)) {
                                GalleryActivity.popupCount++;
                                // Each branch stores its own start mark in GalleryActivity before
                                // starting its service.
                                GalleryActivity.serviceOneStartMark = 170;
                                ib = new Intent(GalleryActivity.instance, serviceOne.class);
                                ib.putExtra("mode", "popup");
                                GalleryActivity.instance.startService(ib);
                                toast = Toast.makeText(GalleryActivity.instance, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG);
                            } else {
                                return;
                            }
                        } else if (GalleryActivity.serviceTwoSlotFree) {
                            // When serviceOne.videoHeight is 1080, no second service is started
                            // and only the "Only one Popup allowed" toast appears.
                            if (serviceOne.videoHeight == 1080) {
                                toast = Toast.makeText(GalleryActivity.instance, "Only one Popup allowed ", Toast.LENGTH_SHORT);
                            } else if (!GalleryActivity.lastPath.equals(serviceOne.currentPath) && !GalleryActivity.lastPath.equals(serviceTwo.mVideoPath)) {
                                GalleryActivity.popupCount++;
                                GalleryActivity.serviceTwoStartMark = 300;
                                ib = new Intent(GalleryActivity.instance, serviceTwo.class);
                                ib.putExtra("mode", "popup");
                                GalleryActivity.instance.startService(ib);
                                toast = Toast.makeText(GalleryActivity.instance, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG);
                            } else {
                                toast = Toast.makeText(GalleryActivity.instance, "Video already Playing in Popup", Toast.LENGTH_LONG);
                            }
                        } else if (GalleryActivity.serviceThreeSlotFree) {

                            // The third service starts only if the path differs from the current
                            // paths of all three services.
                            if (!GalleryActivity.lastPath.equals(serviceThree.currentVideoPath) && !GalleryActivity.lastPath.equals(serviceTwo.mVideoPath) && !GalleryActivity.lastPath.equals(serviceOne.currentPath)) {
                                GalleryActivity.popupCount++;
                                GalleryActivity.serviceThreeStartMark = 400;
                                ib = new Intent(GalleryActivity.instance, serviceThree.class);
                                ib.putExtra("mode", "popup");
                                GalleryActivity.instance.startService(ib);
                                toast = Toast.makeText(GalleryActivity.instance, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG);
                            } else {
                                toast = Toast.makeText(GalleryActivity.instance, "Video already Playing in Popup", Toast.LENGTH_LONG);
                            }
                        } else {

                            return;
                        }
                    } else {
                        toast = Toast.makeText(GalleryActivity.instance, "Maximum Of 3 Popups Allowed", Toast.LENGTH_LONG);
                    }
                    // Shows whichever toast the branches above created; branches that return early
                    // show none.
                    toast.show();
                    return;
                } else if (GalleryActivity.popupCount == 3) {
                    Toast.makeText(GalleryActivity.instance, "Maximum limit over", Toast.LENGTH_LONG).show();
                    return;
                } else if (GalleryActivity.lastPath.equals(DefaultService.currentVideoPath)) {
                    toast = Toast.makeText(GalleryActivity.instance, "Video already Playing in Popup", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else {
                    GalleryActivity.defaultServiceStartMark = 100;
                    // The resize hint is shown only when DefaultService has no instance yet, that
                    // is, before its first popup.
                    if (DefaultService.instance == null) {
                        Toast.makeText(GalleryActivity.instance, "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    }
                    Intent ib = new Intent(GalleryActivity.instance, DefaultService.class);
                    ib.putExtra("mode", "popup");
                    GalleryActivity.instance.startService(ib);
                }
                // Only the DefaultService start reaches this transition; every branch of the
                // multiple-popup path returns before it.
                GalleryActivity.instance.overridePendingTransition(R.anim.lit_slide_in_right, R.anim.lit_slide_out_left);
            }
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView sizeText;
        public TextView openButton;


        public ViewHolder(final View v) {
            super(v);
            this.thumbnail = (ImageView) v.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            this.sizeText = (TextView) v.findViewById(R.id.size);
            this.openButton = (TextView) v.findViewById(R.id.btnopen);


            // Each holder construction overwrites the adapter's screenWidth, which
            // onBindViewHolder later uses.
            GalleryAdapter.this.screenWidth = GalleryAdapter.this.activity.getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.thumbnail.getLayoutParams();
            // Starts each thumbnail at a third of the screen width. onBindViewHolder replaces this
            // with a size based on columnCount.
            param.width = GalleryAdapter.this.screenWidth / 3;
            param.height = GalleryAdapter.this.screenWidth / 3;
            this.thumbnail.setLayoutParams(param);
        }
    }

    /**
     * An inner class, so handleItemClick creates it through adapter.new.
     */
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            dialog.cancel();
        }
    }
}
