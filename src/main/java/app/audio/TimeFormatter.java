/*
 * Turns a millisecond duration into a short clock string for display.
 */
package app.audio;

import android.text.format.DateUtils;

public class TimeFormatter {

    // Formats a duration in milliseconds as [H:]M:SS
    public static String formatDuration(long time) {
        int hours = (int) (time / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int) ((time % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
        int seconds = (int) (((time % DateUtils.HOUR_IN_MILLIS) % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
        // Hours appear only when positive and only seconds are zero-padded; e.g. 3,725,000 ms
        // gives "1:2:05" and 65,000 ms gives "1:05".
        return (hours<= 0 ? "" : hours + ":") + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }
}
