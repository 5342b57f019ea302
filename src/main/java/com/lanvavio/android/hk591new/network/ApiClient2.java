/*
 * Per-screen wrapper for requests and background work. get sends through HttpRequestManager and
 * forwards the body to an ApiResponseListener; execute runs a RequestCallback on a new thread and
 * posts its map back to the main looper. cancel and release stop pending results from being
 * delivered by raising a generation counter and setting a cancelled flag. Both are checked on the
 * main thread when a result arrives, not when the request is sent.
 */
package com.lanvavio.android.hk591new.network;

import android.os.Handler;
import android.os.Looper;

import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.network.callback.RequestCallback;
import com.lanvavio.android.hk591new.network.listener.ApiResponseListener;

import java.util.HashMap;

/**
 * A screen's own loader: sends its requests through HttpRequestManager and runs background
 * work for it. After cancel or release no result reaches the screen any more.
 */
public class ApiClient2 {

    /**
     * Bound to the main looper, so onResult of execute always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean running;
    /**
     * Each get records the value at send time; a cancel in between raises it, so the older reply
     * no longer matches and is dropped.
     */
    private volatile int generation;
    /**
     * Not touched by get or execute; callers set it through setLoading, and release clears it.
     */
    private boolean loading;

    public void get(String url, final ApiResponseListener listener) {
        // Clearing the flag lets a new get through after a cancel; replies sent before the cancel
        // are still held back by the generation check.
        cancelled = false;
        final int requestGeneration = generation;
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                // Example: get sends at generation 0, cancel raises it to 1, then a new get clears
                // cancelled; the first reply still fails 0 != 1 and is dropped.
                if (cancelled || requestGeneration != generation || listener == null) {
                    return;
                }
                // onComplete follows onResponse in the same main-thread run, also when the body is
                // "" from a failed request.
                listener.onResponse(result);
                listener.onComplete();
            }
        });
    }

    public void request(String url, ApiResponseListener listener) {
        get(url, listener);
    }

    /**
     * Runs callback.loadInBackground on a worker thread and hands its map to
     * callback.onResult on the main thread.
     */
    public void execute(final RequestCallback callback) {
        cancelled = false;
        // running stays true until the posted result runs on the main thread, even if the result
        // is then dropped as cancelled.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = null;
                try {
                    data = callback.loadInBackground();
                } finally {
                    final HashMap<String, String> result = data;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            running = false;
                            // Only the cancelled flag is checked here, not the generation.
                            if (!cancelled) {
                                callback.onResult(result);
                            }
                        }
                    });
                }
            }
        }, "ApiClient2").start();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void cancel() {
        cancelled = true;
        // Raising the generation invalidates every get still in flight; execute results are
        // stopped by the flag alone.
        generation++;
    }

    public void release() {
        cancel();
        loading = false;
    }
}
