/*
 * Hosts four tab screens in a TabHost and drives them from four radio buttons, giving only the
 * chosen button its pressed color and icon. The chosen tab tag is kept in shared preferences and
 * replayed through onClick on every resume; each tab switch also stores the status bar height. On
 * resume the activity also shows or hides a banner based on stored config and the user type, and
 * refreshes a count badge fed by FavoriteCounter. On every stop it posts the stored scan history
 * as rent and sale id lists, and clears the history after a success reply. On create it may show
 * an update prompt, and Back always goes through a quit dialog.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.lanvavio.android.baselib.utils.DensityUtils;
import com.lanvavio.android.baselib.utils.DeviceInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.config.ConfigStore;
import com.lanvavio.android.hk591new.database.FavoriteStore;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.http.callback.ApiCallback;
import com.lanvavio.android.hk591new.ui.badge.FavoriteCounter;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.utils.MarketLauncher;
import com.lanvavio.customview.view.graphics.CirclePoint;
import com.bumptech.glide.g_2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used wherever a Context is needed, including inside dialog and
     * network callbacks.
     */
    private Context context;
    private RadioButton tabButtonHome, tabButtonFind, tabButtonIHouse, tabButtonMore;

    /**
     * Keyed by the same tags given to the TabHost; index 0 holds the normal icon and index 1 the
     * pressed icon, filled once in initViews.
     */
    private Map<String, Drawable[]> tabIconMap;
    /**
     * Index 0 is the normal label color and index 1 the selected label color, matching the icon
     * index convention of tabIconMap.
     */
    private int[] colors;
    private TabHost tabHost;
    private Intent homeIntent;
    private Intent findIntent;
    private Intent iHouseIntent;
    private Intent moreIntent;
    /**
     * Stays null until onCreate opens the "hk591new" store, so every method that reads or writes
     * it depends on onCreate having run first.
     */
    private SharedPrefs prefs = null;

    private ImageView ivRentSale;
    private RelativeLayout rlRentSale;
    /**
     * Holds scan rows that uploadScanData reads on each stop and deletes only after the server
     * confirms them.
     */
    private FavoriteStore scanHistory;
    private LinearLayout tabBar;

    /**
     * Holds one of the tags "home", "find", "iHouse" or "more" once a tab is chosen, and is empty
     * before that.
     */
    private String currentTab = "";

    private CirclePoint findBadge;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this step has to stay ahead of the layout inflation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // setStatusBarColor only takes effect with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which is why both flag changes surround it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // Lay content out behind a transparent status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);

        context = this;

        scanHistory = new FavoriteStore(this);

        prefs = new SharedPrefs(context, "hk591new");
        // Resets this flag to "0" on every creation of the activity, whatever value earlier
        // screens left behind.
        prefs.putString("current_is_near_mode", "0");
        prefs.commit();

        // Builds the tab host and looks up views; no tab is selected yet, because
        // restoreCurrentTab in onResume does that.
        initViews();

        // The version check runs once per creation and only when the device reports a connection.
        if (NetworkUtils.isConnected(context)) {
            checkNewVersion();
        }
    }

    private void initViews() {
        homeIntent = new Intent(this, HomeActivity.class);
        findIntent = new Intent(this, MessageActivity.class);
        iHouseIntent = new Intent(this, IHouseActivity.class);
        moreIntent = new Intent(this, MoreActivity.class);

        // Each tab loads a normal and a pressed drawable; onClick swaps between them by index, so
        // the order inside each array matters.
        Drawable home_h = getResources().getDrawable(R.drawable.ic_tab_home_normal);
        Drawable home_k = getResources().getDrawable(R.drawable.ic_tab_home_pressed);

        Drawable find_h = getResources().getDrawable(R.drawable.ic_tab_message_normal);
        Drawable find_k = getResources().getDrawable(R.drawable.ic_tab_message_pressed);


        Drawable like_h = getResources().getDrawable(R.drawable.ic_tab_user_normal);
        Drawable like_k = getResources().getDrawable(R.drawable.ic_tab_user_pressed);

        Drawable more_h = getResources().getDrawable(R.drawable.ic_tab_more_normal);
        Drawable more_k = getResources().getDrawable(R.drawable.ic_tab_more_pressed);

        tabIconMap = new HashMap<>();
        tabIconMap.put("home", new Drawable[]{home_h, home_k});
        tabIconMap.put("find", new Drawable[]{find_h, find_k});
        tabIconMap.put("iHouse", new Drawable[]{like_h, like_k});
        tabIconMap.put("more", new Drawable[]{more_h, more_k});

        colors = new int[]{getResources().getColor(R.color.main_bab_color_normal),
                getResources().getColor(R.color.main_bab_color_pressed)};

        tabButtonHome = (RadioButton) findViewById(R.id.TabHome);
        tabButtonHome.setOnClickListener(this);
        tabButtonFind = (RadioButton) findViewById(R.id.TabFind);
        tabButtonFind.setOnClickListener(this);
        tabButtonIHouse = (RadioButton) findViewById(R.id.TabIHouse);
        tabButtonIHouse.setOnClickListener(this);
        tabButtonMore = (RadioButton) findViewById(R.id.TabMore);
        tabButtonMore.setOnClickListener(this);

        tabHost = getTabHost();

        // These tags must match the keys of tabIconMap and the strings used in onClick and
        // restoreCurrentTab, or lookups return null and tab switches miss. All four specs use the
        // same indicator drawable.
        tabHost.addTab(createTabSpec("home",
                R.string.main_tab_home_text, R.drawable.icon, homeIntent));
        tabHost.addTab(createTabSpec("find",
                R.string.main_tab_find_text, R.drawable.icon, findIntent));
        tabHost.addTab(createTabSpec("iHouse",
                R.string.main_tab_i_text, R.drawable.icon, iHouseIntent));
        tabHost.addTab(createTabSpec("more",
                R.string.main_tab_more_text, R.drawable.icon, moreIntent));

        tabBar = (LinearLayout) findViewById(R.id.main_tab);
        ivRentSale = (ImageView) findViewById(R.id.ivRentSale);
        rlRentSale = (RelativeLayout) findViewById(R.id.rl_RentSale);

        // Badge view for the second tab; refreshFindBadge checks it for null before use.
        findBadge = (CirclePoint) findViewById(R.id.cp_mark_tab_find);
    }


    private void refreshFindBadge() {
        if (findBadge != null) {
            // A count of 3 sets the badge text to "3" and shows it; a count of 0 or below hides it
            // without changing its text.
            int count = FavoriteCounter.getInstance(this).getCount();
            if (count > 0) {
                findBadge.setText(count + "");
                findBadge.setVisibility(View.VISIBLE);
            } else {
                findBadge.setVisibility(View.GONE);
            }
        }
    }


    private void refreshRentSaleBanner() {
        if (ivRentSale != null) {
            // Reads the stored "rsPic" map; its pic_url, jump_url and title keys drive the
            // banner's picture and click target.
            final Map<String, String> bannerData = ConfigStore.getMap(this, "rsPic");
            String picUrl = bannerData.get("pic_url");
            String userType = BaseApplication.getInstance().getUserInfo().getUserType();
            // The banner appears only when a picture URL is stored and the user type is exactly
            // "3"; an empty pic_url, for example, hides it and resets the tab bar margin to 0.
            if (!TextUtils.isEmpty(picUrl) && userType.equals("3")) {
                rlRentSale.setVisibility(View.VISIBLE);
                // Showing the banner also gives the tab bar a negative top margin, so the two
                // views overlap.
                setBannerMargin(true);

                // Hands picUrl and the rent_sale_icon resource to the image-loading chain, which
                // ends with ivRentSale.
                g_2.b(getApplicationContext())
                        .a(picUrl)
                        .a(R.drawable.rent_sale_icon)
                        .d()
                        .a(com.bumptech.glide.load.b.b_2.SOURCE)
                        .a(ivRentSale);
                // A new listener replaces the old one on each refresh, and it captures this
                // refresh's bannerData, so a click uses the config read at the last resume.
                ivRentSale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no jump_url stored, a tap on the banner does nothing and logs no
                        // event.
                        if (!TextUtils.isEmpty(bannerData.get("jump_url"))) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", bannerData.get("jump_url"));
                            bundle.putString("title", bannerData.get("title"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            MobclickAgent.onEvent(MainActivity.this, "RentSaleActivity", "rent_sale");
                        }
                    }
                });
            } else {
                rlRentSale.setVisibility(View.GONE);
                setBannerMargin(false);
            }
        }
    }

    private void setBannerMargin(boolean flag) {
        if (tabBar != null) {
            // Width and height are reset on every call, so only topMargin differs between the two
            // states.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabBar.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (flag) {
                // Converts 20dp to pixels with rounding and negates the result; at density 2.0
                // this gives 20 * 2 + 0.5 = 40.5, cast to 40, so the margin becomes -40.
                layoutParams.topMargin = -(int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                layoutParams.topMargin = 0;
            }
            tabBar.setLayoutParams(layoutParams);
        }


    }

    private void restoreCurrentTab() {
        // Defaults to "home" when nothing is stored. An unknown value matches no branch, so no tab
        // is switched and nothing is written back.
        currentTab = prefs.getString("main_current_tab", "home");

        // Calls onClick directly, so a restore gets the same styling, preference write and
        // analytics events as a real tap, on every resume.
        if (currentTab.equals("home")) {
            onClick(tabButtonHome);
        } else if (currentTab.equals("find")) {
            onClick(tabButtonFind);
        } else if (currentTab.equals("iHouse")) {
            onClick(tabButtonIHouse);
        } else if (currentTab.equals("more")) {
            onClick(tabButtonMore);
        }
    }

    private TabHost.TabSpec createTabSpec(String tag, int label, int icon, Intent intent) {
        // Uses the label text and the given drawable as the TabHost indicator, and an activity
        // intent as the tab content.
        return tabHost.newTabSpec(tag).setIndicator(getString(label),
                getResources().getDrawable(icon)).setContent(intent);
    }

    @Override
    public void onClick(View v) {
        // Every tap first gives all four buttons the same 8dp top padding before styling the
        // chosen one.
        int margin = DensityUtils.dip2px(context, 8f);
        tabButtonHome.setPadding(0, margin, 0, 0);
        tabButtonFind.setPadding(0, margin, 0, 0);
        tabButtonIHouse.setPadding(0, margin, 0, 0);
        tabButtonMore.setPadding(0, margin, 0, 0);
        // Each case selects its tab by tag, gives that button colors[1] and its icon index 1, and
        // gives the other three colors[0] and index 0. An id outside these four leaves currentTab
        // unchanged.
        switch (v.getId()) {
            case R.id.TabHome:
                currentTab = "home";
                tabHost.setCurrentTabByTag("home");
                tabButtonHome.setTextColor(colors[1]);
                tabButtonFind.setTextColor(colors[0]);
                tabButtonIHouse.setTextColor(colors[0]);
                tabButtonMore.setTextColor(colors[0]);
                tabButtonHome.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("home")[1], null, null);
                tabButtonFind.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("find")[0], null, null);
                tabButtonIHouse.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("iHouse")[0], null, null);
                tabButtonMore.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("more")[0], null, null);
                EventTracker.trackEvent("底部分頁", "首頁");
                break;
            case R.id.TabFind:
                currentTab = "find";
                tabHost.setCurrentTabByTag("find");
                tabButtonFind.setTextColor(colors[1]);
                tabButtonHome.setTextColor(colors[0]);
                tabButtonIHouse.setTextColor(colors[0]);
                tabButtonMore.setTextColor(colors[0]);
                tabButtonHome.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("home")[0], null, null);
                tabButtonFind.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("find")[1], null, null);
                tabButtonIHouse.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("iHouse")[0], null, null);
                tabButtonMore.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("more")[0], null, null);
                EventTracker.trackEvent("底部分頁", "消息");
                break;
            case R.id.TabIHouse:
                currentTab = "iHouse";
                tabHost.setCurrentTabByTag("iHouse");
                tabButtonHome.setTextColor(colors[0]);
                tabButtonFind.setTextColor(colors[0]);
                tabButtonIHouse.setTextColor(colors[1]);
                tabButtonMore.setTextColor(colors[0]);
                tabButtonHome.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("home")[0], null, null);
                tabButtonFind.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("find")[0], null, null);
                tabButtonIHouse.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("iHouse")[1], null, null);
                tabButtonMore.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("more")[0], null, null);
                EventTracker.trackEvent("底部分頁", "我的");
                break;
            case R.id.TabMore:
                currentTab = "more";
                tabHost.setCurrentTabByTag("more");
                tabButtonHome.setTextColor(colors[0]);
                tabButtonFind.setTextColor(colors[0]);
                tabButtonIHouse.setTextColor(colors[0]);
                tabButtonMore.setTextColor(colors[1]);
                tabButtonHome.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("home")[0], null, null);
                tabButtonFind.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("find")[0], null, null);
                tabButtonIHouse.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("iHouse")[0], null, null);
                tabButtonMore.setCompoundDrawablesWithIntrinsicBounds(null, tabIconMap.get("more")[1], null, null);
                EventTracker.trackEvent("底部分頁", "更多");
                break;
        }
        // Written after the switch, so an unmatched id simply writes the previous tab again.
        prefs.putString("main_current_tab", currentTab);
        prefs.commit();
        MobclickAgent.onEvent(context, "Tab_Selected", currentTab);

        // The status bar height is stored again after every tab switch, including the one
        // triggered on resume.
        saveStatusBarHeight();
    }

    private void saveStatusBarHeight() {
        //獲取狀態列高度
        Rect rectangle = new Rect();
        Window window = getWindow();
        // The top of the window's visible display frame is taken as the status bar height in
        // pixels and stored as a string under "status_bar".
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;


        if (prefs != null) {
            prefs.putString("status_bar", statusBarHeight + "");
            prefs.commit();
        }
    }

    /**
     * 顯示退出對話框
     *
     * @param context
     */
    private void showQuitDialog(final Context context) {
        // Confirming logs two events and finishes the given context, which must be an Activity;
        // any exception there is swallowed, so the dialog just closes. Cancelling only logs an
        // event.
        new AlertDialog.Builder(context)
                .setMessage(R.string.sys_ask_quit_app)
                .setTitle(R.string.sys_ask_quit_title)
                .setPositiveButton(R.string.sys_btn_text_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    EventTracker.trackEvent("您確定要退出HomeFinder嗎", "確定");
                                    MobclickAgent.onEvent(context, "App_Global_Data", "ask_exit_yes");
                                    ((Activity) context).finish();
                                } catch (Exception e) {
                                }
                            }
                        })
                .setNegativeButton(R.string.sys_btn_text_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MobclickAgent.onEvent(context, "App_Global_Data", "ask_exit_cancel");
                            }
                        }).show();
    }

    // activity callback
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Back event, down and up alike, so the default Back behavior never runs.
        // Any other key goes to the default handling.
        boolean isIntercept = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN opens the dialog; key repeats from holding Back and the
            // matching up event open nothing more.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                showQuitDialog(this);
            }

            isIntercept = true;
        } else {
            isIntercept = super.dispatchKeyEvent(event);
        }
        return isIntercept;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the banner first, then restores the tab, so the tab bar margin is set before
        // the tab styling runs.
        refreshRentSaleBanner();
        restoreCurrentTab();

        refreshFindBadge();

        // Registers a listener on each resume so badge changes made while this screen is up
        // refresh the count right away.
        FavoriteCounter.getInstance(this).setOnChangeListener(new FavoriteCounter.MessageChangeListener() {
            @Override
            public void onMessageChanged() {
                refreshFindBadge();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, so the scan history is sent each time the activity leaves the
        // foreground.
        uploadScanData();
    }

    @Override
    protected void onDestroy() {
        // Saves the tab once more before teardown, so the next creation restores the same tab.
        prefs.putString("main_current_tab", currentTab);
        prefs.commit();
        super.onDestroy();
    }

    private void uploadScanData() {
        String idcode = DeviceInfo.getInstance().getIdCode();
        // An id that was never stored is sent as "0".
        String userID = prefs.getString("user_id", "0");
        String registrationID = JPushInterface.getRegistrationID(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("idcode", idcode);
        params.put("user_id", userID);
        params.put("registration_id", registrationID);

        StringBuffer rent_ids = new StringBuffer();
        StringBuffer sale_ids = new StringBuffer();

        // Rows come from the scan history store. A null list leaves both id lists empty, so
        // nothing is posted.
        ArrayList<Map<String, String>> list = scanHistory.queryAll(scanHistory);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                Map<String, String> map = list.get(i);
                String type, postId;
                // A row with no type gets "0", which matches neither branch below, so the row is
                // left out. A row with no post_id is sent as "0".
                if (map.containsKey("type")) {
                    type = map.get("type");
                } else {
                    type = "0";
                }

                if (map.containsKey("post_id")) {
                    postId = map.get("post_id");
                } else {
                    postId = "0";
                }

                // Type "1" rows build the rent list and type "2" rows build the sale list,
                // comma-separated; rows (1,10), (2,20), (1,11) give rent "10,11" and sale "20".
                if (type.equals("1")) {
                    if (rent_ids.toString().length() == 0) {
                        rent_ids.append(postId);
                    } else {
                        rent_ids.append("," + postId);
                    }
                } else if (type.equals("2")) {
                    if (sale_ids.toString().length() == 0) {
                        sale_ids.append(postId);
                    } else {
                        sale_ids.append("," + postId);
                    }
                }
            }
        }

        params.put("rent_post_ids", rent_ids.toString());
        params.put("sale_post_ids", sale_ids.toString());

        // Posts only when at least one list has ids and the device is connected; otherwise the
        // history stays for the next stop.
        if (!TextUtils.isEmpty(rent_ids.toString()) || !TextUtils.isEmpty(sale_ids.toString())) {
            if (NetworkUtils.isConnected(context)) {
                HttpRequestManager.getInstance().post("https://www.example-homes.example/api/push/saveScanData", params, new ApiCallback() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // The history is cleared only when status is "1"; any other status or
                            // a parse failure keeps the rows, so they are sent again on the next
                            // stop.
                            String status = jsonObject.isNull("status") ? "0" : jsonObject.getString("status");
                            if (status.equals("1")) {
                                if (scanHistory != null) {
                                    scanHistory.deleteAll(scanHistory);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * 判斷有沒有最新版本
     */
    private void checkNewVersion() {
        HttpRequestManager.getInstance().get("https://www.example-homes.example/api/app/newVersion?device=android", new ApiCallback() {
            @Override
            public void onResponse(String data) {

                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject obj = new JSONObject(data);

                        // A missing status becomes "", so only an explicit "1" goes on to the
                        // version comparison.
                        String status = obj.isNull("status") ? "" : obj.getString("status");
                        if (status.equals("1")) {
                            // Skips all dialog work once the activity is finishing, because a
                            // dialog cannot be shown for a window that is closing.
                            if (!isFinishing()) {

                                JSONObject dataObj = obj.isNull("data") ? null : obj.getJSONObject("data");

                                String version = dataObj.isNull("version") ? "0" : dataObj.getString("version");
                                String title = dataObj.isNull("title") ? "0" : dataObj.getString("title");
                                String message = dataObj.isNull("message") ? "0" : dataObj.getString("message");

                                // A version that is not an integer, such as the "0" default,
                                // throws or compares low; a throw falls to the catch, and no
                                // prompt appears.
                                int remoteVersion = Integer.parseInt(version);

                                // "version" holds the highest remote version already handled; with
                                // 5 stored and 6 sent, 6 is stored and the prompt check runs, and
                                // a later reply with 6 skips it.
                                int localRemindVersion = Integer.parseInt(prefs.getString("version", "0"));

                                if (localRemindVersion < remoteVersion) {
                                    prefs.putString("version", version);
                                    prefs.commit();

                                    // The stored value is updated before the installed versionCode
                                    // is compared, so each remote version prompts at most once,
                                    // even when the prompt is not shown.
                                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    int localVersion = packageInfo.versionCode;

                                    // The prompt appears only when the installed versionCode is
                                    // below the remote version, for example installed 5 and remote
                                    // 6.
                                    if (localVersion < remoteVersion) {
                                        // The dialog cannot be dismissed with Back. Its positive
                                        // button only logs, and its negative button opens the app
                                        // market through MarketLauncher and logs.
                                        AlertDialog.Builder remindDialog = new AlertDialog.Builder(context)
                                                .setMessage(message)
                                                .setCancelable(false)
                                                .setTitle(title)
                                                .setPositiveButton("稍後再說",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                MobclickAgent.onEvent(context, "AppUpdateRemind", "shao_hou_zai_shuo");
                                                            }
                                                        }).setNegativeButton("立即前往更新",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                MarketLauncher.openAppMarket(context);
                                                                MobclickAgent.onEvent(context, "AppUpdateRemind", "li_ji_qian_wang_geng_xin");
                                                            }
                                                        });

                                        remindDialog.show();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
