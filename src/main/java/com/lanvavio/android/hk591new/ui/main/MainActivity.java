/*
 * Hosts the app's four main screens in a ViewPager with a bottom radio-button tab bar and keeps
 * the chosen tab in SharedPrefs so the next launch reopens it. onCreate sets a transparent status
 * bar and builds the tabs. When the network is up, it also checks the server for a newer app
 * version and reports the push token, then connects RongCloud. Tab clicks and page changes both go
 * through selectTab, which styles the buttons and sets currentTab. onResume refreshes the
 * unread-message badge. onStop uploads the IDs of locally browsed listings and clears them once
 * the server accepts them. The back key always asks for confirmation before finishing.
 */
package com.lanvavio.android.hk591new.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseDetailDatabase;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.rong.RongCloudManager;
import com.lanvavio.android.hk591new.ui.main.home.HomeFragment;
import com.lanvavio.android.hk591new.ui.main.ihouse.HouseAdDialog;
import com.lanvavio.android.hk591new.ui.main.message.MessageFragment;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager.UnreadCallback;
import com.lanvavio.android.hk591new.ui.main.mine.MineFragment;
import com.lanvavio.android.hk591new.ui.main.more.MoreFragment;
import com.lanvavio.android.hk591new.ui.main.pager.MainFragmentAdapter;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.NotificationPermissionChecker;
import com.lanvavio.android.hk591new.util.StringUtils;
import com.lanvavio.android.hk591new.util.AnalyticsUtils;
import com.lanvavio.android.hk591new.util.AppUtils;
import com.lanvavio.android.hk591new.widget.SlideViewPager;
import com.lanvavio.customview.view.graphics.CirclePoint;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 應用程序入口，主界面
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set to this in onCreate so anonymous callbacks and dialogs can reach the activity.
     */
    protected Context context;
    /**
     * Backed by the "hk591new" prefs file. It holds "main_current_tab", the last server version
     * already offered ("version") and "user_id".
     */
    private SharedPrefs prefs = null;
    private SlideViewPager viewPager;
    private RadioButton[] tabButtons;
    /**
     * One of "home", "find", "iHouse" or "more", mapped from the tab index in selectTab and saved
     * on every tab click and in onDestroy.
     */
    private String currentTab = "";
    private MainFragmentAdapter pagerAdapter;
    /**
     * Local store of browsed listings: uploadScanData reads it and clears it after a successful
     * upload.
     */
    private HouseDetailDatabase scanDataStore;

    // 底部标签
    private Drawable[] normalIcons;
    /**
     * Both arrays are indexed by tab position 0 to 3, matching tabButtons and the fragment order.
     */
    private Drawable[] selectedIcons;

    /**
     * Unread-count badge on the message tab, shown only when the count is above zero.
     */
    private CirclePoint messageBadge;

    /**
     * 程序入口方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // for the transparent colour to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Lay the content out behind the status bar
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_main);

        this.context = this;
        this.scanDataStore = new HouseDetailDatabase(this);
        // Has to be created before initTabs, which reads "main_current_tab" from it.
        this.prefs = new SharedPrefs(this, "hk591new");

        // 初始化标签
        initTabs();

        // The update check and the token report are tried only when a network is available at
        // creation; nothing retries them later in this activity.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 检查升级
            checkAppUpdate();
            // 上传推送Token
            reportPushToken();
        }

        RongCloudManager.getInstance().connect();
    }

    /**
     * 初始化选项卡
     */
    private void initTabs() {
        // The positions here must match the fragment order below and the index cases in selectTab
        // and onClick.
        tabButtons = new RadioButton[4];
        tabButtons[0] = (RadioButton) findViewById(R.id.tab_home);
        tabButtons[1] = (RadioButton) findViewById(R.id.tab_message);
        tabButtons[2] = (RadioButton) findViewById(R.id.tab_i_house);
        tabButtons[3] = (RadioButton) findViewById(R.id.tab_more);

        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setOnClickListener(this);
            tabButtons[i].setPadding(0, CommonUtils.dpToPx(context, 8.0F), 0, 0);
        }

        messageBadge = (CirclePoint) findViewById(R.id.cp_mark_tab_message);

        normalIcons = new Drawable[4];
        selectedIcons = new Drawable[4];

        normalIcons[0] = getResources().getDrawable(R.drawable.ic_home_grey_24dp);
        selectedIcons[0] = getResources().getDrawable(R.drawable.ic_home_orange_24dp);
        normalIcons[1] = getResources().getDrawable(R.drawable.ic_message_grey_24dp);
        selectedIcons[1] = getResources().getDrawable(R.drawable.ic_message_orange_24dp);
        normalIcons[2] = getResources().getDrawable(R.drawable.ic_person_outline_grey_24dp);
        selectedIcons[2] = getResources().getDrawable(R.drawable.ic_person_outline_orange_24dp);
        normalIcons[3] = getResources().getDrawable(R.drawable.ic_more_horiz_grey_24dp);
        selectedIcons[3] = getResources().getDrawable(R.drawable.ic_more_horiz_orange_24dp);

        // The list order fixes the page index of each screen: home 0, message 1, mine 2, more 3.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(HomeFragment.getInstance());
        fragments.add(new MessageFragment());
        fragments.add(new MineFragment());
        fragments.add(MoreFragment.getInstance());

        pagerAdapter = new MainFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager = (SlideViewPager) findViewById(R.id.main_view_pager);
        viewPager.setIsScroll(false);
        // Registered before setAdapter and before selectTab, so the onPageSelected-to-selectTab
        // path is already in place when the restored tab is chosen.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        // Maps the saved name back to an index, and an unknown or missing value falls back to
        // home. On first layout the pager sits at item 0, so "home" styles the buttons directly.
        // Any other tab goes through setCurrentItem and onPageSelected first.
        this.currentTab = this.prefs.getString("main_current_tab", "home");
        if (this.currentTab.equals("home")) {
            selectTab(0);
        } else if (this.currentTab.equals("find")) {
            selectTab(1);
        } else if (this.currentTab.equals("iHouse")) {
            selectTab(2);
        } else if (this.currentTab.equals("more")) {
            selectTab(3);
        } else {
            selectTab(0);
        }
    }

    /**
     * 选中选项卡
     *
     * @param index 选项卡的索引
     */
    private void selectTab(int index) {
        // When the page actually changes, this dispatches onPageSelected, which calls selectTab
        // again with the same index. This call then returns, so the code below runs once.
        if (this.viewPager.getCurrentItem() != index) {
            this.viewPager.setCurrentItem(index);
            return;
        }

        for (int i = 0; i < tabButtons.length; i++) {
            if (i == index) {
                tabButtons[i].setTextColor(getResources().getColor(R.color.main_bab_color_pressed));
                tabButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, selectedIcons[i], null, null);
            } else {
                tabButtons[i].setTextColor(getResources().getColor(R.color.main_bab_color_normal));
                tabButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, normalIcons[i], null, null);
            }
        }

        // Case 2 builds and binds a new HouseAdDialog every time that tab becomes selected. When
        // the user id is empty, "0" is passed to getUserCenterPop.
        switch (index) {
            case 0:
                this.currentTab = "home";
                break;
            case 1:
                this.currentTab = "find";
                break;
            case 2:
                this.currentTab = "iHouse";
                HouseAdDialog dialog = new HouseAdDialog(this);
                String user_id = BaseApplication.getInstance().getUserInfo().getUserId();
                dialog.bindAd(this, IconJsonParser.getUserCenterPop(this, TextUtils.isEmpty(user_id) ? "0" : user_id));
                break;
            case 3:
                this.currentTab = "more";
                break;
        }
    }

    /**
     * 更新消息计数
     */
    private void updateMessageBadge() {
        if (this.messageBadge != null) {
            // The count shown is whatever UnreadMessageManager currently holds; onResume calls
            // this once before the fetch and again after it finishes.
            int count = UnreadMessageManager.getInstance(this).getTotalUnreadCount2();
            if (count > 0) {
                this.messageBadge.setText(count + "");
                this.messageBadge.setVisibility(View.VISIBLE);
            } else {
                this.messageBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 上传推送Token
     */
    private void reportPushToken() {
        // The token can come back null before Firebase has generated one. In that case only the
        // notification setting is posted, to NOTIFY_SETTING.
        String token = FirebaseInstanceId.getInstance().getToken();
        Map<String, String> params = new HashMap<>();
        NotificationPermissionChecker checker = new NotificationPermissionChecker();

        // notify_enabled is sent in both branches, as "1" or "0" from the system notification
        // setting.
        if (checker.areNotificationsEnabled(getApplicationContext())) {
            params.put("notify_enabled", "1");
        } else {
            params.put("notify_enabled", "0");
        }

        if (StringUtils.isNotEmpty(token)) {
            params.put("fcm_token", token);
            HttpRequestManager.getInstance().post(ApiUrls.addUserTokenUrl,
                    params);
        } else {
            HttpRequestManager.getInstance().post(ApiUrls.NOTIFY_SETTING,
                    params);
        }
    }

    /**
     * 检查软件升级
     */
    private void checkAppUpdate() {
        // The response is parsed on callback. A missing or non-"1" status, a missing data object,
        // or a non-numeric version ends in the empty catch, and no dialog appears.
        String apk_url = "https://www.house-portal.example/api/app/newVersion?device=android";
        HttpRequestManager.getInstance().get(apk_url, new ResponseCallback() {

            @Override
            public void onResult(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.isNull("status") ? "" : jsonObject.getString("status");
                        if (status.equals("1")) {
                            // The reply arrives after the request returns, so a finishing activity
                            // is skipped rather than given a dialog.
                            if (!isFinishing()) {
                                JSONObject data = null;
                                data = jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data");
                                String new_version = data.isNull("version") ? "0" : data.getString("version");
                                String title = data.isNull("title") ? "0" : data.getString("title");
                                String message = data.isNull("message") ? "0" : data.getString("message");

                                // Prefs "version" remembers the newest server version already
                                // handled, so each version prompts at most once. Example: stored
                                // "0", server "120" stores 120 and, with installed versionCode
                                // 118, shows the dialog. The next launch sees 120 < 120 fail and
                                // stays silent.
                                if (Integer.parseInt(prefs.getString("version", "0")) < Integer.parseInt(new_version)) {
                                    prefs.putString("version", new_version);
                                    prefs.commit();
                                    // Even for a new server version, the dialog appears only if
                                    // the installed versionCode is lower.
                                    if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < Integer.parseInt(new_version)) {
                                        new AlertDialog.Builder(context)
                                                .setMessage(message)
                                                .setCancelable(false)
                                                .setTitle(title)
                                                .setPositiveButton("稍後再說", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The positive button, labelled "later", only logs
                                                        // the choice. Updating is on the negative button,
                                                        // which opens the Play Store listing.
                                                        MobclickAgent.onEvent(context, "AppUpdateRemind", "shao_hou_zai_shuo");
                                                    }

                                                }).setNegativeButton("立即前往更新", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        AppUtils.INSTANCE.openInGooglePlay(context, context.getPackageName());
                                                        MobclickAgent.onEvent(context, "AppUpdateRemind", "li_ji_qian_wang_geng_xin");
                                                    }
                                                }).show();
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

    /**
     * 退出软件
     */
    private void confirmExit() {
        // Both buttons log their choice to the two analytics helpers. Only OK finishes the
        // activity.
        new AlertDialog.Builder(this)
                .setMessage(R.string.sys_ask_quit_app)
                .setTitle(R.string.sys_ask_quit_title)
                .setPositiveButton(R.string.sys_btn_text_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // finish runs before the analytics calls, so an exception in them
                            // still leaves the activity finishing.
                            finish();
                            AnalyticsTracker.trackMainPage("您確定要退出HouseApp嗎", "確定");
                            AnalyticsUtils.logEvent(context, "page_main", "exit", "sure");
                        } catch (Exception e) {
                        }
                    }

                }).setNegativeButton(R.string.sys_btn_text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.trackMainPage("您確定要退出HouseApp嗎", "取消");
                AnalyticsUtils.logEvent(context, "page_main", "exit", "cancel");
            }

        }).show();
    }

    /**
     * 上传本地浏览过的房源
     */
    private void uploadScanData() {
        // Sends the device id, the saved user id (default "0") and an empty registration_id along
        // with the browsed listing IDs.
        String user_id, reg_id, device_id;
        HashMap<String, String> keys = new HashMap<String, String>();
        device_id = DeviceIdUtils.getSoleId(context);
        user_id = prefs.getString("user_id", "0");
        reg_id = "";
        keys.put("idcode", device_id);
        keys.put("user_id", user_id);
        keys.put("registration_id", reg_id);

        StringBuffer rentPostIds = new StringBuffer();
        StringBuffer salePostIds = new StringBuffer();

        // Each row's "type" picks the list and "post_id" supplies the ID. Missing keys default to
        // "0", so an untyped row goes into neither list.
        ArrayList<Map<String, String>> list = scanDataStore.loadHouses(scanDataStore);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> data = list.get(i);
                String type = "0";
                if (data.containsKey("type")) type = (data.get("type"));

                String post_id = "0";
                if (data.containsKey("post_id")) post_id = data.get("post_id");

                // Type "1" goes to rent and "2" to sale, comma-joined. Rows (1,11), (2,22), (1,33)
                // give rent "11,33" and sale "22".
                if (type.equals("1")) {
                    if (rentPostIds.toString().length() == 0) {
                        rentPostIds.append(post_id);
                    } else {
                        rentPostIds.append("," + post_id);
                    }
                } else if (type.equals("2")) {
                    if (salePostIds.toString().length() == 0) {
                        salePostIds.append(post_id);
                    } else {
                        salePostIds.append("," + post_id);
                    }
                }
            }
        }

        keys.put("rent_post_ids", rentPostIds.toString());
        keys.put("sale_post_ids", salePostIds.toString());

        // Posts only if at least one list is non-empty and the network is up, so an empty store
        // sends no request.
        if ((!TextUtils.isEmpty(rentPostIds.toString()) || !TextUtils.isEmpty(salePostIds.toString())) && NetworkUtils.isNetworkAvailable(context)) {

            HttpRequestManager.getInstance().post("https://www.house-portal.example/api/push/saveScanData", keys, new ResponseCallback() {

                public void onResult(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.isNull("status") ? "0" : jsonObject.getString("status");
                        if (status.equals("1")) {
                            // The store is cleared only on status "1". A failed or unparsable
                            // reply keeps the rows for the next onStop.
                            if (scanDataStore != null) scanDataStore.clearHouses(scanDataStore);
                        }
                    } catch (Exception e) {
                    }
                }

            });
        }
    }

    /**
     * 选项卡被点击时
     *
     * @param view 被点击的选项卡
     */
    @Override
    public void onClick(View view) {
        // Analytics are logged even when the clicked tab is already selected. The save after the
        // switch uses the currentTab that selectTab set.
        switch (view.getId()) {
            case R.id.tab_home:
                selectTab(0);
                AnalyticsTracker.trackMainPage("底部分頁", "首頁");
                AnalyticsUtils.logEvent(context, "page_main", "bottom", "home");
                break;
            case R.id.tab_message:
                selectTab(1);
                AnalyticsTracker.trackMainPage("底部分頁", "消息");
                AnalyticsUtils.logEvent(context, "page_main", "bottom", "message");
                break;
            case R.id.tab_i_house:
                selectTab(2);
                AnalyticsTracker.trackMainPage("底部分頁", "我的");
                AnalyticsUtils.logEvent(context, "page_main", "bottom", "mine");
                break;
            case R.id.tab_more:
                selectTab(3);
                AnalyticsTracker.trackMainPage("底部分頁", "更多");
                AnalyticsUtils.logEvent(context, "page_main", "bottom", "more");
                break;
        }
        this.prefs.putString("main_current_tab", this.currentTab);
        this.prefs.commit();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * 当滑动页面时被调用
     *
     * @param index 当前页面的索引
     */
    @Override
    public void onPageSelected(int index) {
        selectTab(index);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Consumes every back-key event, including up events and repeats, so the default back handling
     * never runs. The dialog opens only on the first press-down.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                confirmExit();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Tracker mTracker = BaseApplication.getInstance().getTracker();
        // Session timeout in seconds: 30 × 60 = 1800.
        mTracker.setSessionTimeout(30 * 60);
        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        updateMessageBadge();
        // The badge is drawn first from the cached count and redrawn when fetchUnread reports it
        // has finished.
        UnreadMessageManager.getInstance(this).fetchUnread(new UnreadCallback() {

            @Override
            public void onFinished() {
                updateMessageBadge();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        UnreadMessageManager.getInstance(this).updateBadge(0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs on every stop, so browsed listings are uploaded each time the activity leaves the
        // foreground.
        uploadScanData();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy so that a tab reached by a page change without a click is
        // still restored on the next launch.
        this.prefs.putString("main_current_tab", this.currentTab);
        this.prefs.commit();

        super.onDestroy();
    }
}
