/*
 * A ScrollView that reports each scroll change to one optional listener and never scrolls by
 * itself to bring a focused child into view.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.lanvavio.android.hk591new.interfaces.OnObservedScrollListener;

public class ObservableScrollView extends ScrollView{
    private OnObservedScrollListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setOnObservedScrollChangeListener(OnObservedScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * The base handling runs first, then the listener gets this view and the new and old offsets.
     * A null listener stops the notifications.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onScrollChanged(this,l,t,oldl,oldt);
        }
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ScrollView uses this delta when a child takes focus or asks for a rectangle to be shown.
     * Returning 0 makes each of those a no-op, so a field that gains focus below the visible area
     * stays off-screen until the user scrolls.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // don't scroll automatically to bring a focused child on screen
        return 0;
    }

}
