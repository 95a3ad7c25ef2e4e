/*
 * Public facade that returns SdkInfo's version name and build date unchanged.
 */
package com.melravo.sdk;

public class BuildInfo {

    public static String getVersion() {
        return SdkInfo.getVersionName();
    }

    public static String getBuildTime() {
        return SdkInfo.getBuildDate();
    }
}
