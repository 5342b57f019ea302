package com.lanvavio.android.hk591new.network;

/**
 * Blocking GET for callers off the main thread: the response body, or "" when the request fails.
 */
public class HttpHelper {

    public static String get(String url) {
        String body = HttpRequestManager.getInstance().get(url);
        return body == null ? "" : body;
    }
}
