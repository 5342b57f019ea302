/*
 * Drives an ImageView's matrix from touch: every pinch or drag changes the matrix, and apply then
 * shifts it back so the image keeps covering the provider's bounds before handing it to the view.
 * onTouch feeds each event to the scale detector first and pans only when a single finger moves
 * outside a pinch. reset starts a new image centred at scale 1, waiting for layout when the view
 * has no size yet. Scale limits bound only the pinch; setScale applies its value directly.
 */
package com.lanvavio.android.hk591new.photocrop.photoview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan of an ImageView by an image matrix: pinch scales between the minimum and maximum
 * scale, a drag moves the image, and the image is kept covering the bounds that the provider
 * gives (the crop box).
 */
public class PhotoViewAttacher {
    /** The rectangle the image must keep covering. */
    public interface ImageBoundsProvider {
        /**
         * Read again on every matrix update, so the bounds may change between gestures.
         */
        Rect getImageBounds();
    }

    private final ImageView imageView;
    /**
     * The one matrix changed by every gesture; apply copies it to the view after each change.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageBoundsProvider boundsProvider;
    /**
     * Defaults apply until the setters are called: pinch stays between 1 and 3.
     */
    private float minScale = 1f;
    private float mediumScale = 2f;
    private float maxScale = 3f;
    private float lastX;
    private float lastY;
    private boolean rotatable;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // MATRIX scale type is needed for setImageMatrix to control how the image is drawn.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The wanted scale is clamped and turned into a relative factor: at scale 2.5 a
                // pinch factor of 1.5 asks for 3.75, clamped to 3, so the matrix is scaled by 3 /
                // 2.5 = 1.2.
                float target = Math.max(minScale, Math.min(maxScale, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                // Scaling about the focus point keeps the spot between the fingers where it is.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public boolean onTouch(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch or with two fingers, so a pinch does not also
                // drag the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                // The last point is updated on every move, even unused ones, so the first drag
                // after a pinch starts without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The length of the first column of the matrix is the scale, which stays correct if the
        // matrix also holds a rotation.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Scales about the view's centre. */
    public void setScale(float scale) {
        // Relative factor from the current scale: going from 1.5 to 3 scales by 2; no clamping to
        // the scale limits.
        float factor = scale / getScale();
        matrix.postScale(factor, factor, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        apply();
    }

    /** Puts a new image in the middle of the view at scale 1. */
    public void reset() {
        // The matrix is cleared first, so any earlier zoom and pan are dropped.
        matrix.reset();
        Drawable d = imageView.getDrawable();
        if (imageView.getWidth() == 0 || imageView.getHeight() == 0) {
            // Not laid out yet: the image is centred once the view has its size, keeping a scale
            // set meanwhile.
            imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes that still give a zero size are ignored and the listener stays
                    // registered.
                    if (v.getWidth() == 0 || v.getHeight() == 0) {
                        return;
                    }
                    // Removed on first use so the centring happens only once per reset.
                    v.removeOnLayoutChangeListener(this);
                    Drawable current = imageView.getDrawable();
                    if (current != null) {
                        // The drawable's centre is mapped through the current matrix, so a scale
                        // set before layout is kept and only the position changes.
                        float[] centre = {current.getIntrinsicWidth() / 2f, current.getIntrinsicHeight() / 2f};
                        matrix.mapPoints(centre);
                        matrix.postTranslate(v.getWidth() / 2f - centre[0], v.getHeight() / 2f - centre[1]);
                    }
                    apply();
                }
            });
        } else if (d != null) {
            // At scale 1 the image is offset by half the spare space: a 2000 px wide drawable in a
            // 1080 px view moves by (1080 - 2000) / 2 = -460.
            matrix.postTranslate((imageView.getWidth() - d.getIntrinsicWidth()) / 2f,
                    (imageView.getHeight() - d.getIntrinsicHeight()) / 2f);
        }
        // Also runs when layout is still pending, so the view gets the cleared matrix at once.
        apply();
    }

    private void apply() {
        Drawable d = imageView.getDrawable();
        if (d != null && boundsProvider != null) {
            // The drawable's intrinsic rectangle is mapped through the matrix to find where it is
            // now drawn.
            Rect bounds = boundsProvider.getImageBounds();
            RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(image);
            float dx = 0;
            float dy = 0;
            // Only an image at least as wide as the bounds is pulled back; with bounds 100 to 900
            // and the image's left edge at 150, dx is -50 so that edge lands on 100.
            if (image.width() >= bounds.width()) {
                if (image.left > bounds.left) dx = bounds.left - image.left;
                else if (image.right < bounds.right) dx = bounds.right - image.right;
            }
            // Same rule vertically; an image smaller than the bounds is left where it is on that
            // axis.
            if (image.height() >= bounds.height()) {
                if (image.top > bounds.top) dy = bounds.top - image.top;
                else if (image.bottom < bounds.bottom) dy = bounds.bottom - image.bottom;
            }
            // The correction is added after the gesture's change, so the matrix the view gets is
            // already inside the bounds.
            matrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(matrix);
    }

    public void setImageBoundsProvider(ImageBoundsProvider provider) {
        this.boundsProvider = provider;
    }

    public void setMinimumScale(float scale) {
        minScale = scale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isRotatable() {
        return rotatable;
    }
}
