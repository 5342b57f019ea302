/*
 * A timer task that, on each run, sends one empty message with a fixed code to the scroller's
 * handler.
 */
package com.lanvavio.android.baselib.util;

import java.util.TimerTask;

class MessageTimerTask extends TimerTask
{
	final AutoScroller controller;

	MessageTimerTask(AutoScroller parent)
	{
		controller = parent;
	}

	@Override
	public void run()
	{
		controller.handler.sendEmptyMessage(520131474);
	}
}
