/*
 * Shows a scrolling list of new-house ads that loads page by page, with a title bar that fades in
 * as the user scrolls. onCreate sets up the window so content draws under the status bar, inflates
 * the layout and calls init, which wires the views and starts loading after a 100 ms delay. Each
 * NewHouseAdLoader response fills the adapter and updates the shared paging fields (currentPage,
 * totalCount, isLoading) and the share text and link. The scroll listener reads those fields to
 * decide when to request the next page. The share button hands the latest share values to
 * ShareHelper.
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
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.ui.newhouse.ad.adapter.NewHouseAdListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.ad.callback.AdListCallback;
import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAd;
import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAdLoader;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.widget.MyNestedScrollView;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 新盘一览
 */
public class NewHouseLatestActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageView ivBack, ivShare;
    private TextView tvTitle;
    private LinearLayout titleBar;

    /**
     * Created in init and released in onDestroy.
     */
    private NewHouseAdLoader adLoader;
    private NewHouseAdListAdapter adapter;
    /**
     * Next page to request: set to 2 after the first page succeeds, and to pageIndex + 1 after
     * each successful loadPage.
     */
    private int currentPage = 1;
    /**
     * Server-reported total; the scroll listener loads more only while the adapter holds fewer
     * items than this.
     */
    private int totalCount = 0;
    /**
     * True while a paged request is waiting for its response.
     */
    private boolean isLoading = false;

    private ShareHelper shareHelper;
    /**
     * Kept as-is when a response has an empty share_content, whereas shareUrl is overwritten by
     * every successful response, even with an empty value.
     */
    private String shareContent = "";
    private String shareUrl = "";

    private void init() {
        shareHelper = new ShareHelper(this);

        View vStatus = findViewById(R.id.statusBar);
        // On Lollipop and later, onCreate lets content draw under the status bar, so this
        // placeholder view is sized to the status bar height to keep the title bar below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vStatus.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, vStatus);
        } else {
            vStatus.setVisibility(View.GONE);
        }

        ivBack = findViewById(R.id.ivBack);
        ivShare = findViewById(R.id.ivShare);
        titleBar = findViewById(R.id.titleBar);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        tvTitle = findViewById(R.id.tvTitle);
        // The title-bar fade runs over the first 75% of this header height.
        float headerHeight = getResources().getDimension(2131167036);
        MyNestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new MyNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(MyNestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll view is exactly at the bottom, more items remain and
                // no request is pending. For example, a 3000 px child in a 1800 px scroll view
                // hits bottom at scrollY 1200.
                if (scrollView != null && scrollView.getChildCount() > 0 && scrollY == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()
                        && adapter.getItemCount() < totalCount && !isLoading) {
                    //加载更多
                    loadPage(currentPage);
                }

                int threshold = (int) (headerHeight * 0.75f);
                // Three states: at the top (transparent bar, light icons, no title), past the
                // threshold (white bar, dark icons, dark status-bar icons), or in between, where
                // the opacity is interpolated.
                if (scrollY <= 0) {
                    //滑动到顶部
                    ivBack.setImageResource(2131231202);
                    ivShare.setImageResource(2131232259);
                    ivBack.setImageAlpha(255);
                    ivShare.setImageAlpha(255);
                    tvTitle.setVisibility(View.GONE);
                    titleBar.setBackgroundColor(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT >= 23) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);  //展开并显示状态栏
                    }
                } else if (scrollY >= threshold) {
                    //滑过头部
                    ivBack.setImageResource(2131231185);
                    ivShare.setImageResource(2131231655);
                    ivBack.setImageAlpha(255);
                    ivShare.setImageAlpha(255);
                    tvTitle.setVisibility(View.VISIBLE);
                    titleBar.setBackgroundColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT >= 23) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  //设置状态栏图标变黑
                    }
                } else {
                    //滑动到中间
                    int alpha = (int) ((float) scrollY / threshold * 255);
                    titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    tvTitle.setTextColor(Color.argb(alpha, 51, 51, 51));
                    // Under alpha 60 the top-state icons are kept; with a threshold of 300 that
                    // covers scrollY up to 70, since 70 / 300 * 255 truncates to 59.
                    if (alpha < 60) {
                        ivBack.setImageResource(2131231202);
                        ivShare.setImageResource(2131232259);
                        ivBack.setImageAlpha(255);
                        ivShare.setImageAlpha(255);
                        tvTitle.setVisibility(View.GONE);
                    } else {
                        ivBack.setImageResource(2131231185);
                        ivShare.setImageResource(2131231655);
                        ivBack.setImageAlpha(alpha);
                        ivShare.setImageAlpha(alpha);
                        tvTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Vertical scrolling is turned off here so the outer MyNestedScrollView does all the
        // scrolling; the bottom check in its listener is what drives paging.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BaseApplication.getInstance(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewHouseAdListAdapter();
        // A tapped item opens its detail page by the ad's id.
        adapter.setClickListener(new HouseTypeSelectListener<NewHouseAd>() {
            @Override
            public void onSelect(View view, NewHouseAd data, int position) {
                openDetail(data.getId());
            }
        });
        recyclerView.setAdapter(adapter);

        adLoader = new NewHouseAdLoader();
        // Loading starts 100 ms after init, once the views are set up.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // On success with a non-empty list, the adapter contents are replaced and the next
                // page is set to 2; a null or empty list leaves the list, total and share values
                // unchanged.
                adLoader.loadFirstPage("0", new AdListCallback() {
                    @Override
                    public void onStart(int result) {

                    }

                    @Override
                    public void onSuccess(int result, List<NewHouseAd> data, int total, JSONObject dataObject) {
                        if (data != null && data.size() > 0) {
                            currentPage = 2;
                            adapter.clearItems();
                            adapter.addItems(data);
                            totalCount = total;
                            String shareText = JsonUtils.getString(dataObject, "share_content");
                            if (!TextUtils.isEmpty(shareText)) {
                                shareContent = shareText;
                            }
                            shareUrl = JsonUtils.getString(dataObject, "fb_share_url");
                        }
                    }

                    @Override
                    public void onError(int result) {

                    }

                    @Override
                    public void onFinish(int result) {

                    }
                });
                // The first page is also requested through loadPage, which sets isLoading and
                // clears the adapter when its callback reports result <= 1.
                loadPage(1);
            }
        }, 100);
    }

    private void exit() {
        finish();
    }

    /**
     * A null or empty id is ignored; otherwise the id is passed under the key "id", and the click
     * is tracked after the detail activity starts.
     */
    private void openDetail(String id) {
        if (!TextUtils.isEmpty(id)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", "" + id);
            intent.putExtras(bundle);
            intent.setClass(context, NewHouseDetailActivity.class);
            context.startActivity(intent);
            EventTracker.trackPageEvent(this, "新盘一览", "new_house_latest", "新盘一览物件点击");
        }
    }

    private void loadPage(final int pageIndex) {
        // Without a network, a toast is shown and isLoading stays false, so the next scroll to the
        // bottom can try again.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(context.getResources().getString(2131755783));
            return;
        }
        // Requesting page 1 resets paging so later pages count up from the start.
        if (pageIndex == 1) {
            currentPage = 1;
        }
        // Blocks the scroll listener from sending duplicate requests until onError or onFinish
        // clears it.
        isLoading = true;
        adLoader.loadPage(pageIndex, ApiUrls.NEW_HOUSE_AD_LIST, "0", new AdListCallback() {
            @Override
            public void onStart(int result) {

            }

            @Override
            public void onSuccess(int result, List<NewHouseAd> data, int total, JSONObject dataObject) {
                // The list is cleared when the callback's result value is 1 or less; otherwise the
                // new items are appended.
                if (result <= 1) {
                    adapter.clearItems();
                }
                // For example, a successful load of page 3 makes page 4 the next request.
                currentPage = pageIndex + 1;
                adapter.addItems(data);
                totalCount = total;
                String shareText = JsonUtils.getString(dataObject, "share_content");
                if (!TextUtils.isEmpty(shareText)) {
                    shareContent = shareText;
                }
                shareUrl = JsonUtils.getString(dataObject, "fb_share_url");
            }

            @Override
            public void onError(int result) {
                isLoading = false;
            }

            @Override
            public void onFinish(int result) {
                isLoading = false;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed. Only the first ACTION_DOWN, with repeat count 0,
        // finishes the activity, so held-key repeats and the key-up event do nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                exit();
                break;
            // Sends whatever share text and link the latest response set; before any response both
            // are empty strings.
            case R.id.ivShare:{
                shareHelper.setShareUrl(shareUrl);
                shareHelper.setShareContent(shareContent);
                shareHelper.show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requested before setContentView, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //不显示标题

        // Clears translucent-status mode and draws a transparent status bar over the layout; the
        // scroll listener later switches the status-bar icon style on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);  //设置让应用主题内容占据状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(2131493000);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loader when the activity is destroyed.
        adLoader.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is recorded on every resume, including when returning from the detail page.
        EventTracker.trackPageEvent(this, "新盘一览", "new_house_latest", "新盘一览曝光");
    }
}
