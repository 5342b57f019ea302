/*
 * Serves a fixed list of prebuilt Views as ViewPager pages. instantiateItem adds the view at a
 * position to the container and returns that view as the page key, destroyItem removes it again,
 * and isViewFromObject matches the two by identity.
 */
package com.lanvavio.android.hk591new.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 適配器V4包中的ViewPager
 */
public class ViewPagerAdapter2 extends PagerAdapter {
    private List<View> pages;

    public ViewPagerAdapter2(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Out-of-range positions and null pages return null rather than throwing.
        if (pages == null || pages.size() <= position) {
            return null;
        }
        View page = pages.get(position);
        if (page != null) {
            // A View can have only one parent, and addView throws IllegalStateException otherwise.
            // Clearing the old parent frees the page, though it removes all of that parent's
            // children.
            ViewGroup vp = (ViewGroup) page.getParent();
            if (vp != null) {
                vp.removeAllViews();
            }
            container.addView(page);
            return page;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pages != null && pages.size() > position) {
            View view = pages.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
