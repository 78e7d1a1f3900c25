package app.video.player.common.popup;

import android.content.DialogInterface;

import com.sx54.bhabivideoplayer.Video_Service.Service.DefaultService;

/** The subtitle track dialog: entry 0 turns the track off, entry k selects its raw track. */
public class SubtitleChoiceListener implements DialogInterface.OnClickListener {
    private final DefaultService service;

    public SubtitleChoiceListener(DefaultService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            if (service.selectedTrackIndex != 0) {
                service.trackPlayer.deselectTrack(service.selectedTrackIndex);
            }
            service.selectedTrackIndex = 0;
            service.subtitleTextView.setText("");
        } else {
            // Inverse of onInfo's label position: raw index = label + (offset - 1).
            service.selectedTrackIndex = which + (service.subtitleTrackOffset - 1);
            service.trackPlayer.selectTrack(service.selectedTrackIndex);
        }
        dialog.dismiss();
    }
}
