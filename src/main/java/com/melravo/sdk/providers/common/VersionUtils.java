/*
 * Reads a class's public static VERSION_NAME field by reflection and returns its string form, or
 * "unknown" if the field is missing, null or unreadable.
 */
package com.melravo.sdk.providers.common;

import java.lang.reflect.Field;

public class VersionUtils {
    public static String getVersionName(Class c) {
        try {
            Field VERSION_NAME = c.getField("VERSION_NAME");
            Object version = VERSION_NAME.get(null);
            return version.toString();
        } catch (Throwable t) {
            return "unknown";
        }
    }
}
