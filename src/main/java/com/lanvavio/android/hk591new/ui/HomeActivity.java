/*
 * Runs the home screen of a property listing app: a two-page shortcut pager, a search header that
 * fades to orange as the page scrolls, banner and ad sections, hot communities, the newest rent
 * and sale listings, and a rotating deal-witness ticker. Home data comes first from a JSON string
 * cached in SharedPrefs, which onCreate renders at once. A network fetch in onResume then
 * overwrites that cache and renders again through the same handleHomeResponse. A three-minute
 * timer and the needsReload flag decide whether a resume fetches again. A background
 * WitnessCycleThread posts a message to witnessHandler every four seconds to show the next witness
 * entry, with resumeFlag and stopFlag tying it to the activity lifecycle.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanvavio.android.baselib.util.AppUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.CalculateActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.activity.datachannel.loader.DataChannelLoader;
import com.lanvavio.android.hk591new.activity.datachannel.widget.HotCommunityView;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.config.AppConstants;
import com.lanvavio.android.hk591new.dialog.AdDialogFragment;
import com.lanvavio.android.hk591new.dialog.PopupDialog;
import com.lanvavio.android.hk591new.entity.HouseIdentity;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.http.callback.ApiCallback;
import com.lanvavio.android.hk591new.section.HomeSectionManager;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;
import com.lanvavio.android.hk591new.view.VerticalScrollView;
import com.lanvavio.android.hk591new.view.popup.listener.ScrollListener;
import com.lanvavio.android.hk591new.widget.UpMarqueeTextView;
import com.android.baselib.net.HttpHelper;
import com.android.baselib.util.PreferenceUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the single click listener for every shortcut on both pager pages, dispatched by view
 * id in onClick. It also acts as the container provider that hands HomeSectionManager the wrapper
 * layout where banner and ad sections are placed.
 */
public class HomeActivity extends BaseFragmentActivity implements OnClickListener, HomeSectionManager.ContainerProvider {
    /**
     * Holds this activity as a Context so that anonymous listeners, the handler and the inner
     * pager adapter can inflate views and start activities.
     */
    private Context context;
    private BaseApplication app;
    /**
     * Preferences file named "hk591new". It holds the cached home JSON under "home_data", the
     * banner click stamp under "banner_click" and the bound push tag under "jpush_tag". It is
     * created in onCreate, so it is null before that.
     */
    private SharedPrefs prefs = null;
    private RelativeLayout viewPagerLayout;
    private EditText searchInput;
    private LinearLayout searchHeadLayout;
    private VerticalScrollView scrollView;
    private LinearLayout newestHouseLayout;
    /**
     * Opacity from 0 to 230 of the orange search header. It is kept as a field so that onResume
     * can repaint the header at the opacity the scroll position last produced.
     */
    private int headerAlpha = 0;
    /**
     * Static so that other screens can reach it through getSectionManager. Every onCreate replaces
     * it, so it always refers to the manager of the most recently created HomeActivity.
     */
    private static HomeSectionManager sectionManager;
    /**
     * Static like sectionManager and reassigned in initViews. HomeSectionManager reaches it
     * through getWrapperLayout.
     */
    private static LinearLayout wrapperLayout;
    /**
     * Discount text from the last handled response. It is kept so that a page-one view the pager
     * builds later can show it, while maxDiscountView lets a later response update a page that is
     * already built.
     */
    private String maxDiscount;
    private TextView maxDiscountView;
    /**
     * Preference key storing "1" or "0". handleHomeResponse writes it on every parsed response,
     * and the pager adapter reads it to choose the festive or normal layout for each page.
     */
    private String newYearKey = "isHappyNewYearTime";
    /**
     * Index of the witness entry on screen. It starts at -1 so that the first tick of the cycle
     * thread moves it to 0. The handler draws nothing while the index is out of range.
     */
    private int witnessIndex = -1;
    /**
     * These single-element arrays are both the monitors the cycle thread and the main thread
     * synchronize on and the mutable flags they share. The values are the strings "true" and
     * "false", compared with equals.
     */
    private String[] resumeFlag = {"true"};
    private String[] stopFlag = {"false"};
    /**
     * Cycle thread started by handleHomeResponse once witness data arrives. It runs until
     * onDestroy sets stopFlag.
     */
    private WitnessCycleThread cycleThread;
    /**
     * Replaced by the response's witness list rather than filled from it. Because a new thread
     * starts only while this list is empty, only the first non-empty witness list starts a cycle
     * thread.
     */
    private ArrayList<HashMap<String, Object>> witnessList = new ArrayList<HashMap<String, Object>>();

    // 上次載入資料時間(離開app三分鐘後再次返回會重新載入資料)
    private long lastLoadTime = 0;
    /**
     * Stays true until a response with status "1" is handled. loadHomeData sets it true again once
     * more than three minutes have passed since lastLoadTime.
     */
    private boolean needsReload = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested after super.onCreate but before setContentView, which
        // Android requires for window features. Otherwise the request throws.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        context = this;
        app = (BaseApplication) getApplication();
        // Created before initViews because initViews immediately sets default banners and ads on
        // it.
        sectionManager = new HomeSectionManager(context);
        prefs = new SharedPrefs(context, "hk591new");

        initViews();

        // Renders the last cached response before any network reply, so the screen fills at once.
        // On first launch the empty default makes handleHomeResponse return without doing
        // anything.
        String resp = prefs.getString("home_data", "");
        handleHomeResponse(resp);

        // "default" means no push tag has been stored yet, and only then is the tag requested from
        // the server. Once bindJpushTag succeeds, later launches take the analytics-only branch.
        String jpushTag = prefs.getString("jpush_tag", "default");
        if (jpushTag.trim().equals("default")) {
            requestJpushTag();
        } else {
            // 已裝置手機相關推播設定
            MobclickAgent.onEvent(this, "App_JPush", "home_already_set_tag");
        }

