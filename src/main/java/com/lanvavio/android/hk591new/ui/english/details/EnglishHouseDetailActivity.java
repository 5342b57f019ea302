/*
 * Shows one rental or sale listing in English. onCreate reads the intent extras into fields and
 * wires the toolbar presenter, banner, content and record helpers back to this activity as their
 * listener. It then builds the detail request URL and renders the listing twice: first from the
 * local detail cache, then again from the network. Each successful render copies response fields
 * into the shared houseInfo, hands the raw JSON to every helper and stores a browse-history
 * record. Clicks and scrolling flip string flags from "0" to "1", and reportBrowseStats posts them
 * with the viewing time on destroy or when the page is left through an external launch; the flags
 * go back to "0" when that post answers, and onPause and onResume adjust startTime so paused time
 * is not counted.
 */
package com.lanvavio.android.hk591new.ui.english.details;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.cache.BrowseRecordStore;
import com.lanvavio.android.hk591new.model.BrowseRecord;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.ui.english.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.details.cache.DetailCache;
import com.lanvavio.android.hk591new.ui.details.cache.DetailDbHelper;
import com.lanvavio.android.hk591new.ui.english.details.listener.BannerClickListener;
import com.lanvavio.android.hk591new.ui.english.details.helper.ContentHelper;
import com.lanvavio.android.hk591new.ui.english.details.helper.DetailPresenter;
import com.lanvavio.android.hk591new.ui.english.details.helper.RecordHelper;
import com.lanvavio.android.hk591new.ui.english.details.view.banner.BannerView;
import com.lanvavio.android.hk591new.widget.MyNestedScrollView;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 租售屋详情页
 */
public class EnglishHouseDetailActivity extends BaseAppCompatActivity implements BannerClickListener {
    /**
     * Raw value of the "ids" extra; when it is non-blank the detail request is sent as a push
     * request carrying it.
     */
    private String houseIds = "";
    private String newsId = "";
    /**
     * Rewritten in place by loadHouseDetail before it is appended to the request, so later reads
     * see the rewritten form.
     */
    private String listUrl = "";
    private String itemTotal = "";
    private String fromWhere = "";
    private String requestUrl = "";
    /**
     * Toolbar height in pixels from resources, read in initData; the scroll listener does nothing
     * while it is 0.
     */
    private float toolbarHeight = 0f;

    private LinearLayout loadingLayout;

    private DetailPresenter detailPresenter;
    private BannerView bannerView;
    private ContentHelper contentHelper;
    private RecordHelper recordHelper;
    private DetailCache detailCache;

    /**
     * Shared listing model: created in initData with the prefixed id, filled by renderHouseDetail
     * and passed by reference to every helper.
     */
    private House houseInfo = null;

    /**
     * Epoch millis marking the start of the current viewing interval; onResume shifts it forward
     * by paused time and reportBrowseStats subtracts it from the current time.
     */
    private long startTime = 0;
    /**
     * Time of the last ordinary pause, or 0 when no pause is pending; onResume uses it and then
     * clears it.
     */
    private long pauseTime = 0;
    private String houseType = "";
    /**
     * Set when the page was left through an external launch, telling onResume to restart timing
     * from the current time instead of shifting startTime.
     */
    private boolean resumedFromPause = false;

    /**
     * Interaction flags sent with browse stats; each holds "0" until its callback sets "1", and
     * all are reset to "0" when the stats post answers.
     */
    private String checkBigImgFlag = "0";
    private String collectFlag = "0";
    private String commentFlag = "0";
    private String emailFlag = "0";
    private String mapFlag = "0";
    private String moreOneScreenFlag = "0";
    private String mortgageFlag = "0";
    private String onlineConsultationFlag = "0";
    private String phoneFlag = "0";
    private String shareFlag = "0";
    private String whatsappFlag = "0";

