/*
 * A counter TextView whose text is a number. It changes the number when a touch lands on one of
 * its compound drawables and swaps those drawables at certain values. A touch in the
 * start-drawable area adds one and a touch in the end-drawable area subtracts one. At 0 the end
 * slot shows disabledRightDrawable, and at 99 the start drawable is removed.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AddAndSubText extends TextView {
    Drawable rightDrawable;
    Drawable disabledRightDrawable;
    Drawable leftDrawable;

    public AddAndSubText(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the XML drawables and sets the text to 0.
     */
    public AddAndSubText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();

    }

    private void initDrawables() {
        //index 0 is the start drawable, index 2 is the end drawable
        leftDrawable = this.getCompoundDrawables()[0];
        rightDrawable = this.getCompoundDrawables()[2];

        setText(updateDrawables(0) + "");

    }

    /**
     * Only the values 0 and 99 change the drawables. Any other value restores rightDrawable and
     * leftDrawable. The method returns p unchanged, so callers can use it inline.
     */
    private int updateDrawables(int p) {
        if (p == 0)
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], disabledRightDrawable, this.getCompoundDrawables()[3]);
        else
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], rightDrawable, this.getCompoundDrawables()[3]);

        if (p == 99)
            this.setCompoundDrawables(null, this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
        else
            this.setCompoundDrawables(leftDrawable, this.getCompoundDrawables()[1], this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);

        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN changes the count, and every event still goes to super afterwards.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return super.onTouchEvent(event);
        float x = event.getX();
        float leftEdgeOfRightDrawable = getTotalPaddingLeft();
        float rightPaddingEdge = getPaddingLeft();
        float textRightEdge = getWidth() - getPaddingRight();
        float rightEdgeOfRightDrawable = getWidth() - getTotalPaddingRight();
        int number = 1;
        // Empty text counts as 1, and text that is not a number makes parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(getText().toString()))
            number = 1;
        else
            number = Integer.parseInt(getText().toString());

        // Between getPaddingLeft and getTotalPaddingLeft lies the start drawable. For example, if
        // the text is "5", a tap there shows "6", and a tap in the end-drawable band shows "4".
        if (x > rightPaddingEdge && x < leftEdgeOfRightDrawable) {
            number = number + 1;
            updateDrawables(number);
            setText(number + "");
        } else if (x > rightEdgeOfRightDrawable && x < textRightEdge) {
            number = number - 1;
            updateDrawables(number);
            setText(number + "");
        }
        return super.onTouchEvent(event);
    }
}
