package com.lanvavio.android.hk591new.view.dropDownMultiPager.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Maps ViewPager's page position to one of three handlers. 0 is the centred page, and -1 and 1 are
 * one full page width to the left or right.
 */
public abstract class LMPageTransformer implements ViewPager.PageTransformer
{

    @Override
    public void transformPage(View page, float position)
    {
        // Exactly -1 still goes to the left handler and exactly 1 to the right one. Only positions
        // past them count as offscreen.
        if (position < -1)
        { // [-Infinity,-1)
            // This page is way off-screen to the left.
            this.transformOffscreen(page, position);

        }
        else if (position <= 0)
        { // [-1,0]
            this.transformLeftPage(page, position);

        }
        else if (position <= 1)
        { // (0,1]
            this.transformRightPage(page, position);

        }
        else
        { // (1,+Infinity]
            // This page is way off-screen to the right.
            this.transformOffscreen(page, position);
        }
    }

    /**
     * 离屏变换
     *
     * @param page
     * @param position
     */
    public abstract void transformOffscreen(View page, float position);

    /**
     * 左屏变换
     *
     * @param page
     * @param position
     */
    public abstract void transformLeftPage(View page, float position);

    /**
     * 右屏变换
     *
     * @param page
     * @param position
     */
    public abstract void transformRightPage(View page, float position);

}
