/*
 * A pager set up once in its constructor; the one-argument constructor passes a null AttributeSet
 * to the two-argument one.
 */
package com.lanvavio.android.hk591new.view.dropDownMultiPager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that shows the neighbouring pages beside the current one: the pages are as wide as
 * the pager less its side padding, and the padding area is not clipped, so the pages on either
 * side show there (scaled and faded by the page transformer).
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context) {
        this(context, null);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without turning clipping off, the neighbouring pages lying in the padding would not be
        // drawn.
        setClipToPadding(false);
        setClipChildren(false);
        // Keeps two pages created on each side, so the neighbours beside the current page exist to
        // be seen.
        setOffscreenPageLimit(2);
    }
}
