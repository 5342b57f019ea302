/*
 * Static helpers for preparing photos. decodeSampledFile first reads only the bounds, to pick a
 * power-of-two sample, and then decodes. The rotation that readExifRotation reads feeds
 * rotateBitmap, and that result can be passed to saveBitmap.
 */
package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files for upload: decoded at a size (sampled down by powers of two), turned upright by
 * their EXIF rotation, and written back as JPEG.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1280;

    /** Decodes a photo sampled down until its long side is near 1280 pixels; null if unreadable. */
    public static Bitmap decodeFile(String path) {
        return decodeSampledFile(path, MAX_SIDE, MAX_SIDE);
    }

    /** Decodes a photo sampled down by powers of two until it fits about width x height. */
    public static Bitmap decodeSampledFile(String path, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The sample doubles while halving again would still leave either side at least the
        // target. For 4000x3000 aimed at 1280x1280: 4000/2 = 2000 ≥ 1280, so sample becomes 2;
        // then 1000 and 750 are both below, so it stays 2 and decodes 2000x1500. A zero or
        // negative target keeps the sample at 1.
        while (width > 0 && height > 0 && (bounds.outWidth / (sample * 2) >= width || bounds.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The clockwise rotation in degrees the photo's EXIF asks for (0 when none or unreadable). */
    public static int readExifRotation(String path) {
        try {
            // Only the three plain rotations are mapped; mirrored and transposed orientations give
            // 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotating with the full source rectangle fits the output to the rotated bounds, so a
        // 2000x1500 image at 90 degrees comes out 1500x2000.
        matrix.postRotate(degree);
        // A new bitmap is returned with filtering on; the source is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap to the path as JPEG; false when it could not. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // Missing parent folders are created; if that fails, opening the stream below fails
            // and false is returned.
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 80, and compress's own false is passed through.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }
}
