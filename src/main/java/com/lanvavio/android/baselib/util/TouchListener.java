/*
 * Stops the auto-scroller while a finger is down and restarts it with an argument of 2000 on
 * release or cancel.
 */
package com.lanvavio.android.baselib.util;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener
{
	final AutoScroller controller;

	TouchListener(AutoScroller parent)
	{
		controller = parent;
	}

    @Override
    public boolean onTouch(View gallery, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.controller.stop();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.controller.start(2000);
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }

}
