/*
 * Serves a changeable list of ready-made Views to a ViewPager. Pages are appended with addPages or
 * addPage, or the list is replaced with setPages. instantiateItem attaches the page at a position
 * and returns the View itself as the page key, which isViewFromObject then compares by identity.
 * destroyItem detaches that page again.
 */
package com.lanvavio.android.hk591new.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter {

    private List<View> pages = new ArrayList<>();

    /**
     * Appends the batch only when the list does not already hold every item in it, so a batch that
     * partly overlaps is added whole. Rebuilds the list first if setPages set it to null.
     */
    public void addPages(List<View> items) {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        if (!pages.containsAll(items)) {
            pages.addAll(items);
        }
    }

    public void addPage(View view) {
        if (pages != null && view != null) {
            pages.add(view);
        }
    }

    public void setPages(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pages != null && pages.size() > position) {
            View v = pages.get(position);
            if (v != null) {
                container.removeView(v);
            }
        }
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pages != null && pages.size() > position) {
            View view = pages.get(position);
            if (view != null) {
                // A View can have only one parent, and addView throws if it already has one. So
                // any existing parent is emptied first, which removes all of that parent's
                // children.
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
