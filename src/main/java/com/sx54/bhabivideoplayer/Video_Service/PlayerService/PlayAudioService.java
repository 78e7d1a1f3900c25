/*
 * Plays the current video's audio in the background as a foreground service with an ongoing
 * notification. The startforeground action copies the path and position from MainActivity's static
 * state, starts a MediaPlayer, and posts notification 101. Later actions sent through
 * NotificationReturnSlot pause or resume playback, skip to the next item, reopen MainActivity, or
 * stop the service. playIndex and the completion listener move through GalleryAdapter.mediaItems
 * by index and skip featured entries. A call-state listener is registered in onCreate and removed
 * in onDestroy, so audio pauses during phone calls.
 */
package com.sx54.bhabivideoplayer.Video_Service.PlayerService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.gallery.adapter.GalleryAdapter;

import com.sx54.bhabivideoplayer.R;

import java.io.File;
import java.io.IOException;

public class PlayAudioService extends Service {

    public Notification _notification;
    public NotificationManager _notificationManager;
    /**
     * Static and public, so the call listener, the completion listener and any other class all see
     * the same player. onDestroy releases it and sets it back to null.
     */
    public static MediaPlayer mediaPlayer;

    public static String currentSource;
    public static int currentIndex;
    /**
     * Starts at 1. Each start command sets it to 100, and openMainActivity sets it to 40.
     */
    public static int serviceState = 1;
    public CallStateListener phoneStateListener;
    /**
     * Set only when the call listener pauses playing audio, so the call's end resumes only that.
     */
    public boolean pausedByCall;
    /**
     * Items in a row that did not start; playIndex stops the service once the whole folder failed.
     */
    public int failedInRow;

    /**
     * Returning null means clients cannot bind to the service. It is driven only by startService
     * commands.
     */
    @Override
    public IBinder onBind(Intent arg) {
        return null;
    }

