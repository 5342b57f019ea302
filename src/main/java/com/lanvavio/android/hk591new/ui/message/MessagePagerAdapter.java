/*
 * Serves pages straight from a list of ready-made views that the owner edits through getViews().
 * The adapter never inflates or caches anything itself.
 */
package com.lanvavio.android.hk591new.ui.message;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The message screen's pages, one view each; the screen fills getViews() and notifies.
 */
public class MessagePagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    public List<View> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so one still attached from an earlier instantiate is
        // detached before being added again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all of them and edits to
        // the list show up.
        return POSITION_NONE;
    }
}
