/*
 * Renders maps as key=value lines and collections as one item per line, in the iteration order of
 * the argument.
 */
package com.melravo.sdk.common;

import java.util.Collection;
import java.util.Map;

/**
 * One entry a line, for error reports.
 */
public class CollectionFormatter {

    public static String format(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Each entry ends with a newline, so a map holding a=1 and b=2 gives "a=1\nb=2\n", an
            // empty map gives an empty string, and null values print as null.
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    public static String format(Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append(item).append('\n');
        }
        return sb.toString();
    }
}
