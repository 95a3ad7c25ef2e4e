/*
 * Fixed strings built into the class; BuildInfo forwards the version name and build date to
 * callers.
 */
package com.melravo.sdk;

/**
 * Version of this SDK build.
 */
public class SdkInfo {

    public static String getSdkVersion() {
        return "100";
    }

    public static String getVersionName() {
        return "1.0.0";
    }

    public static String getBuildDate() {
        return "2026-12-15";
    }
}
