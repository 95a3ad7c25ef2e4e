/*
 * Configurable splitter: of sets the delimiter, withTrim and withSkipEmpty turn on options on the
 * same instance, and split applies them to each piece.
 */
package com.melravo.sdk.common;

import java.util.LinkedList;
import java.util.List;

public class StringSplitter {

    private String delimiter;
    private boolean trimItems;
    private boolean skipEmpty;

    private StringSplitter(String delimiter) {
        this.delimiter = delimiter;
    }

    public static StringSplitter of(String delimiter) {
        return new StringSplitter(delimiter);
    }

    public StringSplitter withTrim() {
        this.trimItems = true;
        return this;
    }

    public StringSplitter withSkipEmpty() {
        this.skipEmpty = true;
        return this;
    }

    public List<String> split(String s) {
        // The delimiter is a regular expression, and String.split already drops trailing empty
        // pieces.
        String[] items = s.split(this.delimiter);
        List<String> ret = new LinkedList<String>();
        for (String item : items) {
            if (trimItems) {
                item = item.trim();
            }

            // Checked after trimming, so with both options " a, ,b " split on a comma gives [a,
            // b].
            if (skipEmpty && StringUtils.isEmpty(item)) {
                continue;
            }

            ret.add(item);
        }

        return ret;
    }
}
