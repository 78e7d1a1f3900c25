package lib.video.player.popup.service;

import android.content.DialogInterface;

import com.sx54.bhabivideoplayer.Video_Service.Service.ApplicationOpenService;

/** The subtitle track dialog: entry 0 turns the track off, entry k selects its raw track. */
public class TrackChoiceListener implements DialogInterface.OnClickListener {
    private final ApplicationOpenService service;

    public TrackChoiceListener(ApplicationOpenService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            if (service.selectedTrack != 0) {
                service.trackPlayer.deselectTrack(service.selectedTrack);
            }
            service.selectedTrack = 0;
            service.subText.setText("");
        } else {
            // Inverse of onInfo's label position: raw index = label + (trackOffset - 1).
            service.selectedTrack = which + (service.trackOffset - 1);
            service.trackPlayer.selectTrack(service.selectedTrack);
        }
        dialog.dismiss();
    }
}
