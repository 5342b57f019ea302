/*
 * Clips the list to a rounded rectangle through the view outline rather than a background
 * drawable, so rows, selectors and scrolled content are all cut at the corners.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ListView;

/**
 * A ListView drawn as a card with rounded corners: its rows are clipped to the rounded outline.
 */
public class CornerListView extends ListView {

    public CornerListView(Context context) {
        super(context);
        init();
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 8 dp in pixels: at density 2 the radius is 16 px.
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline would only shape the shadow, and the rows would still draw
        // square corners.
        setClipToOutline(true);
    }
}
