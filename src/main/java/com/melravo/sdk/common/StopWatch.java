/*
 * Measures wall-clock time between creation and stop, formatted through TimeUtil for logs.
 */
package com.melravo.sdk.common;

import java.util.Locale;

public class StopWatch {

    private long startTime;
    private long stopTime;

    private String name;


    private StopWatch(String name) {
        this.name = name;
        startTime = System.currentTimeMillis();
    }

    public static StopWatch startDefault() {
        return start("duration");
    }

    public static StopWatch start(String name) {
        return new StopWatch(name);
    }


    @Override
    public String toString() {
        // stopTime stays 0 until stop is called, so stop must come first; calling stop again
        // extends the measured span.
        long duration = stopTime - startTime;
        return String.format(Locale.US, "Total %s {%s} ", name, TimeUtil.formatDuration(Locale.US, duration));
    }

    public StopWatch stop() {
        stopTime = System.currentTimeMillis();
        return this;
    }

}
