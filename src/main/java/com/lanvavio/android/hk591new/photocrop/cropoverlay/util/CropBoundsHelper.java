/*
 * Computes the rectangle that a bitmap occupies when it is scaled to fit a view without cropping
 * and centred in it, in view pixels.
 */
package com.lanvavio.android.hk591new.photocrop.cropoverlay.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/** Where a bitmap of a view's content stands inside that view, centred and scaled to fit. */
public final class CropBoundsHelper {
    private CropBoundsHelper() {
    }

    public static Rect getImageRect(Bitmap bitmap, View view) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // With a missing bitmap or a zero size on either side there is nothing to scale, so the
        // whole view is returned.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || viewWidth == 0 || viewHeight == 0) {
            return new Rect(0, 0, viewWidth, viewHeight);
        }
        // The smaller ratio makes the whole bitmap fit: a 2000x1000 bitmap in a 1080x1920 view
        // gives min(0.54, 1.92) = 0.54 and a 1080x540 image.
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // The spare space is split evenly: (1920 - 540) / 2 = 690, giving Rect(0, 690, 1080, 1230)
        // in the example.
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
