/*
 * A ViewPager whose swiping can be switched off with setIsScroll(false); it then neither
 * intercepts nor handles touches, so they pass to other views, while page changes made from code
 * still work.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideViewPager extends ViewPager {
    /**
     * Starts true, so swiping works until it is disabled.
     */
    private boolean scrollEnabled = true;

    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScroll(boolean isScroll) {
        scrollEnabled = isScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }
}
