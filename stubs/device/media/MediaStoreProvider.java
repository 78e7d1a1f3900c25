// Stand-in for the device's media store (authority "media") under Robolectric: answers the
// MediaStore video and image queries from the files under one root folder, one bucket per folder.
package device.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "flv", "avi", "webm", "mov", "m4v");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png");
    private static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name",
            "datetaken", "duration", "_size"};

    private final File root;

    public MediaStoreProvider(File root) {
        this.root = root;
    }

    /** Every video and image file under root, sorted by path. */
    public static List<File> mediaFiles(File root) {
        List<File> files = new ArrayList<>();
        collect(root, files);
        files.sort(Comparator.comparing(File::getPath));
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (kind(child) != null) {
                files.add(child);
            }
        }
    }

    private static List<String> kind(File file) {
        String name = file.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return VIDEO.contains(ext) ? VIDEO : IMAGE.contains(ext) ? IMAGE : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> wanted = uri.getPathSegments().contains("video") ? VIDEO : IMAGE;
        List<Map<String, Object>> rows = new ArrayList<>();
        List<File> files = mediaFiles(root);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (kind(file) == wanted) {
                // The id is the file's position among all media files under root, so ids shift
                // when files are added, unlike the stable ids of the real media store.
                Map<String, Object> row = row(i + 1, file, wanted == VIDEO);
                if (selection == null || matches(row, selection, selectionArgs)) {
                    rows.add(row);
                }
            }
        }
        if (sortOrder != null) {
            // Only the first column of the sort order is used.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> byColumn =
                    Comparator.comparing(r -> (Comparable) r.get(order[0]));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                values[c] = row.get(columns[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Map<String, Object> row(int id, File file, boolean video) {
        File folder = file.getParentFile();
        Map<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("_data", file.getAbsolutePath());
        row.put("bucket_id", folder.getAbsolutePath().hashCode());
        row.put("bucket_display_name", folder.getName());
        row.put("datetaken", file.lastModified());
        row.put("_size", file.length());
        row.put("duration", video ? Mp4Header.durationMs(file) : null);
        return row;
    }

    /** Only the form "column=?" (spaces allowed) is understood. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        String column = selection.substring(0, selection.indexOf('=')).trim();
        return String.valueOf(row.get(column)).equals(args[0]);
    }

    /** "scan_file": a file Uri handed to another app is scanned first; the answer is the file's Uri. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle scanned = new Bundle();
        scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return scanned;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This adds no row and returns null, while the real media store records the item and
        // returns its content Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This removes nothing and returns 0 whatever the selection, unlike the real media store.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
