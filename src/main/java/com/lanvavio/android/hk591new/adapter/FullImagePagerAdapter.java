/*
 * Supplies one full-screen image fragment per path to a ViewPager. FragmentPagerAdapter keeps the
 * fragments it creates in the FragmentManager and calls getItem only when a page's fragment does
 * not yet exist.
 */
package com.lanvavio.android.hk591new.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvavio.android.hk591new.fragment.FullImageViewFragment;

import java.util.List;

public class FullImagePagerAdapter extends FragmentPagerAdapter {

    private List<String> imagePaths;

    public FullImagePagerAdapter(FragmentManager fm, List<String> imagePaths) {
        super(fm);
        this.imagePaths = imagePaths;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Delegates to the default behaviour, which detaches the fragment rather than removing it.
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return imagePaths != null ? imagePaths.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the path list return null.
        if (imagePaths != null && imagePaths.size() > position) {
            return FullImageViewFragment.newInstance(imagePaths.get(position));
        }
        return null;
    }
}
