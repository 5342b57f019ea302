/*
 * Makes each grid row report its own horizontal scrolls to the screen that hosts it, so the screen
 * can move the other rows to match.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A row of the deal grid. Its context (the screen) is its ScrollSyncListener: a touch makes this
 * row the active one, and the active row's scroll offsets go to the listener.
 */
public class MyHorizontalScrollView extends com.lanvavio.android.hk591new.view.MyHorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A context that is not a ScrollSyncListener leaves a plain, unsynced row.
        if (!(context instanceof ScrollSyncListener)) {
            return;
        }
        final ScrollSyncListener listener = (ScrollSyncListener) context;
        setOnScrollViewListener(new OnScrollViewListener() {
            @Override
            public void onScroll(int x, int y, int oldx, int oldy) {
                // Only the active row passes its offsets on, so scrolls that the following rows
                // make are not sent back.
                if (listener.getActiveScrollView() == MyHorizontalScrollView.this) {
                    listener.onScrollChanged(x, y, oldx, oldy);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The row claims the active role before the superclass handles the touch, so the scroll
        // that touch starts is already passed on.
        if (getContext() instanceof ScrollSyncListener) {
            ((ScrollSyncListener) getContext()).setActiveScrollView(this);
        }
        return super.onTouchEvent(ev);
    }
}
