/*
 * Serves a fixed list of ready-made views as ViewPager pages. instantiateItem attaches the view at
 * a position and returns the view itself as the page key, and destroyItem removes it.
 * isViewFromObject therefore matches by identity.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {

    private List<View> pages = new ArrayList<>();

    /**
     * Copies the views into the adapter's own list. A null or empty argument gives zero pages.
     */
    public HomeViewPagerAdapter(List<View> pages) {
        if (pages != null && pages.size() > 0) {
            this.pages.addAll(pages);
        }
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
    public int getCount() {
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pages != null && pages.size() > position) {
            View view = pages.get(position);
            if (view != null) {
                // A view still attached elsewhere is detached first, because adding a view that
                // already has a parent throws.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(view);
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
