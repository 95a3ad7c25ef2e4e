/*
 * Disconnects a connection quietly: null is ignored, only HttpURLConnection gets a disconnect
 * call, and any error is logged rather than thrown.
 */
package com.melravo.sdk.common;

import java.net.HttpURLConnection;
import java.net.URLConnection;

public class ConnectionUtils {
    public static void disconnect(URLConnection c) {
        try {
            if (c == null)
                return;

            if (c instanceof HttpURLConnection) {
                ((HttpURLConnection) c).disconnect();
            }
        } catch (Throwable t) {
            SdkLogger.logError("error closing", t);
        }
    }
}
