package app.video.player.core.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.sx54.bhabivideoplayer.R;

import java.io.File;

/**
 * The popup's fullscreen request and file check. requestFullscreen shows a small overlay dialog
 * and marks the request pending until its OK button is pressed; the popup's polling thread reads
 * isFullscreenPending and switches to the large popup once it answers false.
 */
public final class AppUtils {

	private static volatile boolean fullscreenPending;

	private AppUtils() {
	}

	public static void requestFullscreen(Context context) {
		fullscreenPending = true;
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
				.setMessage(R.string.LandScapeToPortrait)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						fullscreenPending = false;
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create();
		// Shown over other apps from a service, like the popup itself.
		dialog.getWindow().setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
				: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		dialog.show();
	}

	/** True while the fullscreen request waits for its OK button. Safe from any thread. */
	public static boolean isFullscreenPending(Context context) {
		return fullscreenPending;
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}
}
