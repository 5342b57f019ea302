/*
 * A Glide bitmap transformation that crops the centre square of an image into a circle and draws a
 * ring of a given width and colour over its edge. The constructor builds the ring paint once.
 * transform hands each source bitmap to circleCrop, which cuts the square, fills a circle with it
 * through a shader on a bitmap taken from Glide's pool, and then strokes the ring on top.
 */
package com.lanvavio.android.hk591new.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class CircleTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private Paint borderPaint;
    private float borderWidth;

    /**
     * borderWidth is used twice: as the stroke width of the ring, and in circleCrop to shrink the
     * crop square by half of it.
     */
    public CircleTransformation(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        //创建画笔工具
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * 进行圆形变换
     *
     * （1）创建新的目标图片，一个正方形的bitmap的正中间画了一个圆
     * （2）补充borderWidth宽度的环形效果
     */
    private Bitmap circleCrop(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        //边界效验
        if (source == null) return null;
        //获取我们要变换的图片尺寸（去除掉一半borderWidth的长度）
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
        //新建一个将图片“打散”的矩形
        int x = (source.getWidth() - size) / 2;
        // Centring example: a 200x150 source with borderWidth 4 gives size (int)(150 - 2) = 148, x
        // = (200 - 148) / 2 = 26 and y = (150 - 148) / 2 = 1.
        int y = (source.getHeight() - size) / 2;
        //针对图片进行一个操作，然后产生一个待变换的矩形
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        //创建目标图片
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Falls back to a fresh ARGB_8888 bitmap when the pool returns null, so the canvas always
        // has a target.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        //创建画布
        Canvas canvas = new Canvas(result);
        //创建画笔
        Paint paint = new Paint();
        //新建渲染
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // The shader bitmap is exactly size by size, so the circle of radius size/2 is filled with
        // the square's own pixels, and CLAMP never stretches an edge into view.
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        //绘制圆
        canvas.drawCircle(r, r, r, paint);
        //边框画笔不为空，画一个圆环（宽度为：borderWidth）
        if (borderPaint != null) {
            // A stroke is centred on its path, so a radius of r - borderWidth/2 keeps the ring
            // inside the bitmap; with size 148 and width 4, r = 74, the path sits at 72 and the
            // ring spans 70 to 74.
            float borderRadius = r - (borderWidth / 2);
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    /**
     * 重写父类方法(abstract)，此处不写入任何摘要
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    /**
     * 对图片进行圆形变换
     */
    @Override
    protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // The output side comes from the source bitmap, not from outWidth and outHeight.
        return circleCrop(pool, source);
    }

}
