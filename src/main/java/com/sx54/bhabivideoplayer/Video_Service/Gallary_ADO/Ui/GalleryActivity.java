/*
 * Lets the user pick or record videos or images and, in "multy" mode, collects recorded clips in a
 * reorderable grid before merging. onCreate reads the "flag" and "inputType" extras, which the
 * click handlers and the result handling compare against later. The spinner listener and both back
 * handlers switch the one RecyclerView between a list of device video folders and a flat
 * media-store list. Camera captures are launched with request code 2 and an output file kept in
 * outputUri. onActivityResult reads that file's duration, offers a re-record for videos under one
 * second, and appends accepted clips to the static clips list that the drag grid shows. The static
 * selectedPaths and clips lists are cleared on each onCreate.
 */
package com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.player.core.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.GalleryAdapter;
import app.video.player.core.gallery.adapter.GallerySpinnerAdapter;
import app.video.player.core.gallery.clips.ClipClickListener;
import app.video.player.core.gallery.clips.ClipDragListener;
import app.video.player.core.gallery.clips.ClipGridAdapter;
import app.video.player.core.gallery.clips.ClipLongClickListener;
import app.video.player.core.gallery.folder.FolderItem;
import app.gallery.model.MediaItem;
import app.gallery.model.MergeClip;
import app.settings.AppPreferences;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.sx54.bhabivideoplayer.R;
import com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.config.DynamicGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Points at the most recently created instance; onCreate overwrites it and nothing here clears
     * it.
     */
    public static GalleryActivity instance;
    /**
     * Only written here when the back button closes the screen, where it is set to false.
     */
    public static boolean resultPending;
    /**
     * Read by both back handlers: 1 closes the screen and any other value returns to the folder
     * list. onCreate resets it to 2.
     */
    public static int galleryState = 2;
    public static int popupCount;
    public static int serviceTwoStartMark, serviceOneStartMark, serviceThreeStartMark;
    /**
     * fullScreen becomes true only when the "fullscreenmode" extra equals "fullscreen", and is
     * cleared when the screen is left from state 1.
     */
    public static boolean serviceOneSlotFree = true, fullScreen;
    public static int defaultServiceStartMark;
    public static String lastPath;
    /**
     * Set by each capture launcher just before startActivityForResult. onActivityResult reads the
     * recorded file's path from it, so a result is only usable if this same instance launched the
     * capture.
     */
    public Uri outputUri;
    public int columnCount = 2;
    /**
     * 0 means the clip tray has its normal height and 1 means it is 300 px taller.
     * ViewSizeClickListener flips it on each tap.
     */
    public int expandedState;
    public int selectedIndex = 0;
    public RecyclerView recyclerView;
    public AlbumAdapter albumAdapter;
    public ArrayList<FolderItem> folders = new ArrayList();
    public LinearLayout.LayoutParams expandedParams, collapsedParams;
    public GalleryAdapter videoAdapter;
    public Cursor cursor;
    public static boolean serviceTwoSlotFree;
    public static boolean serviceThreeSlotFree;
    public String fullscreenMode;
    public String videoPath;
    public String flag, inputType;
    public Spinner folderSpinner;
    public String capturePath;
    public TextView titleView;
    public ImageView backButton, upgradeButton, cameraButton;
    public Button doneButton;
    public File captureDir;
    public Button viewSizeButton;
    public RelativeLayout halfView, bottomLayout;
    public TextView videoCounter;
    public static AppPreferences prefs;

    /**
     * Static, so both lists outlive any one activity; onCreate clears them. clips is the list
     * every ClipGridAdapter built here wraps, and addClipToMerge caps it at ten entries.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    public static ArrayList<MergeClip> clips = new ArrayList<MergeClip>();
    public DynamicGridView gridView;
    public ClipGridAdapter gridAdapter;
    /**
     * Holds two entries, the media title first and the folder title last, so getCount() - 1 always
     * selects the folder entry.
     */
    public List<String> spinnerItems = new ArrayList<String>();
    public static GallerySpinnerAdapter folderAdapter;
    /**
     * Sums the milliseconds of each captured video whose duration could be read. Nothing here ever
     * lowers it.
     */
    public long totalDuration = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Publishes this activity through the static field before any view work.
        instance = this;

        prefs = AppPreferences.getInstance(this);


        // The title feature must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videolist_activity);


        // Loads a 50 dp banner ad into the adMobView11 container.
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        // Instantiate an AdView view
        AdView adView = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", adSize);
        RelativeLayout adContainer = findViewById(R.id.adMobView11);
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();

        columnCount = getResources().getInteger(R.integer.column_count_outputlist);
        halfView = (RelativeLayout) findViewById(R.id.halfview);
        videoCounter = (TextView) findViewById(R.id.tv_videoCounter);
        cameraButton = (ImageView) findViewById(R.id.cameraBtn);
        doneButton = (Button) findViewById(R.id.doneBtn);
        bottomLayout = (RelativeLayout) findViewById(R.id.relative1);
        viewSizeButton = (Button) findViewById(R.id.btnViewSizeChange);
        recyclerView = (RecyclerView) findViewById(R.id.gridview12);
        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);




        folderSpinner = (Spinner) findViewById(R.id.gallery_spinner);
        titleView = (TextView) findViewById(R.id.txt);
        backButton = (ImageView) findViewById(R.id.btn);
        upgradeButton = (ImageView) findViewById(R.id.btnupgrade);
       // A one-column grid, shared by the folder list and the media list, which swap adapters on
       // this view.
       recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerView.setHasFixedSize(true);

        // The statics may still hold a previous session's picks, so they are emptied before the
        // grid adapter below wraps clips.
        selectedPaths.clear();
        clips.clear();

        // Both extras are dereferenced below without null checks, so the launching Intent must
        // supply them.
        flag = getIntent().getStringExtra("flag");
        inputType = getIntent().getStringExtra("inputType");

        // "multy" shows the clip tray. Any other value hides it and zeroes the bottom layout's
        // margins so the list reaches the bottom.
        if (flag.equals("multy")) {
            halfView.setVisibility(View.VISIBLE);
        } else {
            halfView.setVisibility(View.GONE);
            LinearLayout.LayoutParams underlineParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            underlineParams.bottomMargin = 0;
            underlineParams.setMargins(0, 0, 0, 0);
            bottomLayout.setLayoutParams(underlineParams);

        }

        //spinner code Start
        if (inputType.equals("video")) {
            // "video" puts the video gallery title first and any other inputType the image gallery
            // title; the folder title always comes second.
            spinnerItems.add(getResources().getString(R.string.VideogalleryString));
        } else {
            spinnerItems.add(getResources().getString(R.string.ImagegalleryString));
        }
        spinnerItems.add(getResources().getString(R.string.FolderString));
        // Starts each session outside state 1, so the first back press returns to the folder list
        // instead of closing.
        galleryState = 2;
        folderAdapter = new GallerySpinnerAdapter(this, spinnerItems, R.layout.spinner_item);
        folderAdapter.setDropDownViewResource(R.layout.spiner_adapter);
        folderSpinner.setAdapter(folderAdapter);

        // With two items this selects index 1, the folder entry.
        folderSpinner.setSelection(folderAdapter.getCount() - 1);
        folderSpinner.setOnItemSelectedListener(new FolderSelectListener());
        // The grid shows the static clips list using the column_count resource, not the
        // columnCount field read above.
        gridAdapter = new ClipGridAdapter(GalleryActivity.this, clips, this.getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(gridAdapter);
        gridView.setOnDropListener(new DropListener());
        gridView.setOnDragListener(new ClipDragListener(this));
        gridView.setOnItemLongClickListener(new ClipLongClickListener(this));
        gridView.setOnItemClickListener(new ClipClickListener(this));


        // When the extra is absent getStringExtra returns null and equals throws; the empty catch
        // absorbs that and leaves fullScreen as it was.
        try {
            fullscreenMode = getIntent().getStringExtra("fullscreenmode");
            if (fullscreenMode.equals("fullscreen"))
                fullScreen = true;
        } catch (Exception exp) {

        }


        prefs = AppPreferences.getInstance(this);




        // All five buttons get their handlers only after the views and adapters above exist.
        viewSizeButton.setOnClickListener(new ViewSizeClickListener());
        doneButton.setOnClickListener(new MergeClickListener());
        cameraButton.setOnClickListener(new CameraClickListener());
        upgradeButton.setOnClickListener(new UpgradeClickListener());
        backButton.setOnClickListener(new BackClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes from both CameraClickListener and the re-record dialog, so both paths end
        // here.
        if (requestCode == 2) {
            long timeInmillisec = 0;
            if (resultCode == RESULT_OK) {
                // The path comes from outputUri set before launch, not from data, which a camera
                // app may leave empty when EXTRA_OUTPUT was given.
                String u = outputUri.getPath();
                videoPath = u.trim();
                Log.e("GalleryActivity", "u=" + u);
                Log.e("GalleryActivity", "videoPath=" + videoPath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    String time = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // extractMetadata returns null when the file has no duration, and parseLong
                    // then throws, sending control to the outer catch.
                    timeInmillisec = Long.parseLong(time);
                    try {
                        Log.e("GalleryActivity", "timeInmillisec=" + timeInmillisec);
                        // Only reached after a successful parse, so failed reads add nothing to
                        // the total.
                        totalDuration += timeInmillisec;
                    } catch (Exception e2) {
                        Log.e("GalleryActivity", "exception e1=" + e2);
                        if (inputType.equals("video")) {

                            if (timeInmillisec < 1 * 1000) {

                                showRecordAgainDialog();
                            } else {
                                addClipToMerge();
                            }
                        } else if (!inputType.equals("image")) {
                            addClipToMerge();
                        }
                    }

                } catch (Exception e1) {
                    // Resetting to 0 makes a video whose duration could not be read fall into the
                    // under-one-second branch below.
                    timeInmillisec = 0;
                    Log.e("GalleryActivity", "exception e1=" + e1);
                    if (!inputType.equals("video") && !inputType.equals("image")) {
                        addClipToMerge();
                    }
                } finally {
                    try {
                        // release declares IOException on newer platform levels, so it is wrapped.
                        // Running it in finally frees the retriever on both paths.
                        retriever.release();
                    } catch (IOException e) {
                    }
                }


                // Example: an 800 ms video shows the re-record dialog and returns without adding.
                // A 1500 ms video is appended. Image input appends nothing.
                if (inputType.equals("video")) {

                    if (timeInmillisec < 1 * 1000) {

                        showRecordAgainDialog();
                        return;
                    }

                    addClipToMerge();
                } else if (inputType.equals("image")) {


                } else {
                    addClipToMerge();
                }


            } else if (resultCode == RESULT_CANCELED) {

                // RESULT_CANCELED means the user backed out of the camera. Any other non-OK code
                // gets the failure message.
                Toast.makeText(this, getResources().getString(R.string.gallery_recording_cancle), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.gallery_recording_failed), Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Appends videoPath, which onActivityResult sets just before, to clips. Only "multy" does
     * anything; "single" and "" change nothing.
     */
    public final void addClipToMerge() {

        if (flag.equals("single")) {

        } else if (flag.equals("multy")) {

            // Example: with ten clips already present, an eleventh capture only shows the limit
            // toast and the list stays at ten.
            if (clips.size() >= 10) {

                Toast.makeText(this, getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();

            } else {


                // Both branches do the same work: append the clip, then attach a fresh adapter
                // over the same static list and refresh the counter.
                if (gridAdapter != null) {
                    gridAdapter = null;
                    // The cast keeps only the low 32 bits of the millisecond clock, so this value
                    // can be negative. It is passed as the clip's second constructor argument.
                    int time = (int) System.currentTimeMillis();
                    clips.add(new MergeClip(videoPath, time));
                    gridAdapter = new ClipGridAdapter(GalleryActivity.this, clips, this.getResources().getInteger(R.integer.column_count));
                    gridView.setAdapter(gridAdapter);
                    // Example: after the third clip the counter reads " 3 Clip".
                    videoCounter.setText(" " + clips.size() + " Clip");
                    gridAdapter.notifyDataSetChanged();
                } else {

                    int time1 = (int) System.currentTimeMillis();
                    clips.add(new MergeClip(videoPath, time1));
                    gridAdapter = new ClipGridAdapter(GalleryActivity.this, clips, this.getResources().getInteger(R.integer.column_count));
                    gridView.setAdapter(gridAdapter);
                    videoCounter.setText(" " + clips.size() + " Clip");

                    gridAdapter.notifyDataSetChanged();
                }
            }
        } else if (flag.equals("")) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called: in state 1 (the folder list) SessionTracker closes
        // this screen. Outside state 1 it returns to the folder list.
        if (GalleryActivity.galleryState == 1) {
            fullScreen = false;
            // clips is static, so this also empties the tray for the next gallery session.
            clips.clear();

            SessionTracker.onGalleryBack();
        } else {

            // Outside state 1, the folder list is rebuilt and the spinner goes back to the folder
            // entry. The title then depends on flag.
            loadVideoFolders();
            folderSpinner.setVisibility(View.VISIBLE);

            folderSpinner.setSelection(folderAdapter.getCount() - 1);
            if (flag.equals("multy")) {
                titleView.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
            } else {
                titleView.setText(getResources().getString(R.string.GalleryText));
            }
        }

    }

    /**
     * The same two-way behaviour as onBackPressed, except that in state 1 it also clears
     * resultPending and closes the screen itself with finish.
     */
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            if (GalleryActivity.galleryState == 1) {
                resultPending = false;
                fullScreen = false;
                finish();

                // finish only schedules the close, so this clear still runs.
                clips.clear();
            } else {

                loadVideoFolders();
                folderSpinner.setVisibility(View.VISIBLE);
                folderSpinner.setSelection(folderAdapter.getCount() - 1);
                if (flag.equals("multy")) {
                    titleView.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                } else {
                    titleView.setText(getResources().getString(R.string.GalleryText));
                }

            }

        }

    }

    /**
     * Modal prompt shown when a captured video is under one second. "Yes" starts a new capture
     * with request code 2, which returns to onActivityResult, so each short clip can lead to
     * another attempt.
     */
    public void showRecordAgainDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Info");
        builder.setMessage("Pl.Record another video. Video should be more than 1 second.");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Uses a fixed folder name, unlike CameraClickListener, which takes the folder
                // name from a string resource.
                String captureFolderPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/" + "Videditor_CamCapture";
                captureDir = new File(captureFolderPath);
                // mkdirs creates any missing parent folders too. Its result is not checked.
                if (!captureDir.exists())
                    captureDir.mkdirs();
                capturePath = captureDir.getAbsolutePath() + "/"
                        + "Vid_Cam" + System.currentTimeMillis() + ".mp4";
                File recordedFile = new File(capturePath);

                Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Overwrites outputUri so the next result reads this new file. This intent is not
                // pinned to a camera package.
                outputUri = Uri.fromFile(recordedFile);
                i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                startActivityForResult(i, 2);

                dialog.cancel();
            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // "No" only dismisses the dialog. The short clip stays unadded and the user stays
                // on the gallery.
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.setIcon(R.drawable.info);
        alert.show();

    }

    /**
     * Walks the installed applications and returns the package name of the first system app whose
     * label equals "Camera", ignoring case. It returns an empty string when none matches.
     */
    public String findCameraPackage() {
        final PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int j = 0; j < packages.size(); j++) {
            // FLAG_SYSTEM is bit 0, so comparing the masked value with 1 tests whether that flag
            // is set.
            if ((packages.get(j).flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                String appName = packages.get(j).loadLabel(pm).toString();

                if (appName.equalsIgnoreCase("Camera")) {
                    return packages.get(j).packageName;
                } else {
                    continue;
                }
            }
        }
        return "";
    }

    /**
     * Toggles the tray height by 300 px. Example: a height of 400 becomes 700 on the first tap and
     * 400 again on the second.
     */
    public class ViewSizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (expandedState == 0) {
                expandedState = 1;
                viewSizeButton.setBackgroundResource(R.drawable.thumb_output_segment_bg_doun);
                LinearLayout.LayoutParams param;
                param = (LinearLayout.LayoutParams) halfView.getLayoutParams();
                param.height = param.height + 300;
                halfView.setLayoutParams(param);

            } else {
                expandedState = 0;
                viewSizeButton.setBackgroundResource(R.drawable.thumb_output_segment_bg_up);
                // Both fields end up naming the view's own LayoutParams object, which is changed
                // in place. setLayoutParams then requests a new layout.
                expandedParams = (LinearLayout.LayoutParams) halfView.getLayoutParams();
                collapsedParams = expandedParams;
                collapsedParams.height = collapsedParams.height - 300;
                halfView.setLayoutParams(collapsedParams);
            }
        }

    }


    /**
     * Builds a timestamped output file under external storage, .mp4 for video and .jpg for image,
     * and launches a capture with request code 2. Other input types do nothing.
     */
    public class CameraClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (inputType.equals("video")) {

                captureDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsfolderName));
                if (!captureDir.exists())
                    captureDir.mkdirs();
                capturePath = captureDir.getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsvideoOrImageName) + System.currentTimeMillis() + ".mp4";
                File recordedFile = new File(capturePath);


                // First tries the system camera found by findCameraPackage. If starting that
                // intent throws, for example because no matching activity exists, the catch
                // retries without a package.
                try {
                    Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    outputUri = Uri.fromFile(recordedFile);

                    i.setPackage(GalleryActivity.this.findCameraPackage());
                    i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    startActivityForResult(i, 2);

                } catch (Exception e) {

                    Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    outputUri = Uri.fromFile(recordedFile);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    startActivityForResult(i, 2);
                }

            } else if (inputType.equals("image")) {


                captureDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsfolderName));
                if (!captureDir.exists())
                    captureDir.mkdirs();
                // onActivityResult appends nothing for image input, so a photo taken here is saved
                // to this file but not added to clips.
                capturePath = captureDir.getAbsolutePath() + "/" + getResources().getString(R.string.CamerarecordingsvideoOrImageName) + System.currentTimeMillis() + ".jpg";
                File recordedFile = new File(capturePath);

                try {

                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    outputUri = Uri.fromFile(recordedFile);
                    i.setPackage(GalleryActivity.this.findCameraPackage());
                    i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    startActivityForResult(i, 2);

                } catch (Exception e) {

                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    outputUri = Uri.fromFile(recordedFile);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    startActivityForResult(i, 2);
                }
            }
        }

    }


    /**
     * Needs at least two clips. It sets the merge title and joins the paths with "###" after each
     * one, so "/a.mp4" and "/b.mp4" give "/a.mp4###/b.mp4###". Fewer clips only show a toast.
     */
    public class MergeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (clips.size() >= 2) {

                titleView.setText(getResources().getString(R.string.MergeVideo).toUpperCase());

                String videopath = "";
                for (int i = 0; i < clips.size(); i++) {

                    videopath = videopath + clips.get(i).path + "###";
                }

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.gallery_merge_video_toast), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Tapping the upgrade button currently runs no code.
     */
    public class UpgradeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

        }

    }

    public class DropListener implements DynamicGridView.OnDropListener {

        // leave edit mode and show the clip grid again
        @Override
        public void onDropped() {

            // Reads and writes DynamicGridView's fields directly instead of calling one of its
            // methods. Dropping turns edit mode off first.
            gridView.editMode = false;
            // Lets parent views intercept touches again now that the drag has ended.
            gridView.requestDisallowInterceptTouchEvent(false);
            if (gridView.animateEditMode)
                gridView.stopEditAnimation(true);

            // Tells any registered listener that edit mode has ended.
            DynamicGridView.OnEditModeChangeListener listener = gridView.editModeChangeListener;
            if (listener != null)
                listener.onEditModeChanged(false);

            // Reattaches the existing adapter, or builds one over clips if none exists, so the
            // grid shows the new order.
            if (gridAdapter != null) {
                gridView.setAdapter(gridAdapter);
            } else {
                gridAdapter = new ClipGridAdapter(GalleryActivity.this, clips, GalleryActivity.this.getResources().getInteger(R.integer.column_count));
                gridView.setAdapter(gridAdapter);
            }

            gridAdapter.notifyDataSetChanged();

        }
    }

    public class FolderSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {

            // Compares the entry text with the literal "Folder". Any other entry, including a
            // folder title with different text, takes the media-list branch.
            if (spinnerItems.get(position).equals("Folder")) {

                loadVideoFolders();
                folderSpinner.setVisibility(View.VISIBLE);

                if (flag.equals("multy")) {
                    titleView.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
                } else {
                    titleView.setText(getResources().getString(R.string.GalleryText));
                }

            } else {


                try {
                    Uri uri;
                    // "video" lists videos from shared storage and any other inputType lists
                    // images.
                    if (inputType.equals("video")) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }


                    // Results come newest first by date taken. The cursor is kept in the field,
                    // handed to loadVideoList and closed once it is listed.
                    cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID}, null, null, "datetaken DESC");
                    // An empty folder id and title 0 are passed through to GalleryAdapter for the
                    // unfiltered list.
                    loadVideoList(cursor, "", 0);
                    cursor.close();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

    /**
     * Always queries video buckets, whatever inputType is. Columns 0, 1 and 2 are bucket id,
     * bucket name and file path.
     */
    public final void loadVideoFolders() {

        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATA},
                null, null, "datetaken DESC");


        // query returns null when the provider cannot be reached, and then the list is left as it
        // was.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FolderItem folder = new FolderItem(cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2), false);

                // folders is a field that is never cleared, so repeat calls add to earlier
                // results. contains relies on FolderItem's equals to skip entries already present.
                if (!folders.contains(folder)) {
                    folders.add(folder);
                }
            }
            cursor.close();

            Log.e("count", " " + folders.size());
            // A new AlbumAdapter replaces whatever the RecyclerView showed, including the media
            // list.
            albumAdapter = new AlbumAdapter(this, folders, true);
            recyclerView.setAdapter(albumAdapter);
        }

    }

    /**
     * Expects an open, non-null cursor with a DATA column. It never closes the cursor, which stays
     * the caller's job.
     */
    public final void loadVideoList(Cursor cursor, String folderid, int title) {

        inputType.equals("video");
        Log.i("jj", "setAdapter: getCount" + cursor.getCount());
        // A cursor with zero rows only shows the no-video toast and leaves the current adapter in
        // place.
        if (cursor.getCount() > 0) {
            ArrayList<MediaItem> arraylist = new ArrayList<MediaItem>();
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToPosition(j);
                int originalAssetColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                Log.i("jj", "setAdapter: " + cursor.getString(originalAssetColumn));
                // Paths ending in ".flv" are skipped. Every other row becomes an unselected
                // MediaItem.
                if (!cursor.getString(originalAssetColumn).endsWith(".flv")) {

                    MediaItem item = new MediaItem(cursor.getString(originalAssetColumn), false);
                    arraylist.add(item);
                }

            }

            // The folder id and title pass through unchanged, and the new adapter replaces the
            // folder list.
            videoAdapter = new GalleryAdapter(GalleryActivity.this, arraylist, false, null, folderid, title);
            recyclerView.setAdapter(videoAdapter);

        } else {
            Toast.makeText(this, getResources().getString(R.string.gallery_no_video_toast), Toast.LENGTH_LONG).show();
        }
    }

}
