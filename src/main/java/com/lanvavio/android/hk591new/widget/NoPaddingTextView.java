/*
 * A text view that draws its text shifted up by the gap between the font's top and ascent metrics,
 * which cuts out the extra space above the text that font padding adds.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class NoPaddingTextView extends AppCompatTextView  {
    private boolean trimFontPadding = true;
    private Paint.FontMetricsInt fontMetrics;

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The metrics are read from the paint at the first draw and reused, so later paint changes
        // do not update the shift. Top is never below ascent, so the offset is 0 or negative. For
        // example, a top of -30 and an ascent of -26 move the canvas up 4 px.
        if (trimFontPadding) {
            if (fontMetrics == null) {
                fontMetrics = new Paint.FontMetricsInt();
                getPaint().getFontMetricsInt(fontMetrics);
            }
            canvas.translate(0, fontMetrics.top - fontMetrics.ascent);
        }
        super.onDraw(canvas);
    }

}
