/*
 * Builds random strings by drawing each character uniformly from an alphabet's letters, using one
 * shared java.util.Random.
 */
package com.melravo.sdk.common;

import java.util.Random;

public class StringGenerator {

    public enum AlphaBet {
        ALPHANUMERIC("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");

        final String letters;

        AlphaBet(String letters) {
            this.letters = letters;
        }
    }

    private static final Random random = new Random();

    public static String generate(AlphaBet alphaBet, int length) {
        StringBuilder sb = new StringBuilder(length);
        // A length of 0 gives an empty string; a negative length throws in the StringBuilder
        // constructor.
        for (int i = 0; i < length; i++) {
            sb.append(alphaBet.letters.charAt(random.nextInt(alphaBet.letters.length())));
        }
        return sb.toString();
    }
}
