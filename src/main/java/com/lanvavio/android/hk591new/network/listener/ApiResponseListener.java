/*
 * Listener for ApiClient2.get; a reply dropped after cancel or release reaches neither method.
 */
package com.lanvavio.android.hk591new.network.listener;

/**
 * Listener of an ApiClient2 request: onResponse gets the body ("" when the request failed),
 * then onComplete runs, both on the main thread.
 */
public interface ApiResponseListener {
    void onResponse(String response);

    void onComplete();
}
