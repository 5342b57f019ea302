/*
 * Relays onScrollChanged to one listener of its own type, which receives this view rather than a
 * plain View, so handlers can use it without a cast.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that tells its listener every scroll with itself and the new and old
 * offsets, so the screens can fade their title bars in as the page scrolls.
 */
public class MyNestedScrollView extends NestedScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(MyNestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollChangeListener scrollListener;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overloads rather than overrides the platform setter, since the parameter is this class's own
     * interface; a listener set through NestedScrollView's own setter is still called as well.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after super on every scroll change, including scrollTo calls from code and fling
        // steps.
        if (scrollListener != null) {
            scrollListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
