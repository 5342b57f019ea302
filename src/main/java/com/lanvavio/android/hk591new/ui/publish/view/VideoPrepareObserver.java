/*
 * Receives the resolved file path from an RxJava source, turns it into a uri with MediaUtils and
 * passes it, with the stored video length, to the activity's uploadVideo. An error reports the
 * upload as failed through onVideoUploadFinished(false).
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.net.Uri;

import com.lanvavio.android.hk591new.util.MediaUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Continues a large video's upload once its file path was resolved off the main thread: the
 * video is sent from that path; a failure ends the upload as failed.
 */
class VideoPrepareObserver implements Observer<String> {

    private final HousePublishActivity activity;
    private final Uri uri;
    private final long videoLength;

    VideoPrepareObserver(HousePublishActivity activity, Uri uri, long videoLength) {
        this.activity = activity;
        this.uri = uri;
        this.videoLength = videoLength;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String path) {
        Uri fileUri = MediaUtils.getUri(path);
        // Falls back to the original content uri when the path yields no uri, so the upload still
        // starts.
        activity.uploadVideo(fileUri != null ? fileUri : uri, videoLength);
    }

    @Override
    public void onError(Throwable e) {
        activity.onVideoUploadFinished(false);
    }

    @Override
    public void onComplete() {
    }
}
