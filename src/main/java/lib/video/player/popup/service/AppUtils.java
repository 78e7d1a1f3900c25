/*
 * Holds static helpers for the popup: a file existence check and the fullscreen request, whose
 * pending state is one flag raised when the rotate dialog is shown and lowered by its OK button.
 */
package lib.video.player.popup.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.R;

import java.io.File;

public class AppUtils {
    /** True from the fullscreen request until its dialog's OK; polled from the watcher thread. */
    private static volatile boolean preparingFullscreen;

    public static boolean fileExists(String path) {
        // The path is checked as given; a null path throws from the File constructor.
        return new File(path).exists();
    }

    /** Asks the user to turn the device; the popup goes fullscreen once OK is pressed. */
    public static void prepareFullscreen(Context context) {
        // The flag is raised before the dialog is built, so a poll that runs while the dialog is
        // still being shown already sees the request.
        preparingFullscreen = true;
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setMessage(R.string.LandScapeToPortrait)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preparingFullscreen = false;
                    }
                })
                .create();
        // The context can be a service with no activity window, so the dialog needs an overlay
        // window type: the phone type before Android 8.0 and the application overlay type from
        // then on.
        dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
    }

    public static boolean isPreparingFullscreen(Context context) {
        return preparingFullscreen;
    }
}
