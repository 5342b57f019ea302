/*
 * Holds decoded bitmaps in an LruCache whose entries are weighed by their pixel bytes, so the
 * least recently used ones are dropped once the total passes maxSize.
 */
package com.android.baselib.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ImageLoader's memory cache: bitmaps by key, sized by their bytes, so maxSize is a byte budget.
 */
class BitmapMemoryCache extends LruCache<String, Bitmap> {
    final ImageLoader imageLoader;

    BitmapMemoryCache(ImageLoader imageLoader, int maxSize) {
        super(maxSize);
        this.imageLoader = imageLoader;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Row bytes times height is the pixel storage: a 100×50 ARGB_8888 bitmap has 400 bytes per
        // row and weighs 20,000.
        return value.getRowBytes() * value.getHeight();
    }
}
