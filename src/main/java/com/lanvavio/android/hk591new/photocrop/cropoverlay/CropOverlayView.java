/*
 * Draws a dimmed overlay across the whole view with a transparent crop window cut out of it,
 * either a circle or a rounded rectangle, plus a border and optional rule-of-thirds lines.
 * Construction reads styled attributes and then calls init, which sizes a square window from the
 * screen width and writes its four edges into the CropEdge constants. onDraw, drawGuidelines and
 * getImageBounds read those CropEdge coordinates back, so the window position lives in state
 * shared through CropEdge, not in this view alone. getImageBounds reports the window to
 * PhotoViewAttacher through its ImageBoundsProvider interface.
 */
package com.lanvavio.android.hk591new.photocrop.cropoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.photocrop.cropoverlay.edge.CropEdge;
import com.lanvavio.android.hk591new.photocrop.cropoverlay.util.OverlayPaints;
import com.lanvavio.android.hk591new.photocrop.photoview.PhotoViewAttacher;

/**
 * Custom view that draws the crop overlay over an image.
 */
public class CropOverlayView extends View implements PhotoViewAttacher.ImageBoundsProvider {

    /**
     * Fallbacks used when the matching attribute is absent; the insets are read as pixels, while
     * the corner radius is later converted as dp in onDraw.
     */
    private float defaultCornerRadius = 6;
    private boolean defaultShowGuidelines = false;
    private boolean defaultCropCircle = false;
    private int defaultInsetTop = 100;
    private int defaultInsetLeft = 50;
    private int defaultBorderColor = Color.WHITE;
    private int defaultOverlayColor = 0xB029303F;

    /**
     * cropWidth and cropHeight start at this size, but init overwrites both with a value derived
     * from the screen width.
     */
    private int defaultCropSize = 600;
    private int cropWidth = defaultCropSize;
    private int cropHeight = defaultCropSize;

    private boolean showGuidelines;
    private boolean cropCircle;
    private int insetTop;
    private int insetLeft;
    private int borderColor;
    private int overlayColor;
    private float cornerRadiusDp;

    private Paint overlayPaint;
    private Paint borderPaint;
    private Paint guidelinePaint;

    private Path cropPath;

    private Rect surfaceRect;
    private RectF cropBounds;

    private Context context;

    /**
     * Initiate the view with attributes AND initialize defaults.
     */
    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray values = context.obtainStyledAttributes(
                attrs, R.styleable.CropOverlayView, 0, 0);

        // attribute indices within R.styleable.CropOverlayView
        try {
            // The defaults apply per attribute, so a layout may set any subset and keep the rest.
            showGuidelines = values.getBoolean(3, defaultShowGuidelines);
            cropCircle = values.getBoolean(2, defaultCropCircle);
            insetTop = values.getDimensionPixelSize(5, defaultInsetTop);
            insetLeft = values.getDimensionPixelSize(4, defaultInsetLeft);
            borderColor = values.getColor(0, defaultBorderColor);
            overlayColor = values.getColor(8, defaultOverlayColor);
            cornerRadiusDp = values.getDimension(1, defaultCornerRadius);
        } finally {
            // Recycling in finally releases the TypedArray even if one of the lookups throws.
            values.recycle();
        }

