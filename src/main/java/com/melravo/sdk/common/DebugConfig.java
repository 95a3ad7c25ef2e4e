/*
 * Holds the global debug switch read by Config, SdkLogger and ErrorReporter, plus a fixed set of
 * device id strings filled once at class load.
 */
package com.melravo.sdk.common;

import java.util.HashSet;
import java.util.Set;

public class DebugConfig {

    private static Set<String> testDeviceIds = new HashSet<String>();

    static {
        testDeviceIds.add("9PKE6N0S9SN3VJJOCC7N0W");
        testDeviceIds.add("5MXLAAK6K9ELIEBC3GHNYG");
        testDeviceIds.add("XUK+Q5NYKDKKTLVA7OSU+G");
        testDeviceIds.add("OMZMXW8A6QZ2GDC0X99Q+G");
        testDeviceIds.add("NIXKN9AHR1YH4CH3RGHOFG");
    }

    /**
     * Public and mutable; SdkLogger copies it into its own flags once, when that class loads.
     */
    public static boolean debug;

    public static boolean isDebug() {
        return debug;
    }
}
