/*
 * Blocking wrappers that return a body never null, passing through to HttpRequestManager's
 * blocking get and post, whose main-thread and failure rules apply.
 */
package com.lanvavio.android.hk591new.network;

import java.util.Map;

/**
 * Blocking GET and POST for callers off the main thread: the response body, or "" when the request fails.
 */
public class HttpHelper {

    public static String get(String url) {
        String body = HttpRequestManager.getInstance().get(url);
        return body == null ? "" : body;
    }

    public static String post(String url, Map<String, String> params) {
        String body = HttpRequestManager.getInstance().post(url, params);
        return body == null ? "" : body;
    }
}
