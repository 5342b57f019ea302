/*
 * Builds and drives the app's home screen: a collapsing toolbar with a search box, an
 * advertisement banner, pages of shortcut icons, a rotating deal-witness ticker, latest rent and
 * sale listings, hot-search tags and a news list. On first view creation it renders whatever JSON
 * was cached in SharedPrefs. On each resume it may refresh from the network, caching each response
 * and re-rendering through the same showHomeData and showNewsList parsers. Listings shown on the
 * home screen are then fetched in the background into a DetailCache so their detail pages can open
 * from cache. A Handler cycles witness entries every five seconds; it is stopped in onPause and
 * restarted in onResume.
 */
package com.lanvavio.android.hk591new.ui.main.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.widget.FlowLayout;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.EstateNewsActivity;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.details.cache.DetailCache;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.main.home.adapter.BannerPagerAdapter;
import com.lanvavio.android.hk591new.ui.main.home.adapter.HomeGridAdapter;
import com.lanvavio.android.hk591new.ui.main.home.appbar.AppBarStateListener;
import com.lanvavio.android.hk591new.ui.main.home.appbar.AppBarStateListener.AppBarState;
import com.lanvavio.android.hk591new.ui.main.home.model.HomeItem;
import com.lanvavio.android.hk591new.ui.main.home.model.HomeItemProvider;
import com.lanvavio.android.hk591new.ui.main.home.widget.AdvertisementView;
import com.lanvavio.android.hk591new.ui.main.home.widget.FixedGridView;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.view.HackyViewPager;
import com.lanvavio.android.hk591new.widget.UpMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the search box and the four "more" links; onClick tells them
 * apart by view id, so any new view wired with setOnClickListener(this) needs its own case there.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private View rootView = null;
    /**
     * Shared instance handed out by getInstance; onDestroy sets it back to null so the next call
     * creates a fresh fragment.
     */
    private static HomeFragment sInstance;
    /**
     * Time in milliseconds at which the current one-minute refresh window opened; 0 makes the
     * first requestHomeData call always open a window.
     */
    private long lastRefreshTime = 0;
    /**
     * Cleared only after a home-data response with status "1", which suppresses further home
     * requests until requestHomeData sees the window has expired.
     */
    private boolean shouldRefresh = true;

    private AdvertisementView advertisementView;
    private HackyViewPager bannerPager;
    private ImageView pointImageView;
    private LinearLayout dotLayout;
    private RelativeLayout pointContainer;
    /**
     * Distance in pixels the highlight dot moves per banner page, set by showBannerPages and used
     * in onPageScrolled.
     */
    private int pointStep = 0;
    /**
     * Last selected icon page, restored by showBannerPages when the adapter is replaced so a
     * refresh does not jump back to page 0.
     */
    private int currentBannerPage = 0;

    private LinearLayout newsLayout;
    private LinearLayout newsItemLayout;
    private LinearLayout witnessLayout;
    private LinearLayout houseRentLayout, houseRentItem1Layout, houseRentItem2Layout;
    private LinearLayout houseSaleLayout, houseSaleItem1Layout, houseSaleItem2Layout;
    private LinearLayout hotSearchLayout, hotSearchItemLayout;
    private EditText keywordEditText;
    private View statusBarView;
    /**
     * Persistent store holding the raw JSON under "home_data" and "news_list_data", plus
     * "banner_click" and "app_language", which are read here.
     */
    private SharedPrefs dataCache;
    /**
     * Holds prefetched detail responses keyed by house code; HousePreloadTask checks exists before
     * fetching and calls save after.
     */
    private DetailCache preloadCache;
    /**
     * Position of the witness entry the handler will show next. It is not reset when witnessList
     * is replaced, so handleMessage checks it against the list size before use.
     */
    private int witnessIndex = 0;
    /**
     * Message code used for every witness-rotation message; handleMessage ignores any other code.
     */
    private final int witnessMessageWhat = 200;
    private WitnessHandler witnessHandler = null;
    /**
     * Entries shown by the witness ticker, replaced in place by showHomeData so the handler always
     * reads the current list.
     */
    private ArrayList<JSONObject> witnessList = new ArrayList<>();

    private BaseApplication application;

    /**
     * Lazily creates one fragment and returns it on every later call. It is not synchronized, so
     * it relies on being called from a single thread.
     */
    public static HomeFragment getInstance() {
        if (null == sInstance) {
            sInstance = new HomeFragment();
        }
        return sInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here rather than in onCreateView because the activity is already attached at
        // onCreate, and the caches must exist before loadCachedData runs.
        initData();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onDestroyView, so views and cached content are built
        // only once per fragment instance; later calls return the same tree, which onDestroyView
        // has detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_home, container, false);
            initViews();
            // Cached content is drawn immediately so the screen is filled before onResume's
            // network request returns.
            loadCachedData();
        }
        return rootView;
    }

    private void initData() {
        // Stored once and used as the context for all inflation, intents and caches. Every later
        // use assumes the fragment was created while attached.
        activity = getActivity();
        application = BaseApplication.getInstance();
        dataCache = new SharedPrefs(activity, "hk591new");
        preloadCache = new DetailCache(activity);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        statusBarView = rootView.findViewById(R.id.v_status_bar);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Android 5.0 及以上：显示状态栏占位，并按状态栏高度调整 toolbar 高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(getContext(),statusBarView);
            // 获取状态栏高度
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system dimension is missing; in that case the
            // toolbar keeps its layout height and only the status-bar view is adjusted.
            if (resourceId > 0){
                int height = getResources().getDimensionPixelSize(resourceId);
                if (null != toolbar && height > 0){
                    ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The app's own status_bar_height dimension is swapped for the real one. For
                    // example, a real bar of 63px with width211px at 211px and status_bar_height
                    // at 60px gives a toolbar height of 214px.
                    layoutParams.height = (int) (height +
                            getResources().getDimension(R.dimen.width211px) -
                            getResources().getDimension(R.dimen.status_bar_height));
                    toolbar.setLayoutParams(layoutParams);
                }
            }
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        keywordEditText = rootView.findViewById(R.id.et_home_keyword);
        // TYPE_NULL keeps the soft keyboard from opening; the field acts only as a button that
        // opens the keyword search screen through onClick.
        keywordEditText.setInputType(InputType.TYPE_NULL);
        keywordEditText.setOnClickListener(this);

        // 监听toolbar伸缩状态
        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar_home);
        // Swaps the status-bar colour and the search box background so the box stays readable both
        // over the expanded header and on the coloured collapsed bar.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                // Only the two end states are handled; any other state reported by
                // AppBarStateListener leaves the current colours unchanged.
                if (state == AppBarState.EXPANDED) {
                    //展开状态
                    statusBarView.setBackgroundColor(Color.TRANSPARENT);
                    keywordEditText.setBackgroundResource(R.drawable.shape_home_text_bg);
                } else if (state == AppBarState.COLLAPSED) {
                    //折叠状态
                    statusBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_primary_dark));
                    keywordEditText.setBackgroundResource(R.drawable.shape_home_text_write_bg);
                }
            }
        });

        advertisementView = rootView.findViewById(R.id.advertisement_view_home);
        dotLayout = rootView.findViewById(R.id.ll_home_dot);
        pointImageView = rootView.findViewById(R.id.iv_home_point);

        bannerPager = rootView.findViewById(R.id.view_pager_home);
        bannerPager.setCanScroll(true);
        pointContainer = rootView.findViewById(R.id.rl_slid_point);

        List<View> items = new ArrayList<>();
        // Two built-in icon pages from HomeItemProvider are shown until server data arrives; true
        // selects the adapter's local-icon layout.
        items.add(buildHomeGrid(HomeItemProvider.getInstance().getChannelItems(0), true));
        items.add(buildHomeGrid(HomeItemProvider.getInstance().getChannelItems(1), true));
        showBannerPages(items);

        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the highlight over the grey dots in step with the swipe. For example, with
                // pointStep 24, position 0 and offset 0.5, the left margin becomes 0 + round(12) =
                // 12.
                int left = pointStep * position + Math.round(pointStep * positionOffset);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pointImageView.getLayoutParams();
                lp.leftMargin = left;
                pointImageView.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Remembered so showBannerPages can reselect this page after a data refresh
                // rebuilds the adapter.
                currentBannerPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        newsLayout = rootView.findViewById(R.id.ll_home_news);
        rootView.findViewById(R.id.tv_home_more_news).setOnClickListener(this);
        newsItemLayout = rootView.findViewById(R.id.ll_home_news_item);

        witnessLayout = rootView.findViewById(R.id.ll_home_witness);
        rootView.findViewById(R.id.tv_home_more_witness).setOnClickListener(this);

        houseRentLayout = rootView.findViewById(R.id.ll_home_house_rent);
        rootView.findViewById(R.id.tv_home_house_rent_more).setOnClickListener(this);
        houseRentItem1Layout = rootView.findViewById(R.id.ll_home_house_rent_item1);
        houseRentItem2Layout = rootView.findViewById(R.id.ll_home_house_rent_item2);

        houseSaleLayout = rootView.findViewById(R.id.ll_home_house_sale);
        rootView.findViewById(R.id.tv_home_house_sale_more).setOnClickListener(this);
        houseSaleItem1Layout = rootView.findViewById(R.id.ll_home_house_sale_item1);
        houseSaleItem2Layout = rootView.findViewById(R.id.ll_home_house_sale_item2);

        hotSearchLayout = rootView.findViewById(R.id.ll_home_hot_search);
        hotSearchItemLayout = rootView.findViewById(R.id.ll_home_hot_search_item);
    }

    /**
     * 设置图标多页
     *
     * @param items 多页列表
     */
    private void showBannerPages(List<View> items) {
        // An empty or null list leaves the existing pages and dots untouched, so a response
        // without usable icon rows never blanks the pager.
        if (null != items && items.size() > 0) {
            //分页显示
            int pointCount = items.size();
            int pointSize = (int) getResources().getDimension(R.dimen.width24px);
            dotLayout.removeAllViews();
            for (int i = 0; i < pointCount; i++) {
                ImageView imageView = new ImageView(activity);
                imageView.setImageResource(R.drawable.ic_lens_grey_18dp);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointSize, pointSize);
                // Each dot after the first is spaced by one dot width. With a 12px dot and two
                // pages, the dots start at 0px and 24px.
                if (i != 0) {
                    lp.leftMargin = pointSize;
                }
                imageView.setLayoutParams(lp);
                dotLayout.addView(imageView);
            }
            // Dot size times page count. With 2 pages of 12px dots this is 24, which equals the
            // gap between the two dot origins.
            pointStep = pointSize * pointCount;
            // A single page needs no indicator, so the dot row is hidden unless there are at least
            // two pages.
            pointContainer.setVisibility(pointCount > 1 ? View.VISIBLE : View.GONE);
            try{
                if (bannerPager != null){
                    bannerPager.setAdapter(new BannerPagerAdapter(items));
                    // Restores the previously selected page. Any exception thrown while replacing
                    // the adapter is swallowed and the old pager content remains.
                    bannerPager.setCurrentItem(currentBannerPage);
                }
            }catch (Exception e){}
        }
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedData() {
        if (null != dataCache) {
            // An empty default makes showHomeData and showNewsList return without drawing anything
            // on a first launch with no cache.
            String homeData = dataCache.getString("home_data", "");
            // true marks the data as cached so banner impressions are not reported to analytics a
            // second time.
            showHomeData(homeData, true);
            String newsData = dataCache.getString("news_list_data", "");
            showNewsList(newsData);
        }
    }

    /**
     * 请求首页数据
     */
    private synchronized void requestHomeData() {
        // Opens a new window at most once a minute. For example, after a success at t=10s, a
        // resume at t=50s is skipped; at t=75s the 65s gap exceeds 60000ms, so the flag is set
        // again and the window restarts at 75s.
        if (System.currentTimeMillis() - lastRefreshTime > 60000L) {
            shouldRefresh = true;
            lastRefreshTime = System.currentTimeMillis();
        }
        // Skips both the home and the news requests, so the news list is also refreshed at most as
        // often as the home data.
        if (!shouldRefresh) {
            return;
        }
        // 网络请求
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);
        // With no network nothing is requested and the cached content drawn earlier stays on
        // screen.
        if (isNetworkAvailable) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The stored banner-click value is passed back to the server as appPopClick; when
            // nothing is stored, a default built around the current app version is sent instead.
            String appPopClick_str = dataCache.getString("banner_click", "00000000000000." + AppInfo.getInstance().getVersion() + ".0");
            // The screen size in pixels and the user's token and role are appended as query
            // parameters so the server can tailor the response.
            String url = ApiUrls.getNewIndexInfoUrl + "&access_token=" + application.getUserInfo().getAccessToken() + "&appId=" + DeviceIdUtils.getSoleId(activity) + "&appPopClick=" + appPopClick_str + "&size=" + AppInfo.getInstance().getSize() + "&role=" + BaseApplication.getInstance().getUserInfo().getRole() + "&screen_width=" + width + "&screen_height=" + height;
            HttpRequestManager.getInstance().get(url, new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        if (null != dataCache) {
                            // The raw response is cached before its status is checked, so a
                            // non-"1" response can replace good cached data; showHomeData ignores
                            // it on the next load.
                            dataCache.putString("home_data", result);
                            dataCache.commit();
                        }
                        JSONObject jsonObject1 = JsonUtils.toJsonObject(result);
                        String status1 = JsonUtils.getString(jsonObject1, "status");
                        if (status1.equals("1")) {
                            // Only a successful response stops further refreshes inside the
                            // current one-minute window; failures leave the flag set so the next
                            // resume retries.
                            shouldRefresh = false;
                            showHomeData(result, false);
                        }

                    }
                }
            });

            // Fetched independently of the home data. Its result is drawn first and cached second,
            // and any exception is swallowed so a bad response leaves the current list in place.
            HttpRequestManager.getInstance().get(ApiUrls.newsListsUrl, new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            showNewsList(result);
                            // 缓存请求新闻列表数据
                            if (null != dataCache){
                                dataCache.putString("news_list_data", result);
                                dataCache.commit();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 显示首页数据
     *
     * @param result 数据
     */
    private void showHomeData(String result, boolean isCached) {
        // Any parsing or view error aborts the rest of the rendering silently. Sections drawn
        // before the failure keep their new content and later sections keep their old content.
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = JsonUtils.toJsonObject(result);
                String status = JsonUtils.getString(jsonObject, "status");
                // Both cached and fresh data go through this check, so a cached response without
                // status "1" draws nothing.
                if (status.equals("1")) {
                    JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                    JSONArray adArray = JsonUtils.getJsonArray(data, "ad");
                    List<Map<String, Object>> banners = new ArrayList<>();

                    // A missing or empty "ad" array still reaches setBanners below with an empty
                    // list.
                    if (null != adArray && adArray.length() > 0) {
                        for (int i = 0; i < adArray.length(); i++) {
                            JSONObject adObject = JsonUtils.getJsonObjectAt(adArray, i);
                            String adTitle = JsonUtils.getString(adObject, "title");
                            String adPhotoSrc = JsonUtils.getString(adObject, "photo_src");
                            String adTag = JsonUtils.getString(adObject, "tag");
                            String adView = JsonUtils.getString(adObject, "view");

                            Bundle bundle = new Bundle();
                            // Each banner's extras come from "key"/"val" pairs. Note that icon
                            // items below read "value" rather than "val".
                            JSONArray bundleArray = JsonUtils.getJsonArray(adObject, "bundle");
                            if (null != bundleArray && bundleArray.length() > 0) {
                                for (int j = 0; j < bundleArray.length(); j++) {
                                    JSONObject bundleItemObj = JsonUtils.getJsonObjectAt(bundleArray, j);
                                    String key = JsonUtils.getString(bundleItemObj, "key");
                                    String value = JsonUtils.getString(bundleItemObj, "val");
                                    // Entries with an empty key are dropped; a missing value is
                                    // stored as whatever JsonUtils.getString returns.
                                    if (!TextUtils.isEmpty(key)) {
                                        bundle.putString(key, value);
                                    }
                                }
                            }

                            Map<String, Object> item = new HashMap<>();
                            item.put("title", adTitle);
                            item.put("photo_src", adPhotoSrc);
                            item.put("tag", adTag);
                            item.put("view", adView);
                            item.put("bundle", bundle);
                            banners.add(item);

                            if (!isCached){//缓存数据不统计广告曝光，避免统计出重复的数据
                                AnalyticsTracker.trackEvent("首頁Banner廣告", "廣告曝光", adTitle + "");
                            }
                        }
                    }
                    // The banner list is replaced on every render, including the cached one, so
                    // the server response always wins once it arrives.
                    if (null != advertisementView) {
                        advertisementView.setBanners(banners);
                    }

                    //成交见证
                    JSONArray witness = JsonUtils.getJsonArray(data, "witness");
                    // When "witness" is absent or empty, the ticker keeps its previous list and
                    // visibility.
                    if (witness != null && witness.length() > 0) {
                        List<JSONObject> witnessListNew = new ArrayList<>();
                        for (int j = 0; j < witness.length(); j++) {
                            JSONObject witnessInfo = JsonUtils.getJsonObjectAt(witness, j);
                            if (null != witnessInfo) {
                                witnessListNew.add(witnessInfo);
                            }
                        }
                        if (witnessListNew.size() > 0) {
                            witnessLayout.setVisibility(View.VISIBLE);
                            witnessList.clear();
                            // The list object is kept and its contents are swapped, because
                            // WitnessHandler reads this same field.
                            witnessList.addAll(witnessListNew);
                            //首次显示
                            showWitness(witnessList.get(0), false);
                            //如果数量大于1，自动切换显示
                            if (witnessList.size() > 1) {
                                // A newly created handler gets no message here; rotation begins at
                                // the next onResume. An existing handler drops pending messages
                                // and shows the next entry immediately, then reschedules itself.
                                if (null == witnessHandler) {
                                    witnessHandler = new WitnessHandler();
                                } else {
                                    witnessHandler.removeCallbacksAndMessages(null);
                                    witnessHandler.sendEmptyMessage(witnessMessageWhat);
                                }
                            }
                        }
                    }

                    //预载的房源信息
                    List<House> houseList = new ArrayList<>();

                    //最新租盘
                    JSONArray rent = JsonUtils.getJsonArray(data, "rent");
                    // An absent rent array leaves the section as it was; a present one clears both
                    // rows before rebuilding them.
                    if (rent != null && rent.length() > 0) {
                        houseRentLayout.setVisibility(View.VISIBLE);
                        houseRentItem1Layout.removeAllViews();
                        houseRentItem2Layout.removeAllViews();
                        for (int j = 0; j < rent.length(); j++) {
                            JSONObject houseInfo = JsonUtils.getJsonObjectAt(rent, j);
                            if (null != houseInfo) {
                                // The index decides which row the card goes into: 0 and 1 go into
                                // the first row, 2 and later into the second.
                                House house = buildHouseItem(houseInfo, j, houseRentItem1Layout, houseRentItem2Layout);
                                // Prevents the same listing from being preloaded twice when it
                                // appears in both arrays; this relies on House equality.
                                if (house != null && !houseList.contains(house)) {
                                    houseList.add(house);
                                }
                            }
                        }
                    }

                    //最新售盘
                    JSONArray sale = JsonUtils.getJsonArray(data, "sale");
                    // Same layout rules as the rent section, using the sale rows.
                    if (sale != null && sale.length() > 0) {
                        houseSaleLayout.setVisibility(View.VISIBLE);
                        houseSaleItem1Layout.removeAllViews();
                        houseSaleItem2Layout.removeAllViews();
                        for (int j = 0; j < sale.length(); j++) {
                            JSONObject houseInfo = JsonUtils.getJsonObjectAt(sale, j);
                            if (null != houseInfo) {
                                House house = buildHouseItem(houseInfo, j, houseSaleItem1Layout, houseSaleItem2Layout);
                                if (house != null && !houseList.contains(house)) {
                                    houseList.add(house);
                                }
                            }
                        }
                    }

                    //预载列表对应的详情页面
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // On API 11 and later the thread-pool executor lets the preload run
                        // alongside other AsyncTasks instead of waiting in the serial queue; the
                        // task runs even when the list is empty and then returns at once.
                        new HousePreloadTask(houseList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new HousePreloadTask(houseList).execute();
                    }

                    //热门搜索
                    JSONArray hotCommuncity = JsonUtils.getJsonArray(data, "hotCommuncity");
                    if (null != hotCommuncity && hotCommuncity.length() > 0) {
                        ArrayList<HashMap<String, String>> hotCommuncityList = new ArrayList<>();
                        for (int j = 0; j < hotCommuncity.length(); j++) {
                            HashMap<String, String> hotCommuncityMap = new HashMap<>();
                            JSONObject hotCommuncityInfo = JsonUtils.getJsonObjectAt(hotCommuncity, j);
                            if (hotCommuncityInfo != null) {
                                String hotCommuncityId = JsonUtils.getString(hotCommuncityInfo, "id");
                                String hotCommuncityName = JsonUtils.getString(hotCommuncityInfo, "name");
                                // Tags without both an id and a name are skipped, and the section
                                // stays hidden if none remain.
                                if (!TextUtils.isEmpty(hotCommuncityId) && !TextUtils.isEmpty(hotCommuncityName)) {
                                    hotCommuncityMap.put("id", hotCommuncityId);
                                    hotCommuncityMap.put("name", hotCommuncityName);
                                    hotCommuncityList.add(hotCommuncityMap);
                                }
                            }
                        }
                        if (hotCommuncityList.size() > 0) {
                            // The whole tag flow is rebuilt from the filtered list and replaces
                            // the previous one.
                            FlowLayout flowLayout = new FlowLayout(activity, hotCommuncityList);
                            hotSearchItemLayout.removeAllViews();
                            hotSearchItemLayout.addView(flowLayout);
                            hotSearchLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    //首页图标位置(支持多页)
                    JSONArray homeItem = JsonUtils.getJsonArray(data, "homeItem");
                    // Each inner array of "homeItem" becomes one swipeable icon page; a missing or
                    // empty array falls back to the two built-in pages.
                    if (null != homeItem && homeItem.length() > 0) {
                        List<View> pages = new ArrayList<>();
                        List<HomeItem> rowItem;
                        for (int j = 0; j < homeItem.length(); j++) {
                            // Rows that are not arrays or are empty produce no page, so the page
                            // count can be lower than the array length.
                            JSONArray rowObj = JsonUtils.getJsonArrayAt(homeItem, j);
                            if (null != rowObj && rowObj.length() > 0) {
                                rowItem = new ArrayList<>();
                                for (int k = 0; k < rowObj.length(); k++) {
                                    HomeItem hi = new HomeItem();
                                    JSONObject rowItemObj = JsonUtils.getJsonObjectAt(rowObj, k);
                                    hi.setTitle(JsonUtils.getString(rowItemObj, "name"));
                                    // The "class_name" field is stored as the subtitle;
                                    // buildHomeGrid later uses it as the fully qualified activity
                                    // class to launch.
                                    hi.setSubtitle(JsonUtils.getString(rowItemObj, "class_name"));
                                    hi.setBigIconUrl(JsonUtils.getString(rowItemObj, "icon_big_url"));
                                    hi.setSmallIconUrl(JsonUtils.getString(rowItemObj, "icon_small_url"));

                                    Bundle bundle = new Bundle();
                                    JSONArray bundleArray1 = JsonUtils.getJsonArray(rowItemObj, "bundle");
                                    if (null != bundleArray1 && bundleArray1.length() > 0) {
                                        for (int n = 0; n < bundleArray1.length(); n++) {
                                            JSONObject bundleItemObj1 = JsonUtils.getJsonObjectAt(bundleArray1, n);
                                            String key1 = JsonUtils.getString(bundleItemObj1, "key");
                                            String value = JsonUtils.getString(bundleItemObj1, "value");
                                            if (!TextUtils.isEmpty(key1)) {
                                                bundle.putString(key1, value);
                                            }
                                        }
                                    }
                                    hi.setExtras(bundle);
                                    // Marks the item as server-provided, so clicks are resolved
                                    // through the class name in the subtitle rather than a
                                    // built-in target activity.
                                    hi.setLocalIcon(false);

                                    rowItem.add(hi);
                                }

                                View homeGrid = buildHomeGrid(rowItem, false);
                                if (homeGrid != null) {
                                    pages.add(homeGrid);
                                }
                            }
                        }
                        // If every row was empty, pages is empty and showBannerPages keeps
                        // whatever pages were shown before.
                        showBannerPages(pages);
                    } else {
                        // Used when the server sends no icon rows, so the pager never stays empty
                        // after cached data had custom pages.
                        List<View> items = new ArrayList<>();
                        items.add(buildHomeGrid(HomeItemProvider.getInstance().getChannelItems(0), true));
                        items.add(buildHomeGrid(HomeItemProvider.getInstance().getChannelItems(1), true));
                        showBannerPages(items);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 预载页面
     */
    private class HousePreloadTask extends AsyncTask<String, Void, String> {

        /**
         * Snapshot of the listings rendered by this pass; it is read on a background thread while
         * the UI thread may start another pass with a new list.
         */
        private List<House> houseList;

        public HousePreloadTask(List<House> houseList) {
            this.houseList = houseList;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs entirely off the UI thread and performs one blocking request per uncached
            // house, one after another.
            if (houseList != null && houseList.size() > 0 && null != preloadCache) {
                for (int i = 0; i < houseList.size(); i++) {
                    House house = houseList.get(i);
                    // Houses already in the detail cache are skipped, so repeated refreshes only
                    // fetch newly shown listings.
                    if (null != house && !preloadCache.exists(house.getHouseCode())) {
                        String appLanguage_str = "";
                        if (null != dataCache) {
                            // Uses the stored app language when present, otherwise
                            // BaseApplication's language, so preloaded pages match the language
                            // the detail screen will request.
                            appLanguage_str = dataCache.getString("app_language", BaseApplication.getLanguage());
                        }

                        // The type comes from the house's region name and the post id from the
                        // code suffix; is_preload=1 tells the server this is a prefetch.
                        String requestUrl = ApiUrls.houseDetailUrl + "&isApp=1&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix() + "&newsId=&hl=" + appLanguage_str + "&size=" + AppInfo.getInstance().getSize() + "&item_total=&list_url=&idcode=" + DeviceIdUtils.getSoleId(activity) + "&is_preload=1";
                        // A synchronous get is used because this already runs in doInBackground.
                        String result = HttpRequestManager.getInstance().get(requestUrl);

                        // 缓存请求数据
                        if (!TextUtils.isEmpty(requestUrl)) {
                            // The request URL is stored with the result, keyed by the same
                            // prefixed house code the detail screen looks up.
                            preloadCache.save(house.getHouseCode(), requestUrl, result);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * 显示新闻列表
     *
     * @param result news list data
     */
    private synchronized void showNewsList(String result) {
        // Synchronized because it is called both from loadCachedData and from the network
        // callback. Any parsing error is swallowed and leaves the list as it was.
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = JsonUtils.toJsonObject(result);
                String status = JsonUtils.getString(jsonObject, "status");
                if (status.equals("1")) {
                    JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                    JSONArray items = JsonUtils.getJsonArray(data, "items");
                    if (null != items && items.length() > 0) {
                        // Old rows are removed only once a non-empty item array is confirmed, so
                        // an empty response never blanks the section.
                        newsItemLayout.removeAllViews();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = JsonUtils.getJsonObjectAt(items, i);
                            final String title = JsonUtils.getString(item, "title");
                            String coverImg = JsonUtils.getString(item, "cover_img");
                            String datetime = JsonUtils.getString(item, "posttime");
                            String number = JsonUtils.getString(item, "browsenum");
                            final String detailUrl = JsonUtils.getString(item, "detail_url");
                            // Inflated without a parent, so the row's root layout parameters are
                            // not applied when it is added below.
                            View v = LayoutInflater.from(activity).inflate(R.layout.item_news_list, null);
                            RelativeLayout contentLayout = v.findViewById(R.id.rl_news_content);
                            TextView titleTV = v.findViewById(R.id.tv_news_title);
                            TextView timeTV = v.findViewById(R.id.tv_news_time);
                            TextView browseTV = v.findViewById(R.id.tv_news_browse);
                            ImageView rightPhotoImage = v.findViewById(R.id.iv_right_photo);
                            View line = v.findViewById(R.id.v_line);
                            // 最后一条不显示分割线
                            if (i < items.length()-1) {
                                line.setVisibility(View.VISIBLE);
                            } else {
                                line.setVisibility(View.GONE);
                            }
                            titleTV.setText(title);
                            timeTV.setText(datetime);
                            browseTV.setText(number);
                            ImageLoader.getInstance().loadUrlWithDefault(coverImg, rightPhotoImage);
                            // Captures this row's detail URL, so each row opens its own article in
                            // EstateNewsActivity.
                            contentLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent newIntent = new Intent();
                                    Bundle newBundle = new Bundle();
                                    newIntent.setClass(activity, EstateNewsActivity.class);

                                    newBundle.putString("title", "地產新聞");
                                    newBundle.putString("url", detailUrl);
                                    newBundle.putString("where_from", "homeItem");
                                    newIntent.putExtras(newBundle);
                                    startActivity(newIntent);

                                    AnalyticsTracker.trackHomePage("地產新聞", "地產新聞");
                                }
                            });
                            newsItemLayout.addView(v);
                        }
                        newsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 构造首页图标页
     *
     * @param rowItem      icons
     * @param isCustomIcon 本地图标/url图标
     */
    private View buildHomeGrid(List<HomeItem> rowItem, boolean isCustomIcon) {
        View v = null;
        // Returns null for a null or empty list; callers either check for null or pass the result
        // straight to the pager list.
        if (null != rowItem && rowItem.size() > 0) {
            v = LayoutInflater.from(activity).inflate(R.layout.item_home, null);
            FixedGridView gridView = v.findViewById(R.id.grid_home);
            final HomeGridAdapter adapter = new HomeGridAdapter(activity);
            adapter.setItems(rowItem);
            // true selects the adapter layout meant for local icons, false the layout for server
            // icon URLs.
            adapter.setUseDefaultLayout(isCustomIcon);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    {
                        try {
                            if (null != adapter) {
                                HomeItem item = adapter.getHomeItem(position);
                                if (null != item) {
                                    // Local items launch the activity and extras they carry;
                                    // server items are launched by class name.
                                    if (item.isLocalIcon()) {
                                        Intent intent = new Intent(activity, item.getTargetActivity());
                                        intent.putExtras(item.getExtras());
                                        startActivity(intent);
                                    } else {
                                        if (!TextUtils.isEmpty(item.getSubtitle())) {
                                            String className = item.getSubtitle().trim();
                                            // Only class names containing this app's package name
                                            // are resolved; others are ignored while the click is
                                            // still reported below.
                                            if (className.contains(activity.getPackageName())) {
                                                try {
                                                    // A class name that does not exist is logged and the
                                                    // click does nothing else. Other errors fall through
                                                    // to the outer catch.
                                                    Class<?> targetClass = Class.forName(className);
                                                    Intent intent = new Intent();
                                                    intent.setClass(activity, targetClass);
                                                    intent.putExtras(item.getExtras());
                                                    startActivity(intent);
                                                } catch (ClassNotFoundException cnfe) {
                                                    cnfe.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    // Every click with a resolved item is reported, whether or not
                                    // an activity was started.
                                    AnalyticsTracker.trackHomePage("主功能入口", item.getTitle());//首页主功能入口
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
        return v;
    }

    /**
     * Each message shows the entry at witnessIndex, advances the index and posts the next message
     * five seconds later, so one message keeps the rotation going until onPause removes it.
     */
    class WitnessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == witnessMessageWhat) {
                // The bounds check covers a list that shrank since the index was last advanced.
                if (null != witnessList && witnessIndex >= 0 && witnessList.size() > witnessIndex) {
                    showWitness(witnessList.get(witnessIndex), true);
                }

                // Wraps to the start after the last entry. With 3 entries and index 2, entry 2 is
                // shown, the index becomes 3 and is reset to 0.
                witnessIndex += 1;
                if (witnessIndex >= witnessList.size()) {
                    witnessIndex = 0;
                }

                // Uses the field instead of this, so it posts to whichever handler the fragment
                // currently holds.
                witnessHandler.sendEmptyMessageDelayed(witnessMessageWhat, 5000);
            }
        }
    }

    /**
     * 显示成交见证
     */
    private void showWitness(JSONObject witness, boolean isSwitch) {
        // Updates the four marquee text views and re-binds the click target on every call.
        // isSwitch false draws without the switch animation, which is used for the first entry.
        if (null != witness) {
            String dealdayStr = JsonUtils.getString(witness, "dealday") + "日成交";
            // Built as area, a dash, then district and title joined directly.
            String areaStr = JsonUtils.getString(witness, "area") + "-" + JsonUtils.getString(witness, "district") + JsonUtils.getString(witness, "title");
            String textStr2 = JsonUtils.getString(witness, "text") + "(" + JsonUtils.getString(witness, "role") + ")";
            final String detailUrl = JsonUtils.getString(witness, "detailUrl");
            // Only links to the site's rent or sale detail pages open the native detail screen;
            // any other link opens in the in-app browser.
            boolean isWitnessDetailUrl = detailUrl != null && (detailUrl.contains("homes.example/rent-detail-") || detailUrl.contains("homes.example/sale-detail-"));

            ((UpMarqueeTextView) rootView.findViewById(R.id.tv_home_witness_date)).showText(dealdayStr, isSwitch);
            ((UpMarqueeTextView) rootView.findViewById(R.id.tv_home_witness_title)).showText(areaStr, isSwitch);
            ((UpMarqueeTextView) rootView.findViewById(R.id.tv_home_witness_note)).showText("見證留言：", isSwitch);
            ((UpMarqueeTextView) rootView.findViewById(R.id.tv_home_witness_con)).showText(textStr2, isSwitch);

            rootView.findViewById(R.id.ll_home_witness_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String houseId = "";
                    if (isWitnessDetailUrl) {
                        // Takes the text after "-detail-", 8 characters long, and removes the
                        // ".html" suffix. A rent link ending "rent-detail-12345.html" gives
                        // "12345", which becomes "R12345".
                        String h = detailUrl.substring(detailUrl.indexOf("-detail-") + 8);

                        if (h != null && !h.equals("")) {
                            String[] split = h.split(".html");
                            if (split != null && split.length > 0) {
                                String houseIdTEMP = split[0].replace(".html", "");
                                // Uses the same R/S prefix as buildHouseItem, so the id matches
                                // the house codes in the detail cache.
                                houseId = detailUrl.contains("homes.example/rent-detail-") ? "R" + houseIdTEMP : "S" + houseIdTEMP;
                            }
                        }
                    }

                    if (isWitnessDetailUrl) {
                        Intent intent = new Intent();
                        // DetailStateStore decides whether the swipeable list of details or a
                        // single detail screen is opened; both receive the id under "houseId".
                        intent.setClass(activity, DetailStateStore.getInstance(activity).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "rc_chat");
                        bundle.putString("houseId", houseId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        // Device and app version are always appended to the witness link.
                        String witnessUrl = detailUrl + "?device=android&version=" + AppInfo.getInstance().getVersion();
                        // The user's access token is appended only when isSiteUrl accepts the
                        // link.
                        if (isSiteUrl(detailUrl)) {
                            witnessUrl += "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
                        }
                        bundle.putString("url", witnessUrl);
                        bundle.putString("title", "成交見證");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    AnalyticsTracker.trackHomePage("成交見證", "成交見證");
                }
            });
        }
    }

    /**
     * Accepts only http or https URLs whose host is the site domain itself or one of its
     * subdomains; the host is compared case-insensitively.
     */
    private static boolean isSiteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Relative or malformed URLs have no scheme or host and are rejected.
        if (scheme == null || host == null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        host = host.toLowerCase();
        // The leading dot in the suffix check means a host that merely ends with the domain text,
        // without a dot before it, is not accepted.
        return host.equals("homes.example") || host.endsWith(".homes.example");
    }

    /**
     * 构造房源
     */
    private House buildHouseItem(JSONObject houseInfo, int position, LinearLayout leftLayout, LinearLayout rightLayout) {
        //房源编号
        String housecodeStr = JsonUtils.getString(houseInfo, "id");
        // "type" is "1" for rent; any other value is treated as sale when the code prefix is
        // chosen.
        String regionNameStr = JsonUtils.getString(houseInfo, "type");
        //这里确保独一无二无重复
        housecodeStr = (regionNameStr.equals("1") ? "R" : "S") + housecodeStr;
        //价格
        final String priceStr = JsonUtils.getString(houseInfo, "price");
        //标题
        String titleStr = JsonUtils.getString(houseInfo, "title");
        final String areaStr = JsonUtils.getString(houseInfo, "area");
        final String addrStr = JsonUtils.getString(houseInfo, "address");
        final String coverSrc = JsonUtils.getString(houseInfo, "cover_src");
        final String isVip = JsonUtils.getString(houseInfo, "isvip");
        final String money = JsonUtils.getString(houseInfo, "money");

        View v;
        // Positions 0 and 1 are inflated for the first row and all later positions for the second.
        if (position < 2) {
            v = LayoutInflater.from(activity).inflate(R.layout.item_home_list, leftLayout, false);
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.item_home_list, rightLayout, false);
        }
        TextView titleTV = v.findViewById(R.id.tv_title);
        // Spaces are removed from the title only for display; the House object keeps the original
        // title.
        titleTV.setText(titleStr.replace(" ", ""));
        TextView priceTV = v.findViewById(R.id.tv_price);
        // The displayed figure comes from "money", while the House object passed to the detail
        // screen gets "price".
        priceTV.setText(money);
        LinearLayout priceLayout = v.findViewById(R.id.ll_home_price);
        TextView priceUnitTV = v.findViewById(R.id.tv_price_unit);
        // Types other than "1" and "2" keep the layout's default unit text and background.
        if (regionNameStr.equals("1")) {
            priceUnitTV.setText("元/月");
            priceLayout.setBackgroundResource(R.drawable.home_price_rent_bg);
        } else if (regionNameStr.equals("2")) {
            priceUnitTV.setText("萬元");
            priceLayout.setBackgroundResource(R.drawable.home_price_sale_bg);
        }

        TextView addrTV = v.findViewById(R.id.tv_address);
        addrTV.setText(addrStr);
        TextView areaTV = v.findViewById(R.id.tv_area);
        areaTV.setText(areaStr);
        ImageView coverImage = v.findViewById(R.id.iv_cover_src);


        if (!TextUtils.isEmpty(coverSrc)) {
            // The cover can be a web URL, a drawable name written as "R.drawable.name", a numeric
            // resource id, or anything else, which gets the placeholder.
            if (coverSrc.startsWith("http")) {
                ImageLoader.getInstance().loadUrlWithDefault(coverSrc, coverImage);
            } else if (coverSrc.contains("R.drawable.")) {
                String fileName = coverSrc.replace("R.drawable.", "");
                Resources resources = activity.getResources();
                // An unknown drawable name makes getIdentifier return 0, which is then passed to
                // setImageResource.
                coverImage.setImageResource(resources.getIdentifier(fileName, "drawable", activity.getPackageName()));
            } else {
                if (coverSrc.indexOf("/") == -1) {
                    //按本地资源id读取图片
                    try {
                        // A value with no slash is parsed as a resource id; a parse or lookup
                        // failure falls back to the placeholder image.
                        int resource_Id = Integer.parseInt(coverSrc);
                        coverImage.setImageDrawable(activity.getResources().getDrawable(resource_Id));
                    } catch (Exception e) {
                        coverImage.setImageResource(R.drawable.no_photo_80x60);
                    }
                } else {
                    //默认失败就加载 暂位 图
                    coverImage.setImageResource(R.drawable.no_photo_80x60);
                }
            }

        } else {
            coverImage.setImageResource(R.drawable.no_photo_80x60);
        }

        // This object is both the card's click payload and an entry in the preload list, so its
        // house code must match the key used by the detail cache.
        final House house = new House();
        house.setHouseCode(housecodeStr);
        house.setTitle(titleStr);
        house.setPrice(priceStr);
        house.setArea(areaStr);
        house.setAddress(addrStr);
        house.setIsMvip(isVip);
        //这里给无用参数
        house.setOwnerId("-1");
        // Empty tag strings are set explicitly so the detail screen receives no null tag fields.
        house.setCoverSrc(coverSrc);
        house.setTagArr1("");
        house.setTagArr2("");
        house.setTagArr3("");

        LinearLayout itemLayout = (LinearLayout) v.findViewById(R.id.ll_home_house_item);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent houseIntent = new Intent();
                // The destination is chosen at click time, so a change in DetailStateStore applies
                // to cards that are already built.
                houseIntent.setClass(activity, DetailStateStore.getInstance(activity).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("house", house);
                houseIntent.putExtras(bundle);
                activity.startActivity(houseIntent);
                // The analytics label depends on the House's region name: "1" reports rent, "2"
                // reports sale, and any other value reports nothing.
                if (house.getRegionName().equals("1")) {
                    AnalyticsTracker.trackHomePage("最新租盤", "最新租盤");
                } else if (house.getRegionName().equals("2")) {
                    AnalyticsTracker.trackHomePage("最新售盤", "最新售盤");
                }
            }
        });

        // Both cards in a row share the width equally through weight 1, with a 15px gap split
        // between them.
        if (position < 2) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // The second card in the first row gets a left margin and the first card a right
            // margin, giving a 30px gap between them.
            if (position == 1) {
                lp.setMargins(15, 0, 0, 0);
            } else {
                lp.setMargins(0, 0, 15, 0);
            }
            v.setLayoutParams(lp);
            leftLayout.addView(v);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // In the second row, position 3 takes the left margin; position 2 and any later
            // position take the right margin.
            if (position == 3) {
                lp.setMargins(15, 0, 0, 0);
            } else {
                lp.setMargins(0, 0, 15, 0);
            }
            v.setLayoutParams(lp);
            rightLayout.addView(v);
        }

        // Returned so the caller can add the listing to the preload list.
        return house;
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id.
        switch (v.getId()) {
            case R.id.et_home_keyword:
                Intent intent = new Intent();
                intent.setClass(activity, HouseFilterKeywordActivity.class);
                startActivity(intent);

                AnalyticsTracker.trackHomePage("頂部搜索框", "頂部搜索框");// 搜索栏
                break;
            case R.id.tv_home_more_news: {
                Intent newIntent = new Intent();
                Bundle newBundle = new Bundle();
                newIntent.setClass(activity, EstateNewsActivity.class);

                newBundle.putString("title", "地產新聞");
                newBundle.putString("url", "https://news.homes.example/lists.html?aid=343");
                newIntent.putExtras(newBundle);
                startActivity(newIntent);

                AnalyticsTracker.trackHomePage("更多資訊", "更多");// 更多
            }
            break;
            case R.id.tv_home_more_witness: {

                Intent newIntent = new Intent();
                Bundle newBundle = new Bundle();
                newIntent.setClass(activity, BrowserActivity.class);

                // The witness page always gets device, app version and the user's access token in
                // its query.
                newBundle.putString("url", "https://www.homes.example/home/index/deal?type=1&device=android&version=" + AppInfo.getInstance().getVersion() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());
                newBundle.putString("title", "成交見證");
                newIntent.putExtras(newBundle);
                startActivity(newIntent);

                AnalyticsTracker.trackHomePage("成交見證", "更多");// 成交见证
            }
            break;
            case R.id.tv_home_house_rent_more: {
                Intent hrIntent = new Intent();
                Bundle hrBundle = new Bundle();
                hrIntent.setClass(activity, HouseListActivity.class);
                // channelId "1" opens the rent list and "2" opens the sale list, matching the type
                // values used for house cards.
                hrBundle.putString("channelId", "1");
                hrIntent.putExtras(hrBundle);
                startActivity(hrIntent);

                AnalyticsTracker.trackHomePage("最新租盤", "更多");// 首页最新租盘更多
            }
            break;
            case R.id.tv_home_house_sale_more: {
                Intent hsIntent = new Intent();
                Bundle hsBundle = new Bundle();
                hsIntent.setClass(activity, HouseListActivity.class);
                hsBundle.putString("channelId", "2");
                hsIntent.putExtras(hsBundle);
                startActivity(hsIntent);

                AnalyticsTracker.trackHomePage("最新售盤", "更多");// 首页最新售盘更多
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; the one-minute window inside requestHomeData limits how often
        // the network is actually hit.
        requestHomeData();

        // Rotation restarts only when there is something to rotate. Pending messages are removed
        // first, so repeated resumes never run two message chains at once.
        if (null != witnessHandler && witnessList.size() > 1) {
            witnessHandler.removeCallbacksAndMessages(null);
            witnessHandler.sendEmptyMessageDelayed(witnessMessageWhat, 5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != witnessHandler) {
            // Removing every pending message stops the self-reposting loop while the fragment is
            // not visible.
            witnessHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != advertisementView) {
            // Auto-scroll is stopped here because the view tree itself is kept for reuse.
            advertisementView.stopAutoScroll();
        }

        // The retained rootView must be detached from its old container, or returning it from the
        // next onCreateView would fail because it already has a parent.
        if (null != rootView && null != rootView.getParent()){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared reference lets this destroyed fragment be collected and makes
        // getInstance build a new one.
        sInstance = null;
    }
}
