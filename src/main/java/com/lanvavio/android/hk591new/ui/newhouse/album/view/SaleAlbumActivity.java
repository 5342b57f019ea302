/*
 * Shows a full-screen, swipeable album of photos passed in the launching intent, opened at a
 * requested position. onCreate makes the status bar transparent, init wires the close button and
 * the pager's page listener, and readIntentExtras then reads "position" and "img_list" and hands
 * them to showImages. showImages builds one page per entry that is non-null and has a non-empty
 * image URL. The page counter depends on imageCount, which showImages writes and the page listener
 * reads. The Back key and the close button both finish the activity.
 */
package com.lanvavio.android.hk591new.ui.newhouse.album.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.house.detail.data.PhotoItem;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.BannerPagerAdapter;
import com.lanvavio.android.hk591new.view.HackyViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SaleAlbumActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private HackyViewPager viewPager;
    private TextView pageCounter;
    /**
     * Number of pages actually built. showImages writes it and the page listener reads it. It
     * stays 0 when no usable list arrives.
     */
    private int imageCount = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requested before setContentView, because the platform only accepts window features
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and above, content is laid out behind a fully transparent status bar. On the
        // same API levels init shows top_view and passes it to applyStatusBarHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0X00000000);
        }
        setContentView(R.layout.activity_sale_album);
        // init must run first, because showImages writes to pageCounter and viewPager, which init
        // looks up.
        init();
        readIntentExtras(getIntent());
    }

    private void closeAlbum() {
        finish();
    }

    private void readIntentExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int currItem = JsonUtils.getBundleInt(bundle, "position");
            if (bundle.containsKey("img_list")) {
                List<PhotoItem> imageList = (List<PhotoItem>) bundle.getSerializable("img_list");
                showImages(currItem, imageList);
            }
        }
    }

    private void init() {
        View topView = findViewById(R.id.top_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topView);
        } else {
            topView.setVisibility(View.GONE);
        }
        findViewById(R.id.iv_close).setOnClickListener(this);
        pageCounter = (TextView) findViewById(R.id.tv_page_counter);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setCanScroll(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first of five pages shows "1/5".
                pageCounter.setText("" + (position + 1) + "/" + imageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showImages(int currItem, List<PhotoItem> imageList) {
        if (imageList == null || imageList.size() <= 0)
            return;
        List<View> bannerViewList = new ArrayList<>();
        // Starts at the requested index and moves left once for each skipped entry before it, so
        // it still points at the same photo in the filtered list.
        int currPage = currItem;
        for (int i = 0; i < imageList.size(); i++) {
            PhotoItem mProjectPlanItem = imageList.get(i);
            // Example: entries [valid, null, valid, valid] with currItem 3 skips index 1 (1 < 3),
            // leaving currPage 2. That gives three pages, opening on the one that was index 3.
            if (mProjectPlanItem == null || TextUtils.isEmpty(mProjectPlanItem.getImageUrl())) {
                if (i < currItem)
                    currPage--;
                continue;
            }
            String url = mProjectPlanItem.getImageUrl();
            View bannerView = LayoutInflater.from(this).inflate(R.layout.item_new_house_detail_album, null);
            PhotoView mHouseImageView = (PhotoView) bannerView.findViewById(R.id.album_image_view);
            ImageLoader.getInstance().loadUrlWithDefault(url, mHouseImageView);
            bannerViewList.add(bannerView);
        }
        imageCount = bannerViewList.size();
        // Clamps an index past the end, e.g. currItem 7 with 5 pages becomes 4 and shows "5/5".
        if (currPage >= imageCount)
            currPage = imageCount - 1;
        pageCounter.setText("" + (currPage + 1) + "/" + imageCount);
        if (viewPager != null) {
            BannerPagerAdapter adapter = new BannerPagerAdapter(bannerViewList);
            viewPager.setAdapter(adapter);
            // Set after setAdapter so the pager has pages to select.
            viewPager.setCurrentItem(currPage);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Back is consumed on both down and up, so the default back handling never runs. Only the
        // first, non-repeated down calls closeAlbum, so holding the key finishes once.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                closeAlbum();
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                closeAlbum();
                break;
        }
    }
}