    @Override
    public void onCreate() {
            super.onCreate();
        _notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registration runs inside try, so any exception here still leaves the service created,
        // just without call handling.
        try {
            phoneStateListener = new CallStateListener();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }catch (Exception ignored){}

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        serviceState=100;
        if (intent.getAction().equals("com.com.VideoHandler.customnotification.action.startforeground")) {
            // When the extra is missing, currentIndex falls back to 0, which is the first item in
            // the gallery list.
            currentIndex = intent.getIntExtra("currentSongIndex",0);

            // When popupActive is set, the flag is cleared and the player is built and prepared
            // directly from the path. Otherwise MediaPlayer.create opens the path as a Uri.
            if(MainActivity.popupActive){
                MainActivity.popupActive = false;

                currentSource = MainActivity.currentVideoPath;
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(currentSource);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                currentSource = MainActivity.currentVideoPath;
                mediaPlayer = MediaPlayer.create(this,Uri.parse(currentSource));
            }
            // Seeks to the position the VideoView shows, so the audio picks up where the video
            // was. MediaPlayer.create gives null for a source it cannot open.
            if(mediaPlayer!=null) {
                mediaPlayer.seekTo(MainActivity.videoView.getCurrentPosition());
                mediaPlayer.start();
            }
            // Only a player that is actually playing gets the completion listener and the
            // foreground state. startForeground reuses id 101, the same id that showNotification
            // posts and onDestroy cancels.
            if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
                showNotification();
                startForeground(101, _notification);
            }
            else{
                Toast.makeText(getApplicationContext(),"Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
                stopSelf();
            }
        } else if (intent.getAction().equals(
                "com.com.VideoHandler.customnotification.action.open")) {
            openMainActivity();
        } else if (intent.getAction().equals(
                "com.com.VideoHandler.customnotification.action.play")) {
            togglePlayPause();
        } else if (intent.getAction().equals(
                "com.com.VideoHandler.customnotification.action.next")) {
            playNext();
        } else if (intent.getAction().equals(
                "com.com.VideoHandler.customnotification.action.stopforeground")) {
            // stopForeground(true) removes the notification, and ACTION_CLOSE_SYSTEM_DIALOGS
            // collapses the shade where Stop was tapped. stopSelf then leads to onDestroy, which
            // releases the player.
            stopForeground(true);
            Intent closeIntent = new Intent(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeIntent);
            mediaPlayer.stop();
            stopSelf();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so
        // onStartCommand is not called again without a real command.
        return START_NOT_STICKY;
    }

    // Pauses playback during phone calls and resumes it afterwards
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The try block swallows any player exception, so a call-state change never crashes
            // the service. The superclass call still runs afterwards.
            try{
            // RINGING and OFFHOOK pause playback. IDLE resumes only audio that the call paused.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // When we receive incoming call while media is playing...
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedByCall = true;
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // When the call ends...
                if (mediaPlayer != null && pausedByCall) {
                    pausedByCall = false;
                    mediaPlayer.start();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // When call is attended...
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedByCall = true;
                    }
                }
            }
           }catch (Exception ignored){}
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Reached through the Play/Pause action. Pausing keeps the position, so start resumes from the
     * same point.
     */
    public void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    /**
     * Advances past at most one featured entry and wraps to index 0 at the end. With size 5: from
     * index 2 with item 3 featured, it plays 4; from index 3 with item 4 featured, it plays 0. Item 0
     * is played without checking isFeatured.
     */
    public void playNext() {
        if (mediaPlayer == null) {
            throw new NullPointerException();
        }
        if (currentIndex < GalleryAdapter.mediaItems.size() - 1) {
            if (!GalleryAdapter.mediaItems.get(currentIndex+1).isFeatured) {
                playIndex(currentIndex + 1);
            } else {
                if (currentIndex < GalleryAdapter.mediaItems.size()-2) {
                    playIndex(currentIndex + 2);
                }
                else{
                    Toast.makeText(this,"First Video of Folder",Toast.LENGTH_SHORT).show();
                    playIndex(0);
                }
            }
        }
        else{
            Toast.makeText(this,"First Video of Folder",Toast.LENGTH_SHORT).show();
            playIndex(0);
        }
    }

    /**
     * Switches the existing player to the item at index. If index is out of range, the catch keeps
     * the previous currentSource and currentIndex, so the same item is loaded again.
     */
    public final void playIndex(int index) {
        try {
            currentSource = GalleryAdapter.mediaItems.get(index).path;
            currentIndex = index;
        } catch (Exception e) {
        }

            try {
                // The player already holds a data source, so reset returns it to the idle state,
                // where a new source can be set. prepare then blocks until the player is ready.
                mediaPlayer.reset();

                mediaPlayer.setDataSource(currentSource);
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // start and showNotification run even when preparing failed. The isPlaying check below
            // decides whether this item really plays.
            mediaPlayer.start();
            showNotification();
        // An item that does not start moves on through playNext. Each unplayable item adds another
        // nested call, until as many items as the folder holds have failed in a row; then the
        // service stops.
        if(!mediaPlayer.isPlaying()) {
            Toast.makeText(getApplicationContext(),"Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
            // Example with 3 items that all fail: the first two failures raise failedInRow to 1
            // and 2 and call playNext each time. The third failure reaches 3, so stopSelf runs
            // instead.
            if(++failedInRow < GalleryAdapter.mediaItems.size()) playNext(); else stopSelf();
        } else failedInRow = 0;
    }

    /**
     * Collapses the notification shade and brings MainActivity forward. The service is not stopped
     * here, so audio keeps playing. FLAG_ACTIVITY_NEW_TASK is required because a Service has no
     * task of its own to start an activity into.
     */
    public void openMainActivity() {
        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeIntent);
        if (mediaPlayer == null) {
            throw new NullPointerException();
        }
        serviceState = 40;
        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Posts notification 101 for the current source. Its tap and its actions go through
     * NotificationReturnSlot, which hands each "DO" value on to this service.
     */
    public void showNotification() {
        // PendingIntents that differ only in their extras count as the same intent, so each action
        // gets its own request code (1 to 4) to keep its own "DO" value. The content tap and the
        // Open action share code 1 and both carry "openvideo".
        _notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(new File(currentSource).getName())
                .setContentText("Playing in background").setOngoing(true)
                .setContentIntent(returnSlotIntent("openvideo", 1))
                .addAction(0, "Play/Pause", returnSlotIntent("playpause", 2))
                .addAction(0, "Next", returnSlotIntent("next", 3))
                .addAction(0, "Stop", returnSlotIntent("stop", 4))
                .addAction(0, "Open", returnSlotIntent("openvideo", 1))
                .build();
        // Posting again under id 101 replaces the existing notification, so each track change
        // updates the title in place.
        _notificationManager.notify(101, _notification);
    }

    /**
     * NEW_TASK is required because the activity is started from a notification rather than from an
     * activity. With FLAG_UPDATE_CURRENT, a matching existing PendingIntent keeps its identity but
     * gets these extras.
     */
    public PendingIntent returnSlotIntent(String action, int requestCode) {
        Intent intent = new Intent(this, NotificationReturnSlot.class).putExtra("DO", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Runs when a track ends. repeatMode 2 advances through the folder like playNext but without
     * the toast. repeatMode 1 replays the same item. Any other value leaves the player stopped and
     * reposts the notification.
     */
    public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer arg0) {

            if(MainActivity.repeatMode == 2){ // Repeat Folder
                if (currentIndex < GalleryAdapter.mediaItems.size() - 1) {
                    Log.e("GridViewAds","flag=="+GalleryAdapter.mediaItems.get(currentIndex+1).isFeatured+"and position=="+(currentIndex+1));
                    if (!GalleryAdapter.mediaItems.get(currentIndex+1).isFeatured) {
                        playIndex(currentIndex + 1);
                    } else {
                        if (currentIndex < GalleryAdapter.mediaItems.size()-2) {
                            playIndex(currentIndex + 2);
                        }
                        else{
                            playIndex(0);
                        }
                    }
                }
                else{
                    playIndex(0);
                }
            }
            else if(MainActivity.repeatMode == 1){// Repeat One
                // playIndex reloads the same item through reset and prepare, instead of seeking
                // back to the start.
                playIndex(currentIndex);
            }
            else{
                try {
                    _notificationManager.notify(101, _notification);
                } catch (Exception ignored) {}
            }
        }
    }



    /**
     * Cancels notification 101 and unregisters the call listener with LISTEN_NONE, so it gets no
     * more callbacks. It then releases the static player and sets it to null, so the null checks
     * in the call listener see that no player exists.
     */
    @Override
    public void onDestroy() {
        _notificationManager.cancel(101);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
