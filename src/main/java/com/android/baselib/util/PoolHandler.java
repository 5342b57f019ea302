/*
 * Handles each message by passing one task from ImageLoader's list to its thread pool and then
 * taking a permit, so once all permits are held the looper thread blocks until one is released.
 */
package com.android.baselib.util;

import android.os.Handler;
import android.os.Message;

class PoolHandler extends Handler {
    final LooperThread looperThread;

    PoolHandler(LooperThread looperThread){
        super();
        this.looperThread = looperThread;
    }

    @Override
    public void handleMessage(Message msg) {

        looperThread.imageLoader.threadPool.execute(looperThread.imageLoader.takeTask());

        try {
            looperThread.imageLoader.threadPermits.acquire();
        } catch (InterruptedException e) {}
    }
}
