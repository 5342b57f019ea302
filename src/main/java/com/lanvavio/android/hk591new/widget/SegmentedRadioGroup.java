/*
 * Restyles its RadioButton children once, after inflation: no radio mark, centred text, a
 * background drawable from resources, and a text colour list that follows each button's state.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanvavio.android.hk591new.R;

/**
 * A RadioGroup shown as a segmented control: each of its buttons is drawn as one segment, without
 * the round radio mark, and the checked one is filled.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation are restyled; buttons added later in code keep the
        // default look, and children that aren't RadioButtons are left alone.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                // A null button drawable removes the radio mark, so the text alone fills the
                // segment.
                button.setButtonDrawable(null);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundResource(R.drawable.segment_radio_bg);
                button.setTextColor(getResources().getColorStateList(R.color.segment_radio_text, null));
            }
        }
    }
}
