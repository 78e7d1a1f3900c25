/*
 * Builds test media: writeMp4 writes a file whose movie header carries a chosen duration, and
 * install puts a MediaStoreProvider over a folder under the "media" authority and tells
 * Robolectric's MediaPlayer and MediaMetadataRetriever shadows each file's duration. install lists
 * the folder once, so every file must be written before it; files added later need their metadata
 * registered by hand, as GalleryActivityTest does for camera recordings.
 */
package com.sx54.bhabivideoplayer;

import android.content.pm.ProviderInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import device.media.MediaStoreProvider;
import device.media.Mp4Header;

/** Test media: small MP4 files, and the stand-in media store and durations over a folder. */
public final class DeviceMedia {

    /**
     * Only static helpers; no instances.
     */
    private DeviceMedia() {
    }

    /** Writes a minimal MP4 (ftyp + moov/mvhd, timescale 1000) lasting durationMs. */
    public static File writeMp4(File file, long durationMs) {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // 16 counts this size field, the eight bytes of "ftypisom" and the int after it.
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            // The moov box size is its own 8-byte header plus the 108-byte mvhd box inside it.
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            // 108 is the 8-byte header, five ints (20 bytes) and the 80 zero bytes.
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);           // version 0, flags
            out.writeInt(0);           // creation time
            out.writeInt(0);           // modification time
            out.writeInt(1000);        // timescale
            // With a timescale of 1000 the duration is in milliseconds; the cast keeps it to 32
            // bits.
            out.writeInt((int) durationMs);
            out.write(new byte[80]);   // rate, volume, matrix, next track id
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** Serves the files under root as the device's media store and registers their durations. */
    public static void install(File root) {
        MediaStoreProvider store = new MediaStoreProvider(root);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "media";
        store.attachInfo(RuntimeEnvironment.getApplication(), provider);
        ShadowContentResolver.registerProviderInternal("media", store);
        for (File file : MediaStoreProvider.mediaFiles(root)) {
            long duration = Mp4Header.durationMs(file);
            // Files whose duration comes back negative stay in the store but get no player or
            // metadata entry.
            if (duration < 0) {
                continue;
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) duration, 0);
            // Each duration is registered under both the plain path and its file URI, so lookups
            // by either form find it.
            for (String source : new String[]{file.getAbsolutePath(), Uri.fromFile(file).toString()}) {
                ShadowMediaMetadataRetriever.addMetadata(source,
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
            }
        }
    }
}
