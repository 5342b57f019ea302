/*
 * Pages through image paths, creating one FullImageFragment per path; a null list counts as zero
 * pages.
 */
package com.lanvavio.android.hk591new.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ViewGroup;

import com.lanvavio.android.hk591new.ui.fragment.FullImageFragment;

import java.util.List;

public class PhotoPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private List<String> photoPaths;

    public PhotoPagerAdapter(FragmentManager fm, List<String> photoPaths) {
        super(fm);
        this.photoPaths = photoPaths;
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions, or a null list, return null instead of a fragment.
        if (photoPaths != null && photoPaths.size() > position) {
            String path = photoPaths.get(position);
            return FullImageFragment.newInstance(path);
        }
        return null;
    }

    @Override
    public int getCount() {
        return photoPaths != null ? photoPaths.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
