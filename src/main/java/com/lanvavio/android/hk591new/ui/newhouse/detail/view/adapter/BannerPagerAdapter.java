/*
 * Pages a fixed list of ready-made views through a ViewPager, one view per page. instantiateItem
 * attaches the view at a position to the pager's container and returns that same view as the page
 * key. isViewFromObject matches keys by identity, destroyItem detaches the view again, and a null
 * list counts as zero pages.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<View> views;

    public BannerPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so comparing by identity is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views != null && views.size() > position) {
            View view = views.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays null when the position is past the end of the list or its entry is null, and in
        // that case nothing is added to the container.
        Object obj = null;
        if (views != null && views.size() > position) {
            View view = views.get(position);
            if (view != null) {
                // a recycled view may still be attached to its old parent
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(view);
                obj = view;
            }
        }
        return obj;
    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }
}
