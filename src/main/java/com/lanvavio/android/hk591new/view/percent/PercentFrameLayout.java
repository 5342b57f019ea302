/*
 * Before each measure pass, the layout writes every percent child's width into its layout params
 * in pixels, then lets FrameLayout measure as usual with those fixed widths. The layout-params
 * overrides make every child carry a PercentLayoutParams, whose widthPercent starts at -1 and is
 * set only in code.
 */
package com.lanvavio.android.hk591new.view.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * FrameLayout whose children may take a share of its width: a child's widthPercent (0 to 1, set
 * through its layout params' PercentLayoutInfo) sizes it to that fraction of this layout's width.
 * A negative widthPercent leaves the child's own width.
 */
public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec's size whatever its mode, less the horizontal padding: a 400 px spec with
        // 20 px padding on each side leaves 360, so widthPercent 0.25 gives 90 px.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof PercentLayoutParams) {
                PercentLayoutParams params = (PercentLayoutParams) child.getLayoutParams();
                float percent = params.getPercentLayoutInfo().widthPercent;
                if (percent >= 0) {
                    // The computed width overwrites params.width for good, and the next pass
                    // computes it again from the new size.
                    params.width = Math.round(width * percent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get this class's LayoutParams; no percent attribute is read, so
        // widthPercent stays -1.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params fail this check and are rebuilt below.
        return p instanceof PercentLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height carry over into the new params.
        return new LayoutParams(p.width, p.height);
    }

    /** The percentages of one child. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
    }

    public static class PercentLayoutParams extends FrameLayout.LayoutParams {
        private final PercentLayoutInfo percentLayoutInfo = new PercentLayoutInfo();

        public PercentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public PercentLayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentLayoutInfo getPercentLayoutInfo() {
            return percentLayoutInfo;
        }
    }

    public static class LayoutParams extends PercentLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