    private String cooperationTag = "";
    private String browseFrom = "";
    private String observation360Url = "";
    private String videoUrl = "";
    /**
     * True until the first successful render, so the 360 and video entry events fire once even
     * though the page renders from cache and again from the network.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets content draw behind a transparent status bar on Lollipop and later.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        setContentView(R.layout.english_activity_details);
        // On Marshmallow and later this call replaces the earlier visibility flags with
        // layout-fullscreen plus dark status-bar icons, suited to a light page under the
        // transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Order matters: initData creates houseInfo, detailCache and the presenter, and
        // initScrollListener finds loadingLayout; loadHouseDetail uses all of them.
        initData();
        initScrollListener();
        loadHouseDetail();
        // Viewing time starts after the load request is issued; reportBrowseStats measures from
        // here.
        startTime = System.currentTimeMillis();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        String urlString = JsonUtils.getBundleString(bundle, "url");
        houseIds = JsonUtils.getBundleString(bundle, "ids");
        newsId = JsonUtils.getBundleString(bundle, "newsId");
        listUrl = JsonUtils.getBundleString(bundle, "list_url");
        itemTotal = JsonUtils.getBundleString(bundle, "item_total");
        fromWhere = JsonUtils.getBundleString(bundle, "fromWhere");
        browseFrom = JsonUtils.getBundleString(bundle, "browse_from");
        houseType = JsonUtils.getBundleString(bundle, "type");
        String postId = JsonUtils.getBundleString(bundle, "id");
        houseInfo = new House();
        // The post id is prefixed by type: type "1" with id "123" gives "R123", and type "2" gives
        // "S123". Any other type leaves the house id unset until a response supplies "houseid".
        // This id is also the detail-cache key.
        if (houseType.equals("1")) {
            houseInfo.setHouseId("R" + postId);
        } else if (houseType.equals("2")) {
            houseInfo.setHouseId("S" + postId);
        }
        houseInfo.setBrowseFrom(browseFrom);
        detailCache = new DetailCache(this);
        detailPresenter = new DetailPresenter(this, fromWhere);
        // The "url" extra goes only to the presenter; the detail request is built separately in
        // loadHouseDetail.
        detailPresenter.setUrl(urlString);
        detailPresenter.setToolbarAlpha(false, 0);
        detailPresenter.setOnActionListener(this);
        bannerView = new BannerView(this);
        bannerView.setClickListener(this);
        contentHelper = new ContentHelper(this);
        contentHelper.setListener(this);
        recordHelper = new RecordHelper(this);
        recordHelper.setListener(this);
        contentHelper.setRecordHelper(recordHelper);
        // Read once here so each scroll event only compares numbers.
        toolbarHeight = this.getResources().getDimension(R.dimen.toolbar_height);
    }

    /**
     * 初始化滑动监听
     */
    private void initScrollListener() {
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setClickable(true);
        loadingLayout.setVisibility(View.VISIBLE);
        MyNestedScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new MyNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(MyNestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 顶部工具条的显示隐藏
                if (toolbarHeight > 0f && detailPresenter != null) {
                    // The switch point is three quarters of the toolbar height despite the name,
                    // so 112px gives 84. Between 1 and the switch point the toolbar keeps whatever
                    // state it last had.
                    int halfToolbarHeight = (int) (toolbarHeight * 0.75f);
                    if (scrollY <= 0) {
                        // 顶部，透明
                        detailPresenter.setToolbarAlpha(false, 0);
                    } else if (scrollY >= halfToolbarHeight) {
                        // 不透明
                        detailPresenter.setToolbarAlpha(true, 255);
                    }
                }
                // 有滚动即标记
                if (scrollY > 0) {
                    // Any scroll down marks more_one_screen; it stays "1" until a stats post gets
                    // a response.
                    moreOneScreenFlag = "1";
                }
            }
        });
    }

    /**
     * 加载房源详情
     */
    private void loadHouseDetail() {
        // houseInfo is set in initData, so this guard only matters if the method is reached
        // without it.
        if (houseInfo == null) {
            return;
        }
        // 数据读取前，loading
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // Language is read from the "hk591new" preference store, falling back to the application
        // language.
        String hl = CacheManager.getCache("hk591new").getString("app_language", BaseApplication.getLanguage());
        // There are three request shapes. Non-blank ids send isPush=1 with the ids; the
        // "subscription" source sends isPush=2 with item_total and list_url; everything else sends
        // item_total and list_url without isPush. A whitespace-only ids value falls through to the
        // later branches.
        if (!TextUtils.isEmpty(houseIds) && !houseIds.trim().equals("")) {
            requestUrl = ApiUrls.houseDetailUrl
                    + "&isApp=1"
                    + "&type="
                    + houseInfo.getType()
                    + "&post_id="
                    + houseInfo.getPostId()
                    + "&newsId="
                    + newsId
                    + "&hl="
                    + hl
                    + "&size="
                    + AppInfo.getInstance().getSize()
                    + "&isPush="
                    + 1
                    + "&ids="
                    + houseIds
                    + "&idcode="
                    + DeviceIdUtils.getSoleId(appContext);
        } else if (fromWhere.equals("subscription")) {
            // Strips the list API prefix and its trailing "&", then turns the remaining "&"
            // separators into commas so the list query travels as one parameter: prefix +
            // "&a=1&b=2" becomes "a=1,b=2".
            listUrl = listUrl.replace(ApiUrls.houseListSecondaryUrl + "&", "")
                    .replace("&", ",");
            requestUrl = ApiUrls.houseDetailUrl
                    + "&isApp=1"
                    + "&type="
                    + houseInfo.getType()
                    + "&post_id="
                    + houseInfo.getPostId()
                    + "&newsId="
                    + newsId
                    + "&hl="
                    + hl
                    + "&size="
                    + AppInfo.getInstance().getSize()
                    + "&isPush=" + 2
                    + "&item_total="
                    + itemTotal
                    + "&list_url="
                    + listUrl
                    + "&idcode="
                    + DeviceIdUtils.getSoleId(appContext);
        } else {
            listUrl = listUrl.replace(ApiUrls.houseListSecondaryUrl + "&", "")
                    .replace("&", ",");
            requestUrl = ApiUrls.houseDetailUrl
                    + "&isApp=1"
                    + "&type="
                    + houseInfo.getType()
                    + "&post_id="
                    + houseInfo.getPostId()
                    + "&newsId="
                    + newsId
                    + "&hl="
                    + hl
                    + "&size="
                    + AppInfo.getInstance().getSize()
                    + "&item_total="
                    + itemTotal
                    + "&list_url="
                    + listUrl
                    + "&idcode="
                    + DeviceIdUtils.getSoleId(appContext);
        }
        // Cached JSON is rendered before any network call so content can show offline. An empty
        // cache result makes renderHouseDetail return at once and leaves the loading view up.
        String cacheData = detailCache.getContent(houseInfo.getHouseId());
        renderHouseDetail(cacheData);
        if (NetworkUtils.isNetworkAvailable()) {
            // browse_from and lang are added only to the outgoing URL, so the cache stores
            // requestUrl without them.
            HttpRequestManager.getInstance().get(requestUrl + "&browse_from=" + browseFrom + "&lang=en-us", new ResponseCallback() {
                @Override
                public void onResponse(String data) {
                    // An empty response leaves whatever the cache rendered, or the loading view
                    // when nothing was cached.
                    if (!TextUtils.isEmpty(data)) {
                        renderHouseDetail(data);
                        // 房源详情缓存
                        if (detailCache != null && houseInfo != null && !TextUtils.isEmpty(requestUrl)) {
                            // Saving happens for any non-empty body; the status field is checked
                            // only inside renderHouseDetail.
                            detailCache.save(houseInfo.getHouseId(), requestUrl, data);
                        }
                        // Entry counts come only from network responses, never from the cached
                        // render. They run after renderHouseDetail so cooperationTag is already
                        // set from this response.
                        trackEntryCount("进入的次数");
                    }
                }
            });
        } else if (TextUtils.isEmpty(cacheData)) {
            // The error toast appears only when offline with nothing cached; offline with a cache,
            // the cached page stays visible.
            ToastUtils.show(getResources().getString(R.string.network_error));
        }
    }

    /**
     * 渲染房源详情
     */
    private void renderHouseDetail(String data) {
        // Recreated if absent so the field writes below always have a model to write to.
        if (houseInfo == null) {
            houseInfo = new House();
            houseInfo.setBrowseFrom(browseFrom);
        }
        // Empty input returns before the loading view is hidden.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // 数据读取完成，隐藏loading
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        JSONObject obj = JsonUtils.parseObject(data);
        // Only status "1" counts as success; any other value goes to the error branch.
        String status = JsonUtils.getString(obj, "status");
        // 数据请求成功
        if (status.equals("1")) {
            // 房源基本信息
            JSONObject infoObj = JsonUtils.getJSONObject(obj, "data");
            String preId = JsonUtils.getString(infoObj, "prev_id");
            // A bare prefix, or a prefix followed by 0, means there is no neighbouring listing, so
            // the id is blanked; trimming lets padded values like " R0 " match too.
            if (preId.trim().equals("R") || preId.trim().equals("S") || preId.trim().equals("R0") || preId.trim().equals("S0")) {
                preId = "";
            }
            String nextId = JsonUtils.getString(infoObj, "next_id");
            if (nextId.trim().equals("R") || nextId.trim().equals("S") || nextId.trim().equals("R0") || nextId.trim().equals("S0")) {
                nextId = "";
            }
            cooperationTag = JsonUtils.getString(infoObj, "cooperation_tag");
            houseInfo.setPrevId(preId);
            houseInfo.setNextId(nextId);
            houseInfo.setRcUid(JsonUtils.getString(infoObj, "rc_uid"));
            houseInfo.setRcName(JsonUtils.getString(infoObj, "rc_name"));
            houseInfo.setUserId(JsonUtils.getString(infoObj, "user_id"));
            houseInfo.setLat(JsonUtils.getString(infoObj, "lat"));
            houseInfo.setLng(JsonUtils.getString(infoObj, "lng"));
            observation360Url = JsonUtils.getString(infoObj, "observation_360");
            houseInfo.setObservation360(observation360Url);

            // Counted only on the first successful render; firstLoad is cleared right after both
            // checks.
            if(!TextUtils.isEmpty(observation360Url) && firstLoad) {
                trackObservation360Entry("进入的次数");
            }

            videoUrl = JsonUtils.getString(infoObj, "video");
            houseInfo.setVideo(videoUrl);

            if(!TextUtils.isEmpty(videoUrl) && firstLoad) {
                trackVideoEntry("进入的次数");
            }

            // 360及视频统计只在首次加载时记录
            firstLoad = false;

            JSONObject detailObj = JsonUtils.getJSONObject(infoObj, "houseInfo");
            // Only filled from the response when initData could not build it from the type.
            if (TextUtils.isEmpty(houseInfo.getHouseId())) {
                houseInfo.setHouseId(JsonUtils.getString(detailObj, "houseid"));
            }
            houseInfo.setTitle(JsonUtils.getString(detailObj, "title"));
            houseInfo.setPrice(JsonUtils.getString(detailObj, "price"));
            houseInfo.setArea(JsonUtils.getString(detailObj, "area"));
            houseInfo.setAddress(JsonUtils.getString(detailObj, "address"));
            houseInfo.setCoverSrc(JsonUtils.getString(detailObj, "cover_src"));
            houseInfo.setDetailUrl(JsonUtils.getString(detailObj, "detail_url"));

            // Each helper gets the full raw JSON plus the shared houseInfo, so each reads its own
            // sections and sees the fields set above.
            if (detailPresenter != null) {
                detailPresenter.renderDetail(data, houseInfo);
            }
            // 轮播图
            if (bannerView != null) {
                bannerView.bindData(data, houseInfo);
            }
            // 详情基本信息
            if (contentHelper != null) {
                contentHelper.renderContent(data, houseInfo);
            }

            if (recordHelper != null) {
                recordHelper.bindDetail(data, houseInfo);
            }

            // 浏览记录数据
            JSONObject browseRecordDataObj = JsonUtils.getJSONObject(infoObj, "browse_record_data");
            String browseRecordTitle = JsonUtils.getString(browseRecordDataObj, "title");
            String browseRecordType = JsonUtils.getString(browseRecordDataObj, "type");
            String browseRecordPrice = JsonUtils.getString(browseRecordDataObj, "price");
            String unit = JsonUtils.getString(browseRecordDataObj, "unit");
            String address = JsonUtils.getString(browseRecordDataObj, "address");
            String chiPrice = JsonUtils.getString(browseRecordDataObj, "chi_price");
            String img = JsonUtils.getString(browseRecordDataObj, "img");
            // Builds a browse-history entry from the browse_record_data section. This runs on
            // every successful render, so an open that also has a cached page calls saveRecord
            // twice.
            BrowseRecord db = new BrowseRecord();
            db.setHouseId(houseInfo.getHouseId());
            db.setHouseType(houseInfo.getType());
            db.setTitle(browseRecordTitle);
            db.setType(browseRecordType);
            db.setPrice(browseRecordPrice);
            db.setPriceUnit(unit);
            db.setAddress(address);
            db.setRuler(chiPrice);
            db.setImageUrl(img);
            // Stored as a string of epoch milliseconds.
            db.setTime("" + System.currentTimeMillis());
            JSONArray recordArr = JsonUtils.getJSONArray(browseRecordDataObj, "tag_arr");
            // Only the first three tags are kept, in tag1 to tag3; further entries are read but
            // dropped by the switch.
            if (recordArr != null) {
                if (recordArr.length() > 0) {
                    for (int i = 0; i < recordArr.length(); i++) {
                        String text = JsonUtils.getArrayString(recordArr, i);
                        switch (i) {
                            case 0:
                                db.setTag1(text);
                                break;
                            case 1:
                                db.setTag2(text);
                                break;
                            case 2:
                                db.setTag3(text);
                                break;
                        }
                    }
                }
            }
            BrowseRecordStore.getInstance().saveRecord(db);
        } else {
            // Shows the presenter's error state and, when the response carries data.msg, a toast
            // with it; the loading view was already hidden above.
            detailPresenter.showError(true);
            JSONObject errorData = JsonUtils.getJSONObject(obj, "data");
            String msg = JsonUtils.getString(errorData, "msg");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(msg);
            }
        }
    }

    /**
     * 房源浏览统计
     */
    private void reportBrowseStats() {
        if (houseInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
            // Whole seconds, truncated: 65,432 ms of viewing gives "65".
            params.put("browse_time", (System.currentTimeMillis() - startTime) / 1000 + "");
            params.put("check_big_img", checkBigImgFlag);
            params.put("collect", collectFlag);
            params.put("comment", commentFlag);
            params.put("email", emailFlag);
            params.put("idcode", DeviceIdUtils.getSoleId(this));
            params.put("map", mapFlag);
            params.put("more_one_screen", moreOneScreenFlag);
            params.put("mortgage", mortgageFlag);
            params.put("online_consultation", onlineConsultationFlag);
            params.put("phone", phoneFlag);
            params.put("post_id", houseInfo.getPostId());
            params.put("share", shareFlag);
            params.put("type", houseType);
            params.put("whatsapp", whatsappFlag);
            params.put("device", "android");
            params.put("lang", "en-us");
            // Flags are reset only inside onResponse, so if that callback does not run they carry
            // over to the next report; startTime is not reset here.
            HttpRequestManager.getInstance().post(ApiUrls.BROWSE_STATS_URL, params, new ResponseCallback() {
                @Override
                public void onResponse(String data) {
                    checkBigImgFlag = "0";
                    collectFlag = "0";
                    commentFlag = "0";
                    emailFlag = "0";
                    mapFlag = "0";
                    moreOneScreenFlag = "0";
                    mortgageFlag = "0";
                    onlineConsultationFlag = "0";
                    phoneFlag = "0";
                    shareFlag = "0";
                    whatsappFlag = "0";
                }
            });
        }
    }

    /**
     * 進入房源詳情的次數
     *
     * @param name 自定義名稱
     */
    public void trackEntryCount(String name) {
        if (houseInfo != null) {
            if (houseInfo.getType().equals("1")) {
                // cooperationTag "1" records the cooperation variant, "2" records nothing, and any
                // other value, including empty, records the plain entry. Types other than "1" and
                // "2" record nothing.
                if (cooperationTag.equals("1")) {
                    EventTracker.trackEntryWithCoop(this, "租屋", "rent", name + "");
                } else if (!cooperationTag.equals("2")) {
                    EventTracker.trackEntry(this, "租屋", "rent", name + "");
                }
            } else if (houseInfo.getType().equals("2")) {
                if (cooperationTag.equals("1")) {
                    EventTracker.trackEntryWithCoop(this, "售屋", "sale", name + "");
                } else if (!cooperationTag.equals("2")) {
                    EventTracker.trackEntry(this, "售屋", "sale", name + "");
                }
            }
        }
    }

    /**
     * 進入房源360度觀察的次數
     *
     * @param name 自定義名稱
     */
    public void trackObservation360Entry(String name) {
        // Nothing is tracked unless the response carried a 360 URL; type "1" reports rent and "2"
        // reports sale.
        if (!TextUtils.isEmpty(observation360Url)) {
            if (houseInfo != null) {
                if (houseInfo.getType().equals("1")) {
                    EventTracker.trackObservation360Event(this, "租屋", "rent", name + "");
                } else if (houseInfo.getType().equals("2")) {
                    EventTracker.trackObservation360Event(this, "售屋", "sale", name + "");
                }
            }
        }
    }

    /**
     * 進入房源視頻觀察的次數
     *
     * @param name 自定義名稱
     */
    public void trackVideoEntry(String name) {
        // Same pattern as the 360 event, keyed on the video URL.
        if (!TextUtils.isEmpty(videoUrl)) {
            if (houseInfo != null) {
                if (houseInfo.getType().equals("1")) {
                    EventTracker.trackVideoEvent(this, "租屋", "rent", name + "");
                } else if (houseInfo.getType().equals("2")) {
                    EventTracker.trackVideoEvent(this, "售屋", "sale", name + "");
                }
            }
        }
    }

    /**
     * 设置菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Any exception from inflating or from the presenter is swallowed, and true is still
        // returned so the menu is shown.
        try {
            getMenuInflater().inflate(R.menu.menu_details, menu);
            if (detailPresenter != null) {
                detailPresenter.createOptionsMenu(menu);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stats are posted once more on destroy, and the detail database helper is released every
        // time the activity is destroyed.
        reportBrowseStats();
        DetailDbHelper.release();
        if (recordHelper != null) {
            recordHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An external launch ends the viewing session: stats are posted now and onResume restarts
        // the timer. Otherwise the pause time is kept so the paused interval can be excluded.
        if (NavigationHelper.isExternalLaunch(EnglishHouseDetailActivity.this)) {
            resumedFromPause = true;
            reportBrowseStats();
        } else {
            pauseTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detailPresenter != null) {
            detailPresenter.onResume();
        }
        if (resumedFromPause) {
            resumedFromPause = false;
            startTime = System.currentTimeMillis();
        } else {
            // Shifting startTime forward removes the pause from browse_time. Start 1,000, pause
            // 5,000 and resume 8,000 give a start of 4,000, so a report at 10,000 counts 6
            // seconds: 4 before the pause and 2 after.
            if (pauseTime > 0) {
                startTime += System.currentTimeMillis() - pauseTime;
                pauseTime = 0;
            }
        }
    }

    @Override
    public void onCheckBigImgClick(int index) {
        // The image index is ignored; any big-image view just marks the flag.
        checkBigImgFlag = "1";
    }

    @Override
    public void onShareClick() {
        shareFlag = "1";
    }

    @Override
    public void onPhoneClick() {
        phoneFlag = "1";
    }

    @Override
    public void onWhatsappClick() {
        whatsappFlag = "1";
    }

    @Override
    public void onMortgageClick() {
        mortgageFlag = "1";
    }

    @Override
    public void onMapClick() {
        mapFlag = "1";
    }

    @Override
    public void onEmailClick() {
        emailFlag = "1";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed here, so the default back handling never runs. Only the
        // first key-down reaches detailPresenter.onBackPressed; repeats and the key-up do not.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (detailPresenter != null) {
                    detailPresenter.onBackPressed();
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
