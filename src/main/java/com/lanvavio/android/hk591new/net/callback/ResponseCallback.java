/*
 * Adapts callbacks written against onResponse to the callback2 ResponseCallback interface that
 * HttpRequestManager calls.
 */
package com.lanvavio.android.hk591new.net.callback;

/**
 * The form of the response callback that names its method onResponse; HttpRequestManager
 * hands it the body through onResult like any other callback.
 */
public interface ResponseCallback extends com.lanvavio.android.hk591new.callback2.ResponseCallback {
    void onResponse(String response);

    /**
     * Each body passes through unchanged, including the "" of a failed request.
     */
    @Override
    default void onResult(String result) {
        onResponse(result);
    }
}
