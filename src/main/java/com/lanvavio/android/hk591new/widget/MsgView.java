/*
 * Styles itself in the constructor, after super has applied the XML attributes, so a red pill
 * background and white centred text replace any background or text colour set in the layout.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small round badge that shows a count in white on red (the "my listings" counters).
 */
public class MsgView extends AppCompatTextView {

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // Far over half a badge's height, so the ends are fully round and a square badge becomes a
        // circle.
        background.setCornerRadius(100f);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}
