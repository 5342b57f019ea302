/*
 * Builds every page up front into one flat list: VR covers, then video covers, then pictures. Each
 * run is opened by startGroup, which records where the run starts and adds its tab. groupNames,
 * groupStarts and groupTabs are parallel lists indexed by group, and a group's pages run from its
 * start up to the next group's start (groupEnd). startPage turns the opening extras into a page
 * index, and showPlace keeps the tabs and the counter in step as the pager moves.
 */
package com.lanvavio.android.hk591new.ui.newhouse.album.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.house.detail.data.PhotoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.VideoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.VrItem;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.DetailClickTracker;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.BannerPagerAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.video.NewHouseVideoActivity;
import com.lanvavio.android.hk591new.ui.newhouse.vr.NewHouseVrActivity;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.view.HackyViewPager;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A new home's album: its VR tours (vr_list, under vr_name), videos (video_list, under
 * video_name) and picture groups (img_list: maps of "name" and "img", a list of PhotoItem), one
 * page each, with a tab per group and the page's place in its group. It opens on the group named
 * img_name at img_position. A VR page opens the tour, a video page its video page. The contact
 * bar is bound from the same extras (see DetailClickTracker).
 */
public class PhotoAlbumActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Null names are stored as empty strings, so the list never holds null.
     */
    private final List<String> groupNames = new ArrayList<>();
    /** The first page of each group, in the order of groupNames. */
    private final List<Integer> groupStarts = new ArrayList<>();
    /**
     * Same index as groupNames; showPlace recolours these.
     */
    private final List<TextView> groupTabs = new ArrayList<>();
    /**
     * Filled by addPages before the adapter is set, and not changed after.
     */
    private final List<View> pages = new ArrayList<>();
    private HackyViewPager viewPager;
    private TextView pageCounter;
    private LinearLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_house_photo_album);
        View topView = findViewById(R.id.top_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topView);
        }
        findViewById(R.id.iv_close).setOnClickListener(this);
        pageCounter = findViewById(R.id.tv_page_counter);
        tabLayout = findViewById(R.id.album_group_tabs);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setCanScroll(true);
        Bundle bundle = getIntent().getExtras();
        // Called before the null check, so it also gets a null bundle when the activity has no
        // extras.
        new DetailClickTracker(this, bundle, null);
        if (bundle != null) {
            addPages(bundle);
        }
        // With no extras the pager gets an empty list, and the counter keeps its laid-out text.
        viewPager.setAdapter(new BannerPagerAdapter(pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPlace(position);
            }
        });
        // The pages must exist before this, since startPage reads the group starts that addPages
        // built.
        int start = startPage(JsonUtils.getBundleString(bundle, "img_name"),
                bundle == null ? 0 : bundle.getInt("img_position", 0));
        viewPager.setCurrentItem(start, false);
        // Called directly so the tab colours and counter are set for the opening page, whether or
        // not the pager reports it as selected.
        showPlace(start);
    }

    private void addPages(Bundle bundle) {
        List<VrItem> vrList = (List<VrItem>) bundle.getSerializable("vr_list");
        // An empty list adds no group and no tab.
        if (vrList != null && vrList.size() > 0) {
            startGroup(JsonUtils.getBundleString(bundle, "vr_name"));
            for (final VrItem vr : vrList) {
                addMediaPage(vr.getCover(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PhotoAlbumActivity.this, NewHouseVrActivity.class);
                        // The VR page gets a copy of all this screen's extras plus url and title;
                        // the copy leaves this intent's extras unchanged.
                        Bundle extras = new Bundle(getIntent().getExtras());
                        extras.putString("url", vr.getUrl());
                        extras.putString("title", vr.getTitle());
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                });
            }
        }
        List<VideoItem> videoList = (List<VideoItem>) bundle.getSerializable("video_list");
        if (videoList != null && videoList.size() > 0) {
            startGroup(JsonUtils.getBundleString(bundle, "video_name"));
            for (final VideoItem video : videoList) {
                addMediaPage(video.getCover(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike VR, the video page gets only the url.
                        startActivity(new Intent(PhotoAlbumActivity.this, NewHouseVideoActivity.class).putExtra("url", video.getUrl()));
                    }
                });
            }
        }
        List<HashMap<String, Object>> groups = (List<HashMap<String, Object>>) bundle.getSerializable("img_list");
        if (groups == null) {
            return;
        }
        for (HashMap<String, Object> group : groups) {
            Object images = group == null ? null : group.get("img");
            // A group whose img is missing, not a list, or empty is skipped before startGroup, so
            // it gets no tab and takes no pages.
            if (!(images instanceof List) || ((List) images).isEmpty()) {
                continue;
            }
            startGroup(JsonUtils.getString(group, "name"));
            for (Object image : (List) images) {
                // Entries that aren't a PhotoItem still become pages, loaded with an empty url, so
                // the page count matches the list.
                String url = image instanceof PhotoItem ? ((PhotoItem) image).getImageUrl() : "";
                // Picture pages get no click listener; only VR and video covers open something.
                View page = LayoutInflater.from(this).inflate(R.layout.item_new_house_detail_album, null);
                PhotoView photoView = page.findViewById(R.id.album_image_view);
                ImageLoader.getInstance().loadUrlWithDefault(url, photoView);
                pages.add(page);
            }
        }
    }

    private void startGroup(String name) {
        // Read before the group's pages are added, so it is the index of the group's first page;
        // the tab's click keeps this value.
        final int start = pages.size();
        groupNames.add(name == null ? "" : name);
        groupStarts.add(start);
        TextView tab = new TextView(this);
        tab.setText(name);
        // Raw pixels, not dp.
        tab.setPadding(24, 12, 24, 12);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls smoothly, unlike the instant jump used on opening.
                viewPager.setCurrentItem(start);
            }
        });
        groupTabs.add(tab);
        tabLayout.addView(tab);
    }

    private void addMediaPage(String cover, View.OnClickListener onPlay) {
        View page = LayoutInflater.from(this).inflate(R.layout.item_new_house_detail_album, null);
        PhotoView photoView = page.findViewById(R.id.album_image_view);
        ImageLoader.getInstance().loadUrlWithDefault(cover, photoView);
        photoView.setOnClickListener(onPlay);
        pages.add(page);
    }

    /** The page of position within the group named name; the first page when there is no such group. */
    private int startPage(String name, int position) {
        // Example: VR on pages 0–1, one video on page 2 and a group "Exterior" on pages 3–7.
        // "Exterior" at position 2 finds group 2, start 3 and size 5, and returns 5. Position 7 is
        // out of range and returns 3, and an unknown name returns 0.
        int group = groupNames.indexOf(name == null ? "" : name);
        // An empty name returns 0 even when some group was stored with an empty name.
        if (group < 0 || TextUtils.isEmpty(name)) {
            return 0;
        }
        int start = groupStarts.get(group);
        int size = groupEnd(group) - start;
        return position >= 0 && position < size ? start + position : start;
    }

    private int groupEnd(int group) {
        // With the groups above, groupEnd(0) is 2 and groupEnd(2) is 8, the page count, since the
        // last group runs to the end.
        return group + 1 < groupStarts.size() ? groupStarts.get(group + 1) : pages.size();
    }

    /** The tab of the page's group is marked, and the counter reads the page's place in it ("2/5"). */
    private void showPlace(int position) {
        for (int i = 0; i < groupStarts.size(); i++) {
            // Groups don't overlap, so at most one is current and the counter is set once. For
            // page 5 in the example, group 2 is marked and the counter reads 3/5.
            boolean current = position >= groupStarts.get(i) && position < groupEnd(i);
            groupTabs.get(i).setTextColor(current ? Color.parseColor("#0C5FFE") : Color.parseColor("#999999"));
            if (current) {
                pageCounter.setText((position - groupStarts.get(i) + 1) + "/" + (groupEnd(i) - groupStarts.get(i)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener.
        if (view.getId() == R.id.iv_close) {
            finish();
        }
    }
}
