/*
 * Supplies a fixed list of fragments to a ViewPager, one page per entry, through
 * FragmentPagerAdapter, which keeps each fragment it creates in the FragmentManager. getCount
 * reports 0 for a null list, and getItem returns null for a position past the end.
 */
package com.lanvavio.android.hk591new.ui.main.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments != null && fragments.size() > position) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (fragments != null)
            return fragments.size();
        return 0;
    }
}
