/*
 * Shows a paged list of news for one new home, loading 20 items per request as the user scrolls to
 * the bottom, and opens a detail screen for the tapped item. `init` reads the launch extras, wires
 * the views and requests the first page. `loadNewsList` uses the `loading` flag as a gate: it is
 * cleared when a request starts and set again in `onComplete`. `page` advances only after a
 * response with status "1". A `DetailClickTracker` listener counts clicks by position. `onStop`
 * reports the stay time and those counts, and `onRestart` resets them for the next visible
 * stretch.
 */
package com.lanvavio.android.hk591new.ui.newhouse.news.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.EventTracker2;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.network.ApiClient2;
import com.lanvavio.android.hk591new.network.listener.ApiResponseListener;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.DetailClickTracker;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.adapter.NewHouseNewsListAdapter;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新盘新闻列表
 */
public class NewHouseNewsListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Used for every list request; `onDestroy` calls its `cancel`.
     */
    private ApiClient2 apiClient;
    private ProgressBar progressBar;

    private NewHouseNewsListAdapter adapter;

    /**
     * Contact and sharing values read from the launch extras in `init`, then copied under the same
     * keys into the extras of every detail screen opened from this list.
     */
    private String agentNum = "";
    private String agencyName = "";
    private String agencyMobile = "";
    private String agentId = "";
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";
    private String avatar = "";
    private String identityTag = "";
    private String contacts = "";
    private String shareContent = "";
    private String companyName = "";
    private String uiStyle = "";
    private boolean isIm = false;
    private String targetUid = "";
    private String targetName = "";

    /**
     * Next page number to request. It starts at 1 and is increased only after a response whose
     * status is "1", even when that page brings no items.
     */
    private int page = 1;
    /**
     * -1 means the server has not yet reported total_records. Once it has, `loadNewsList` sends no
     * request while the adapter already holds that many items.
     */
    private int totalRecords = -1;
    /**
     * True when a new request may start. Bottom-of-list scroll events can fire many times in a
     * row, and this flag stops them from sending duplicate requests while one is pending.
     */
    private boolean loading = true;
    private String detailId = "";

    /**
     * Set when the object is built and reset in `onRestart`. `reportStayDuration` measures the
     * stay from this point.
     */
    private long startTime = System.currentTimeMillis();//记录开始时间
    /**
     * Incremented by the `DetailClickTracker` listener in `init`: position 1 counts calls, 0
     * counts detail clicks and 2 counts WhatsApp clicks. All three are reset in `onRestart`.
     */
    private int callClicks = 0;
    private int detailClicks = 0;
    private int whatsAppClicks = 0;

    private void init() {
        apiClient = new ApiClient2();

        Bundle bundle = getIntent().getExtras();
        detailId = JsonUtils.getBundleString(bundle, "detail_id");
        agentNum = JsonUtils.getBundleString(bundle, "agent_num");
        agencyName = JsonUtils.getBundleString(bundle, "agency_name");
        agencyMobile = JsonUtils.getBundleString(bundle, "agency_mobile");
        agentId = JsonUtils.getBundleString(bundle, "agent_id");
        whatsAppUrl = JsonUtils.getBundleString(bundle, "whats_app_url");
        whatsAppMobile = JsonUtils.getBundleString(bundle, "whats_app_mobile");
        avatar = JsonUtils.getBundleString(bundle, "avatar");
        identityTag = JsonUtils.getBundleString(bundle, "identity_tag");
        contacts = JsonUtils.getBundleString(bundle, "contacts");
        shareContent = JsonUtils.getBundleString(bundle, "share_content");
        companyName = JsonUtils.getBundleString(bundle, "company_name");
        uiStyle = JsonUtils.getBundleString(bundle, "ui_style");
        isIm = JsonUtils.getBundleBoolean(bundle, "is_im", false);
        targetUid = JsonUtils.getBundleString(bundle, "target_uid");
        targetName = JsonUtils.getBundleString(bundle, "target_name");
        String title = JsonUtils.getBundleString(bundle, "news_title");

        View statusBar = findViewById(R.id.status_bar);

        //状态栏透明处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The placeholder view takes the status bar's height, so the content starts below the
            // transparent status bar set up in `onCreate`.
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            statusBar.setVisibility(View.GONE);
        }

        findViewById(R.id.back_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_title)).setText(title + "");
        // Hidden whenever a list request completes.
        progressBar = findViewById(com.facebook.R.id.progress_bar);

        // Built from the launch bundle. Only its action listener is used here, to map positions 0,
        // 1 and 2 onto the three click counters sent with the stay report.
        DetailClickTracker detailClickTracker = new DetailClickTracker(this, bundle, null);
        detailClickTracker.setOnActionListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View view, Object data, int position) {
                if (position == 0) {
                    detailClicks++;
                } else if (position == 1) {
                    callClicks++;
                } else if (position == 2) {
                    whatsAppClicks++;
                }
            }
        });

        adapter = new NewHouseNewsListAdapter();
        adapter.setClickListener(new HouseTypeSelectListener<EstateNewsItem>() {
            @Override
            public void onSelect(View view, EstateNewsItem item, int position) {
                openNewsDetail(item);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Image loading is paused while the list is dragged or settling and resumed once it stops.
        // `onScrolled` asks for the next page when the bottom is reached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A dy of 0 can arrive without any user scroll. `canScrollVertically(1)` returning
                // false means nothing is left below, so the next page is requested.
                if (Math.abs(dy) > 0) {
                    if (!recyclerView.canScrollVertically(1)) {//滑到底部
                        // Passes the field `page`. Calls made while a request is pending are
                        // dropped by the `loading` gate.
                        loadNewsList(page);
                    }
                }
            }
        });

        // First request, with `page` still at 1, so `loadNewsList` starts from an empty adapter.
        loadNewsList(page);
    }

    /**
     * 返回上一页
     */
    private void closePage() {
        finish();
    }

    /**
     * 打开新闻详情
     */
    private void openNewsDetail(EstateNewsItem item) {
        // A null item is ignored, and any exception from building or starting the intent is
        // swallowed.
        if (item != null) {
            try {
                Intent intent = new Intent();
                intent.setClass(this, NewHouseNewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("agent_num", "" + agentNum);
                bundle.putString("agency_name", "" + agencyName);
                bundle.putString("agency_mobile", "" + agencyMobile);
                bundle.putString("detail_id", "" + detailId);
                bundle.putString("agent_id", "" + agentId);
                bundle.putString("whats_app_url", "" + whatsAppUrl);
                bundle.putString("whats_app_mobile", "" + whatsAppMobile);
                bundle.putString("avatar", "" + avatar);
                bundle.putString("identity_tag", "" + identityTag);
                bundle.putString("contacts", "" + contacts);
                bundle.putString("share_content", "" + shareContent);
                // The only value taken from the tapped item. All other extras repeat what this
                // screen received.
                bundle.putString("news_id", "" + item.getId());
                bundle.putString("company_name", "" + companyName);
                bundle.putString("ui_style", "" + uiStyle);
                bundle.putBoolean("is_im", isIm);
                bundle.putString("target_uid", "" + targetUid);
                bundle.putString("target_name", "" + targetName);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 获取新闻列表
     *
     * @param page 页码
     */
    private void loadNewsList(int page) {
        // Only one request at a time: the flag is cleared here and set back in `onComplete`.
        if (loading) {
            loading = false;

            // Page 1 or lower empties the adapter first, so the first page replaces the list
            // instead of appending to it.
            if (page <= 1) {
                adapter.clearItems();
            }

            // Example: total_records 45. After pages of 20, 20 and 5 the adapter holds 45 items,
            // so the next call returns here without sending a request.
            if (totalRecords != -1) {
                if (adapter.getItemCount() >= totalRecords) {
                    return;
                }
            }

            // Query parameters are appended to the base URL. The limit of 20 per page matches the
            // paging above.
            String url = ApiUrls.NEW_HOUSE_NEWS_LIST_URL + "&nh_id=" + detailId + "&page=" + page + "&limit=20";
            apiClient.get(url, new ApiResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject root = JsonUtils.parseObject(response);
                        String status = JsonUtils.getString(root, "status");
                        if (status.equals("1")) {
                            // Advanced before parsing, so a successful page with an empty
                            // news_list still moves on to the next page number.
                            NewHouseNewsListActivity.this.page++;

                            JSONObject dataObject = JsonUtils.getJSONObject(root, "data");

                            //解析数据列表
                            JSONArray newsArray = JsonUtils.getJSONArray(dataObject, "news_list");
                            if (newsArray != null && newsArray.length() > 0) {
                                List<EstateNewsItem> list = new ArrayList<>();
                                // Each JSON entry becomes one `EstateNewsItem` carrying id, cover
                                // image, title, post time and browse count. The items are added to
                                // the adapter in one batch.
                                for (int i = 0; i < newsArray.length(); i++) {
                                    JSONObject object = JsonUtils.getArrayItem(newsArray, i);
                                    EstateNewsItem item = new EstateNewsItem();
                                    item.setId(JsonUtils.getString(object, "id"));
                                    item.setCoverImg(JsonUtils.getString(object, "cover_img"));
                                    item.setTitle(JsonUtils.getString(object, "title"));
                                    item.setPostTime(JsonUtils.getString(object, "posttime"));
                                    item.setBrowseNum(JsonUtils.getString(object, "browsenum"));
                                    list.add(item);
                                }

                                adapter.addItems(list);
                            }

                            try {
                                // Commas are stripped so a formatted count like "1,234" parses as
                                // 1234. An empty or unparsable value leaves the previous
                                // `totalRecords` in place.
                                String count = JsonUtils.getString(dataObject, "total_records").replace(",", "");
                                if (!TextUtils.isEmpty(count)) {
                                    totalRecords = Integer.parseInt(count);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {
                    // Re-opens the gate for the next scroll-triggered load and hides the progress
                    // bar.
                    loading = true;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 上报停留时长
     */
    private void reportStayDuration() {
        if (!TextUtils.isEmpty(detailId)) {
            // Both values are whole seconds by integer division. For example, a start 125,400 ms
            // ago sends a stay of "125".
            String startTimeStr = startTime / 1000+"";//要发送到服务器的开始时间值
            String stayDuration = (System.currentTimeMillis() - startTime) / 1000+"";//要发送到服务器的停留时长值
            // Sent only when a new home id is known, together with the three click counts gathered
            // since `startTime`.
            EventTracker2.reportStay(startTimeStr, "3", "9", detailId, stayDuration, callClicks+"", detailClicks+"", whatsAppClicks+"");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed for every action and repeat. Only the first ACTION_DOWN closes
        // the page, so a single press finishes it once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                closePage();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                closePage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before `setContentView`, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Lets the layout extend under a transparent status bar that the window draws itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_new_house_news_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces the earlier system UI flags with a light status bar, giving dark icons,
            // while keeping the layout under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // `init` needs the inflated layout, because it looks up views by id.
        init();


        EventTracker.trackEvent(this,"新盘详情", "new_house_detail", "新盘新闻列表页进入次数");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apiClient != null) {
            apiClient.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startTime = System.currentTimeMillis();//记录开始时间
        callClicks = 0;
        detailClicks = 0;
        whatsAppClicks = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports once each time the activity stops, covering the time since `startTime` or the
        // last restart.
        reportStayDuration();
    }
}
