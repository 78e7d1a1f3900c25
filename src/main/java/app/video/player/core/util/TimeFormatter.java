package app.video.player.core.util;

/** The full player's clock text ("m:ss", or "h:mm:ss" from one hour). */
public class TimeFormatter extends lib.video.player.popup.service.TimeFormatter {
}
