package com.lanvavio.android.hk591new.ui.main.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.i;

import java.util.List;

/**
 * Pages are served straight from the list passed in. The list is not copied, so later changes to
 * it show through.
 */
public class MainFragmentAdapter extends i {

    private List<Fragment> fragments;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        // A null list, or a position at or past its size, yields null instead of throwing.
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
