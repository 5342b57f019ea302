/*
 * Receives MultipartUploader's running byte count and, after an HTTP 200 reply, the server's body.
 */
package com.lanvavio.android.hk591new.net.callback;

/**
 * Told how a multipart upload goes: the bytes sent so far of the total, and the server's reply
 * once it succeeded.
 */
public interface UploadCallback {

    void onSuccess(String content);

    void onProgress(long currentSize, long totalSize, boolean completed);
}
