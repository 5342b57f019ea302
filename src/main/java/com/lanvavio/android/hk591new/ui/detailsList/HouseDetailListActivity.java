/*
 * Shows one house's detail followed by recommended houses in a single vertical RecyclerView.
 * onCreate reads the launching extras into fields, builds the toolbar and contact helpers and the
 * list, then requests the main detail. parseHouseDetail stores that response as the first list
 * item and starts one more detail request per code in recommendList; each result is appended as it
 * arrives. When scrolling stops, the first visible item's response and House are pushed into the
 * toolbar and contact panel, and each recommended house is reported once as viewed. Screen views
 * and time on screen go to analytics.
 */
package com.lanvavio.android.hk591new.ui.detailsList;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseDetailDatabase;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.detailsList.adapter.DetailListAdapter;
import com.lanvavio.android.hk591new.ui.detailsList.holder.ContactPanel;
import com.lanvavio.android.hk591new.ui.detailsList.holder.DetailToolbarController;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.widget2.EvaluationDialog;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseDetailListActivity extends BaseAppCompatActivity {
    // 详情推荐两个条件（isPush=1移动端详情推广和isPush=2订阅详情推广）
    private String ids = "";
    /**
     * Sent unchanged on every detail request and view-count request.
     */
    private String newsId = "";
    /**
     * Rewritten in place before it is sent. The house list URL prefix plus "&" is stripped, and
     * every remaining "&" becomes ",". For example, the list URL followed by "&a=1&b=2" becomes
     * "a=1,b=2".
     */
    private String listUrl = "";                         // list_url：楼盘列表url
    private String itemTotal = "";                        // item_total:列表总数
    private String fromWhere = "";
    // 请求接口地址
    private String requestUrl = "";                       // 当前楼盘详情接口的请求地址

    private HouseDetailDatabase historyHelper;            // 房源本地缓存

    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    /**
     * Read from a dimension resource in readIntentExtras. The scroll listener does nothing with
     * the title while this is 0.
     */
    private float headerHeight = 0;
    private DetailListAdapter adapter;
    private DetailToolbarController actionHelper;
    private ContactPanel contentHelper;
    private House house = null;
    /**
     * Holds the house codes whose view counts have been sent. A code is removed again when sending
     * fails, so a later idle scroll retries it.
     */
    private List<String> visitedIds;                           // 已浏览过的项

    private long startTime = 0;
    /**
     * Copied from House.getRegionName. It stays "" when no house was passed, and "" is treated as
     * sale in onResume and onDestroy.
     */
    private String houseType = "";      // 1:租;其他:售

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 透明状态栏
            Window window = getWindow();
            // 取消半透明状态栏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置系统栏可见性标志
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_house_details_list);

        // Order matters: readIntentExtras sets fromWhere, which initViews passes to
        // DetailToolbarController, and sets the house that loadHouseDetail requests.
        readIntentExtras();

        initViews();

        loadHouseDetail(house);

        // Taken after setup; onDestroy measures viewing time from here.
        startTime = System.currentTimeMillis();
    }

    /**
     * For type "rc_chat", only a House carrying the "houseId" extra as its code is built.
     * Otherwise the serialized "house" extra is used, and it may be absent. The setup after the
     * extras block (history database, header height, evaluation prompt, visitedIds) runs even when
     * there are no extras.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ids = extras.containsKey("ids") ? extras.getString("ids") : "";
            newsId = extras.containsKey("newsId") ? extras.getString("newsId") : "";
            String type = extras.containsKey("type") ? extras.getString("type") : "";
            if (type.equals("rc_chat")) {
                house = new House();
                house.setHouseCode(extras.containsKey("houseId") ? extras.getString("houseId") : "");
            } else {
                house = extras.containsKey("house") ? (House) extras.getSerializable("house") : null;
            }
            if (house != null) {
                houseType = house.getRegionName();
            }
            listUrl = extras.containsKey("list_url") ? extras.getString("list_url") : "";
            itemTotal = extras.containsKey("item_total") ? extras.getString("item_total") : "";

            fromWhere = extras.containsKey("fromWhere") ? extras.getString("fromWhere") : "";

            // The history write runs on an AsyncTask background thread. A null house is passed
            // through and skipped there.
            HouseCacheTask task = new HouseCacheTask();
            task.execute(house);

            // Region "1" logs a rent entry and "2" a sale entry; any other value logs nothing.
            if (house != null && !TextUtils.isEmpty(house.getRegionName())) {
                if (house.getRegionName().equals("1")) {
                    AnalyticsTracker.trackDetailPage("進入詳情頁", "出租詳情頁");
                } else if (house.getRegionName().equals("2")) {
                    AnalyticsTracker.trackDetailPage("進入詳情頁", "出售詳情頁");
                }
            }
        }

        historyHelper = new HouseDetailDatabase(this);                                      // 房源历史数据库
        headerHeight = getResources().getDimension(R.dimen.height810px);
        EvaluationDialog eDialog = new EvaluationDialog(this);
        eDialog.setup(this);
        eDialog.checkDetailPrompt();
        // Created here, before any scroll callback can use it.
        visitedIds = new ArrayList<>();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (actionHelper != null) {
                    actionHelper.goBack();
                }
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_detail, menu);
            // The menu is inflated first so the helper can bind to its items.
            if (actionHelper != null) {
                actionHelper.bindMenu(menu);
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (actionHelper != null) {
            actionHelper.refreshMenuIcons();
        }

        // Screen name suffix: "1" gives rent; anything else, including "", gives sale.
        String eventType = houseType.equals("1") ? "rent" : "sale";
        tracker.setScreenName("HouseDetailActivity_" + eventType);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Milliseconds since onCreate finished. For example, started at 10000 and destroyed at
        // 70000 reports 60000.
        long durationTime = System.currentTimeMillis() - startTime;
        if (durationTime > 0) {
            if (houseType.equals("1")) {
                AnalyticsTracker.trackTiming("租售詳情頁列表", "出租詳情列表頁瀏覽時間", durationTime);
            } else {
                AnalyticsTracker.trackTiming("租售詳情頁列表", "出售詳情列表頁瀏覽時間", durationTime);
            }
        }
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.body_loading_layout);
        // Being clickable, the overlay takes touches while it is visible, so they do not reach the
        // list underneath.
        loadingLayout.setClickable(true);
        loadingLayout.setVisibility(View.VISIBLE);

        // One CacheStore instance is shared by the toolbar controller and the contact panel.
        CacheStore helper = new CacheStore("hk_591_chat", this);
        actionHelper = new DetailToolbarController(this, helper, fromWhere);
        // The title starts in its transparent state, matching the unscrolled header.
        actionHelper.updateTitleAlpha(true, 0);
        contentHelper = new ContactPanel(this, helper);

        adapter = new DetailListAdapter(this);
        recyclerView = this.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(5);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float scrollOffset = computeScrollOffset(recyclerView);
                if (headerHeight > 0
                        && actionHelper != null) {
                    // The title turns opaque once the list is scrolled past three quarters of the
                    // header. For example, a header of 800 px gives a threshold of 600. Between 0
                    // and the threshold nothing changes, so the title keeps whichever state it was
                    // last given.
                    int alphaThreshold = (int) (headerHeight * 0.75f);
                    if (scrollOffset <= 0) {
                        actionHelper.updateTitleAlpha(true, 0);
                    } else if (scrollOffset >= alphaThreshold) {
                        actionHelper.updateTitleAlpha(false, 255);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when scrolling settles, so the helpers update once per scroll rather
                // than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleHouse(recyclerView);
                }
            }
        });
    }

    /**
     * Estimates the pixels scrolled by assuming every item is as tall as the first visible child:
     * (firstPosition + 1) × height − decoratedBottom. For example, position 0, height 1000 and
     * bottom 700 give 300. It returns 0 when there are no children or no layout manager.
     */
    private int computeScrollOffset(RecyclerView recyclerView) {
        int scrollOffset = 0;
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null
                    && recyclerView.getChildCount() > 0) {
                View firstVisibleItem = recyclerView.getChildAt(0);
                if (firstVisibleItem != null) {
                    scrollOffset = ((layoutManager.findFirstVisibleItemPosition() + 1)
                            * firstVisibleItem.getHeight())
                            - layoutManager.getDecoratedBottom(firstVisibleItem);
                }
            }
        }

        return scrollOffset;
    }

    /**
     * Each adapter item is a map holding the raw JSON under "result" and a House under "house". A
     * missing or wrongly typed entry becomes "" or null before it reaches the helpers.
     */
    private void loadVisibleHouse(RecyclerView recyclerView) {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null
                    && recyclerView.getChildCount() > 0) {
                View child = recyclerView.getChildAt(0);
                if (child != null) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (adapter != null) {
                        Map<String, Object> item = adapter.getItem(position);
                        if (item != null) {
                            String result = "";
                            if (item.containsKey("result")
                                    && item.get("result") instanceof String) {
                                result = (String) item.get("result");
                            }

                            House house = null;
                            if (item.containsKey("house")
                                    && item.get("house") instanceof House) {
                                house = (House) item.get("house");
                            }

                            if (actionHelper != null) {
                                actionHelper.loadHeadInfo(result, house);
                                actionHelper.refreshMenuIcons();
                            }

                            if (contentHelper != null) {
                                contentHelper.updateAgents(result, house);
                            }

                            // Position 0 is the main house and is never counted here. Each other
                            // code is reported only while it is absent from visitedIds.
                            if (position > 0
                                    && visitedIds != null) {
                                if (house != null
                                        && !TextUtils.isEmpty(house.getHouseCode())) {
                                    if (!visitedIds.contains(house.getHouseCode())) {
                                        // The code is added before the request returns, so
                                        // repeated idle scrolls do not send it twice. trackView
                                        // removes it again on failure.
                                        visitedIds.add(house.getHouseCode());

                                        String regionName = house.getRegionName();
                                        String houseCodeSuffix = house.getHouseCodeSuffix();
                                        String houseCode = house.getHouseCode();
                                        trackView(regionName, houseCodeSuffix, houseCode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the view-count request. houseCode is removed from visitedIds when offline, when the
     * response is empty, or when status is not "1", so a later idle scroll can retry it.
     */
    private void trackView(String regionName, String houseCodeSuffix, final String houseCode) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String trackUrl = ApiUrls.incBrowseNumUrl + "&type=" + regionName + "&post_id=" + houseCodeSuffix + "&newsId=" + newsId + "&idcode=" + DeviceIdUtils.getSoleId(context);
            HttpRequestManager.getInstance().get(trackUrl, new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = JsonUtils.toJsonObject(result);
                        String status = JsonUtils.getString(json, "status");
                        if (!status.equals("1")) {
                            removeVisited(houseCode);
                        }
                    } else {
                        removeVisited(houseCode);
                    }
                }
            });
        } else {
            removeVisited(houseCode);
        }
    }

    /**
     * Empty codes and codes not in the list are ignored.
     */
    private void removeVisited(String houseCode) {
        if (visitedIds != null
                && !TextUtils.isEmpty(houseCode)
                && visitedIds.contains(houseCode)) {
            visitedIds.remove(houseCode);
        }
    }

    /**
     * A null house only hides the overlay; the list stays empty. There are three URL forms: with
     * ids, isPush=1 and the ids are sent; for "subscription", isPush=2 and the list context are
     * sent with isRecommend=0; otherwise the list context is sent without isPush and with
     * isRecommend=1.
     */
    private void loadHouseDetail(final House house) {
        if (house == null) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        SharedPrefs prefs = new SharedPrefs(this, "hk591new");
        // Uses the stored app_language, falling back to BaseApplication.getLanguage().
        String language = prefs.getString("app_language", BaseApplication.getLanguage());
        if (!TextUtils.isEmpty(ids) && !ids.trim().equals("")) {
            // 移动端详情推荐调用(isPush=1)
            requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() + "&isRecommend=1&newsId=" + newsId + "&hl=" + language + "&size=" + AppInfo.getInstance().getSize() + "&isPush=1&ids=" + ids + "&idcode=" + DeviceIdUtils.getSoleId(context);
        } else {
            if (fromWhere.equals("subscription")) {
                // ！！！订阅显示详情
                listUrl = listUrl.replace(ApiUrls.houseListUrl + "&", "");
                listUrl = listUrl.replace("&", ",");

                // 订阅详情推荐调用(isPush=2)
                requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() + "&isRecommend=0&newsId=" + newsId + "&hl=" + language + "&size=" + AppInfo.getInstance().getSize() + "&isPush=2&item_total=" + itemTotal + "&list_url=" + listUrl + "&idcode=" + DeviceIdUtils.getSoleId(context);
            } else {
                // ！！！列表显示详情
                listUrl = listUrl.replace(ApiUrls.houseListUrl + "&", "");
                listUrl = listUrl.replace("&", ",");

                requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() + "&isRecommend=1&newsId=" + newsId + "&hl=" + language + "&size=" + AppInfo.getInstance().getSize() + "&item_total=" + itemTotal + "&list_url=" + listUrl + "&idcode=" + DeviceIdUtils.getSoleId(context);
            }
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpRequestManager.getInstance().get(requestUrl, new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    // An empty response only hides the overlay. Any non-empty response goes to
                    // parseHouseDetail, even when its status is not "1".
                    if (!TextUtils.isEmpty(result)) {
                        parseHouseDetail(result, house);
                    } else if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            ToastUtils.showShort(this, getResources().getString(R.string.sys_network_error), 2);
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the given House from data and data.houseInfo only when status is "1", keeping an
     * already-set house code. Whatever the status, the list is cleared and this response becomes
     * its only item, then the toolbar, contact panel, overlay and history are updated.
     */
    private void parseHouseDetail(String result, House house) {
        // A null house is replaced by a fresh one so the setters and the list item have an object
        // to use.
        if (house == null) {
            house = new House();
        }

        if (TextUtils.isEmpty(result)) {
            return;
        }

        JSONObject jsonObject = JsonUtils.toJsonObject(result);
        String status = JsonUtils.getString(jsonObject, "status");
        if (status.equals("1")) {
            JSONObject dataJson = JsonUtils.getJsonObject(jsonObject, "data");
            String rcUid = JsonUtils.getString(dataJson, "rc_uid");
            String rcName = JsonUtils.getString(dataJson, "rc_name");
            String userId = JsonUtils.getString(dataJson, "user_id");
            String lat = JsonUtils.getString(dataJson, "lat");
            String lng = JsonUtils.getString(dataJson, "lng");
            house.setRcUid(rcUid);
            house.setRcName(rcName);
            house.setWareUserId(userId);
            house.setLat(lat);
            house.setLng(lng);

            JSONObject houseInfoJson = JsonUtils.getJsonObject(dataJson, "houseInfo");
            if (TextUtils.isEmpty(house.getHouseCode())) {
                house.setHouseCode(JsonUtils.getString(houseInfoJson, "houseid"));
            }
            house.setTitle(JsonUtils.getString(houseInfoJson, "title"));
            house.setPrice(JsonUtils.getString(houseInfoJson, "price"));
            house.setArea(JsonUtils.getString(houseInfoJson, "area"));
            house.setAddress(JsonUtils.getString(houseInfoJson, "address"));
            house.setCoverSrc(JsonUtils.getString(houseInfoJson, "cover_src"));
            house.setDetailUrl(JsonUtils.getString(houseInfoJson, "detail_url"));

            JSONArray recommendListJson = JsonUtils.getJsonArray(dataJson, "recommendList");
            if (recommendListJson != null
                    && recommendListJson.length() > 0) {
                for (int i = 0; i < recommendListJson.length(); i++) {
                    String recommendCode = JsonUtils.getStringAt(recommendListJson, i);
                    if (!TextUtils.isEmpty(recommendCode)) {
                        // One request per non-empty code. Each result is appended independently,
                        // in the order it arrives.
                        loadRecommendHouse(recommendCode);
                    }
                }
            }
        }

        if (adapter != null) {
            Map<String, Object> item = new HashMap<>();
            item.put("house", house);
            item.put("result", result);
            // Clearing makes the main house the only item at this point, ahead of any recommended
            // items appended by later callbacks.
            adapter.clearItems();
            adapter.addItem(item);
            adapter.notifyDataSetChanged();
        }

        if (actionHelper != null) {
            actionHelper.loadHeadInfo(result, house);
        }

        if (contentHelper != null) {
            contentHelper.updateAgents(result, house);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (historyHelper != null) {
            if (house != null) {
                // Records the house code in the local history database.
                historyHelper.addHouse(historyHelper, house.getHouseCode());
            }
        }
    }

    /**
     * Builds a House that holds only the recommended code and requests its detail. It uses the
     * same three URL forms as loadHouseDetail, but always with isRecommend=0 and without a network
     * check. On a status other than "1", the item is still appended, carrying only its code.
     */
    private void loadRecommendHouse(final String houseCode) {
        final House house = new House();
        house.setHouseCode(houseCode);

        SharedPrefs prefs = new SharedPrefs(this, "hk591new");
        String language = prefs.getString("app_language", BaseApplication.getLanguage());
        if (!TextUtils.isEmpty(ids) && !ids.trim().equals("")) {
            // 移动端详情推荐调用(isPush=1)
            requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() + "&isRecommend=0&newsId=" + newsId + "&hl=" + language + "&size=" + AppInfo.getInstance().getSize() + "&isPush=1&ids=" + ids + "&idcode=" + DeviceIdUtils.getSoleId(context);
        } else {
            if (fromWhere.equals("subscription")) {
                // ！！！订阅显示详情
                listUrl = listUrl.replace(ApiUrls.houseListUrl + "&", "");
                listUrl = listUrl.replace("&", ",");

                // 订阅详情推荐调用(isPush=2)
                requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() + "&isRecommend=0&newsId=" + newsId + "&hl=" + language + "&size=" + AppInfo.getInstance().getSize() + "&isPush=2&item_total=" + itemTotal + "&list_url=" + listUrl + "&idcode=" + DeviceIdUtils.getSoleId(context);
            } else {
                // ！！！列表显示详情
                listUrl = listUrl.replace(ApiUrls.houseListUrl + "&", "");
                listUrl = listUrl.replace("&", ",");

                requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() + "&isRecommend=0&newsId=" + newsId + "&hl=" + language + "&size=" + AppInfo.getInstance().getSize() + "&item_total=" + itemTotal + "&list_url=" + listUrl + "&idcode=" + DeviceIdUtils.getSoleId(context);
            }
        }

        HttpRequestManager.getInstance().get(requestUrl, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                JSONObject jsonObject = JsonUtils.toJsonObject(result);
                String status = JsonUtils.getString(jsonObject, "status");
                if (status.equals("1")) {
                    JSONObject dataJson = JsonUtils.getJsonObject(jsonObject, "data");
                    String rcUid = JsonUtils.getString(dataJson, "rc_uid");
                    String rcName = JsonUtils.getString(dataJson, "rc_name");
                    String userId = JsonUtils.getString(dataJson, "user_id");
                    String lat = JsonUtils.getString(dataJson, "lat");
                    String lng = JsonUtils.getString(dataJson, "lng");
                    house.setRcUid(rcUid);
                    house.setRcName(rcName);
                    house.setWareUserId(userId);
                    house.setLat(lat);
                    house.setLng(lng);

                    JSONObject houseInfoJson = JsonUtils.getJsonObject(dataJson, "houseInfo");
                    if (TextUtils.isEmpty(house.getHouseCode())) {
                        house.setHouseCode(JsonUtils.getString(houseInfoJson, "houseid"));
                    }
                    house.setTitle(JsonUtils.getString(houseInfoJson, "title"));
                    house.setPrice(JsonUtils.getString(houseInfoJson, "price"));
                    house.setArea(JsonUtils.getString(houseInfoJson, "area"));
                    house.setAddress(JsonUtils.getString(houseInfoJson, "address"));
                    house.setCoverSrc(JsonUtils.getString(houseInfoJson, "cover_src"));
                    house.setDetailUrl(JsonUtils.getString(houseInfoJson, "detail_url"));
                }

                // Appended, never cleared, so recommended houses accumulate after the main one.
                if (adapter != null) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("house", house);
                    item.put("result", result);
                    adapter.addItem(item);
                    adapter.notifyDataSetChanged();
                }

                if (historyHelper != null) {
                    if (house != null) {
                        historyHelper.addHouse(historyHelper, house.getHouseCode());
                    }
                }
            }
        });
    }

    /**
     * Writes the first House to HouseRecordDao history off the main thread. It returns null, and
     * nothing runs back on the UI thread.
     */
    private class HouseCacheTask extends AsyncTask<House, String, String> {
        @Override
        protected String doInBackground(House... houses) {
            if (context != null
                    && houses != null
                    && houses.length > 0) {
                House house = houses[0];
                if (house != null) {
                    HouseRecordDao dao = HouseRecordDao.getInstance(context);
                    dao.addHistory(house);
                }
            }

            return null;
        }
    }
}
