/*
 * Pager adapter that serves fragments by position from an in-memory list; addFragments appends a
 * batch, setFragments replaces the list with the caller's own instance, and a null list gives a
 * count of zero.
 */
package com.valtavik.fast.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused"})
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        fragments = new ArrayList<>();
    }

    public void addFragments(List<Fragment> fragments) {
        if (null == this.fragments) {
            this.fragments = new ArrayList<>();
        }
        if (!this.fragments.contains(fragments)) {
            this.fragments.addAll(fragments);
        }
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return null != fragments ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or beyond the list size, or a null list, yields null instead of throwing.
        return null != fragments && fragments.size() > position ? fragments.get(position) : null;
    }
}
