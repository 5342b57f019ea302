/*
 * Image view whose touch handling, scale and bounds are all delegated to a PhotoViewAttacher
 * created in the constructor. Setting a new drawable resets the attacher so the new image starts
 * centred at scale 1, and the crop screen supplies the bounds the image must keep covering.
 */
package com.lanvavio.android.hk591new.photocrop.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that the user zooms and pans, with the image kept over the crop box. */
public class PhotoView extends AppCompatImageView {
    /**
     * Owns the image matrix; the view holds no zoom state of its own.
     */
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The attacher returns true for every event, so this view consumes all touches, including
        // those that never move the image.
        return attacher.onTouch(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable from its attributes before this field is
        // assigned, so the null check keeps that early call from failing.
        if (attacher != null) {
            attacher.reset();
        }
    }

    public void setImageBoundsProvider(PhotoViewAttacher.ImageBoundsProvider provider) {
        // Passed straight through; the attacher reads these bounds every time it updates the
        // matrix.
        attacher.setImageBoundsProvider(provider);
    }

    public void setMinimumScale(float scale) {
        attacher.setMinimumScale(scale);
    }

    public void setMediumScale(float scale) {
        attacher.setMediumScale(scale);
    }

    public void setMaximumScale(float scale) {
        attacher.setMaximumScale(scale);
    }

    public void setScale(float scale) {
        // Scales about the view's centre, skipping the minimum and maximum that the pinch gesture
        // keeps.
        attacher.setScale(scale);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setRotatable(boolean rotatable) {
        // Stored in the attacher; no rotation gesture is handled there.
        attacher.setRotatable(rotatable);
    }
}
