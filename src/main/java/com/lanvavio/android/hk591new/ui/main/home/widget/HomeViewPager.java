/*
 * A ViewPager whose swiping can be switched off and whose height wraps its tallest child. The
 * canScroll flag, read from layout XML or set in code, gates both touch entry points. onMeasure
 * replaces the incoming height with an exact height found by measuring every child unconstrained.
 */
package com.lanvavio.android.hk591new.ui.main.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;

public class HomeViewPager extends ViewPager {
    /**
     * False unless the first attribute of the CanBanScrollViewPager styleable or setCanScroll
     * turns it on; the one-argument constructor reads no XML, so such a pager starts with swiping
     * disabled.
     */
    private boolean canScroll;

    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CanBanScrollViewPager);
        canScroll = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public boolean getCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getCanScroll()) {
            try {
                return super.onTouchEvent(e);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        // Reached when scrolling is off or the pager threw IllegalArgumentException; returning
        // false leaves the touch unconsumed for other views.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (getCanScroll()) {
            try {
                return super.onInterceptTouchEvent(e);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            int maxchildheight = 0;

            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view != null) {
                    //测量每个view的尺寸
                    view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                            0, MeasureSpec.UNSPECIFIED));

                    //测量结果中,针对WRAP_CONTENT属性,view的高度数值就是实际内容的高度
                    int h = view.getMeasuredHeight();
                    if (h > maxchildheight) {
                        maxchildheight = h;
                    }
                }
            }
            //得到所有item中最高的view的高度
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxchildheight, MeasureSpec.EXACTLY);
        } catch (Exception e) {

        }
        // For example, children measuring 300 and 450 px give an exact height of 450 here. With no
        // children the height is exactly 0, and if measuring throws, the caller's own height spec
        // is used unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
