/*
 * Sleeps without a checked exception; an interrupt ends the sleep early and is only printed.
 */
package com.melravo.sdk.common;

public class ThreadUtils {
    public static void sleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
