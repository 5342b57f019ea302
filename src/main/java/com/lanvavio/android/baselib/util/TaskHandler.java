package com.lanvavio.android.baselib.util;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler
{
	/**
	 * Runs on the LooperThread. The wait below blocks this looper, so no further message is
	 * handled until a permit is granted.
	 */
	@Override
	public void handleMessage(Message message)
	{
		// Submit the next task to the pool, then wait on the pool semaphore.
		owner.owner.threadPool.execute(owner.owner.nextTask());
        try {
            owner.owner.poolSemaphore.acquire();
        } catch (InterruptedException ignored) {
        }
    }

	TaskHandler(LooperThread handlerThread)
	{
		super();
		owner = handlerThread;
	}
	final LooperThread owner;
}
