/*
 * Relays each horizontal scroll change to at most one registered listener. It passes the new and
 * old positions in the order HorizontalScrollView supplies them: left, top, old left, old top.
 */
package com.lanvavio.android.hk591new.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 监听用户滑动水平滚动条的滑动事件
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollViewListener{
        void onScroll(int x, int y, int oldx, int oldy);
    }

    private OnScrollViewListener listener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Base handling runs first, so the listener sees the view after the framework has
        // processed the change.
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null){
            listener.onScroll(l,t,oldl,oldt);
        }
    }

    /**
     * 设置监听滑动事件
     * @param onScrollViewListener OnScrollViewListener
     */
    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.listener = onScrollViewListener;
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
