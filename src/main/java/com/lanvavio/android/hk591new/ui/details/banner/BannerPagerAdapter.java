/*
 * Serves a fixed list of pre-built views to a ViewPager, one page per view. The list is copied in
 * the constructor, so later changes to the caller's list do not affect the pager. Each page's key
 * object is the view itself, which is how isViewFromObject matches a page to its view.
 */
package com.lanvavio.android.hk591new.ui.details.banner;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<>();

    public BannerPagerAdapter(List<View> viewItems) {
        if (viewItems != null
                && viewItems.size() > 0) {
            views.addAll(viewItems);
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
    public Object instantiateItem(ViewGroup container, int position) {
        if (views != null
                && views.size() > position) {
            View view = views.get(position);
            if (view != null) {
                // A view can have only one parent. If it is still attached somewhere, that parent
                // is emptied before the view is added to the container.
                ViewGroup group = (ViewGroup) view.getParent();
                if (group != null) {
                    group.removeAllViews();
                }
                container.addView(view);
                return view;
            }
        }

        // Positions outside the list, or null entries, produce no page.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views != null
                && views.size() > position) {
            View view = views.get(position);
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
