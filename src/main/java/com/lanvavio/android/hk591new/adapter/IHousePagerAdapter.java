/*
 * Pages a list of Views passed in at construction. instantiateItem adds the View at a position to
 * the container and returns it as the page key. destroyItem removes that View again, and
 * isViewFromObject matches view and key by identity.
 */
package com.lanvavio.android.hk591new.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class IHousePagerAdapter extends PagerAdapter {

    private List<View> views;

    public IHousePagerAdapter(List<View> views) {
        this.views = views;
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
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions past the list, or null entries, produce no page and return null.
        if (views != null && views.size() > position) {
            View view = views.get(position);
            if (view != null) {
                // A View may have only one parent, and addView would throw otherwise, so any
                // existing parent is emptied first. This removes every child of that parent, not
                // just this View.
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
