/*
 * Only measurement is changed: the constructors pass straight to GridView, and onMeasure replaces
 * the parent's height constraint.
 */
package com.lanvavio.android.hk591new.ui.main.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// 按全部内容的高度测量，自身不滚动
public class FixedGridView extends GridView {
    public FixedGridView(Context context) {
        super(context);
    }

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift by two keeps the size clear of the bits MeasureSpec reserves for the mode, and
        // AT_MOST lets the grid size to all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
