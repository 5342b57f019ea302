/*
 * Receives VideoUploader's events; progress is a 0 to 100 percentage, passed with the uploader's
 * max.
 */
package com.lanvavio.android.hk591new.net.callback;

/**
 * Told how a video upload goes: its progress out of max, its end, or that it was broken off.
 */
public interface VideoUploadListener {

    void onInterrupt();

    void onProgress(int progress, int max);

    void onFinish();
}
