/*
 * Draws a row of equal-width vertical bars, one per PriceItem, with each bar's height proportional
 * to its count, and paints a contiguous index range of them in a second colour. setData supplies
 * the list, the bar width and the count that fills the full height, and it selects every bar.
 * setHighlightRange then narrows the coloured range. Both methods only store state and schedule a
 * redraw, and onDraw rebuilds every bar from that state.
 */
package com.lanvavio.android.hk591new.ui.sale.popup.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.filter.price.model.PriceItem;

import java.util.List;

public class PriceColumnarView extends View {
    /**
     * Y coordinate of the bars' bottom edge, read from a dimension resource. It is also the
     * tallest possible bar, because a bar whose count equals maxNumber ends at y = 0.
     */
    private float baseline = 0;
    private List<PriceItem> prices;
    /**
     * Half-open index range [highlightStart, highlightEnd) of bars that are also drawn with
     * highlightPaint.
     */
    private int highlightStart = 0;
    private int highlightEnd = 0;
    private float scale = 1;
    private float barWidth = 0;
    private Paint barPaint;
    private Paint highlightPaint;

    public PriceColumnarView(Context context) {
        super(context);
        initPaints();
    }

    public PriceColumnarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PriceColumnarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        barPaint = new Paint();
        highlightPaint = new Paint();
        //基线
        baseline = getResources().getDimension(R.dimen.sale_filter_price_columnar_height);
        //柱形画笔
        barPaint.setDither(true);
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.SQUARE);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setColor(Color.parseColor("#F1F1F1"));

        //高亮柱形画笔
        highlightPaint.setDither(true);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeCap(Paint.Cap.SQUARE);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setColor(Color.parseColor("#FFA041"));

    }

    public void setData(List<PriceItem> data, float barWidth,int maxNumber) {
        prices = data;
        this.barWidth = barWidth;
        // Pixels per count unit. With a baseline of 120 and a maxNumber of 60, scale is 2, so a
        // count of 15 gives a 30-pixel bar whose top is at 90.
        scale = baseline / maxNumber;
        highlightStart = 0;
        // New data starts fully highlighted, so any earlier range is discarded.
        highlightEnd = data.size();
        postInvalidate();
    }

    public void setHighlightRange(int start, int end) {
        highlightStart = start;
        highlightEnd = end;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prices != null && prices.size() > 0) {
            //计算bar
            for (int i = 0; i < prices.size(); i++) {
                PriceItem item = prices.get(i);
                Rect rect = new Rect();
                // Each edge is truncated to int on its own. With a barWidth of 10.5, bar 1 spans
                // 10 to 21 and bar 2 starts at 21, so the bars stay adjacent with no gaps.
                rect.left = (int) (i * barWidth);
                rect.right = (int) ((i + 1) * barWidth);
                rect.top = (int) (baseline - item.getCount() * scale);
                rect.bottom = (int) (baseline);
                canvas.drawRect(rect, barPaint);
                // A highlighted bar is drawn a second time over its base bar, using the same
                // rectangle.
                if (i >= highlightStart && i < highlightEnd) {
                    canvas.drawRect(rect, highlightPaint);
                }
            }
        }
    }
}
