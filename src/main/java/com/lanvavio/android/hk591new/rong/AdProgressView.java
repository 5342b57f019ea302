/*
 * A plain View that keeps one progress value and paints a rectangle from its left edge across that
 * share of its width. setProgress also controls visibility, so callers only need to feed it
 * numbers.
 */
package com.lanvavio.android.hk591new.rong;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin loading bar over the page: filled to the page's load progress (0 to 100), hidden once the
 * page has loaded.
 */
public class AdProgressView extends View {
    private final Paint paint = new Paint();
    private int progress = 0;

    public AdProgressView(Context context) {
        this(context, null);
    }

    public AdProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF8000"));
    }

    /** Starts the bar empty and shown for the page this activity loads. */
    public void attach(Activity activity) {
        setProgress(0);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: -5 becomes 0 and 150 becomes 100. At 100 the view hides
        // itself, and any lower value shows it again.
        this.progress = Math.max(0, Math.min(100, progress));
        setVisibility(this.progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The float division keeps partial widths: on a view 300 px wide, progress 37 fills
        // 300*37/100 = 111 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
