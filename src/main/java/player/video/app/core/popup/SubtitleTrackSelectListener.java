package player.video.app.core.popup;

import android.content.DialogInterface;
import android.view.View;

import com.sx54.bhabivideoplayer.Video_Service.Service.serviceOne;

/**
 * A choice in the subtitle track dialog. Row 0 ("Disable") deselects the selected track, if any. Row k
 * is track k + (trackOffset - 1), the inverse of the slot onInfo gave it.
 */
public class SubtitleTrackSelectListener implements DialogInterface.OnClickListener {

    public final serviceOne service;

    public SubtitleTrackSelectListener(serviceOne service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            if (service.subtitleTrackNumber != 0) {
                service.trackPlayer.deselectTrack(service.subtitleTrackNumber);
            }
            service.subtitleTrackNumber = 0;
            service.subtitleTextView.setVisibility(View.GONE);
        } else {
            int track = which + (service.trackOffset - 1);
            service.trackPlayer.selectTrack(track);
            service.subtitleTrackNumber = track;
            service.subtitleTextView.setVisibility(View.VISIBLE);
        }
        dialog.dismiss();
    }
}
