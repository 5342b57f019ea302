/*
 * Builds fresh Paint objects for the crop overlay: a filled paint for the area around the box, an
 * anti-aliased white stroke for the border sized in dp, and a thin translucent white stroke for
 * the guide lines. Each call returns a new Paint, so callers may change theirs without affecting
 * others.
 */
package com.lanvavio.android.hk591new.photocrop.cropoverlay.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/** The paints of the crop overlay: the dimmed surround, the box's border and its thirds. */
public final class OverlayPaints {
    private OverlayPaints() {
    }

    public static Paint createOverlayPaint(Context context) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#B0000000"));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint createBorderPaint(Context context) {
        // Only the border is anti-aliased; the fill and the one-pixel guide lines are drawn
        // without it.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels with the display density: at density 3 the stroke is 6 pixels
        // wide.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        return paint;
    }

    public static Paint createGuidelinePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#AAFFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
        // A width of 1 is in pixels, not dp, so the guide lines are one physical pixel wide on
        // every screen.
        paint.setStrokeWidth(1);
        return paint;
    }
}
