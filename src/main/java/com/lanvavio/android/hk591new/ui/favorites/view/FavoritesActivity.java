/*
 * Builds three fragment pages (two favourites lists for the same list id, plus the new-homes list)
 * and keeps three tab labels in step with the pager. Tab clicks and swipes both go through
 * selectTab: a click moves the pager, and a swipe marks the tab. The tabs use the same index order
 * as the fragment list. The back button closes the screen.
 */
package com.lanvavio.android.hk591new.ui.favorites.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.ui.favorites.view.fragment.NewHouseFavFragment;
import com.lanvavio.android.hk591new.ui.favorites.view.fragment.UserHouseFavFragment;
import com.lanvavio.android.hk591new.ui.main.pager.MainFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the rent and sale favourites of the list named by "listId" (UserHouseFavFragment, tab
 * index "0" and "1") and the new homes' favourites (NewHouseFavFragment), one page per tab.
 */
public class FavoritesActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Record type code of each house tab: index "0" is rent (channel "1"), "1" is sale (channel "2").
     */
    public String[] typeCodes = new String[]{"1", "2"};

    private ViewPager viewPager;
    private TextView[] tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // The list id used when no "listId" extra is given.
        String listId = "01";
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("listId") != null) {
            listId = extras.getString("listId");
        }

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(UserHouseFavFragment.newInstance(listId, "0"));
        fragments.add(UserHouseFavFragment.newInstance(listId, "1"));
        fragments.add(NewHouseFavFragment.newInstance());

        // Tabs are in the same order as the fragments, so tab i selects page i.
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tv_fav_rent),
                (TextView) findViewById(R.id.tv_fav_sale),
                (TextView) findViewById(R.id.tv_fav_new_house)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.ib_fav_back).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.fav_view_pager);
        // With three pages and a limit of three, every page stays alive while switching tabs
        // instead of being rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the first tab at start. The pager is already on page 0, so only the tab's state
        // changes.
        selectTab(0);
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        // When called from onPageSelected, the pager is already on this page, so the guard skips a
        // second move.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_fav_back) {
            finish();
        } else {
            // Matches the clicked view by identity against the three tabs, so any other view using
            // this listener does nothing.
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i] == v) {
                    selectTab(i);
                }
            }
        }
    }
}
