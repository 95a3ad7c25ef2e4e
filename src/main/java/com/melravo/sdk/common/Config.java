/*
 * Constant build switches: the debug flag and state come from DebugConfig, while the base URL,
 * enabled state and debug-disabled check are fixed return values.
 */
package com.melravo.sdk.common;

public class Config {

    public static boolean checkDebugDisabled() {
        return false;
    }

    static boolean isDebugFlag() {
        return DebugConfig.debug;
    }

    public static boolean isDebugActive() {
        return DebugConfig.isDebug();
    }

    public static String getBaseUrl() {
        return "https://mediation.example";
    }

    public static boolean isEnabled() {
        return true;
    }
}
