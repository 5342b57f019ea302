/*
 * Pages a list of prebuilt views in a ViewPager. Each page object is the View itself:
 * instantiateItem attaches it to the container and returns it, isViewFromObject matches by
 * identity, and destroyItem detaches the view at that position.
 */
package com.lanvavio.android.hk591new.ui.detailsList.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();


    /**
     * A null or empty list leaves the current pages in place but still notifies the pager.
     * Otherwise the view references are copied into this adapter's own list.
     */
    public void setViews(List<View> views) {
        if (views != null && views.size() > 0) {
            if (this.views == null) {
                this.views = views;
            } else {
                this.views.clear();
                this.views.addAll(views);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views != null && views.size() > position) {
            View itemView = views.get(position);
            if (itemView != null) {
                // A View can have only one parent, so any earlier parent is emptied before
                // addView. This removes every child of that parent, not just this view.
                ViewGroup parent = (ViewGroup) itemView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                container.addView(itemView);
                return itemView;
            }

            return null;
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views != null && views.size() > position) {
            View itemView = views.get(position);
            if (itemView != null) {
                container.removeView(itemView);
            }
        }
    }

}
