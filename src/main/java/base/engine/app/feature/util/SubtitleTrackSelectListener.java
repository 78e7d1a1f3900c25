package base.engine.app.feature.util;

import android.content.DialogInterface;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceThree;

/**
 * The subtitle track dialog: row 0 ("Disable") deselects the selected track, row k selects
 * track k + (subtitleOffset - 1), the reverse of the row numbering in serviceThree.onInfo.
 */
public class SubtitleTrackSelectListener implements DialogInterface.OnClickListener {
    public final serviceThree service;

    public SubtitleTrackSelectListener(serviceThree service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            if (service.selectedTrack != 0) {
                service.trackPlayer.deselectTrack(service.selectedTrack);
                service.selectedTrack = 0;
            }
            service.subtitleTextView.setText("");
        } else {
            service.selectedTrack = which + (service.subtitleOffset - 1);
            service.trackPlayer.selectTrack(service.selectedTrack);
        }
        dialog.dismiss();
    }
}
