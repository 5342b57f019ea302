/*
 * Fades and shrinks ViewPager pages as they move away from the centre, with LMPageTransformer
 * sending each page to the left, right or off-screen method by its position. Scale falls linearly
 * toward minScale, and alpha is mapped from that scale onto the range minAlpha..1.
 */
package com.lanvavio.android.hk591new.view.dropDownMultiPager.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ZoomPageTransformer extends LMPageTransformer {

    ////最小缩放比例
    private float minScale = 0.70f;
    //最小透明度
    private float minAlpha = 0.3f;

    /**
     * Arguments outside 0..1 are dropped by the setters, so the defaults of 0.7 scale and 0.3
     * alpha stay in force.
     */
    public ZoomPageTransformer(float minAlpha, float minScale) {
        super();

        setMinAlpha(minAlpha);

        setMinScale(minScale);

    }

    @Override
    public void transformOffscreen(View page, float position) {
        // Only alpha is reset here, so a page's scale and translation stay as they were last set.
        ViewHelper.setAlpha(page, 0);
    }

    @Override
    public void transformLeftPage(View page, float position) {
        //计算缩放比例
        float scaleFactor = Math.max(minScale, 1 + position);

        final float pageHeight = page.getHeight();
        final float pageWidth = page.getWidth();
        //左Page位置偏移量
        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
        // Moves by (height - width) * (1 - scale) / 2, so a 400x800 page at scale 0.8 shifts 40 px
        // to the right.
        ViewHelper.setTranslationX(page, vertMargin - horzMargin);

        ViewHelper.setScaleX(page, scaleFactor);
        ViewHelper.setScaleY(page, scaleFactor);
        //透明度计算
        ViewHelper.setAlpha(page, minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));

    }

    @Override
    public void transformRightPage(View page, float position) {
        //计算缩放比例
        float scaleFactor = Math.max(minScale, 1 - position);

        final float pageHeight = page.getHeight();
        final float pageWidth = page.getWidth();
        //右Page位置偏移量
        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = pageWidth * (1 - scaleFactor) / 2;

        // The sign is mirrored, so the same page shifts 40 px to the left.
        ViewHelper.setTranslationX(page, horzMargin - vertMargin);

        ViewHelper.setScaleX(page, scaleFactor);

        ViewHelper.setScaleY(page, scaleFactor);

        ViewHelper.setAlpha(page, minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));
    }

    public void setMinAlpha(float minAlpha) {
        //监测参数有效性
        if (minAlpha >= 0 && minAlpha <= 1) {
            this.minAlpha = minAlpha;
        }
    }

    public void setMinScale(float minScale) {
        //监测参数有效性
        if (minScale >= 0 && minScale <= 1) {
            this.minScale = minScale;
        }
    }
}