        MobclickAgent.onEvent(HomeActivity.this, "HomeNewRevision", "come_in");
    }

    /**
     * Wires every static part of the screen: the pager, the scroll-driven header fade, default
     * banner and ad sections, the search box, the data channel loader and the three "more" links.
     * It runs once from onCreate, before any home data is rendered.
     */
    private void initViews() {

        View view = findViewById(R.id.view_main_top);
        // The top view is shown only on API level 21 and later and is removed from layout on older
        // devices.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.photo_view_pager2);
        viewPager.setAdapter(new HomePagerAdapter(context));
        // All three page-change callbacks are empty, so nothing here tracks which pager page is
        // showing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPagerLayout = (RelativeLayout) findViewById(R.id.view_pager_layout);
        searchInput = (EditText) findViewById(R.id.filter_keyword);
        searchHeadLayout = (LinearLayout) findViewById(R.id.ll_main_head_search);
        // The header starts fully transparent because headerAlpha is 0. The colour is orange (255,
        // 128, 0) at the current opacity.
        searchHeadLayout.setBackgroundColor(Color.argb(headerAlpha, 255, 128,
                0));

        scrollView = (VerticalScrollView) findViewById(R.id.scroll_view);
        // 滚回顶部
        scrollView.fullScroll(View.FOCUS_UP);
        scrollView.setOnScrollViewChanged(new ScrollListener() {
            @Override
            public void onScrollChanged(int i, int oldX, int oldY, int t) {
                // Drives the header fade from the vertical offset passed as oldY, measured against
                // 75% of the pager height. At or above the top the header is transparent with the
                // light search field. Past the trigger it is at 230 with the white field. In
                // between, opacity scales linearly. A zero height, before layout has run, skips
                // the update.
                if (viewPagerLayout != null) {
                    int viewPagerHeight = viewPagerLayout.getHeight();
                    if (viewPagerHeight > 0) {
                        // Example: a pager 400 px tall gives a trigger of 300. At an offset of 150
                        // the opacity is 150 / 300 * 230 = 115, which keeps the light field. At
                        // 240 it is 184, above 150, so the white field is used.
                        int triggerChagePosition = (int) (viewPagerHeight * 0.75F);
                        if (oldY <= 0) {
                            headerAlpha = 0;
                            searchInput.setBackgroundResource(R.drawable.shape_home_text_bg);
                            searchInput.getBackground().setAlpha(220);
                            searchHeadLayout.setBackgroundColor(Color.argb(headerAlpha, 255, 128, 0));
                        } else if (oldY >= triggerChagePosition) {
                            headerAlpha = 230;
                            searchInput.setBackgroundResource(R.drawable.shape_home_text_write_bg);
                            searchInput.getBackground().setAlpha(255);
                            searchHeadLayout.setBackgroundColor(Color.argb(headerAlpha, 255, 128, 0));
                        } else {
                            // Float division keeps the fraction before the cast, so the opacity
                            // rises smoothly from 0 toward 230 across the band.
                            headerAlpha = (int) (oldY / (float) triggerChagePosition * 230);
                            if (headerAlpha > 150) {
                                searchInput.setBackgroundResource(R.drawable.shape_home_text_write_bg);
                            } else {
                                searchInput.setBackgroundResource(R.drawable.shape_home_text_bg);
                            }
                            // headerAlpha is below 255 here, so the integer division gives 0 and
                            // the field's alpha is 220 throughout this band.
                            searchInput.getBackground().setAlpha((headerAlpha / 255) * 30 + 220);
                            searchHeadLayout.setBackgroundColor(Color.argb(headerAlpha, 255, 128, 0));
                        }
                    }
                }
            }
        });

        // Assigned before the section manager receives banners and ads, which are placed in the
        // container that getWrapperLayout returns.
        wrapperLayout = (LinearLayout) findViewById(R.id.wrapper_layout);

        // 預設banner版面
        sectionManager.setBanners(3, sectionManager.getDefaultBanners());
        // 預設廣告版面
        sectionManager.setAds(sectionManager.getDefaultAds());

        // 显示最新租盘、最新售盘的模块
        newestHouseLayout = (LinearLayout) findViewById(R.id.ll_house_newst);

        // 搜索框响应事件
        searchInput.setInputType(InputType.TYPE_NULL);
        // Alpha 220 matches what the scroll listener sets at the top of the page, so the first
        // scroll event causes no jump.
        searchInput.getBackground().setAlpha(220);
        // Because the input type is TYPE_NULL, no keyboard appears. A tap opens the keyword filter
        // screen with the "remain" animation for both enter and exit, and logs the event.
        searchInput.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, HouseFilterKeywordActivity.class);
                HomeActivity.this.startActivity(intent);
                HomeActivity.this.overridePendingTransition(R.anim.remain, R.anim.remain);

                EventTracker.trackEvent("頂部搜索框", "頂部搜索框");
            }
        });

        // The loader is created with this activity, bound to it and loaded during setup,
        // independently of the home JSON.
        DataChannelLoader ll = new DataChannelLoader(this);
        ll.bind(this);
        ll.load();

        // 最新租盘更多
        TextView tvMoreRent = (TextView) findViewById(R.id.tv_more_rent);
        // Opens the house list with channelId "1". The sale link passes "2", the same values the
        // pager's rent and buy shortcuts use.
        tvMoreRent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, HouseListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("channelId", "1");
                intent.putExtras(bundle);
                HomeActivity.this.startActivity(intent);

                EventTracker.trackEvent("最新租盤", "更多");

                MobclickAgent.onEvent(HomeActivity.this, "HomeNewButton", "onClickMoreRent");
            }
        });

        // 最新售盘更多
        TextView tvMoreSale = (TextView) findViewById(R.id.tv_more_sale);
        tvMoreSale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, HouseListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("channelId", "2");
                intent.putExtras(bundle);
                HomeActivity.this.startActivity(intent);

                EventTracker.trackEvent("最新售盤", "更多");

                MobclickAgent.onEvent(HomeActivity.this, "HomeNewButton", "onClickMoreSale");
            }
        });

        // 成交见证更多
        TextView tvMoreWitness = (TextView) findViewById(R.id.tv_more_witness);
        // Opens the deal-witness list in BrowserActivity. The version and access token are read
        // when the link is tapped, so the URL carries the login state at that moment.
        tvMoreWitness.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, BrowserActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.homes.example/home/index/deal?type=1&device=android&version="
                        + AppUtils.getInstance().getVersion() + "&access_token="
                        + BaseApplication.getInstance().getUserInfo().getAccessToken());
                bundle.putString("title", "成交見證");

                intent.putExtras(bundle);
                HomeActivity.this.startActivity(intent);

                EventTracker.trackEvent("成交見證", "更多");

                MobclickAgent.onEvent(HomeActivity.this, "HomeNewButton", "onClickMoreWitness");
            }
        });
    }

    /**
     * Returns the shared static container, which means the layout of the latest HomeActivity.
     */
    @Override
    public LinearLayout getWrapperLayout() {
        return wrapperLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (searchHeadLayout != null) {
            searchHeadLayout.setBackgroundColor(Color.argb(headerAlpha, 255, 128, 0)); // 每次重新回來都要設定背景透明度
        }

        // Sets the flag and calls notifyAll while holding its monitor, so a cycle thread blocked
        // in resumeFlag.wait wakes, sees "true" and continues.
        synchronized (resumeFlag) {
            resumeFlag[0] = "true";
            resumeFlag.notifyAll();
        }

        // Builds today's year-month-day string. The ad request is sent whenever the stored
        // "fullScreenAd" value differs from it, and the default "0" never matches a date string.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        String str = formatter.format(new Date()).toString();
        String fullScreenAd = (String) PreferenceUtils.get(context, "fullScreenAd", "0");
        if (fullScreenAd == null || !fullScreenAd.equals(str)) {
            HttpHelper.getInstance(5).get(AppConstants.heng_ad, new HttpHelper.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    HashMap<String, Object> result = JsonParser.toHashMap(response);
                    // Shows the ad dialog with a fade transition only when status is "1". Any
                    // other status, or a response without status, shows nothing. The inner
                    // containsKey check repeats the outer one, so status always comes from the
                    // response.
                    if (result != null && !result.equals("null") && !result.equals("")) {
                        if (result.containsKey("status")) {
                            String status;
                            HashMap<String, String> data;

                            // get status
                            if (result.containsKey("status")) {
                                status = (String) result.get("status");
                            } else {
                                status = "0";
                            }

                            // get data block
                            if (result.containsKey("data")) {
                                data = (HashMap<String, String>) result.get("data");
                            } else {
                                data = new HashMap<String, String>();
                            }

                            if (status.equals("1")) {
                                AdDialogFragment newFragment = new AdDialogFragment();
                                FragmentTransaction transaction = HomeActivity.this.getSupportFragmentManager().beginTransaction();
                                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                newFragment.show(transaction, "df");
                            } else if (status.equals("0")) {
                            }
                        }
                    }
                }
            });
        }

        // Called after the ad check on every resume. The timer inside loadHomeData, not this call
        // site, limits how often the home API is hit.
        loadHomeData();
    }

    @Override
    protected void onDestroy() {

        // resumeFlag is set first so that a thread blocked in wait is released. stopFlag is set
        // next, so the thread leaves its loop at its next check, which comes after the current
        // four-second sleep.
        synchronized (resumeFlag) {
            resumeFlag[0] = "true";
            resumeFlag.notifyAll();
        }
        synchronized (stopFlag) {
            stopFlag[0] = "true";
            stopFlag.notifyAll();
        }

        super.onDestroy();
    }

    /**
     * Static access to the section manager of the most recently created HomeActivity. It is null
     * before any HomeActivity has run onCreate.
     */
    public static HomeSectionManager getSectionManager() {
        return sectionManager;
    }

    /**
     * Stores a stamp such as "yyyyMMddHHmmss.<version>.1" and commits it. The next home request
     * sends it as appPopClick, and its default form ends in ".0" with an all-zero time when no
     * click has been recorded.
     */
    public void recordBannerClick() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        String str = formatter.format(new Date()).toString();
        prefs.putString("banner_click", str + "." + AppUtils.getInstance().getVersion()
                + ".1");
        prefs.commit();
    }

    public String appendAccessToken(String view, String key, String srcStr) {
        String str = srcStr;
        if (view.contains("BrowserActivity") && key.equals("url") && !str.contains("access_token")) {
            if (str.contains("?")) {
                str = str + "&access_token=" + app.getUserInfo().getAccessToken();
            } else {
                str = str + "?" + "access_token=" + app.getUserInfo().getAccessToken();
            }
        }
        return str;
    }

    /**
     * Decides whether to fetch and then fetches. Since lastLoadTime starts at 0, the first call
     * always turns needsReload on. Example: a load at time t is followed by a resume at t+2 min,
     * where 120000 ms is not over 180000, so nothing is sent if the earlier response succeeded. A
     * resume at t+4 min fetches again.
     */
    private void loadHomeData() {
        // 每3分更新一次
        long ts = System.currentTimeMillis();
        if (ts - lastLoadTime > 3 * 60 * 1000) {
            needsReload = true;
            lastLoadTime = ts;
        }

        // Returns without a request when no reload is needed or the device is offline.
        // lastLoadTime has already moved forward at this point, even when no request is sent.
        if (!needsReload || !NetworkUtils.isNetworkAvailable(context)) return;

        // The default value marks that no popup click was recorded: fourteen zero digits, the app
        // version and ".0".
        String str = prefs.getString("banner_click", "00000000000000." + AppUtils.getInstance().getVersion() + ".0");

        // home_api must already carry a query string, because every parameter here, the first
        // included, is joined with "&". Access token and role come from the current user info at
        // request time.
        StringBuilder urlBuilder = new StringBuilder(AppConstants.home_api);
        urlBuilder.append("&access_token=").append(app.getUserInfo().getAccessToken())
                .append("&appId=").append(AppUtils.getInstance().getAppId())
                .append("&appPopClick=").append(str).append("&size=").append(AppUtils.getInstance()
                .getSize()).append("&role=").append(((BaseApplication) getApplication())
                .getUserInfo().getRole());

        // A non-empty reply is cached as "home_data" and rendered. An empty reply leaves the cache
        // and needsReload untouched, so a later resume past the timer tries again.
        HttpRequestManager.getInstance().get(urlBuilder.toString(), new ApiCallback() {
            @Override
            public void onResult(String resposne) {
                if (!TextUtils.isEmpty(resposne)) {
                    if (prefs != null) {
                        prefs.putString("home_data", resposne);
                        prefs.commit();
                    }
                    handleHomeResponse(resposne);
                }
            }
        });
    }

    /**
     * Renders one home response, either cached or fresh. maxDiscount and the new-year flag are
     * applied for any parsed response. The popup, banners, ads, hot communities, listings and
     * witness cycle are applied only for status "1". Every exception is caught and dropped, so a
     * field of unexpected type stops the rest of the rendering without any message.
     */
    private void handleHomeResponse(String responseStr) {
        try {
            if (TextUtils.isEmpty(responseStr)) {
                return;
            }

            HashMap<String, Object> result = JsonParser.toHashMap(responseStr);
            if (result == null || result.equals("null") || result.equals("")) {
                return;
            }

            if (!result.containsKey("status")) {
                return;
            }

            String status = (String) result.get("status");
            HashMap<String, Object> data;

            // get data block
            if (result.containsKey("data")) {
                data = (HashMap<String, Object>) result.get("data");
            } else {
                data = new HashMap<String, Object>();
            }

            // Updates the page-one text right away if that page is already built. Otherwise the
            // value waits in maxDiscount for instantiateItem to apply.
            maxDiscount = data.containsKey("maxDiscount") ? (String) data.get("maxDiscount") : "";
            if (maxDiscount != null && maxDiscount.length() > 0) {
                if (maxDiscountView != null) {
                    maxDiscountView.setText("最高優惠" + maxDiscount);
                }
            }

            // Reduces the flag to exactly "1" or "0", so that a missing or unexpected value gives
            // the normal layout the next time the pager builds a page.
            String isNewYearTime = (data.containsKey("isNewYearTime") ? (String) data.get
                    ("isNewYearTime") : "");
            if (isNewYearTime == null || !isNewYearTime.equals("1")) {
                isNewYearTime = "0";
            } else {
                isNewYearTime = "1";
            }
            PreferenceUtils.put(this.context, newYearKey, isNewYearTime);

            // get banner or ads
            HashMap<String, Object> banner = (data.containsKey("items")) ? (HashMap<String, Object>)
                    data.get("items") : new HashMap<String, Object>();
            ArrayList<HashMap<String, Object>> bannerItems = (data.containsKey("items2")) ?
                    (ArrayList<HashMap<String, Object>>) data.get("items2") : new
                    ArrayList<HashMap<String, Object>>();
            ArrayList<HashMap<String, Object>> advertisements = (data.containsKey("ad")) ?
                    (ArrayList<HashMap<String, Object>>) data.get("ad") : new
                    ArrayList<HashMap<String, Object>>();


            // success
            if (status.equals("1")) {
                // 設定已 load data 過，不需再 reload
                needsReload = false;

                // show home banner dialog
                HashMap<String, Object> popData = banner;
                String ispop = banner.containsKey("ispop") ? (String) banner.get("ispop") : "0";
                String isfullpop = banner.containsKey("isfullpop") ? (String) banner.get
                        ("isfullpop") : "0";
                // The popup dialog appears only when both "ispop" and "isfullpop" are "1". A
                // cached response with these set shows it again on every onCreate.
                if (ispop != null && ispop.equals("1") && isfullpop != null && isfullpop.equals
                        ("1")) {
                    final PopupDialog dialog = PopupDialog.newInstance();
                    String photoSrc = (popData.containsKey("photo_src") ? (String) popData.get(
                            "photo_src") : "");
                    String view = (popData.containsKey("view") ? (String) popData.get("view") : "");
                    final HashMap<String, Object> popupMap = popData;
                    final String popupUrl = view;
                    // The tap handler turns the popup's "bundle" list of key/val pairs into Bundle
                    // extras, appending the access token where appendAccessToken applies, and
                    // skips entries with an empty key.
                    OnClickListener clickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<HashMap<String, String>> bundles = (popupMap.containsKey
                                    ("bundle") ? (ArrayList<HashMap<String, String>>) popupMap
                                    .get("bundle") : new ArrayList<HashMap<String, String>>());
                            Bundle bundle = new Bundle();
                            if (bundles != null && bundles.size() > 0) {
                                for (int i = 0; i < bundles.size(); i++) {
                                    String key = bundles.get(i).containsKey("key") ? bundles.get
                                            (i).get("key") : ("");
                                    String val = bundles.get(i).containsKey("val") ? bundles.get
                                            (i).get("val") : ("");
                                    val = appendAccessToken(popupUrl, key, val);
                                    if (key != null && !key.equals("")) {
                                        bundle.putString(key, val);
                                    }
                                }
                            }

                            // A target containing this app's package name is treated as an
                            // activity class name and started with the extras. An unknown class is
                            // only printed. In that branch the dialog is dismissed and the click
                            // recorded. Any other target is opened as a URI with ACTION_VIEW,
                            // leaving the dialog open and recording nothing.
                            boolean isNativeClass = popupUrl != null && popupUrl.contains
                                    (getPackageName()) ? true : false;
                            if (isNativeClass) {
                                try {
                                    Class<?> viewClass = Class.forName(popupUrl);
                                    Intent intent = new Intent();
                                    intent.setClass(context, viewClass);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                                dialog.dismiss();
                                recordBannerClick();
                            } else {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse(popupUrl));
                                startActivity(intent);
                            }
                        }
                    };
                    dialog.setup(context, photoSrc, clickListener);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }

                // Copies each "items2" entry into the shape HomeSectionManager receives:
                // "photo_src" becomes "photoSrc", missing strings become "", and the bundle list
                // becomes a flat map.
                ArrayList<HashMap<String, Object>> items2Data = new ArrayList<HashMap<String,
                        Object>>();
                if (bannerItems != null && bannerItems.size() > 0) {
                    for (int i = 0; i < bannerItems.size(); i++) {
                        HashMap<String, Object> bannerMap = bannerItems.get(i);
                        HashMap<String, Object> bannerObjectMap = new HashMap<String, Object>();
                        String title = bannerMap.containsKey("title") ? (String) bannerMap.get("title")
                                : "";
                        String photoSrc = bannerMap.containsKey("photo_src") ? (String) bannerMap.get
                                ("photo_src") : "";
                        String tag = bannerMap.containsKey("tag") ? (String) bannerMap.get("tag") : "";
                        String view = bannerMap.containsKey("view") ? (String) bannerMap.get("view") : "";

                        ArrayList<HashMap<String, String>> bundles = bannerMap.containsKey
                                ("bundle") ? (ArrayList<HashMap<String, String>>) bannerMap.get
                                ("bundle") : new ArrayList<HashMap<String, String>>();
                        // Flattens the key/val list into a map. Entries with an empty key are
                        // dropped, and for a repeated key the later pair wins because HashMap.put
                        // overwrites.
                        HashMap<String, String> bundleMap = new HashMap<String, String>();
                        if (bundles != null && bundles.size() > 0) {
                            for (int j = 0; j < bundles.size(); j++) {
                                String key = bundles.get(j).containsKey("key") ? bundles.get
                                        (j).get("key") : ("");
                                String val = bundles.get(j).containsKey("val") ? bundles.get
                                        (j).get("val") : ("");
                                val = appendAccessToken(view, key, val);
                                if (key != null && !key.equals("")) {
                                    bundleMap.put(key, val);
                                }
                            }
                        }

                        bannerObjectMap.put("title", title);
                        bannerObjectMap.put("photoSrc", photoSrc);
                        bannerObjectMap.put("tag", tag);
                        bannerObjectMap.put("view", view);
                        bannerObjectMap.put("bundle", bundleMap);
                        items2Data.add(bannerObjectMap);
                    }
                }
                // Ads go through the same conversion as banners, so both sections read identical
                // keys.
                ArrayList<HashMap<String, Object>> adsData = new ArrayList<HashMap<String,
                        Object>>();
                if (advertisements != null && advertisements.size() > 0) {
                    for (int i = 0; i < advertisements.size(); i++) {
                        HashMap<String, Object> bannerMap = advertisements.get(i);
                        HashMap<String, Object> bannerObjectMap = new HashMap<String, Object>();
                        String title = bannerMap.containsKey("title") ? (String) bannerMap.get("title")
                                : "";
                        String photoSrc = bannerMap.containsKey("photo_src") ? (String) bannerMap.get
                                ("photo_src") : "";
                        String tag = bannerMap.containsKey("tag") ? (String) bannerMap.get("tag") : "";
                        String view = bannerMap.containsKey("view") ? (String) bannerMap.get("view") : "";

                        ArrayList<HashMap<String, String>> bundles = bannerMap.containsKey
                                ("bundle") ? (ArrayList<HashMap<String, String>>) bannerMap.get
                                ("bundle") : new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> bundleMap = new HashMap<String, String>();
                        if (bundles != null && bundles.size() > 0) {
                            for (int j = 0; j < bundles.size(); j++) {
                                String key = bundles.get(j).containsKey("key") ? bundles.get
                                        (j).get("key") : ("");
                                String val = bundles.get(j).containsKey("val") ? bundles.get
                                        (j).get("val") : ("");
                                val = appendAccessToken(view, key, val);
                                if (key != null && !key.equals("")) {
                                    bundleMap.put(key, val);
                                }
                            }
                        }

                        bannerObjectMap.put("title", title);
                        bannerObjectMap.put("photoSrc", photoSrc);
                        bannerObjectMap.put("tag", tag);
                        bannerObjectMap.put("view", view);
                        bannerObjectMap.put("bundle", bundleMap);
                        adsData.add(bannerObjectMap);
                    }
                }

                // Sections are replaced only with non-empty lists, so an empty or missing list
                // keeps the defaults or the previous content.
                if (items2Data.size() > 0) {
                    // 设置banner
                    sectionManager.setBanners(3, items2Data);
                }
                if (adsData.size() > 0) {
                    // 设置广告图片
                    sectionManager.setAds(adsData);
                }

                LayoutInflater inflater = LayoutInflater.from(this.context);

                // 热搜社区
                LinearLayout llPriceWp = (LinearLayout) findViewById(R.id.ll_price_wp);
                // The container is cleared first so that the cached render and the network render
                // do not stack two community views. It stays empty when the list is empty.
                llPriceWp.removeAllViews();
                ArrayList<HashMap<String, String>> hotCommuncity = (data.containsKey
                        ("hotCommuncity") ? (ArrayList<HashMap<String, String>>)
                        data.get("hotCommuncity") : new ArrayList<HashMap<String, String>>());
                if (hotCommuncity != null && hotCommuncity.size() > 0) {
                    HotCommunityView dai =
                            new HotCommunityView(
                                    this.context,
                                    hotCommuncity);
                    llPriceWp.addView(dai);
                }

                // 最新租盘
                LinearLayout llRent11 = (LinearLayout) findViewById(R.id.ll_rent11);
                LinearLayout llRent22 = (LinearLayout) findViewById(R.id.ll_rent22);
                // Both rows are cleared before refilling for the same reason: handleHomeResponse
                // can run twice per launch, once from cache and once from the network.
                llRent11.removeAllViews();
                llRent22.removeAllViews();

                // 最新售盘
                LinearLayout llSale11 = (LinearLayout) findViewById(R.id.ll_sale11);
                LinearLayout llSale22 = (LinearLayout) findViewById(R.id.ll_sale22);
                llSale11.removeAllViews();
                llSale22.removeAllViews();

                ArrayList<HashMap<String, String>> rent = (data.containsKey("rent") ?
                        (ArrayList<HashMap<String, String>>) data.get("rent") : new ArrayList<HashMap<String, String>>());
                ArrayList<HashMap<String, String>> sale = (data.containsKey("sale") ?
                        (ArrayList<HashMap<String, String>>) data.get("sale") : new ArrayList<HashMap<String, String>>());

                // 頂層windows(最新租盤及最新售盤)顯示
                if ((rent != null && rent.size() > 0) || (sale != null && sale.size() > 0)) {
                    newestHouseLayout.setVisibility(View.VISIBLE);
                }

                HashMap<String, String> item;
                String id;
                String type;
                String houseId;
                String houseType;
                String houseTitle;
                String houseArea;
                String houseAddress;
                String houseCoverSrc;
                String houseVip;
                String houseDistrict;

                String houseMoney;
                if (rent != null && rent.size() > 0) {
                    for (int i = 0; i < rent.size(); i++) {
                        item = rent.get(i);
                        id = item.containsKey("id") ? item.get("id") : "";
                        type = item.containsKey("type") ? item.get("type") : "";
                        // The prefix comes from the item's own type: "2" gives "S", anything else
                        // gives "R". Example: id "123" with type "2" becomes "S123", and with type
                        // "1" it becomes "R123".
                        houseId = (type.equals("2") ? "S" + id : "R" + id);
                        houseType = item.containsKey("price") ? item.get("price") : "";
                        // A missing title falls back to the loop index as text, so the first item
                        // shows "0". Spaces are then stripped before display.
                        houseTitle = item.containsKey("title") ? item.get("title") : "" + i;
                        houseArea = item.containsKey("area") ? item.get("area") : "";
                        houseAddress = item.containsKey("address") ? item.get("address") : "";
                        houseCoverSrc = item.containsKey("cover_src") ? item.get("cover_src") : "";
                        houseVip = item.containsKey("isvip") ? item.get("isvip") : "";
                        houseDistrict = item.containsKey("district") ? item.get("district") : "";
                        houseMoney = item.containsKey("money") ? item.get("money") : "";

                        LinearLayout v = null;
                        // The first two items go into the first row and every later item into the
                        // second row. The parent row passed to inflate supplies layout params, but
                        // with attachToRoot false the view is added further down.
                        if (i < 2) {
                            v = (LinearLayout) inflater.inflate(R.layout.item_home_list, llRent11,
                                    false);
                        } else {
                            v = (LinearLayout) inflater.inflate(R.layout.item_home_list, llRent22,
                                    false);
                        }

                        ((TextView) v.findViewById(R.id.tv_title)).setText(houseTitle.replace(" ", ""));
                        ((TextView) v.findViewById(R.id.tv_price)).setText(houseMoney);
                        ((LinearLayout) v.findViewById(R.id.ll_home_price)).setBackgroundResource(R.drawable.home_price_rent_bg);
                        ((TextView) v.findViewById(R.id.tv_price_unit)).setText("元/月");
                        ((TextView) v.findViewById(R.id.tv_address)).setText(houseAddress);
                        ((TextView) v.findViewById(R.id.tv_area)).setText(houseArea);

                        // 圖片
                        ImageView iv = ((ImageView) v.findViewById(R.id.iv_cover_src));
                        if (!TextUtils.isEmpty(houseCoverSrc)) {
                            if (houseCoverSrc.indexOf("http://") != -1) {
                                ImageLoader.getInstance().loadUrlWithPlaceholder(houseCoverSrc, iv, R.drawable.no_photo_80x60);
                            } else {
                                if (houseCoverSrc.contains("R.drawable.")) {
                                    // 图片来源于本地资源
                                    String source = houseCoverSrc.replace("R.drawable.", "");
                                    iv.setImageResource(this.context.getResources().getIdentifier(source,
                                            "drawable", this.context.getPackageName()));
                                } else {
                                    if (houseCoverSrc.indexOf("/") == -1) {
                                        // 图片来源于本地资源
                                        try {
                                            // A value that does not parse, or a number that is not
                                            // a drawable id, falls into the catch and shows the
                                            // placeholder.
                                            int resId = Integer.parseInt(houseCoverSrc);
                                            iv.setImageDrawable(this.context.getResources().getDrawable(resId));
                                        } catch (Exception e) {
                                            iv.setImageResource(R.drawable.no_photo_80x60);
                                        }
                                    } else {
                                        iv.setImageResource(R.drawable.no_photo_80x60);
                                    }
                                }
                            }
                        } else {
                            iv.setImageResource(R.drawable.no_photo_80x60);
                        }

                        // The detail screen receives this object as a Serializable extra. Title,
                        // price, area, address and cover are taken raw, so a missing key gives
                        // null. priceUnit defaults to "", isVip to "0" and ownerId to "-1".
                        final HouseIdentity house = new HouseIdentity();
                        house.setHouseId(houseId);
                        house.setTitle((String) item.get("title"));
                        house.setPrice((String) item.get("price"));
                        house.setPriceUnit(item.containsKey("price_unit") ? item.get("price_unit") : "");
                        house.setArea((String) item.get("area"));
                        house.setAddress((String) item.get("address"));
                        house.setIsVip(item.containsKey("isvip") ? item.get("isvip") : "0");
                        house.setOwnerId(item.containsKey("ownerid") ? item.get("ownerid") : "-1");

                        house.setCoverSrc((String) item.get("cover_src"));

                        house.setDistance("");
                        house.setTagText("");
                        house.setRemark("");
                        // Each card captures its own final house object, so a tap opens the detail
                        // of that card even after later loop iterations.
                        v.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(HomeActivity.this.context, HouseDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("house", house);
                                intent.putExtras(bundle);
                                HomeActivity.this.context.startActivity(intent);

                                EventTracker.trackEvent("最新租盤", "最新租盤");

                                MobclickAgent.onEvent(HomeActivity.this, "HomeNewButton", "onClickRecommeRent");
                            }
                        });

                        // Weight 1.0 gives each card an equal share of its row, and the 15 px
                        // margins leave a gap between a pair. Index 0 gets a right margin and
                        // index 1 a left margin. In the second row index 3 gets a left margin,
                        // while 2 and any index past 3 get a right margin.
                        if (i < 2) {
                            LayoutParams lp = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 1.0);
                            if (i == 1) {
                                lp.setMargins((int) 15, 0, 0, 0);
                            } else {
                                lp.setMargins(0, 0, (int) 15, 0);
                            }
                            v.setLayoutParams(lp);
                            llRent11.addView(v);
                        } else {
                            LayoutParams lp = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 1.0);
                            if (i == 3) {
                                lp.setMargins((int) 15, 0, 0, 0);
                            } else {
                                lp.setMargins(0, 0, (int) 15, 0);
                            }
                            v.setLayoutParams(lp);
                            llRent22.addView(v);
                        }
                    }
                }

                if (sale != null && sale.size() > 0) {
                    for (int i = 0; i < sale.size(); i++) {
                        item = sale.get(i);
                        id = item.containsKey("id") ? item.get("id") : "";
                        type = item.containsKey("type") ? item.get("type") : "";
                        // The prefix rule is the same as for rent: the item's "type" decides, not
                        // the list the item came from.
                        houseId = (type.equals("2") ? "S" + id : "R" + id);
                        houseType = item.containsKey("price") ? item.get("price") : "";
                        houseTitle = item.containsKey("title") ? item.get("title") : "addddddd" + i;
                        houseArea = item.containsKey("area") ? item.get("area") : "";
                        houseAddress = item.containsKey("address") ? item.get("address") : "";
                        houseCoverSrc = item.containsKey("cover_src") ? item.get("cover_src") : "";
                        houseVip = item.containsKey("isvip") ? item.get("isvip") : "";
                        houseDistrict = item.containsKey("district") ? item.get("district") : "";
                        houseMoney = item.containsKey("money") ? item.get("money") : "";

                        LinearLayout v = null;
                        if (i < 2) {
                            v = (LinearLayout) inflater.inflate(R.layout.item_home_list, llSale11,
                                    false);
                        } else {
                            v = (LinearLayout) inflater.inflate(R.layout.item_home_list, llSale22,
                                    false);
                        }

                        ((TextView) v.findViewById(R.id.tv_title)).setText(houseTitle);
                        ((TextView) v.findViewById(R.id.tv_price)).setText(houseMoney);
                        ((LinearLayout) v.findViewById(R.id.ll_home_price)).setBackgroundResource(R.drawable.home_price_sale_bg);
                        ((TextView) v.findViewById(R.id.tv_price_unit)).setText("萬元");
                        ((TextView) v.findViewById(R.id.tv_address)).setText(houseAddress);
                        ((TextView) v.findViewById(R.id.tv_area)).setText(houseArea);

                        // 圖片
                        ImageView iv = ((ImageView) v.findViewById(R.id.iv_cover_src));
                        if (!TextUtils.isEmpty(houseCoverSrc)) {
                            if (houseCoverSrc.indexOf("http://") != -1) {
                                ImageLoader.getInstance().loadUrlWithPlaceholder(houseCoverSrc, iv, R.drawable.no_photo_80x60);
                            } else {
                                if (houseCoverSrc.contains("R.drawable.")) {
                                    // 图片来源于本地资源
                                    String s = houseCoverSrc.replace("R.drawable.", "");
                                    iv.setImageResource(this.context.getResources()
                                            .getIdentifier(s, "drawable", this.context.getPackageName()));
                                } else {
                                    if (houseCoverSrc.indexOf("/") == -1) {
                                        // 图片来源于本地资源
                                        try {
                                            int resId = Integer.parseInt(houseCoverSrc);
                                            iv.setImageDrawable(this.context.getResources()
                                                    .getDrawable(resId));
                                        } catch (Exception e) {
                                            iv.setImageResource(R.drawable.no_photo_80x60);
                                        }
                                    } else {
                                        iv.setImageResource(R.drawable.no_photo_80x60);
                                    }
                                }
                            }
                        } else {
                            iv.setImageResource(R.drawable.no_photo_80x60);
                        }

                        // Built exactly as for rent cards. Missing raw fields stay null, and the
                        // same defaults apply to price unit, VIP flag and owner id.
                        final HouseIdentity house = new HouseIdentity();
                        house.setHouseId(houseId);
                        house.setTitle((String) item.get("title"));
                        house.setPrice((String) item.get("price"));
                        house.setPriceUnit(item.containsKey("price_unit") ? item.get("price_unit") : "");
                        house.setArea((String) item.get("area"));
                        house.setAddress((String) item.get("address"));
                        house.setIsVip(item.containsKey("isvip") ? item.get("isvip") : "0");
                        house.setOwnerId(item.containsKey("ownerid") ? item.get("ownerid") : "-1");

                        house.setCoverSrc((String) item.get("cover_src"));

                        house.setDistance("");
                        house.setTagText("");
                        house.setRemark("");
                        v.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(HomeActivity.this.context, HouseDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("house", house);
                                intent.putExtras(bundle);
                                HomeActivity.this.context.startActivity(intent);

                                EventTracker.trackEvent("最新售盤", "最新售盤");

                                MobclickAgent.onEvent(HomeActivity.this, "HomeNewButton", "onClickRecommeSale");
                            }
                        });

                        // The two-row layout and margin rule are the same as for rent.
                        if (i < 2) {
                            LayoutParams lp = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 1.0);
                            if (i == 1) {
                                lp.setMargins((int) 15, 0, 0, 0);
                            } else {
                                lp.setMargins(0, 0, (int) 15, 0);
                            }
                            v.setLayoutParams(lp);
                            llSale11.addView(v);
                        } else {
                            LayoutParams lp = new LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, (float) 1.0);
                            if (i == 3) {
                                lp.setMargins((int) 15, 0, 0, 0);
                            } else {
                                lp.setMargins(0, 0, (int) 15, 0);
                            }
                            v.setLayoutParams(lp);
                            llSale22.addView(v);
                        }
                    }
                }

                // The cycle starts only while witnessList is still empty. Because the list is then
                // replaced by a non-empty one, later responses, including the network reply after
                // the cached one, neither restart the thread nor replace the list.
                ArrayList<HashMap<String, Object>> witness = (ArrayList<HashMap<String, Object>>) (data.containsKey
                        ("witness") ? data.get("witness") : new ArrayList<HashMap<String, Object>>());
                if (witness != null && witness.size() > 0 && witnessList.size() <= 0) {
                    witnessList.clear();
                    witnessList = witness;

                    cycleThread = new WitnessCycleThread("CycleThread");
                    cycleThread.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 綁定Jpush Tag
     */
    private void requestJpushTag() {
        // Requests the push tag for this app id. The "data" field arrives as a JSON string that is
        // parsed a second time to read "user_id" and "jpush_tag". Any parse error is caught and
        // dropped, leaving the stored tag at "default" so the next launch asks again.
        String api = "http://www.homes.example/Api/app/getJpushTag";
        api += "?appId=" + AppUtils.getInstance().getAppId();
        HttpRequestManager.getInstance().get(api, new ApiCallback() {
            @Override
            public void onResult(String responseStr) {
                try {
                    if (!TextUtils.isEmpty(responseStr)) {
                        JSONObject dataObj = new JSONObject(responseStr);
                        String status = dataObj.isNull("status") ? "" : dataObj.getString
                                ("status");
                        if (status.equals("1")) {
                            String data = dataObj.isNull("data") ? "" : dataObj.getString("data");
                            JSONObject dataStrJson = new JSONObject(data);
                            String userId = (dataStrJson.isNull("user_id") ? "" : dataStrJson
                                    .getString("user_id"));
                            String jpushTag = (dataStrJson.isNull("jpush_tag") ? "" : dataStrJson
                                    .getString("jpush_tag"));
                            // Binds only when the server tag differs, after trimming, from the
                            // stored one, so a matching tag triggers no new registration.
                            if (!TextUtils.isEmpty(jpushTag) && !jpushTag.equals("")) {
                                if (!prefs.getString("jpush_tag", "default").trim().equals
                                        (jpushTag.trim())) {
                                    bindJpushTag(prefs, userId, jpushTag);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Registers the user id as alias and the single tag with JPush. The tag is persisted only in
     * the success callback, so onCreate keeps requesting it until a bind succeeds.
     */
    private void bindJpushTag(final SharedPrefs prefs, final String userId, final String jpushTag) {
        Set<String> set = new HashSet<>();
        set.add(jpushTag);

        JPushInterface.setAliasAndTags(this.context, userId, set, new TagAliasCallback() {
            @Override
            public void gotResult(int status, String alias, Set<String> tags) {
                // Status 0 saves the tag and logs success. Status 6002 calls this method again at
                // once with the same arguments. Every other status is ignored, and the tag is not
                // stored.
                switch (status) {
                    case 0:
                        prefs.putString("jpush_tag", jpushTag);
                        prefs.commit();
                        // 已device綁定相關推播設定
                        MobclickAgent.onEvent(HomeActivity.this.context, "App_JPush",
                                "home_set_tag_successful");
                        break;
                    case 6002:
                        bindJpushTag(prefs, userId, jpushTag);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Supplies the two static shortcut pages. Each page is inflated fresh when the pager
     * instantiates it, so the layout reflects the new-year preference at that moment.
     */
    private class HomePagerAdapter extends PagerAdapter {
        private Context context;

        public HomePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: main shortcuts first, help links second.
            return 2; // 兩個主頁
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Page 0 uses the festive or normal main layout, and only the normal one has the discount
         * text view. Page 1 holds the two help shortcuts. Every shortcut uses the activity as its
         * listener, so taps reach onClick.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            String newYearType = "0";
            View v = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            // Read on every instantiation, so a response that changes the flag affects pages built
            // afterwards, not pages already on screen.
            newYearType = (String) PreferenceUtils.get(context, newYearKey, "0");
            if (position == 0) { // main page 1
                if (newYearType != null && newYearType.equals("1")) {
                    // 新春主視覺
                    v = inflater.inflate(R.layout.layout_home_item1_2, null);
                } else {
                    v = inflater.inflate(R.layout.layout_home_item1, null);
                    // Stored so handleHomeResponse can update the text later. The new-year branch
                    // leaves any earlier reference unchanged.
                    maxDiscountView = (TextView) v.findViewById(R.id.tv_max_discount);
                    if (maxDiscount != null && maxDiscount.length() > 0) {
                        maxDiscountView.setText("最高優惠" + maxDiscount);
                    }
                }

                // 租屋
                v.findViewById(R.id.ll_home_01).setOnClickListener(HomeActivity.this);
                // 買樓
                v.findViewById(R.id.ll_home_02).setOnClickListener(HomeActivity.this);
                // 新盤
                v.findViewById(R.id.ll_home_03).setOnClickListener(HomeActivity.this);
                // 查成交結果
                v.findViewById(R.id.ll_home_04).setOnClickListener(HomeActivity.this);
                // 地圖搵屋
                v.findViewById(R.id.ll_home_05).setOnClickListener(HomeActivity.this);
                // 刊登房屋出租
                v.findViewById(R.id.ll_home_06).setOnClickListener(HomeActivity.this);
                // 刊登房屋出售
                v.findViewById(R.id.ll_home_07).setOnClickListener(HomeActivity.this);
                // 房貸試算
                v.findViewById(R.id.ll_home_08).setOnClickListener(HomeActivity.this);
                // 收費標準
                v.findViewById(R.id.ll_home_09).setOnClickListener(HomeActivity.this);
                // 業務估值
                v.findViewById(R.id.ll_home_10).setOnClickListener(HomeActivity.this);
            } else { // main page 2
                if (newYearType != null && newYearType.equals("1")) {
                    // 新春主視覺
                    v = inflater.inflate(R.layout.layout_home_item2_2, null);
                } else {
                    v = inflater.inflate(R.layout.layout_home_item2, null);
                }
                // 如何付款
                v.findViewById(R.id.ll_home_01_2).setOnClickListener(HomeActivity.this);
                // 如何刊登物件
                v.findViewById(R.id.ll_2_home_02).setOnClickListener(HomeActivity.this);
            }
            ((ViewPager) container).removeView(v);
            ((ViewPager) container).addView(v);
            return v;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation. The empty
            // restoreState matches that.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * Routes every pager shortcut by view id to its screen. Each case passes its extras, then logs
     * one EventTracker event and one or more analytics events. Web pages open in BrowserActivity
     * with the version and the access token as read at tap time.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;

        switch (v.getId()) {
            // 租屋
            case R.id.ll_home_01:
                intent = new Intent();
                intent.setClass(this, HouseListActivity.class);
                bundle = new Bundle();
                bundle.putString("channelId", "1");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "租屋");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickRent");
                break;
            // 買樓
            case R.id.ll_home_02:
                intent = new Intent();
                intent.setClass(this, HouseListActivity.class);
                bundle = new Bundle();
                bundle.putString("channelId", "2");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "買樓");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickSale");
                break;
            // 新盘
            case R.id.ll_home_03:
                intent = new Intent();
                intent.setClass(this, com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity.class);
                bundle = new Bundle();
                bundle.putString("title", "新盤");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "新盤");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickNewHouse");
                break;
            // 查成交结果
            case R.id.ll_home_04:
                intent = new Intent();
                intent.setClass(this, PriceActivity.class);
                bundle = new Bundle();
                // The price screen is opened with channelId "2", the value the buy shortcut also
                // uses.
                bundle.putString("channelId", "2");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "查成交");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickPrice");

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "app_home");
                map.put("action", "view");
                MobclickAgent.onEvent(context, "Price_Index_Click", map);
                break;
            // 地图搵屋
            case R.id.ll_home_05:
                intent = new Intent();
                intent.setClass(this, HouseMapActivity.class);
                bundle = new Bundle();
                bundle.putString("frome_where", "home");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "地圖搵屋");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickMap");
                MobclickAgent.onEvent(this, "Map_Find_House", "from_home");

                break;
            // 刊登房屋出租
            case R.id.ll_home_06:
                intent = new Intent();
                intent.setClass(this, HousePostKindActivity.class);
                bundle = new Bundle();
                bundle.putString("postTypeId", "1");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "刊登租盤");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickPostRent");
                break;
            // 刊登房屋出售
            case R.id.ll_home_07:
                intent = new Intent();
                intent.setClass(this, HousePostKindActivity.class);
                bundle = new Bundle();
                bundle.putString("postTypeId", "2");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "刊登售盤");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickPostSale");
                break;
            // 房貸试算
            case R.id.ll_home_08:
                intent = new Intent();
                intent.setClass(this, LoansCalculateActivity.class);
                bundle = new Bundle();
                // The loan calculator starts with a money value of 100.
                bundle.putInt("money", 100); // 预设金额100
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "按揭稅費");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickLoans");
                break;
            // 收费标准
            case R.id.ll_home_09:
                intent = new Intent();
                intent.setClass(this, BrowserActivity.class);
                bundle = new Bundle();
                bundle.putString("url", "http://www.homes.example/home/help/rentcharge?device=android&version="
                        + AppUtils.getInstance().getVersion() + "&access_token="
                        + BaseApplication.getInstance().getUserInfo().getAccessToken());
                bundle.putString("title", "收費標準");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "收費標準");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickCharge");
                break;
            // 業務估值
            case R.id.ll_home_10:
                intent = new Intent();
                intent.setClass(this, CalculateActivity.class);
                bundle = new Bundle();
                // An empty bundle is attached, so the valuation screen starts with no extras.
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "業務估值");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickCalculate");
                break;
            case R.id.ll_home_01_2: {// 如何付款
                intent = new Intent();
                intent.setClass(this, BrowserActivity.class);
                bundle = new Bundle();
                // The percent-encoded path segment stays as written. Version and token are added
                // as query parameters at tap time.
                bundle.putString("url", "http://help.homes.example/category/29/%E4%BB%98%E6%AC%BE%E6%95%99%E5%AD%B8.html?device=android&version="
                        + AppUtils.getInstance().getVersion() + "&access_token="
                        + BaseApplication.getInstance().getUserInfo().getAccessToken());
                bundle.putString("title", "如何繳費");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "如何繳費");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickHowCharge");
                break;
            }

            case R.id.ll_2_home_02: {// 如何刊登物件
                intent = new Intent();
                intent.setClass(this, BrowserActivity.class);
                bundle = new Bundle();
                bundle.putString("url", "http://help.homes.example/index.php?action=artikel&cat=17&id=141&artlang=tw&device=android&version="
                        + AppUtils.getInstance().getVersion() + "&access_token="
                        + BaseApplication.getInstance().getUserInfo().getAccessToken());
                bundle.putString("title", "刊登教學");
                intent.putExtras(bundle);
                startActivity(intent);

                EventTracker.trackEvent("主功能入口", "如何刊登");

                MobclickAgent.onEvent(this, "HomeNewButton", "onClickHowPost");
                break;
            }
        }
    }

    /**
     * Background ticker that advances witnessIndex every four seconds and asks witnessHandler to
     * redraw. All drawing happens on the handler's thread.
     */
    class WitnessCycleThread extends Thread {

        public WitnessCycleThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Each pass sleeps, exits if stopFlag is "true", waits while resumeFlag is "false" and
            // then posts one tick. The first tick therefore comes about four seconds after the
            // thread starts.
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                try {
                    // An interrupt during the sleep is caught and printed, which clears the
                    // interrupted status. Leaving the loop therefore depends on stopFlag.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (stopFlag) {
                    String flag = stopFlag[0];
                    if (flag.equals("true")) {
                        break;
                    }
                }

                // wait runs in a loop under the monitor, so a spurious wakeup re-checks the flag.
                // The increment and wrap also happen under this lock.
                synchronized (resumeFlag) {
                    while (resumeFlag[0].equals("false")) {
                        try {
                            resumeFlag.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    // Post-increment: the message carries the old index while the field moves on.
                    // Example with three entries: -1→0, 0→1, 1→2, then 2→3, which wraps to 0, so
                    // entries 0, 1 and 2 are shown in turn. The handler reads the field, not
                    // msg.obj.
                    msg.obj = (witnessIndex++);

                    if (witnessList != null && witnessIndex >= witnessList.size()) {
                        witnessIndex = 0;
                    }
                    witnessHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Created as a field initializer while the activity is constructed, so it is bound to the main
     * thread's looper and its UI work runs there.
     */
    private Handler witnessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Draws the entry at the current index only when the index is within the list,
                // which skips the -1 start and any empty list.
                if (witnessList.size() > 0 && witnessIndex >= 0 && witnessIndex < witnessList
                        .size()) {
                    HashMap<String, Object> witnessItem = witnessList.get(witnessIndex);
                    final String detailUrl;
                    String houseIcon;
                    String houseTitle;
                    String houseContent;

                    // Builds the texts. A "dealday" of "3" gives "3日成交". The title is area, a
                    // dash, then district and title joined, such as "A-BC". The content is the
                    // message with the role in parentheses, such as "text(role)".
                    houseIcon = (witnessItem.containsKey("dealday") ? (String) witnessItem.get
                            ("dealday") + "日成交" : "");

                    houseTitle = (witnessItem.containsKey("area") ? (String) witnessItem.get("area") :
                            "") + "-";

                    houseTitle += (witnessItem.containsKey("district") ? (String) witnessItem.get
                            ("district") : "");

                    houseTitle += (witnessItem.containsKey("title") ? (String) witnessItem.get
                            ("title") : "");
                    houseContent = (witnessItem.containsKey("text") ? (String) witnessItem.get
                            ("text") : "") + "(" +

                            (witnessItem.containsKey("role") ? (String) witnessItem.get("role")
                                    : "") + ")";
                    detailUrl = (witnessItem.containsKey("detailUrl") ? (String) witnessItem.get
                            ("detailUrl") : "");

                    // Each marquee view's animation is reset before its new text is set, for date,
                    // title, note label and message.
                    UpMarqueeTextView tvDate = (UpMarqueeTextView) findViewById(R.id.tv_date);
                    tvDate.resetAnimation();
                    tvDate.setText(houseIcon);
                    UpMarqueeTextView tvTitle = (UpMarqueeTextView) findViewById(R.id.tv_title);
                    tvTitle.resetAnimation();
                    tvTitle.setText(houseTitle);
                    UpMarqueeTextView tvNote = (UpMarqueeTextView) findViewById(R.id.tv_note);
                    tvNote.resetAnimation();
                    tvNote.setText("見證留言：");
                    UpMarqueeTextView tvCon = (UpMarqueeTextView) findViewById(R.id.tv_con);
                    tvCon.resetAnimation();
                    tvCon.setText(houseContent);

                    LinearLayout llWitness = (LinearLayout) findViewById(R.id.ll_witness);
                    // The listener is replaced on every tick, so a tap opens the entry currently
                    // shown.
                    llWitness.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean isHouse = false;
                            // A URL containing the rent or sale detail path is opened natively.
                            // Anything else, including an empty URL, goes to BrowserActivity.
                            if (detailUrl != null && (detailUrl.contains
                                    ("homes.example/rent-detail-") || detailUrl.contains
                                    ("homes.example/sale-detail-"))) {
                                isHouse = true;
                            }

                            String houseStr = "";
                            String houseId = "";
                            if (isHouse) {

                                // Example: ".../rent-detail-4567.html" gives "4567.html" after
                                // "-detail-". Splitting on ".html", a regex in which the dot
                                // matches any character, leaves "4567", and the rent path makes it
                                // "R4567".
                                houseStr = detailUrl.substring(detailUrl.indexOf("-detail-") +
                                        "-detail-".length());

                                if (houseStr != null && !houseStr.equals("")) {
                                    String[] strArr = houseStr.split(".html");
                                    if (strArr != null && strArr.length > 0) {
                                        houseId = strArr[0].replace(".html", "");
                                        if (detailUrl.contains("homes.example/rent-detail-")) {
                                            houseId = "R" + houseId;
                                        } else {
                                            houseId = "S" + houseId;
                                        }
                                    }
                                }
                            }

                            if (isHouse) {
                                Intent intent2 = new Intent();
                                intent2.setClass(HomeActivity.this, HouseDetailActivity.class);
                                Bundle bundle2 = new Bundle();
                                String type = "rc_chat";
                                // The detail screen receives only type "rc_chat" and the prefixed
                                // house id, not a HouseIdentity.
                                bundle2.putString("type", type);
                                bundle2.putString("houseId", houseId);
                                intent2.putExtras(bundle2);
                                startActivity(intent2);
                            } else {
                                Intent intent2 = new Intent();
                                intent2.setClass(HomeActivity.this, BrowserActivity.class);
                                Bundle bundle2 = new Bundle();
                                // The query string is always started with "?", whatever detailUrl
                                // already contains. The version and current token are added after
                                // it.
                                bundle2.putString("url", detailUrl + "?device=android&version=" +
                                        AppUtils.getInstance().getVersion() + "&access_token=" + BaseApplication
                                        .getInstance().getUserInfo().getAccessToken());
                                bundle2.putString("title", "成交見證");
                                intent2.putExtras(bundle2);
                                startActivity(intent2);
                            }

                            // 成交见证
                            EventTracker.trackEvent("成交見證", "成交見證");

                            MobclickAgent.onEvent(HomeActivity.this, "HomeNewButton", "onClickWitnessMsg");
                        }

                    });
                }
            }
        }
    };

}
