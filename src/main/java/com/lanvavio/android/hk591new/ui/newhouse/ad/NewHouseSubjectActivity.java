/*
 * Shows a paged list of new-house ads under a title bar that fades from transparent to white as
 * the page scrolls. init wires the views and a scroll listener that does two jobs: it asks for the
 * next page at the bottom and sets the look of the title bar. After 100 ms it sends a first-page
 * request and a loadPage(1) request. Each successful response fills the adapter and updates total
 * plus the share text and URL used by the share button. The fields page, total and loading are
 * shared by the scroll listener and the load callbacks to decide when another page may be
 * requested.
 */
package com.lanvavio.android.hk591new.ui.newhouse.ad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.ui.newhouse.ad.callback.AdListCallback;
import com.lanvavio.android.hk591new.ui.newhouse.ad.adapter.NewHouseAdListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAd;
import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAdLoader;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.widget.MyNestedScrollView;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class NewHouseSubjectActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageView imgBack;
    private ImageView imgShare;
    private NewHouseAdListAdapter adListAdapter;
    private NewHouseAdLoader loader;
    /**
     * Next page number to request: set back to 1 for a first-page load and raised by one after
     * each successful loadPage response.
     */
    private int page = 1;
    /**
     * Item count reported by the last response; it stays 0 until a response arrives, so the scroll
     * listener asks for no extra page before then.
     */
    private int total = 0;
    /**
     * True while a loadPage request is out, so that reaching the bottom again does not send a
     * duplicate request.
     */
    private boolean loading = false;
    private TextView tvTitle;
    private LinearLayout llTitlebar;
    private ShareHelper shareHelper;

    /**
     * Only ever replaced by a non-empty value from a response, while shareUrl takes whatever the
     * response holds.
     */
    private String shareContent = "";
    private String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets content draw under the now transparent status bar; the statusBar placeholder
            // set up in init keeps the title bar below it.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_new_house_subject_list);

        init();
    }

    private void init() {
        shareHelper = new ShareHelper(this);

        View statusBarPlace = findViewById(R.id.statusBar);

        // The placeholder takes the status bar height only where the window draws under the status
        // bar; otherwise it is hidden so no gap appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarPlace.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBarPlace);
        } else {
            statusBarPlace.setVisibility(View.GONE);
        }
        imgBack = findViewById(R.id.img_back);
        imgShare = findViewById(R.id.img_share);
        llTitlebar = findViewById(R.id.ll_titlebar);
        imgBack.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        // Read as a dimension in pixels; 75% of it is the scroll distance over which the title bar
        // fades in.
        float alphaMinAlpha = getResources().getDimension(R.dimen.alpha_min_alpha);
        MyNestedScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new MyNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(MyNestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once scrolled to the bottom
                if (v != null && v.getChildCount() > 0 &&
                        scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // The check above matches only when scrolled exactly to the bottom. A page is
                    // then requested if none is in flight and fewer items are shown than total,
                    // using the page field as the next page number.
                    if (!loading && adListAdapter.getItemCount() < total) {
                        loadPage(page);
                    }
                }
                // Fade the title bar in while scrolling
                int maxScroll = (int) (alphaMinAlpha * 0.75F);
                // At the top the bar is transparent with white icons and no title, and the status
                // bar goes back to its default icon colour.
                if (scrollY <= 0) {
                    imgBack.setImageResource(R.drawable.arrow_back);
                    imgShare.setImageResource(R.drawable.share_white_bg);
                    imgBack.setImageAlpha(0xff);
                    imgShare.setImageAlpha(0xff);
                    tvTitle.setVisibility(View.GONE);
                    llTitlebar.setBackgroundColor(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                } else if (scrollY >= maxScroll) {
                    // Past the fade distance the bar is solid white with dark icons and the title
                    // shown, and LIGHT_STATUS_BAR makes the status bar icons dark.
                    imgBack.setImageResource(R.drawable.arrow_back_black);
                    imgShare.setImageResource(R.drawable.share);
                    imgBack.setImageAlpha(0xff);
                    imgShare.setImageAlpha(0xff);
                    tvTitle.setVisibility(View.VISIBLE);
                    llTitlebar.setBackgroundColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                } else {
                    // Example: with maxScroll 300 and scrollY 100, titlebarAlpha is 0.333 and
                    // alpha is 85, giving a white bar about one third opaque and title text in
                    // grey (51,51,51) at that alpha.
                    float titlebarAlpha = (float) scrollY / maxScroll;
                    int alpha = (int) (titlebarAlpha * 0xff);
                    llTitlebar.setBackgroundColor(Color.argb(alpha, 0xff, 0xff, 0xff));
                    tvTitle.setTextColor(Color.argb(alpha, 51, 51, 51));
                    // Below alpha 60, about 23.5% of the fade distance, the white icons stay fully
                    // opaque because the bar is still nearly clear; above it the dark icons fade
                    // in with the bar. Status bar flags are left unchanged in this middle range.
                    if (alpha < 60) {
                        imgBack.setImageResource(R.drawable.arrow_back);
                        imgShare.setImageResource(R.drawable.share_white_bg);
                        imgBack.setImageAlpha(0xff);
                        imgShare.setImageAlpha(0xff);
                        tvTitle.setVisibility(View.GONE);
                    } else {
                        imgBack.setImageResource(R.drawable.arrow_back_black);
                        imgShare.setImageResource(R.drawable.share);
                        imgBack.setImageAlpha(alpha);
                        imgShare.setImageAlpha(alpha);
                        tvTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Turning off vertical scrolling makes the RecyclerView lay out all its rows inside the
        // outer scroll view, so all scrolling and bottom detection happen in MyNestedScrollView.
        recyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.getAppContext(),
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adListAdapter = new NewHouseAdListAdapter();
        adListAdapter.setClickListener(new HouseTypeSelectListener<NewHouseAd>() {
            @Override
            public void onSelect(View view, NewHouseAd data, int position) {
                openDetail(data.getId());
            }
        });
        recyclerView.setAdapter(adListAdapter);

        loader = new NewHouseAdLoader();

        // Both requests start after a 100 ms delay rather than during onCreate.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // This callback fills the list only for a non-empty result, always clearing first.
                // It resets page to 1 without raising it and leaves the loading flag alone; its
                // fail, error and empty handlers do nothing.
                loader.loadFirstPage("1", new AdListCallback() {
                    @Override
                    public void onSuccess(int i, List<NewHouseAd> ads, int count, JSONObject source) {
                        if (ads != null && ads.size() > 0) {
                            page = 1;
                            adListAdapter.clearItems();
                            adListAdapter.addItems(ads);
                            total = count;

                            String content = JsonUtils.getString(source, "share_content");
                            if (!TextUtils.isEmpty(content)) {
                                shareContent = content;
                            }
                            shareUrl = JsonUtils.getString(source, "fb_share_url");
                        }
                    }

                    @Override
                    public void onFail(int i) {
                    }

                    @Override
                    public void onError(int i) {
                    }

                    @Override
                    public void onEmpty(int i) {
                    }
                });

                // Sent right after the first-page request without waiting for it. Both success
                // handlers may clear and refill the adapter, so the list shows whichever response
                // is handled last.
                loadPage(1);
            }
        }, 100);
    }

    private void closePage() {
        finish();
    }

    /**
     * A null or empty id does nothing. The id is passed as the "id" extra, and the click event is
     * logged only when the detail screen opens.
     */
    private void openDetail(String houseId) {
        if (!TextUtils.isEmpty(houseId)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", "" + houseId);
            intent.putExtras(bundle);
            intent.setClass(mContext, NewHouseDetailActivity.class);
            mContext.startActivity(intent);
            EventTracker.trackEvent(NewHouseSubjectActivity.this, "示范单位", "new_house_subject", "示范单位物件点击");
        }
    }

    /**
     * With no connection it shows a toast and returns before setting loading, so a later scroll to
     * the bottom can try again.
     */
    private void loadPage(int page) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(mContext.getResources().getString(R.string.unable_connect_network));
            return;
        }

        // Asking for page 1 resets the counter, so the increment after success counts up from 1.
        if (page == 1) {
            this.page = 1;
        }
        loading = true;
        loader.loadPage(page, ApiUrls.NEW_HOUSE_AD_LIST, "1", new AdListCallback() {
            @Override
            public void onSuccess(int i, List<NewHouseAd> ads, int count, JSONObject source) {
                // A first callback argument of 1 or less is treated as a fresh load that replaces
                // the list. page is raised on every success, whatever page was asked for. For
                // example, after page 1 loads, page becomes 2 and the next bottom scroll requests
                // page 2.
                if (i <= 1) {
                    adListAdapter.clearItems();
                }
                loading = false;
                NewHouseSubjectActivity.this.page++;
                adListAdapter.addItems(ads);
                // Each response overwrites total, so the paging limit follows the latest count
                // from the server.
                total = count;

                String content = JsonUtils.getString(source, "share_content");
                if (!TextUtils.isEmpty(content)) {
                    shareContent = content;
                }
                shareUrl = JsonUtils.getString(source, "fb_share_url");
            }

            // On failure, error or an empty result only loading is cleared. page and the list stay
            // as they were, so the next bottom scroll asks for the same page again.
            @Override
            public void onFail(int i) {
                loading = false;
            }

            @Override
            public void onError(int i) {
                loading = false;
            }

            @Override
            public void onEmpty(int i) {
                loading = false;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed. Only the first DOWN press closes the screen, and
        // repeats and the UP event are swallowed, so the default back handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                closePage();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                closePage();
                break;
            // Shares the latest values taken from a response; if no response has arrived yet both
            // are empty strings.
            case R.id.img_share:
                shareHelper.setShareUrl(shareUrl);
                shareHelper.setShareContent(shareContent);
                shareHelper.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an exposure event on every resume, including each return from the detail screen.
        EventTracker.trackEvent(NewHouseSubjectActivity.this, "示范单位", "new_house_subject", "示范单位曝光");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loader that init created.
        loader.release();
    }
}
