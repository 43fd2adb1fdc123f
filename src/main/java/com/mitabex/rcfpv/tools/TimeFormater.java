/*
 * Formats seconds for the recording clock.
 */
package com.mitabex.rcfpv.tools;

import java.util.Locale;

public class TimeFormater {

    /** mm:ss, or hh:mm:ss from an hour on. */
    public static String showRecordingTimeFormat(int seconds) {
        int hours = seconds / 3600;
        if (hours > 0) {
            // E.g. 3725: 1 hour, 3725 / 60 % 60 = 2, 3725 % 60 = 5, giving "01:02:05".
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour the minutes are not wrapped: 3599 gives "59:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
