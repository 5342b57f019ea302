/*
 * Feeds a fixed list of pre-built views to a ViewPager, one page per list entry. The pager calls
 * instantiateItem to attach the view at a position to its container and destroyItem to detach it
 * again. The view itself is the page key, which isViewFromObject matches by identity.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<View> views;

    public BannerPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        if (views != null)
            return views.size();
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views != null && views.size() > position) {
            View item = views.get(position);
            if (item != null) {
                // A view that still has a parent from an earlier attach cannot be added again, so
                // that parent is emptied first to keep addView from throwing.
                ViewGroup viewGroup = (ViewGroup) item.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                container.addView(item);
                return item;
            }
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the list's view at this position; a position at or past the end of the list
        // does nothing.
        if (views != null && views.size() > position) {
            View item = views.get(position);
            if (item != null) {
                container.removeView(item);
            }
        }
    }
}
