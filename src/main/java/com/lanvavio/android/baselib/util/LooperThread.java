/*
 * Runs a message loop for ImageLoader. It creates poolHandler after Looper.prepare, which the
 * handler needs, then releases startSemaphore so waiters know poolHandler is set.
 */
package com.lanvavio.android.baselib.util;

import android.os.Looper;

class LooperThread extends Thread {
    final ImageLoader owner;

    LooperThread(ImageLoader loader) {
        this.owner = loader;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.owner.poolHandler = new TaskHandler(this);
        this.owner.startSemaphore.release();
        Looper.loop();
    }
}
