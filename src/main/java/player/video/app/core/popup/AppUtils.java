package player.video.app.core.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.R;

import java.io.File;

/**
 * The popup's fullscreen request: requestFullscreen shows a small overlay dialog asking to turn
 * the device, and the request stays pending until its OK button. isFullscreenPending is polled
 * from the popup's watcher thread and answers true while it is pending.
 */
public class AppUtils {

    public static volatile boolean fullscreenPending = false;

    public static boolean subtitleExists(String path) {
        return new File(path).exists();
    }

    public static void requestFullscreen(Context context) {
        fullscreenPending = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setMessage(R.string.LandScapeToPortrait);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fullscreenPending = false;
            }
        });
        builder.setCancelable(false);
        showOverlay(builder.create());
    }

    public static boolean isFullscreenPending(Context context) {
        return fullscreenPending;
    }

    // A service has no window of its own, so its dialogs go in an overlay window, as the popup does.
    public static void showOverlay(Dialog dialog) {
        dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
    }
}
