/*
 * Lays children out left to right and starts a new row when the next child would pass the usable
 * width. onMeasure and onLayout apply the same break rule, so both passes agree on rows. setData
 * rebuilds the children as TextViews and copies the style fields into each, so a style setter only
 * affects tags made after it. Children must carry MarginLayoutParams, and the generate and check
 * overrides make sure every added view gets them.
 */
package com.valtavik.fast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tags in rows that wrap at the layout's width (search histories, keyword chips). setData makes
 * one text tag per entry, showing the entry's value under key, styled by the setters called
 * before it; a tap hands the entry and its position to the listener. Views added directly flow
 * the same way.
 */
public class FlowLayout extends ViewGroup {

    /**
     * The height put in each tag's layout params, WRAP_CONTENT unless set.
     */
    private int textViewHeight = LayoutParams.WRAP_CONTENT;
    /**
     * Holds left, top, right and bottom in pixels, cut to int when applied.
     */
    private final float[] textPadding = new float[4];
    private final float[] textMargin = new float[4];
    private boolean textSingleLine;
    /**
     * Boxed so that null can mean the TextView keeps its default colour.
     */
    private Integer textColor;
    private int textSizeUnit;
    /**
     * While this is 0 the TextView keeps its default size. textSizeUnit is passed unchanged to
     * TextView.setTextSize as its unit.
     */
    private float textSize;
    /**
     * 0 means no background is set.
     */
    private int textBackgroundResource;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextViewHeight(int height) {
        textViewHeight = height;
    }

    public void setTextPadding(float left, float top, float right, float bottom) {
        set(textPadding, left, top, right, bottom);
    }

    public void setTextMargin(float left, float top, float right, float bottom) {
        set(textMargin, left, top, right, bottom);
    }

    public void setTextSingleLine(boolean singleLine) {
        textSingleLine = singleLine;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(int unit, float size) {
        textSizeUnit = unit;
        textSize = size;
    }

    public void setTextBackgroundResource(int resId) {
        textBackgroundResource = resId;
    }

    /** Replaces the tags by one for each entry of list. */
    public void setData(String key, List<HashMap<String, String>> list, final HouseTypeSelectListener<Object> listener) {
        // All current children, including views added directly, are removed first, so a null list
        // leaves the layout empty.
        removeAllViews();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final HashMap<String, String> item = list.get(i);
            // Final copies of the row and its index are captured for the click listener below.
            final int position = i;
            TextView tag = new TextView(getContext());
            // A null entry or a missing key shows as empty text instead of failing.
            String text = item == null ? null : item.get(key);
            tag.setText(text == null ? "" : text);
            tag.setGravity(Gravity.CENTER);
            tag.setSingleLine(textSingleLine);
            tag.setPadding((int) textPadding[0], (int) textPadding[1], (int) textPadding[2], (int) textPadding[3]);
            if (textColor != null) {
                tag.setTextColor(textColor);
            }
            if (textSize > 0) {
                tag.setTextSize(textSizeUnit, textSize);
            }
            if (textBackgroundResource != 0) {
                tag.setBackgroundResource(textBackgroundResource);
            }
            // Margins go on the params rather than the view, because onMeasure and onLayout read
            // them from MarginLayoutParams.
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, textViewHeight);
            params.setMargins((int) textMargin[0], (int) textMargin[1], (int) textMargin[2], (int) textMargin[3]);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the tag can still be tapped, but nothing happens.
                    if (listener != null) {
                        listener.onSelect(v, item, position);
                    }
                }
            });
            addView(tag, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width sets no limit, so every child sits on one row. Otherwise the usable
        // width leaves out this layout's own padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The used width is passed as 0 because overflow is handled by wrapping, not by
            // shrinking children.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Testing x > 0 puts a child wider than the row on a row of its own, instead of first
            // opening an empty row. For example, with a width of 300 and tags 120, 120 and 100
            // wide, x is 240 after two tags. 240 + 100 > 300, so the third starts row two, and the
            // first row's tallest height is added.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            // widest tracks the longest row, so under AT_MOST the layout can end up narrower than
            // the space offered.
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which the loop never closes.
        height += rowHeight;
        // resolveSize lets an EXACTLY spec override the content size and caps it under AT_MOST.
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit in the layout's own coordinates, equal to the width used in onMeasure,
        // so rows break at the same children in both passes.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same rule as in onMeasure, moved by the left padding: a row breaks only when it
            // already holds a child.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // The child's box starts after its left and top margins. The right and bottom margins
            // count only when moving x and sizing the row.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for plain LayoutParams makes addView convert them through
        // generateLayoutParams(p), so the MarginLayoutParams casts in measuring and layout hold.
        return p instanceof MarginLayoutParams;
    }

    /**
     * The slots are left, top, right, bottom, in the order the setters write them and setData
     * reads them.
     */
    private static void set(float[] target, float left, float top, float right, float bottom) {
        target[0] = left;
        target[1] = top;
        target[2] = right;
        target[3] = bottom;
    }
}
