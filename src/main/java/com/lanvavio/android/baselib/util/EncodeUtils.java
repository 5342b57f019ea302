/*
 * Null input gives an empty string; any other bytes become one line of Base64.
 */
package com.lanvavio.android.baselib.util;

import android.util.Base64;

/**
 * Encodes bytes as URL-safe Base64 text for a request parameter.
 */
public class EncodeUtils {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        // URL_SAFE swaps '+' and '/' for '-' and '_'; NO_PADDING is not set, so trailing '='
        // stays.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
