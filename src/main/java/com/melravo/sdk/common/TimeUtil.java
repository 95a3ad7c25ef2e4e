/*
 * The locale chooses the decimal separator, so with a German locale 1234 gives "1,234s".
 */
package com.melravo.sdk.common;

import java.util.Locale;

public class TimeUtil {

    /**
     * Milliseconds as seconds with three decimals, for example 1234 gives "1.234s".
     */
    public static String formatDuration(Locale locale, long durationMs) {
        return String.format(locale, "%.3fs", durationMs / 1000.0);
    }
}
