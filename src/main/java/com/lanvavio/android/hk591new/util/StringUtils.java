package com.lanvavio.android.hk591new.util;

/**
 * Empty checks where blank text and the literal "null" count as empty.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
