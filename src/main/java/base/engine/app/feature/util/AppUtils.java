package base.engine.app.feature.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.R;

import java.io.File;

/**
 * File check for subtitles, and the fullscreen request: a small overlay dialog that asks the
 * user to turn the device, pending until its OK button is pressed.
 */
public class AppUtils {
    // Read by the popup's watcher thread.
    public static volatile boolean fullscreenPending = false;

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void requestFullscreen(Context context) {
        fullscreenPending = true;
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(R.string.LandScapeToPortrait)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fullscreenPending = false;
                    }
                })
                .create();
        dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
    }

    /** True while the fullscreen request waits for its OK button. */
    public static boolean isFullscreenPending(Context context) {
        return fullscreenPending;
    }
}
