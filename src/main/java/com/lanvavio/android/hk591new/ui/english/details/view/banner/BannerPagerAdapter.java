/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page's key object is the view itself:
 * instantiateItem attaches it and destroyItem detaches it.
 */
package com.lanvavio.android.hk591new.ui.english.details.view.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<View> items = new ArrayList<>();

    /**
     * Copies the list, so later changes to the caller's list leave the pages as they are. Null or
     * empty input gives zero pages.
     */
    public BannerPagerAdapter(List<View> itemList) {
        if (itemList != null && itemList.size() > 0) {
            items.addAll(itemList);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (items != null && items.size() > position) {
            View view = items.get(position);
            if (view!=null){
                container.removeView(view);
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (items != null && items.size() > position) {
            View view = items.get(position);
            if (view!=null){
                // addView throws on a child that already has a parent, so the view is detached
                // first. removeAllViews also drops any siblings in that old parent.
                ViewGroup vp = (ViewGroup) view.getParent();
                if (vp != null) {
                    vp.removeAllViews();
                }
                container.addView(view);
                return view;
            }
        }
        // Out-of-range positions and null entries give null as the page key.
        return null;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }

}
