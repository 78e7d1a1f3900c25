package app.video.player.common.popup;

/** The popup's clock text and seek-bar conversions, with the seek bar's 0-100 to a position. */
public class TimeFormatter extends lib.video.player.popup.service.TimeFormatter {

    public int progressToTimer(int progress, int duration) {
        return progressToPosition(progress, duration);
    }
}
