/*
 * Builds random strings from a 36-character alphabet, using one Random shared by all callers.
 */
package com.valtavik.fast.utils;

import java.util.Random;

/**
 * Random strings, such as the tail of a generated device id.
 */
public class RandomUtils {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    /**
     * length characters drawn from digits and lower-case letters; empty for a length of 0 or less.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(36) gives an index from 0 to 35, so each digit or letter is equally likely
            // at every position.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
