/*
 * Shows one property listing's detail page. It reads the listing and its list context from the
 * launching intent and wires helper objects that share one chat CacheStore and report user actions
 * back through this activity's DetailActionListener callbacks. It then builds a detail request
 * URL, renders any cached JSON for the listing, and renders and caches the network response when
 * it arrives. parseDetail passes the same JSON to the header, banner, contact and chat helpers and
 * stores a browse record. The "0"/"1" action flags and the viewing time, which the lifecycle
 * methods keep free of in-app paused spans, are posted by uploadBrowseStats when another app takes
 * over and on destroy.
 */
package com.lanvavio.android.hk591new.ui.details;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseDetailDatabase;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.cache.BrowseRecordStore;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.ListingData;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.details.cache.DetailCache;
import com.lanvavio.android.hk591new.ui.details.cache.DetailDbHelper;
import com.lanvavio.android.hk591new.ui.details.banner.BannerController;
import com.lanvavio.android.hk591new.ui.details.contact.ContactBar;
import com.lanvavio.android.hk591new.ui.details.contact.ContactPanel;
import com.lanvavio.android.hk591new.ui.details.contact.DetailPresenter;
import com.lanvavio.android.hk591new.ui.details.contact.HouseDetailView;
import com.lanvavio.android.hk591new.ui.details.listener.DetailActionListener;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.AppUtils;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.widget2.BrowseRecordDialog;
import com.lanvavio.android.hk591new.widget2.EvaluationDialog;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.android.hk591new.view.ultraPullToRefash.component.PtrFrameLayout;
import com.lanvavio.android.hk591new.view.ultraPullToRefash.handler.PtrStateListener;
import com.lanvavio.android.hk591new.view.ultraPullToRefash.handler.PtrHandler;
import com.lanvavio.android.hk591new.view.ultraPullToRefash.indicator.PtrIndicator;
import com.lanvavio.android.hk591new.widget.MyNestedScrollView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the DetailActionListener for its helpers, so their callbacks land in the flag setters
 * below and feed the next behaviour upload.
 */
public class HouseDetailActivity extends BaseAppCompatActivity implements DetailActionListener {
    private DetailPresenter detailPresenter;
    private HouseDetailDatabase storagePresenter;
    private DetailCache favoritePresenter;
    private BannerController priceChartPresenter;
    private ContactPanel chatPresenter;
    private HouseDetailView contactPresenter;
    private LinearLayout loadingLayout;
    private PtrFrameLayout refreshLayout;
    private BrowseRecordDialog loadingDialog;
    /**
     * These intent-derived strings default to "" rather than null, so the equals, isEmpty and
     * concatenation calls below can run without null checks when an extra is absent.
     */
    private String houseIds = "";
    private String newsId = "";
    private String listUrl = "";
    private String itemTotal = "";
    private String fromWhere = "";
    private String requestUrl = "";
    /**
     * Header image height in pixels, read from a dimension resource; the scroll listener uses 75%
     * of it as the point where the header reaches its scrolled-past state.
     */
    private float headerHeight = 0.0f;
    private House house = null;
    /**
     * Start of the counted viewing time in epoch milliseconds; onResume moves it forward by paused
     * spans, and uploadBrowseStats and onDestroy both measure from it.
     */
    private long startTime = 0L;
    /**
     * Non-zero only between an in-app pause and the next onResume, which consumes it and resets it
     * to 0.
     */
    private long pauseTime = 0L;
    private String houseType = "";
    /**
     * Set when onPause found another app on top and had already uploaded stats, telling onResume
     * to restart the timer instead of shifting it.
     */
    private boolean returnedFromPause = false;
    /**
     * Each action flag is the string "0" or "1" as the behaviour upload expects, set to "1" by a
     * listener callback or scroll and reset to "0" after an upload responds.
     */
    private String checkBigImg = "0";
    private String collect = "0";
    private String comment = "0";
    private String email = "0";
    private String map = "0";
    private String moreOneScreen = "0";
    private String mortgage = "0";
    private String onlineConsultation = "0";
    private String phone = "0";
    private String share = "0";
    private String whatsapp = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, and initData must precede initViews
        // and loadDetail because loadDetail needs the presenters and parseDetail touches
        // refreshLayout and loadingLayout.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and above the layout is drawn behind a fully transparent status bar (ARGB 0),
        // so the header image reaches the top of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }
        setContentView(R.layout.activity_house_details);

