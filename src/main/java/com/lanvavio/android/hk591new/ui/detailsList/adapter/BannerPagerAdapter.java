/*
 * Serves a fixed list of ready-made views to a ViewPager, one view per page. setPageViews replaces
 * the list and notifies the pager. instantiateItem attaches the view for a position to the
 * container and returns that view as the page key, which isViewFromObject compares by identity.
 * destroyItem detaches the view again.
 */
package com.lanvavio.android.hk591new.ui.detailsList.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<View> pageViews = new ArrayList<>();

    /**
     * 给Adapter赋值
     * @param views 需要加载的view list
     */
    public void setPageViews(List<View> views) {
        // Null or empty input leaves the current pages as they were, but the pager is still
        // notified.
        if (views != null && views.size() > 0) {
            if (pageViews == null) {
                pageViews = views;
            } else {
                // The views are copied into the adapter's own list, so later changes to the
                // caller's list do not alter the pages.
                pageViews.clear();
                pageViews.addAll(views);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (pageViews != null) {
            return pageViews.size();
        }

        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (pageViews != null && pageViews.size() > position) {
            View view = pageViews.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pageViews != null && pageViews.size() > position) {
            View view = pageViews.get(position);
            if (view != null) {
                // A view can have only one parent, so it is detached first; removeAllViews empties
                // that whole old parent, not just this view.
                ViewGroup viewGroup = (ViewGroup) view.getParent();

                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }

                container.addView(view);

                return view;
            }
        }

        return null;
    }
}
