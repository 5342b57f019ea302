/*
 * Runs the message loop that drives ImageLoader's task dispatch, and creates PoolHandler on this
 * thread so its messages are handled here.
 */
package com.android.baselib.util;

import android.os.Looper;

class LooperThread extends Thread {

    final ImageLoader imageLoader;

    LooperThread(ImageLoader imageLoader) {
        super();
        this.imageLoader = imageLoader;
    }

    @Override
    public void run() {
        Looper.prepare();

        imageLoader.poolHandler = new PoolHandler(this);

        imageLoader.poolReadySignal.release();

        Looper.loop();
    }
}
