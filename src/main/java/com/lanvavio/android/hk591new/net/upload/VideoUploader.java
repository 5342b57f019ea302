/*
 * Streams a content Uri's bytes to a given URL as one chunked PUT on a worker thread started by
 * upload. The worker reads 8 KB at a time, reports a percentage to the VideoUploadListener and,
 * once the server has answered, reports completion or interruption. cancel and a new upload share
 * the cancelled flag and the worker field with the running thread; a thread that is no longer the
 * current worker ends without telling the listener anything.
 */
package com.lanvavio.android.hk591new.net.upload;

import android.content.Context;
import android.net.Uri;

import com.lanvavio.android.hk591new.net.callback.VideoUploadListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a picked video's bytes to the upload link the server handed out (one PUT), on its own
 * thread. Progress goes to the listener scaled to the progress max; a reply under 300 ends in
 * onFinish, a failure or cancel in onInterrupt.
 */
public class VideoUploader {

    /**
     * Holds only the application context, so the uploader does not keep the Context it was built
     * with.
     */
    private final Context context;
    private VideoUploadListener listener;
    private int progressMax = 100;
    /**
     * Volatile because it is written on the calling thread and read on the worker thread.
     */
    private volatile boolean cancelled = false;
    /**
     * The thread that currently owns the upload; any other thread that reaches isCancelled counts
     * as cancelled.
     */
    private volatile Thread worker;

    public VideoUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(VideoUploadListener listener) {
        this.listener = listener;
    }

    public void setProgressMax(int max) {
        this.progressMax = max;
    }

    public void upload(final Uri uri, final String uploadUrl) {
        // Stops a running upload first, so at most one worker is current; the flag is then cleared
        // for the new one.
        cancel();
        cancelled = false;
        // worker is assigned before start, so the new thread already finds itself as the current
        // worker.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                send(uri, uploadUrl);
            }
        });
        worker.start();
    }

    public void cancel() {
        // worker is cleared after the interrupt, so the old thread fails the identity check in
        // isCancelled even if a new upload clears the flag again.
        cancelled = true;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private boolean isCancelled() {
        // True after cancel, and also for a thread that an upload started after it has replaced as
        // worker.
        return cancelled || Thread.currentThread() != worker;
    }

    private void send(Uri uri, String uploadUrl) {
        HttpURLConnection conn = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream is turned into an exception, so it ends in onInterrupt through the
            // catch below.
            if (in == null) {
                throw new IOException("no video at " + uri);
            }
            // The total comes from available(); when it is 0 no intermediate progress is reported,
            // only the final 100.
            long total = in.available();
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Chunked mode with length 0 uses the default chunk size, so the body is sent as it is
            // read and the total length is never needed.
            conn.setChunkedStreamingMode(0);
            long sent = 0;
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each write, so a cancel stops the upload at the next 8 KB
                    // buffer and the exception is swallowed quietly by the catch.
                    if (isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    sent += read;
                    if (listener != null && total > 0 && !isCancelled()) {
                        // Percentage of bytes written: with a total of 16384, the first 8192-byte
                        // read gives 50; the value is clamped at 100.
                        listener.onProgress((int) Math.min(100, sent * 100 / total), progressMax);
                    }
                }
            }
            // Waits for the server's answer after the body stream is closed.
            int code = conn.getResponseCode();
            // A cancelled upload, or one without a listener, ends here without a final event.
            if (listener == null || isCancelled()) {
                return;
            }
            // Any code below 300 counts as success and first forces the bar to 100.
            if (code < 300) {
                listener.onProgress(100, progressMax);
                listener.onFinish();
            } else {
                listener.onInterrupt();
            }
        } catch (Exception e) {
            // Failures of a cancelled or replaced thread are not reported, so a cancel never
            // produces onInterrupt.
            if (listener != null && !isCancelled()) {
                listener.onInterrupt();
            }
        } finally {
            if (conn != null) {
                // Runs whatever the outcome, including the early return above.
                conn.disconnect();
            }
        }
    }
}