        initData();
        initViews();
        loadDetail();
        startTime = System.currentTimeMillis();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields "", so later checks need only test for emptiness.
            houseIds = bundle.containsKey("ids") ? bundle.getString("ids") : "";
            newsId = bundle.containsKey("newsId") ? bundle.getString("newsId") : "";
            String type = bundle.containsKey("type") ? bundle.getString("type") : "";
            // A launch of type "rc_chat" carries only a house id, so a bare House holding just
            // that code is built; any other launch expects a serialized House that may be absent,
            // in which case loadDetail does nothing.
            if (type.equals("rc_chat")) {
                house = new House();
                house.setHouseCode(bundle.containsKey("houseId") ? bundle.getString("houseId") : "");
            } else {
                house = (House) bundle.getSerializable("house");
            }
            if (house != null) {
                houseType = house.getRegionName();
            }
            listUrl = bundle.containsKey("list_url") ? bundle.getString("list_url") : "";
            itemTotal = bundle.containsKey("item_total") ? bundle.getString("item_total") : "";
            fromWhere = bundle.containsKey("fromWhere") ? bundle.getString("fromWhere") : "";
            // The history write runs on a background thread and reads the house field when it
            // runs, which is already set by this point.
            new BrowseRecordTask().execute();

            // Region "1" is tracked as the rental detail page and "2" as the sale detail page; any
            // other region value sends no event.
            if (house != null && !TextUtils.isEmpty(house.getRegionName())) {
                if (house.getRegionName().equals("1")) {
                    AnalyticsTracker.trackDetailPage("進入詳情頁", "出租詳情頁");
                } else if (house.getRegionName().equals("2")) {
                    AnalyticsTracker.trackDetailPage("進入詳情頁", "出售詳情頁");
                }
            }
        }

        // One CacheStore named "hk_591_chat" is shared by DetailPresenter, HouseDetailView and
        // ContactPanel. The same ContactBar is both the presenter's listener and the contact
        // view's bar, and ContactPanel doubles as the WhatsApp callback of HouseDetailView.
        ContactBar contactBar = new ContactBar(this);
        contactBar.setUpView(this);
        CacheStore cacheStore = new CacheStore("hk_591_chat", this);
        storagePresenter = new HouseDetailDatabase(this);
        favoritePresenter = new DetailCache(this);
        detailPresenter = new DetailPresenter(this, cacheStore, fromWhere);
        // Puts the header in the same state the scroll listener applies at scrollY 0, so the page
        // opens looking as if it were scrolled to the top.
        detailPresenter.onScrollChanged(false, 0);
        detailPresenter.setDetailCallback(this);
        detailPresenter.setListener(contactBar);
        priceChartPresenter = new BannerController(this);
        priceChartPresenter.setListener(this);
        contactPresenter = new HouseDetailView(this, cacheStore);
        contactPresenter.setActionListener(this);
        contactPresenter.setContactBar(contactBar);
        chatPresenter = new ContactPanel(this, cacheStore);
        chatPresenter.setListener(this);
        contactPresenter.setWhatsAppCallback(chatPresenter);
        headerHeight = getResources().getDimension(R.dimen.height810px);

        EvaluationDialog evaluationDialog = new EvaluationDialog(this);
        evaluationDialog.setup(this);
        evaluationDialog.checkDetailPrompt();

        // The browse record dialog exists only when a house is known; the pull handler and
        // onDestroy both check it for null.
        if (house != null) {
            loadingDialog = new BrowseRecordDialog(this, house.getHouseCode());
        }
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
        // A clickable overlay consumes touches, so the content underneath cannot be tapped while
        // the loading layer is shown.
        loadingLayout.setClickable(true);
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        // The pull header is a plain TextView whose text reads "release to show your browse
        // history" and switches to "pull down to show" in onPositionChanged.
        final TextView headerView = new TextView(this);
        headerView.setText("鬆開即顯示閣下的瀏覽記錄");
        headerView.setTextSize(14f);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerView.setTextColor(Color.parseColor("#bbbdbf"));
        headerView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.width30px));
        refreshLayout.setHeaderView(headerView);
        // The presenter's header is hidden while the pull gesture refreshes and shown again when
        // it ends, so the two headers never appear together.
        refreshLayout.setUiListener(new PtrStateListener() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (detailPresenter != null) {
                    detailPresenter.setHeadVisible(false);
                }
            }

            @Override
            public void onRefreshEnd(PtrFrameLayout frame) {
                if (detailPresenter != null) {
                    detailPresenter.setHeadVisible(true);
                }
            }

            @Override
            public void onUiReset(PtrFrameLayout frame) {

            }

            @Override
            public void onUiRefresh(PtrFrameLayout frame) {

            }

            @Override
            public void onPositionChanged(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                if (refreshLayout != null && ptrIndicator != null) {
                    // The text flips at twice the header height, matching the 2f refresh ratio set
                    // below; for a 60 px header, pulling to 130 px shows the release text and 110
                    // px shows the pull text.
                    if (ptrIndicator.getCurrentPosY() > refreshLayout.getHeaderHeight() * 2) {
                        headerView.setText("鬆開即顯示閣下的瀏覽記錄");
                    } else {
                        headerView.setText("下拉即顯示閣下的瀏覽記錄");
                    }
                }
            }
        });
        // With resistance 2.5 the header moves at a fraction of the finger travel, and the refresh
        // threshold is twice the header height.
        refreshLayout.setAutoLoad(true);
        refreshLayout.setResistance(2.5f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(false);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // The refresh is completed at once, so the header closes; the gesture exists only
                // to open the browse record dialog, and the isFinishing check avoids showing a
                // dialog on a closing activity.
                refreshLayout.refreshComplete();
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.showDialog();
                }
                // Both regions send the same pull event; any other region value sends nothing.
                if (house.getRegionName().equals("1")) {
                    AnalyticsTracker.trackDetailPage("加載操作", "下拉加載");
                } else if (house.getRegionName().equals("2")) {
                    AnalyticsTracker.trackDetailPage("加載操作", "下拉加載");
                }
            }
        });

        MyNestedScrollView scrollView = (MyNestedScrollView) findViewById(R.id.scroll_view_detail);
        scrollView.setOnScrollChangeListener(new MyNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(MyNestedScrollView v, int scrollX, int scrollY, int oldX, int oldY) {
                // The header switches at the two ends only. With headerHeight 400 px, max is 300:
                // scrollY 0 gives (false, 0), scrollY 300 or more gives (true, 255), and anything
                // from 1 to 299 leaves the last state in place.
                if (headerHeight > 0 && detailPresenter != null) {
                    int max = (int) (headerHeight * 0.75f);
                    if (scrollY <= 0) {
                        detailPresenter.onScrollChanged(false, 0);
                    } else if (scrollY >= max) {
                        detailPresenter.onScrollChanged(true, 255);
                    }
                }
                // Any scroll away from the top marks the page as read past one screen for the next
                // upload; it stays "1" until an upload resets it.
                if (scrollY > 0) {
                    moreOneScreen = "1";
                }
            }
        });
    }

    private void loadDetail() {
        // Without a house no URL can be built, and the loading layout set visible in initViews
        // stays up.
        if (house == null) {
            return;
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        SharedPrefs prefs = new SharedPrefs(this, "hk591new");
        String language = prefs.getString("app_language", BaseApplication.getLanguage());
        // With no ids, the list URL is turned into a parameter value: the base list URL prefix and
        // its "&" are removed and the remaining "&" become ",", so base+"&a=1&b=2" becomes
        // "a=1,b=2". Subscription launches add isPush=2.
        if (TextUtils.isEmpty(houseIds) || houseIds.trim().equals("")) {
            if (fromWhere.equals("subscription")) {
                listUrl = listUrl.replace(ApiUrls.houseListUrl + "&", "").replace("&", ",");
                requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName()
                        + "&post_id=" + house.getHouseCodeSuffix()
                        + "&newsId=" + newsId + "&hl=" + language
                        + "&size=" + AppInfo.getInstance().getSize()
                        + "&isPush=2" + "&item_total=" + itemTotal + "&list_url=" + listUrl
                        + "&idcode=" + DeviceIdUtils.getSoleId(context);
            } else {
                listUrl = listUrl.replace(ApiUrls.houseListUrl + "&", "").replace("&", ",");
                requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName()
                        + "&post_id=" + house.getHouseCodeSuffix()
                        + "&newsId=" + newsId + "&hl=" + language
                        + "&size=" + AppInfo.getInstance().getSize()
                        + "&item_total=" + itemTotal + "&list_url=" + listUrl
                        + "&idcode=" + DeviceIdUtils.getSoleId(context);
            }
        } else {
            // When ids were passed, the request carries isPush=1 and the ids instead of the list
            // context.
            requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName()
                    + "&post_id=" + house.getHouseCodeSuffix()
                    + "&newsId=" + newsId + "&hl=" + language
                    + "&size=" + AppInfo.getInstance().getSize()
                    + "&isPush=1&ids=" + houseIds
                    + "&idcode=" + DeviceIdUtils.getSoleId(context);
        }

        // Cached JSON for this house code is rendered first so the page can show before the
        // network answers; an empty cache makes parseDetail return without hiding the loading
        // layer.
        String content = favoritePresenter.getContent(house.getHouseCode());
        parseDetail(content);
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpRequestManager.getInstance().get(requestUrl, new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        // The fresh response is parsed over the cached rendering and then stored
                        // with its request URL under the house code, so the next visit starts from
                        // it.
                        parseDetail(result);
                        if (favoritePresenter != null && house != null && !TextUtils.isEmpty(requestUrl)) {
                            favoritePresenter.save(house.getHouseCode(), requestUrl, result);
                        }
                    }
                }
            });
        } else if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(this, getResources().getString(R.string.sys_network_error), 2);
        }
    }

    private void parseDetail(String jsonStr) {
        // A House always exists after this point, even when no house was passed, so every setter
        // below has a target.
        if (house == null) {
            house = new House();
        }
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        // Any non-empty input hides the loading layer, whatever its status, so error replies also
        // reveal the page.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        JSONObject root = JsonUtils.toJsonObject(jsonStr);
        if (JsonUtils.getString(root, "status").equals("1")) {
            JSONObject data = JsonUtils.getJsonObject(root, "data");
            String prevId = JsonUtils.getString(data, "prev_id");
            // Bare values "R", "S", "R0" and "S0", after trimming, are replaced by "" before being
            // stored, and the same rule is applied to next_id.
            if (prevId.trim().equals("R") || prevId.trim().equals("S") || prevId.trim().equals("R0") || prevId.trim().equals("S0")) {
                prevId = "";
            }
            String nextId = JsonUtils.getString(data, "next_id");
            if (nextId.trim().equals("R") || nextId.trim().equals("S") || nextId.trim().equals("R0") || nextId.trim().equals("S0")) {
                nextId = "";
            }
            house.setFloorInfo(prevId);
            house.setOrientation(nextId);
            house.setRcUid(JsonUtils.getString(data, "rc_uid"));
            house.setRcName(JsonUtils.getString(data, "rc_name"));
            house.setWareUserId(JsonUtils.getString(data, "user_id"));
            house.setLat(JsonUtils.getString(data, "lat"));
            house.setLng(JsonUtils.getString(data, "lng"));
            JSONObject houseJson = JsonUtils.getJsonObject(data, "houseInfo");
            // A house code from the intent wins; the response's houseid fills it only when none
            // was known.
            if (TextUtils.isEmpty(house.getHouseCode())) {
                house.setHouseCode(JsonUtils.getString(houseJson, "houseid"));
            }
            house.setTitle(JsonUtils.getString(houseJson, "title"));
            house.setPrice(JsonUtils.getString(houseJson, "price"));
            house.setArea(JsonUtils.getString(houseJson, "area"));
            house.setAddress(JsonUtils.getString(houseJson, "address"));
            house.setCoverSrc(JsonUtils.getString(houseJson, "cover_src"));
            house.setDetailUrl(JsonUtils.getString(houseJson, "detail_url"));
            if (detailPresenter != null) {
                detailPresenter.updateHeader(jsonStr, house);
                String isOffShelf = JsonUtils.getString(data, "is_off_shelf");
                JSONObject files = JsonUtils.getJsonObject(data, "files");
                String isExpired = JsonUtils.getString(JsonUtils.getJsonObject(files, "is_house_expired"), "value");
                // The presenter gets true when either the off-shelf flag or the nested expired
                // value is the string "1"; a missing field reads as not set.
                boolean loaded = isOffShelf.equals("1") || isExpired.equals("1");
                detailPresenter.setLoaded(loaded);
            }
            if (priceChartPresenter != null) {
                priceChartPresenter.loadBanner(jsonStr);
            }
            if (contactPresenter != null) {
                contactPresenter.bindHouseData(jsonStr, house);
            }
            if (chatPresenter != null) {
                chatPresenter.bindHouseData(jsonStr, house);
            }
            if (storagePresenter != null && house != null) {
                // Records this house code in HouseDetailDatabase on every successful parse, so
                // both the cached rendering and the network rendering pass through it.
                storagePresenter.addHouse(storagePresenter, house.getHouseCode());
            }

            JSONObject recordJson = JsonUtils.getJsonObject(data, "browse_record_data");
            String title = JsonUtils.getString(recordJson, "title");
            String typeStr = JsonUtils.getString(recordJson, "type");
            String price = JsonUtils.getString(recordJson, "price");
            String unit = JsonUtils.getString(recordJson, "unit");
            String address = JsonUtils.getString(recordJson, "address");
            String chiPrice = JsonUtils.getString(recordJson, "chi_price");
            String img = JsonUtils.getString(recordJson, "img");

            // ListingData setters are filled positionally rather than by matching name (the house
            // code goes into title, the region into price, the JSON title into area and so on), so
            // this mapping must stay in step with whatever reads these records back.
            ListingData listingData = new ListingData();
            listingData.setTitle(house.getHouseCode());
            listingData.setPrice(house.getRegionName());
            listingData.setArea(title);
            listingData.setPhone(typeStr);
            listingData.setContact(price);
            listingData.setFloor(unit);
            listingData.setType(address);
            listingData.setDate(chiPrice);
            listingData.setAddress(img);
            // The remark holds the save time as decimal epoch milliseconds.
            listingData.setRemark(System.currentTimeMillis() + "");
            JSONArray tagArr = JsonUtils.getJsonArray(recordJson, "tag_arr");
            if (tagArr != null && tagArr.length() > 0) {
                // Only the first three tags are kept, as url, image and description; further tags
                // are ignored.
                for (int i = 0; i < tagArr.length(); i++) {
                    String str = JsonUtils.getStringAt(tagArr, i);
                    switch (i) {
                        case 0:
                            listingData.setUrl(str);
                            break;
                        case 1:
                            listingData.setImage(str);
                            break;
                        case 2:
                            listingData.setDescription(str);
                            break;
                    }
                }
            }
            BrowseRecordStore.getInstance().saveRecord(listingData);
            // Pull-to-show-history is enabled only after a successful parse.
            refreshLayout.setEnabled(true);
        } else {
            // On a non-"1" status the header is forced visible and pulling is disabled; the
            // server's message, if present, is shown as a long toast.
            detailPresenter.setHeadVisible(true);
            refreshLayout.setEnabled(false);
            JSONObject dataJson = JsonUtils.getJsonObject(root, "data");
            String errorMsg = JsonUtils.getString(dataJson, "msg");
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showLong(this, errorMsg, 2);
            }
        }
    }

    private void uploadBrowseStats() {
        if (house != null) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", BaseApplication.getInstance().getUserInfo().getToken());
            // Browse time is whole seconds by integer division; if startTime was 95,500 ms ago,
            // "95" is sent.
            params.put("browse_time", (System.currentTimeMillis() - startTime) / 1000 + "");
            params.put("check_big_img", checkBigImg);
            params.put("collect", collect);
            params.put("comment", comment);
            params.put("email", email);
            params.put("idcode", DeviceIdUtils.getSoleId(this));
            params.put("map", map);
            params.put("more_one_screen", moreOneScreen);
            params.put("mortgage", mortgage);
            params.put("online_consultation", onlineConsultation);
            params.put("phone", phone);
            params.put("post_id", house.getHouseCodeSuffix());
            params.put("share", share);
            // Uses the region captured from the intent in initData, not any value parsed later.
            params.put("type", houseType);
            params.put("whatsapp", whatsapp);
            params.put("device", "android");
            HttpRequestManager.getInstance().post(ApiUrls.addBehaviorUrl, params, new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    // Flags are reset only when the response callback runs, so each upload reports
                    // the actions since the previous response.
                    checkBigImg = "0";
                    collect = "0";
                    comment = "0";
                    email = "0";
                    map = "0";
                    moreOneScreen = "0";
                    mortgage = "0";
                    onlineConsultation = "0";
                    phone = "0";
                    share = "0";
                    whatsapp = "0";
                }
            });
        }
    }

    /**
     * Every setter below just marks its action as happened; repeated calls leave it at "1", and
     * the image index is not recorded.
     */
    @Override
    public void setCheckBigImg(int index) {
        checkBigImg = "1";
    }

    @Override
    public void setCollect() {
        collect = "1";
    }

    @Override
    public void setEmail() {
        email = "1";
    }

    @Override
    public void setMap() {
        map = "1";
    }

    @Override
    public void setMortgage() {
        mortgage = "1";
    }

    @Override
    public void setOnlineConsultation() {
        onlineConsultation = "1";
    }

    /**
     * Both consultation callbacks set the same flag, so the upload cannot tell them apart.
     */
    @Override
    public void setOnlineConsultationAlt() {
        onlineConsultation = "1";
    }

    @Override
    public void setPhone() {
        phone = "1";
    }

    @Override
    public void setShare() {
        share = "1";
    }

    @Override
    public void setWhatsapp() {
        whatsapp = "1";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Any exception while inflating or binding the menu is swallowed and true is still
        // returned, so the activity keeps running with whatever menu was built.
        try {
            getMenuInflater().inflate(R.menu.menu_detail, menu);
            if (detailPresenter != null) {
                detailPresenter.bindMenu(menu);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both its down and up events so the default finish never
        // runs; the presenter's goBack decides what happens, and repeatCount 0 keeps a held key
        // from firing it repeatedly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (detailPresenter != null) {
                    detailPresenter.goBack();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (detailPresenter != null) {
            detailPresenter.refreshMenu();
        }

        //记录开始浏览时间
        if (returnedFromPause) {
            // After a pause to another app the stats were already uploaded, so timing restarts
            // from now.
            returnedFromPause = false;
            startTime = System.currentTimeMillis();
        } else {
            // After an in-app pause the paused span is skipped: paused at t=10,000 ms and resumed
            // at t=13,000 ms moves startTime forward by 3,000 ms.
            if (pauseTime > 0) {
                long time = System.currentTimeMillis() - pauseTime;
                startTime += time;
                pauseTime = 0L;
            }
        }

        if (house != null) {
            // This local houseType shadows the field and comes from the current house's region,
            // which names the analytics screen as HouseDetailActivity_ plus the looked-up type
            // name.
            String houseType = house != null ? house.getRegionName() : "";
            String nickname = "HouseDetailActivity" + "_" + LookupTables.typeEnglishNames.get(houseType);
            tracker.setScreenName(nickname);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        //聊天时长
        long startTime = chatPresenter.getChatTime();
        chatPresenter.setChatTime(-1L);
        if (chatPresenter != null && startTime > 0) {
            long time = System.currentTimeMillis() - startTime;
            if (time > 0) {
                // The timing event is sent only below two hours, while a duration bucket is always
                // sent. A 25 minute chat (1,500,000 ms) exceeds 20 minutes but not 30, so it lands
                // in the 20 to 30 minute bucket; exactly two hours skips the timing event and
                // lands in the 60 to 120 bucket.
                if (time < 2 * 60 * 60 * 1000) {
                    if (houseType.equals("1")) {
                        AnalyticsTracker.trackTiming("租售詳情頁(示範物件)", "出租物件聊天時間", time);
                    } else {
                        AnalyticsTracker.trackTiming("租售詳情頁(示範物件)", "出售物件聊天時間", time);
                    }
                }
                if (time > 2 * 60 * 60 * 1000) {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長超過120分鐘");
                } else if (time > 60 * 60 * 1000) {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長60到120分鐘");
                } else if (time > 30 * 60 * 1000) {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長30到60分鐘");
                } else if (time > 20 * 60 * 1000) {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長20到30分鐘");
                } else if (time > 10 * 60 * 1000) {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長10到20分鐘");
                } else if (time > 5 * 60 * 1000) {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長5到10分鐘");
                } else if (time > 3 * 60 * 1000) {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長3到5分鐘");
                } else {
                    AnalyticsTracker.trackAgentChatDuration(houseType.equals("1") ? "出租物件聊天時長" : "出售物件聊天時長", "聊天時長不超過3分鐘");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When another app covers this screen, stats are uploaded now and onResume will restart
        // the timer; otherwise the pause time is recorded so onResume can skip the paused span.
        if (AppUtils.INSTANCE.isOtherAppOnTop(this)) {
            returnedFromPause = true;
            uploadBrowseStats();
        } else {
            pauseTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the viewing time since startTime as a rental or sale timing; any region other
        // than "1" counts as sale.
        long time = System.currentTimeMillis() - startTime;
        if (time > 0) {
            if (houseType.equals("1")) {
                AnalyticsTracker.trackTiming("租售詳情頁列表", "出租詳情列表頁瀏覽時間", time);
            } else {
                AnalyticsTracker.trackTiming("租售詳情頁列表", "出售詳情列表頁瀏覽時間", time);
            }
        }
        // Sends the final behaviour upload with the flags gathered since the last one.
        uploadBrowseStats();
        DetailDbHelper.release();
        if (chatPresenter != null) {
            chatPresenter.stopShakes();
        }
        // Dismissing a showing dialog before the activity goes avoids leaking its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Moves the history database write off the main thread; it does nothing when the context or
     * house is null.
     */
    private class BrowseRecordTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            if (context != null && house != null) {
                HouseRecordDao dao = HouseRecordDao.getInstance(context);
                dao.addHistory(house);
            }
            return null;
        }
    }
}
