/*
 * A ViewPager subclass whose two touch overrides share one guard. When canScroll is false both
 * return false; otherwise each wraps ViewPager's own handling in a catch for
 * IllegalArgumentException.
 */
package com.lanvavio.android.hk591new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the photo galleries and banners. Pinch-zooming a photo can hand the pager a
 * touch stream that it rejects with "pointerIndex out of range"; that event is dropped instead
 * of crashing. Swiping can be switched off with setCanScroll.
 */
public class HackyViewPager extends ViewPager {

    private boolean canScroll = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here never takes touches from the children, so the page's children still
        // get taps and zoom gestures while paging is off.
        if (!canScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The rejected event counts as not intercepted, and the next event is handled as
            // usual.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
