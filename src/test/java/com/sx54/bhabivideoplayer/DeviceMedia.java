package com.sx54.bhabivideoplayer;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import device.media.MediaStoreProvider;
import device.media.Mp4Header;

/** Test media: small MP4 files, and the stand-in media store and durations over a folder. */
public final class DeviceMedia {

    private DeviceMedia() {
    }

    /** Writes a minimal MP4 (ftyp + moov/mvhd, timescale 1000) lasting durationMs. */
    public static File writeMp4(File file, long durationMs) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);           // version 0, flags
            out.writeInt(0);           // creation time
            out.writeInt(0);           // modification time
            out.writeInt(1000);        // timescale
            out.writeInt((int) durationMs);
            out.write(new byte[80]);   // rate, volume, matrix, next track id
        }
        return file;
    }

    /** Serves the files under root as the device's media store and registers their durations. */
    public static void install(File root) throws IOException {
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider(root));
        for (File file : MediaStoreProvider.mediaFiles(root)) {
            long duration = Mp4Header.durationMs(file);
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path,
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(file).toString(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) duration, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), info);
        }
    }
}
