/*
 * Stand-in for the flow layout library com.nex3z.flowlayout (not served here): a ViewGroup that
 * lays its children out left to right and wraps them onto new rows, showing at most setMaxRows
 * rows. Only what the app calls is here.
 */
package com.nex3z.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    private int maxRows = Integer.MAX_VALUE;
    private final int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this stub the gap between children and between rows is fixed at 6 dp, and the spacing
        // and max-row attributes set in a layout's XML are ignored, unlike the flow layout
        // library, which reads them from the view's attributes.
        spacing = Math.round(6 * context.getResources().getDisplayMetrics().density);
    }

    /** Rows past this many are not shown. */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    public int getMaxRows() {
        return maxRows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int available = widthSize - getPaddingLeft() - getPaddingRight();
        int rows = 0, rowWidth = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (rows == 0 || (bounded && rowWidth > 0 && rowWidth + spacing + w > available)) {
                if (rows == maxRows) break;
                if (rows > 0) height += rowHeight + spacing;
                rows++;
                rowWidth = w;
                rowHeight = h;
            } else {
                rowWidth += spacing + w;
                rowHeight = Math.max(rowHeight, h);
            }
            widest = Math.max(widest, rowWidth);
        }
        if (rows > 0) height += rowHeight;
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthSize : widest + getPaddingLeft() + getPaddingRight();
        if (bounded) width = Math.min(width, widthSize);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (rows == 0 || (x > getPaddingLeft() && x - getPaddingLeft() + w > available)) {
                if (rows > 0) {
                    y += rowHeight + spacing;
                }
                rows++;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            if (rows > maxRows) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
