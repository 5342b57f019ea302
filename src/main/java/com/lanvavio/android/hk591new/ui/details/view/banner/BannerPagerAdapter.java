/*
 * Supplies a ViewPager with a fixed list of ready-made page views. Each page's key object is the
 * view itself, so a page is attached to the container when instantiated and detached when
 * destroyed. The list is set once at construction.
 */
package com.lanvavio.android.hk591new.ui.details.view.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    /**
     * A null or empty argument leaves the pager with no pages. Otherwise the view references go
     * into the adapter's own list, so later changes to the caller's list do not alter the pages.
     */
    public BannerPagerAdapter(List<View> itemViews) {
        if (itemViews != null && itemViews.size() > 0) {
            views.addAll(itemViews);
        }
    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Keys are the page views themselves, so identity is enough to match a view to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (views != null && views.size() > position) {
            View view = views.get(position);
            if (view != null) {
                // A view can have only one parent, so a parent it still has is emptied before the
                // view is added here. This also removes that parent's other children.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(view);
                return view;
            }
        }
        // A position past the list yields null as the page key.
        return null;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (views != null && views.size() > position) {
            View view = views.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }
    }
}