        // init must run after the reads above, because it builds the window from insetTop and
        // insetLeft and colors the paints from borderColor and overlayColor.
        init(context);
    }

    /**
     * Initiate the view WITHOUT attributes AND initialize defaults.
     */
    public CropOverlayView(Context context) {
        // This path assigns none of the attribute-backed fields, so init sees the insets and
        // colors at the Java default of zero and both flags false.
        super(context);
        init(context);

        this.context = context;
    }

    /**
     * Draw the overlay with the crop area cut out, and its border.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw; resetting it keeps shapes from earlier frames from
        // piling up in the clip.
        cropPath.reset();
        if (cropCircle) {
            // get starting center point and radius
            float centerX = (CropEdge.LEFT.getCoordinate() + CropEdge.RIGHT.getCoordinate()) / 2.0f;
            float centerY = (CropEdge.TOP.getCoordinate() + CropEdge.BOTTOM.getCoordinate()) / 2.0f;
            // The radius comes from the width alone, so the circle assumes a square window; with
            // edges left 50 and right 1030 the center x is 540 and the radius 490.
            float radius = (CropEdge.RIGHT.getCoordinate() - CropEdge.LEFT.getCoordinate()) / 2.0f;

            // create circle clip area in view
            cropPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

            // clip the circle and make everything else the overlay color
            canvas.clipPath(cropPath, Region.Op.DIFFERENCE);
            // The preceding DIFFERENCE clip excludes the circle, so this fill covers every pixel
            // except the crop window, and the border drawn afterwards sits on top of the dimmed
            // area.
            canvas.drawColor(overlayColor);

            // restore canvas to old way of drawing
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                canvas.restore();
            }

            // draw circle border
            canvas.drawCircle(centerX, centerY, radius, borderPaint);

        } else {
            // get rounded corner radius
            float rx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    cornerRadiusDp,
                    context.getResources().getDisplayMetrics());

            // create round rect path in view
            cropPath.addRoundRect(cropBounds, rx, rx, Path.Direction.CW);

            // clip the round rect and make everything else the overlay color
            canvas.clipPath(cropPath, Region.Op.DIFFERENCE);
            // As in the circle branch, the clip leaves the rounded window uncovered; here the
            // window is cropBounds as fixed in init, with corner radius converted from dp to
            // pixels on each draw, whereas the circle branch reads CropEdge every frame.
            canvas.drawColor(overlayColor);

            // restore canvas to old way of drawing
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                canvas.restore();
            }

            // draw rounded rect border
            canvas.drawRoundRect(cropBounds, rx, rx, borderPaint);
        }

        // draw the guidelines if set
        if (showGuidelines) {
            // Guidelines are drawn last, so they appear above both the overlay and the border.
            drawGuidelines(canvas);
        }
    }

    //-------------------------------------------------------------------------------
    // Private Methods
    //-------------------------------------------------------------------------------

    /**
     * Initialize the defaults.
     */
    private void init(Context context) {
        cropPath = new Path();

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The window is a square whose side is the screen width minus both side insets; with a
        // 1080 px screen and insetLeft 50 the side is 980.
        cropWidth = cropHeight = screenWidth - insetLeft * 2;

        // initialize the crop coordinates
        int x1 = insetLeft;
        // Continuing that example with insetTop 100, the edges become left 50, top 100, right
        // 1030, bottom 1080.
        int y1 = insetTop;
        int x2 = insetLeft + cropWidth;
        int y2 = insetTop + cropHeight;

        // initialize the overlay paint
        overlayPaint = OverlayPaints.createOverlayPaint(context);
        // The colors come from the attributes or defaults already read by the constructor.
        overlayPaint.setColor(overlayColor);

        // border paint
        borderPaint = OverlayPaints.createBorderPaint(context);
        borderPaint.setColor(borderColor);

        // guideline paint
        guidelinePaint = OverlayPaints.createGuidelinePaint();

        // set initial crop coordinates
        CropEdge.TOP.setCoordinate(y1);
        // Writing through CropEdge changes state that every reader of CropEdge sees, including
        // drawGuidelines and getImageBounds.
        CropEdge.BOTTOM.setCoordinate(y2);
        CropEdge.LEFT.setCoordinate(x1);
        CropEdge.RIGHT.setCoordinate(x2);

        Rect rct = new Rect(x1, y1, x2, y2);

        surfaceRect = new Rect(0, 0, screenWidth, screenWidth);

        // cropBounds takes a one-time snapshot of the edges; later changes to CropEdge do not
        // update it.
        cropBounds = new RectF(CropEdge.LEFT.getCoordinate(), CropEdge.TOP.getCoordinate(),
                CropEdge.RIGHT.getCoordinate(), CropEdge.BOTTOM.getCoordinate());

    }

    /**
     * Draw rule of thirds guidelines
     */
    private void drawGuidelines(Canvas canvas) {
        float x1 = CropEdge.LEFT.getCoordinate();
        float y1 = CropEdge.TOP.getCoordinate();
        float x2 = CropEdge.RIGHT.getCoordinate();
        float y2 = CropEdge.BOTTOM.getCoordinate();

        // Each third is a float division; with a width of 980 the two vertical lines fall about
        // 326.7 px inside each side, at roughly 376.7 and 703.3 for edges 50 and 1030.
        float oneThirdCropWidth = CropEdge.getWidth() / 3;
        float lx1 = x1 + oneThirdCropWidth;
        canvas.drawLine(lx1, y1, lx1, y2, guidelinePaint);

        float lx2 = x2 - oneThirdCropWidth;
        canvas.drawLine(lx2, y1, lx2, y2, guidelinePaint);

        float oneThirdCropHeight = CropEdge.getHeight() / 3;
        float ly1 = y1 + oneThirdCropHeight;
        canvas.drawLine(x1, ly1, x2, ly1, guidelinePaint);

        float ly2 = y2 - oneThirdCropHeight;
        canvas.drawLine(x1, ly2, x2, ly2, guidelinePaint);

    }

    /**
     * Supplies the current crop window in view pixels, read straight from CropEdge rather than
     * from cropBounds.
     */
    @Override
    public Rect getImageBounds() {

        // The int casts truncate toward zero, so a fractional edge such as 50.9 is reported as 50.
        int x1 = (int) CropEdge.LEFT.getCoordinate();
        int y1 = (int) CropEdge.TOP.getCoordinate();
        int x2 = (int) CropEdge.RIGHT.getCoordinate();
        int y2 = (int) CropEdge.BOTTOM.getCoordinate();

        return new Rect(x1, y1, x2, y2);

    }

}
