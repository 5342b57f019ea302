/*
 * The body arrives as raw text, so each caller parses it and checks its own status field.
 */
package com.lanvavio.android.hk591new.callback2;

/**
 * Receives the body of a request sent by HttpRequestManager, on the main thread. A request that
 * fails (no connection, an error status) delivers an empty string.
 */
public interface ResponseCallback {
    void onResult(String result);
}
