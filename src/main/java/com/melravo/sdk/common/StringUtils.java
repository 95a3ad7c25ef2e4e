/*
 * Null-tolerant string helpers.
 */
package com.melravo.sdk.common;

public class StringUtils {
    public static String join(String[] array, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String item : array) {
            // The separator follows every item, including the last: ["a","b"] with "," gives
            // "a,b,".
            sb.append(item).append(sep);
        }
        return sb.toString();
    }

    public static boolean isEmpty(String s) {
        if (s == null) {
            return true;
        }

        // Whitespace-only strings count as non-empty.
        return s.equals("");
    }

    public static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }

        return s;
    }
}
