/*
 * Lays out children in rows like wrapped words. onMeasure measures each child at its natural size
 * and places the children left to right with 8 px gaps. It starts a new row when a child would
 * reach the view's width. Each child's box is stored in childBounds, keyed by the child view.
 * onLayout only applies those stored boxes, so it depends on an earlier onMeasure, and a child
 * with no stored box is not positioned.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class AutoViewGroup extends LinearLayout {

    Hashtable childBounds = new Hashtable();
    int left, right, top, bottom;
    public AutoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoViewGroup(Context context) {
        super(context);
    }


    /**
     * Returns the left edge of the child at index, where i is its position within the current row.
     * The result is getPaddingLeft plus each earlier row child's measured width plus 8. For
     * example, with i=2, index=5 and children 3 and 4 measuring 40 and 60 wide, the result is
     * padding+48+68. The recursion is i levels deep.
     */
    public int computeChildLeft(int i, int index) {
        if (i > 0) {
            return computeChildLeft(i - 1, index - 1) + getChildAt(index - 1).getMeasuredWidth() + 8;
        } else {
            return getPaddingLeft();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            ChildBounds cb = (ChildBounds) childBounds.get(child);
            if (cb != null) {
                child.layout(cb.left, cb.top, cb.right, cb.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();

        left = 0;
        right = 0;
        top = 5;
        bottom = 0;

        int preTop = 0, lineCount = 0, rowHeight = 0, maxBottom = 0;
        int curWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Passing 0 as both specs means UNSPECIFIED, so children measure at their natural size
            // whatever their layout params say.
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            curWidth += childWidth;
            ChildBounds cb = new ChildBounds();
            // Example with width 300, no padding and three 100-wide children: the lefts are 0 and
            // 108, then 216 gives a right edge of 316, so the third child wraps.
            left = computeChildLeft(i - lineCount, i);
            right = left + child.getMeasuredWidth();
            // The wrap test uses the child's right edge, gaps and padding included. A wrapped child
            // starts at left 0, and lineCount = i restarts computeChildLeft's count from it.
            if (right >= width) {
                left = 0;
                right = child.getMeasuredWidth();
                curWidth = childWidth;
                // Row spacing uses the previous row's tallest child height plus 5.
                top = preTop + rowHeight + 5;
                rowHeight = 0;
                lineCount = i;
            }
            rowHeight = Math.max(rowHeight, childHeight);
            bottom = top + child.getMeasuredHeight();
            maxBottom = Math.max(maxBottom, bottom);
            preTop = top;

            cb.left = left;
            // The stored top sits 3 px below the row top, while the bottom stays at the row top
            // plus the child's height. For example, a row top of 5 and a height of 30 give the box
            // 8..35.
            cb.top = preTop + 3;
            cb.right = right;
            cb.bottom = bottom;

            childBounds.put(child, cb);
        }

        // Height is the lowest child bottom, which is 0 with no children.
        setMeasuredDimension(width, maxBottom);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default children get 0×0 params, which onMeasure ignores because it passes UNSPECIFIED
        // specs.
        LayoutParams p = new LinearLayout.LayoutParams(0, 0);
        return p;
    }

    private class ChildBounds {
        int left, right, top, bottom;
    }
}
