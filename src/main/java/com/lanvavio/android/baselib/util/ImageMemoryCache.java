/*
 * Caches decoded bitmaps for its owning loader; LruCache evicts the least recently used entries
 * when their summed byte weight exceeds maxSize.
 */
package com.lanvavio.android.baselib.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ImageLoader's memory cache: bitmaps by key, sized by their bytes, so maxSize is a byte budget.
 */
class ImageMemoryCache extends LruCache<String, Bitmap> {
    final ImageLoader owner;

    ImageMemoryCache(ImageLoader owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // A 200×100 RGB_565 bitmap has 400 bytes per row, so it weighs 40,000.
        return value.getRowBytes() * value.getHeight();
    }
}
