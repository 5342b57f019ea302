/*
 * Drives the member-centre screen: the layout is wired once in onCreate, and every onResume
 * redraws the panels that depend on login state and role. It then fetches recommended houses and,
 * for a logged-in user, loads account counters, the campaign carousel and a possible identity
 * pop-up. When there is no session but an account and password are stored, it logs in first. Role
 * codes "1" to "4" decide which of the renter, owner and agent panels show, and refreshUserInfo
 * runs again after each login, logout or role update. Three ViewPagers draw from view lists owned
 * here, which AsyncTask results rebuild on the UI thread, and every click goes through the single
 * onClick switch.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanvavio.android.baselib.util.AppInfo;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.CheckCodeActivity;
import com.lanvavio.android.hk591new.adapter.ViewListAdapter;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.data.LoginRequest;
import com.lanvavio.android.hk591new.data.UserCenterRepository;
import com.lanvavio.android.hk591new.dialog.IdentityDialog;
import com.lanvavio.android.hk591new.entity.HouseIdentity;
import com.lanvavio.android.hk591new.entity.HouseListItem;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.common.FavoriteCounter;
import com.lanvavio.android.hk591new.ui.receipt.UserReceiptActivity;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.HttpHelper;
import com.lanvavio.android.hk591new.util.ViewUtils;
import com.lanvavio.customview.view.graphics.CirclePoint;
import com.android.baselib.util.SpUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for almost every row and button, so adding a clickable
 * view means adding its id both to initViews and to the switch in onClick.
 */
public class IHouseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set to this activity in initPrefs and used for dialogs, inflaters, toasts and analytics, so
     * initPrefs must run before anything else reads it.
     */
    private Context context = null;
    /**
     * Preference store that supplies the saved status-bar height and receives the subscription
     * flags taken from the recommendation response.
     */
    private SharedPrefs prefs = null;

    private LinearLayout headLayout = null;
    private TextView userNameText = null;
    private LinearLayout userNameLayout = null;
    private CirclePoint unreadPoint = null;
    private LinearLayout agentLayout = null;
    private LinearLayout agentPublishLayout = null;
    private RelativeLayout agentBuyPlanLayout = null;
    private RelativeLayout agentMinePlanLayout = null;
    private TextView waitingOpenText = null;
    private TextView publishedInText = null;
    private TextView alreadyTradedText = null;
    private TextView allFloorText = null;
    private LinearLayout renterLayout = null;
    private LinearLayout footLayout = null;
    private LinearLayout footTopLayout = null;
    private LinearLayout alterDataLayout = null;
    private LinearLayout logoutLayout = null;
    private LinearLayout recommendLayout = null;
    private LinearLayout recommendLayout2 = null;
    private ViewPager recommendPager = null;
    private ViewListAdapter recommendAdapter = null;
    /**
     * Pages of the recommendation pager; each page holds up to two houses. While this list is
     * empty, onResume starts another RecommendTask.
     */
    private List<View> recommendViews = null;
    private LinearLayout slideRecommendLayout = null;
    /**
     * One indicator dot per recommendation page, rebuilt after each load; the page listener checks
     * its length before indexing into it.
     */
    private ImageView[] recommendIndicators = null;
    private ViewPager bannerPager = null;
    private ViewListAdapter bannerAdapter = null;
    private List<View> bannerViews = null;
    private LinearLayout activityLayout = null;
    private LinearLayout activitySlideLayout = null;
    private ViewPager activityPager = null;
    private ViewListAdapter activityAdapter = null;
    private List<View> activityViews = null;
    private ImageView[] activityIndicators = null;
    private TextView accountMoneyText = null;
    /**
     * Copied from the recommendation response and passed unchanged to HouseDetailActivity when a
     * recommended house is tapped; an empty string means the response lacked the key.
     */
    private String recommendIds = "";
    private String recommendRecords = "";
    /**
     * Parallel to activityViews: the entry at a pager position gives the URL and title opened when
     * that campaign page is tapped.
     */
    private String[] activityUrls = null;
    private String[] activityTitles = null;
    /**
     * Static, so it is shared by every instance of this screen; the login callback dismisses it
     * only while the activity is not finishing and the dialog is still showing.
     */
    private static ProgressDialog progressDialog;

    /**
     * Together with touchUpX, tells a tap on the campaign pager from a swipe: the gap between them
     * is measured when the finger lifts.
     */
    private float touchDownX = .0f;
    private float touchUpX = .0f;

    /**
     * Holds the most recent identity pop-up; showFragmentDialog replaces it each time the pop-up
     * check returns status "1".
     */
    private IdentityDialog identityDialog;

    /**
     * Prepares prefs before building the views, because initViews reads the saved status-bar
     * height through prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window features requested after content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_i_house);

        initPrefs();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the panels from the cached user info first, so the layout is correct before any
        // network result arrives.
        refreshUserInfo();
        ViewUtils.setStatusBarPadding(headLayout);

        // With no connection nothing is fetched and no auto-login is tried; the cached layout from
        // refreshUserInfo stays as it is.
        if (NetworkUtils.isConnected(IHouseActivity.this)) {

            // Recommendations load only while the pager has no pages, so they are fetched once per
            // activity instance. A response with no houses leaves the list empty, and the fetch is
            // tried again on the next resume.
            if (recommendViews.size() <= 0) {
                new RecommendTask().execute();
            }

            //未登入但保存了帳號密碼時自動登入
            UserInfo2 userInfo = BaseApplication.getInstance().getUserInfo();
            // A live session starts the account-info request, which later starts the campaign
            // list, and the pop-up check alongside it.
            if (BaseApplication.getInstance().isLogin()) {
                new UserInfoTask().execute();
                new PopCheckTask().execute();
            } else if (userInfo.getAccount() != null && !userInfo.getAccount().equals("")
                    && userInfo.getPassword() != null && !userInfo.getPassword().equals("")) {
                // The cancelable dialog lets the user dismiss the wait, but the login request
                // keeps going, and its callback still updates the screen.
                progressDialog = ProgressDialog.show(context,
                        "",
                        context.getResources().getString(R.string.i_house_dialog_login_loading),
                        true);
                progressDialog.setCancelable(true);
                // The callback may come after the user has left the screen, which is why it checks
                // isFinishing before touching the dialog.
                LoginRequest.get(context).login(null, new LoginRequest.LoginCallback() {
                    @Override
                    public void onResult(String result) {
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null, empty or literal "null" result only dismisses the dialog: no
                        // logout and no message follow.
                        if (result != null && !result.equals("") && !result.equals("null")) {
                            try {
                                String status = new JSONObject(result).getString("status");

                                // Status "1" counts as success; any other non-empty status clears
                                // the session and shows the failure toast; an empty status does
                                // nothing.
                                if (!TextUtils.isEmpty(status)) {
                                    if (status.equals("1")) {
                                        // Redraws the panels for the new session. This callback
                                        // itself does not start UserInfoTask or PopCheckTask.
                                        refreshUserInfo();
                                        Map<String, Object> map = JsonParser.parseMap(result);
                                        Map<String, Object> data = new HashMap<>();

                                        if (map.containsKey("data")) {
                                            data = (Map<String, Object>) map.get("data");
                                        }

                                        // The certify flag is stored even when it is absent (as
                                        // ""). Only the value "1" sends the user to
                                        // CheckCodeActivity, with the phone and check code from
                                        // the same data block.
                                        String mobileCertify = data.containsKey("mobileCertify") ?
                                                (String) data.get("mobileCertify") : "";
                                        SpUtils.put(context, "is_mobile_certify", mobileCertify);

                                        if (mobileCertify != null && mobileCertify.equals("1")) {
                                            String phone = data.containsKey("mobile") ? (String) data.get("mobile") : "";
                                            String checkcode = data.containsKey("checkcode") ? (String) data.get("checkcode") : "";
                                            Intent intent = new Intent();
                                            intent.setClass(IHouseActivity.this, CheckCodeActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("mobile", phone);
                                            bundle.putString("checkcode", checkcode);
                                            bundle.putString("checkType", CheckCodeActivity.CheckType.mobileCheck.getValue());
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    } else {
                                        BaseApplication.getInstance().logout();
                                        Toast.makeText(context, context.getResources().getString(R.string.i_house_tip_error_login_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        // Logs a visit event on every resume, whatever the login state and connection.
        MobclickAgent.onEvent(this, "IHouseActivity", "come_in");
    }

    private void initPrefs() {
        context = this;
        // The store name must match the one used wherever "status_bar" and the subscription keys
        // are written and read.
        prefs = new SharedPrefs(context, "hk591new");
    }

    private void initViews() {
        // 狀態列佔位
        try {
            // Status-bar placeholder: on Lollipop and later it is shown and, when a positive
            // height was saved, resized to it; on older systems it is hidden. Any failure, such as
            // a non-numeric saved value or an unexpected layout-params type, is swallowed and the
            // placeholder keeps its layout-file state.
            View statusBarView = (View) findViewById(R.id.view_main_top);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarView.setVisibility(View.VISIBLE);
                int status_bar_height = 0;
                if (prefs != null) {
                    //設定狀態條高度
                    status_bar_height = Integer.parseInt(prefs.getValue("status_bar", "0"));
                }
                // A saved value of "0", or no saved value, leaves the height from the layout file
                // in place.
                if (status_bar_height > 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            statusBarView.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.height = status_bar_height;
                    statusBarView.setLayoutParams(params);
                }
            } else {
                statusBarView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Passed to ViewUtils.setStatusBarPadding on every resume.
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        userNameText = (TextView) findViewById(R.id.tv_i_house_user_name);
        userNameLayout = (LinearLayout) findViewById(R.id.ll_i_house_user_name);
        userNameLayout.setOnClickListener(IHouseActivity.this);

        unreadPoint = (CirclePoint) findViewById(R.id.cp_i_house_unread);
        findViewById(R.id.iv_i_house_chat).setOnClickListener(IHouseActivity.this);

        // 身分: 業主, 代理人
        agentLayout = (LinearLayout) findViewById(R.id.ll_identity_agent);
        agentPublishLayout = (LinearLayout) findViewById(R.id.ll_identity_agent_publish);
        agentBuyPlanLayout = (RelativeLayout) findViewById(R.id.rl_identity_agent_buy_plan);
        agentMinePlanLayout = (RelativeLayout) findViewById(R.id.rl_identity_agent_mine_plan);
        agentBuyPlanLayout.setOnClickListener(IHouseActivity.this);
        agentMinePlanLayout.setOnClickListener(IHouseActivity.this);

        findViewById(R.id.rl_identity_agent_publish_rent_floor).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.rl_identity_agent_publish_sale_floor).setOnClickListener(IHouseActivity.this);

        findViewById(R.id.ll_waiting_open).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_published_in).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_already_traded).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_all_floor).setOnClickListener(IHouseActivity.this);
        // Counter badges filled by UserInfoTask; each one is hidden when its count is zero.
        waitingOpenText = (TextView) findViewById(R.id.tv_waiting_open);
        publishedInText = (TextView) findViewById(R.id.tv_published_in);
        alreadyTradedText = (TextView) findViewById(R.id.tv_already_traded);
        allFloorText = (TextView) findViewById(R.id.tv_all_floor);

        // 身分: 租客
        renterLayout = (LinearLayout) findViewById(R.id.ll_identity_renter);
        findViewById(R.id.ll_identity_renter_floor).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_renter_history).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_renter_dial).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_renter_leave).setOnClickListener(IHouseActivity.this);

        // The logged-in footer, shown for roles "2" to "4", while footTopLayout is the shortcut
        // row shown for renters, unknown roles and logged-out users.
        footLayout = (LinearLayout) findViewById(R.id.ll_identity_foot);
        accountMoneyText = (TextView) findViewById(R.id.tv_account_money);
        findViewById(R.id.rl_account_money).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.tv_i_house_to_receipt).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.tv_i_house_to_number).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_consumption_detail).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_published_teaching).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_how_to_pay).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_charge_standard).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_foot_floor).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_foot_history).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_foot_dial).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_foot_leave).setOnClickListener(IHouseActivity.this);

        footTopLayout = (LinearLayout) findViewById(R.id.ll_identity_foot_top);
        findViewById(R.id.ll_published_teaching_top).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_how_to_pay_top).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_charge_standard_top).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.ll_identity_foot_floor_top).setOnClickListener(IHouseActivity.this);

        // 共用
        alterDataLayout = (LinearLayout) findViewById(R.id.ll_i_house_alter_data);
        findViewById(R.id.tv_i_house_alter_data).setOnClickListener(IHouseActivity.this);
        findViewById(R.id.tv_i_house_dial_telephone).setOnClickListener(IHouseActivity.this);
        logoutLayout = (LinearLayout) findViewById(R.id.ll_i_house_logout);
        findViewById(R.id.btn_i_house_logout).setOnClickListener(IHouseActivity.this);
        slideRecommendLayout = (LinearLayout) findViewById(R.id.ll_i_house_slide_recommend);

        recommendLayout = (LinearLayout) findViewById(R.id.ll_i_house_recommend);
        recommendLayout2 = (LinearLayout) findViewById(R.id.ll_i_house_recommend_2);
        // Starts hidden; the recommendation task makes it visible only when there is more than one
        // page to swipe.
        recommendLayout2.setVisibility(View.GONE);
        recommendPager = (ViewPager) findViewById(R.id.i_house_view_pager_recommend);
        recommendViews = new ArrayList<View>();
        recommendAdapter = new ViewListAdapter(recommendViews);
        recommendPager.setAdapter(recommendAdapter);

        // Keeps the dots in step with the recommendation pager: all are reset to the default icon
        // and the current one is marked. A position at or beyond the array length is ignored, for
        // example before the first load has built the dots.
        recommendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int curPosition) {
                if (recommendIndicators != null && recommendIndicators.length > curPosition) {
                    for (int posi = 0; posi < recommendIndicators.length; posi++) {
                        recommendIndicators[posi].setImageResource(R.drawable.icon_slide_default);
                    }
                    recommendIndicators[curPosition].setImageResource(R.drawable.icon_slide_select);
                }
            }
        });

        // The banner pager has no page listener and no indicator dots; loadBanners refills its
        // list on every refresh.
        bannerPager = (ViewPager) findViewById(R.id.i_house_view_pager_banner);
        bannerViews = new ArrayList<View>();
        bannerAdapter = new ViewListAdapter(bannerViews);
        bannerPager.setAdapter(bannerAdapter);

        activityLayout = (LinearLayout) findViewById(R.id.ll_identity_agent_activity);
        // Both campaign containers start hidden and become visible only when ActivityListTask
        // produces at least one page, or at least two pages for the dot row.
        activityLayout.setVisibility(View.GONE);
        activitySlideLayout = (LinearLayout) findViewById(R.id.ll_i_house_slide_activity);
        activitySlideLayout.setVisibility(View.GONE);
        activityPager = (ViewPager) findViewById(R.id.i_house_view_pager_activity);
        activityViews = new ArrayList<View>();
        activityAdapter = new ViewListAdapter(activityViews);
        activityPager.setAdapter(activityAdapter);

        activityPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int curPosition) {
                if (activityIndicators != null && activityIndicators.length > curPosition) {
                    for (int posi = 0; posi < activityIndicators.length; posi++) {
                        activityIndicators[posi].setImageResource(R.drawable.icon_slide_default);
                    }
                    activityIndicators[curPosition].setImageResource(R.drawable.icon_slide_select);
                }
            }
        });

        // Treats a lift close to the last move position as a tap. For example, down at x=100 and
        // last move at x=110 give a gap of 10, which is under 24, so the current campaign URL
        // opens; a last move at x=150 gives 50 and nothing opens. Returning false leaves the
        // ViewPager free to handle the swipe itself.
        activityPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // touchDownX is set on press and touchUpX on each move, so the check
                        // compares the press point with the last reported move point.
                        if (Math.abs(touchDownX - touchUpX) < 24) {
                            // An exception here, for example when the URL or title arrays are null
                            // or shorter than the page count, is swallowed and the tap does
                            // nothing.
                            try {
                                Intent intent = new Intent();
                                intent.setClass(IHouseActivity.this, BrowserActivity.class);
                                Bundle b = new Bundle();
                                b.putString("url", activityUrls[activityPager.getCurrentItem()]);
                                b.putString("title", activityTitles[activityPager.getCurrentItem()]);
                                intent.putExtras(b);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchUpX = event.getX();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * "0" stands for a logged-out user and is what loadBanners receives in that case; a logged-in
     * user passes their stored role instead.
     */
    private void refreshUserInfo() {
        String userRole = "0";
        if (BaseApplication.getInstance().isLogin()) {
            UserInfo2 userInfo = BaseApplication.getInstance().getUserInfo();
            userRole = userInfo.getRole();
            String userIdentity = "";
            // Roles "1" to "4" get a bracketed identity label and a matching panel set from
            // showIdentity. The renter name uses size 16 and the others 13. The owner's publish
            // row gets a weight sum of 2, because its two plan rows are hidden, and agents get 4.
            if (userInfo.getRole().equals("1")) {
                userIdentity = "租客";
                userNameText.setTextSize(16);
                showIdentity("1");
            } else if (userInfo.getRole().equals("2")) {
                userIdentity = "業主";
                agentPublishLayout.setWeightSum(2);
                userNameText.setTextSize(13);
                showIdentity("2");
            } else if (userInfo.getRole().equals("3")) {
                userIdentity = "香港代理人";
                agentPublishLayout.setWeightSum(4);
                userNameText.setTextSize(13);
                showIdentity("3");
            } else if (userInfo.getRole().equals("4")) {
                userIdentity = "海外代理人";
                agentPublishLayout.setWeightSum(4);
                userNameText.setTextSize(13);
                showIdentity("4");
            } else {
                agentLayout.setVisibility(View.GONE);
                footLayout.setVisibility(View.GONE);

                footTopLayout.setVisibility(View.VISIBLE);
                agentPublishLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.VISIBLE);
            }
            // For a known role the name is followed by a space and the bracketed label; for an
            // unknown role only the name is shown.
            if (!TextUtils.isEmpty(userIdentity)) {
                userNameText.setText(userInfo.getName() + " [" + userIdentity + "]");
            } else {
                userNameText.setText(userInfo.getName());
            }
            alterDataLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(IHouseActivity.this, "IHouseActivity", "already_login");
        } else {
            userNameText.setTextSize(16);
            userNameText.setText(context.getResources().getString(R.string.please_login));

            agentLayout.setVisibility(View.GONE);
            footLayout.setVisibility(View.GONE);

            footTopLayout.setVisibility(View.VISIBLE);
            agentPublishLayout.setVisibility(View.GONE);
            alterDataLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(IHouseActivity.this, "IHouseActivity", "not_login");
        }

        // The dot next to the chat icon follows the FavoriteCounter count: visible above zero,
        // hidden at zero. Any failure leaves it as it was.
        try {
            if (unreadPoint != null) {
                int favoriteCount = FavoriteCounter.getInstance(this).getCount();
                if (favoriteCount > 0) {
                    unreadPoint.setVisibility(View.VISIBLE);
                } else {
                    unreadPoint.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

        // Banners are rebuilt on every refresh, so a role change also switches the banner set.
        loadBanners(userRole);
    }

    private void loadBanners(String userRole) {
        // Clearing first means the pager always shows exactly the current query result, never
        // pages left from an earlier role.
        bannerViews.clear();
        List<Map<String, String>> banners = UserCenterRepository.queryBanners
                (this, "userCenterPic", userRole);
        // A logged-in role with no banners of its own falls back to the logged-out set. For
        // example, role "3" with nothing stored shows the banners stored for "0"; role "0" never
        // queries twice.
        if (!userRole.equals("0") && banners.size() <= 0) {
            banners = UserCenterRepository.queryBanners(this, "userCenterPic", "0");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int posi = 0; posi < banners.size(); posi++) {
            Map<String, String> banner = banners.get(posi);
            View view = inflater.inflate(R.layout.item_i_house_banner, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_i_house_banner);

            String bannerUrl = banner.get("pic_url");
            // With an empty pic_url no image request is made, and the ImageView keeps whatever the
            // item layout gives it.
            if (!TextUtils.isEmpty(bannerUrl)) {
                ImageLoader.getInstance().loadUrlWithPlaceholder(bannerUrl, imageView, R.drawable.i_user_banner_icon);
            }
            // The banner map is stored under a key equal to the view's own id, which is the same
            // key the click handler reads back with view.getId().
            imageView.setTag(imageView.getId(), banner);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Map<String, String> banner = (Map<String, String>) view.getTag(view.getId());
                        if (banner != null) {
                            // Only a non-empty jump_url opens BrowserActivity, with the banner's
                            // title; a banner without one ignores clicks.
                            String bannerUrl = banner.get("jump_url");
                            if (!TextUtils.isEmpty(bannerUrl)) {
                                Intent intent = new Intent();
                                intent.setClass(IHouseActivity.this, BrowserActivity.class);
                                Bundle b = new Bundle();
                                b.putString("url", bannerUrl);
                                b.putString("title", banner.get("title"));
                                intent.putExtras(b);
                                startActivity(intent);
                                MobclickAgent.onEvent(context, "IHouseClick", "click_banner");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // The ImageView itself, not the inflated item root, becomes the pager page.
            bannerViews.add(imageView);
        }
        // Notified once after the whole rebuild, so the pager sees the cleared and refilled list
        // in one change.
        bannerAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the panel set for a role code. "1" shows the renter shortcuts and hides the agent
     * panels. "2" shows the footer and agent panels without the two plan rows. "3" and "4" show
     * everything, including the plan rows. Any other code changes nothing.
     */
    private void showIdentity(String userType) {
        if (userType.equals("1")) {
            footTopLayout.setVisibility(View.VISIBLE);
            footLayout.setVisibility(View.GONE);
            agentLayout.setVisibility(View.GONE);
            agentPublishLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.VISIBLE);
            userNameText.setTextSize(16);
            MobclickAgent.onEvent(IHouseActivity.this, "IHouseActivity", "rent_identity");
        } else if (userType.equals("2")) {
            renterLayout.setVisibility(View.GONE);
            footTopLayout.setVisibility(View.GONE);
            footLayout.setVisibility(View.VISIBLE);
            agentLayout.setVisibility(View.VISIBLE);
            agentBuyPlanLayout.setVisibility(View.GONE);
            agentMinePlanLayout.setVisibility(View.GONE);
            agentPublishLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.GONE);
            MobclickAgent.onEvent(IHouseActivity.this, "IHouseActivity", "owners_identity");
        } else if (userType.equals("3")) {
            renterLayout.setVisibility(View.GONE);
            footTopLayout.setVisibility(View.GONE);
            footLayout.setVisibility(View.VISIBLE);
            agentLayout.setVisibility(View.VISIBLE);
            agentBuyPlanLayout.setVisibility(View.VISIBLE);
            agentMinePlanLayout.setVisibility(View.VISIBLE);
            agentPublishLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.GONE);
            MobclickAgent.onEvent(IHouseActivity.this, "IHouseActivity", "agent_identity");
        } else if (userType.equals("4")) {
            renterLayout.setVisibility(View.GONE);
            footTopLayout.setVisibility(View.GONE);
            footLayout.setVisibility(View.VISIBLE);
            agentLayout.setVisibility(View.VISIBLE);
            agentBuyPlanLayout.setVisibility(View.VISIBLE);
            agentMinePlanLayout.setVisibility(View.VISIBLE);
            agentPublishLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.GONE);
            MobclickAgent.onEvent(IHouseActivity.this, "IHouseActivity", "agent_identity");
        }
    }

    /**
     * Confirming logs out, redraws the logged-out layout, reloads the campaign list and shows a
     * toast; cancelling only records analytics. The dialog's buttons are the only path to logout
     * from this screen.
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.sys_dialog_default_title))
                .setMessage(context.getResources().getString(R.string.i_house_tip_dialog_logout_config))
                .setPositiveButton(context.getResources().getString(R.string.sys_dialog_default_positivebutton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseApplication.getInstance().logout();
                                refreshUserInfo();
                                // Started right after logout, so the request is built from
                                // whatever access token getUserInfo returns once the session has
                                // been cleared.
                                new ActivityListTask().execute();
                                Toast.makeText(context, context.getResources().getString(R.string.i_house_tip_logout_success), Toast.LENGTH_SHORT).show();

                                EventTracker.trackLoggedIn("登出彈窗", "確定");
                                MobclickAgent.onEvent(context, "IHouseClick", "sure_logout");
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.sys_dialog_default_negativebutton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventTracker.trackLoggedIn("登出彈窗", "取消");
                                MobclickAgent.onEvent(context, "IHouseClick", "cancel_logout");
                            }
                        })
                .create()
                .show();
    }

    /**
     * Fetches the recommendation payload on a background thread and builds the pager pages in
     * onPostExecute, on the UI thread where views may be changed.
     */
    private class RecommendTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchRecommend(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showRecommend(result);
        }

        protected String fetchRecommend(String... params) {
            // The request carries the push registration id from JPushInterface and the app's id
            // code as query values.
            return HttpHelper.get(ApiUrls.PUSH_REGISTER_URL + JPushInterface.getRegistrationID(context)
                    + "&idcode=" + AppInfo.getInstance().getIdCode());
        }

        protected void showRecommend(String result) {
            // An empty result leaves the pager as it was, so the next resume sees it empty and
            // tries again.
            if (!TextUtils.isEmpty(result)) {
                try {
                    Map<String, Object> map = JsonParser.parseMap(result);

                    if (map != null && map.containsKey("status")) {
                        String status = (String) map.get("status");
                        // Only status "1" is handled; any other status, or a missing status key,
                        // changes nothing.
                        if (status.equals("1")) {
                            Map<String, Object> data = (Map<String, Object>) map.get("data");
                            List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("items");
                            recommendIds = data.containsKey("ids") ? (String) data.get("ids") : "";
                            recommendRecords = data.containsKey("records") ? (String) data.get("records") : "";

                            // "-1" marks a missing has_mail_paper key: the stored flag is
                            // overwritten only when the response actually carries one.
                            String isHasSubscription = data.containsKey("has_mail_paper") ?
                                    (String) data.get("has_mail_paper") : "-1";
                            if (!isHasSubscription.equals("-1")) {
                                prefs.setValue("is_has_subscription", isHasSubscription);
                                prefs.save();
                            }

                            // The subscription text is saved only when non-empty, so an empty
                            // value keeps the previously saved text.
                            String subscriptionCondition = data.containsKey("mail_paper_text") ?
                                    (String) data.get("mail_paper_text") : "";
                            if (!TextUtils.isEmpty(subscriptionCondition)) {
                                prefs.setValue("subscription_condition", subscriptionCondition);
                                prefs.save();
                            }

                            List<HouseListItem> recommendHouses = parseRecommendHouses(items);
                            // Existing pages are cleared only when the new parse produced houses,
                            // so an empty item list keeps the old pages.
                            if (recommendHouses != null && recommendHouses.size() > 0) {
                                recommendViews.clear();

                                LayoutInflater inflater = (LayoutInflater)
                                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = null;
                                for (int posi = 0; posi < recommendHouses.size(); posi++) {
                                    HouseListItem item = recommendHouses.get(posi);

                                    // Houses are paired two per page: an even index inflates a new
                                    // page and fills its left half, and the next odd index fills
                                    // the right half of that same page and adds it. For example, 5
                                    // houses give pages (0,1), (2,3) and (4), which is 3 pages.
                                    if (posi % 2 == 0) {
                                        view = inflater.inflate(R.layout.item_i_house_recommend, null);
                                        ImageView recommendIcon = (ImageView) view.findViewById(R.id.item_i_house_icon_left);
                                        TextView recommendTitle = (TextView) view.findViewById(R.id.item_i_house_title_left);
                                        TextView recommendAddress = (TextView) view.findViewById(R.id.item_i_house_address_left);
                                        TextView recommendArea = (TextView) view.findViewById(R.id.item_i_house_area_left);
                                        TextView recommendPrice = (TextView) view.findViewById(R.id.tv_price_left);
                                        TextView recommendPriceUnit = (TextView) view.findViewById(R.id.tv_price_unit_left);
                                        RelativeLayout recommendPriceBg = (RelativeLayout) view.findViewById(R.id.rl_price_left);
                                        LinearLayout recommendLayout = (LinearLayout) view.findViewById(R.id.ll_house_left);
                                        // The HouseIdentity is stored as the plain tag, which
                                        // HouseClickListener casts back when the half is tapped.
                                        recommendLayout.setTag(item.getHouse());
                                        recommendLayout.setOnClickListener(new HouseClickListener());

                                        // parseRecommendHouses always sets type 2, so for these
                                        // items this branch always runs.
                                        if (item.getType() == 2) {
                                            HouseIdentity house = item.getHouse();
                                            // 房子照片
                                            String coverUrl = house.getCoverSrc();
                                            if (!TextUtils.isEmpty(coverUrl)) {
                                                ImageLoader.getInstance().loadUrlWithPlaceholder(coverUrl, recommendIcon, R.drawable.no_photo_80x60);
                                            }
                                            // 房子標題
                                            recommendTitle.setText(house.getTitle());
                                            recommendAddress.setText(house.getAddress());
                                            // 房子坪
                                            recommendArea.setText(house.getArea());
                                            // 房子價錢
                                            recommendPrice.setText(house.getPrice());
                                            recommendPriceUnit.setText(house.getPriceUnit());
                                            // Rent type "1" gets the rent price background; any
                                            // other value gets the sale background.
                                            if (house.getRentType().equals("1")) {
                                                recommendPriceBg.setBackgroundResource(R.drawable.home_price_rent_bg);
                                            } else {
                                                recommendPriceBg.setBackgroundResource(R.drawable.home_price_sale_bg);
                                            }
                                        }

                                        // For an odd count, the last house has no partner: its
                                        // page's right half is made invisible and the page is
                                        // added here, because the odd branch will not run again.
                                        if (posi == recommendHouses.size() - 1) {
                                            LinearLayout recommendLayoutR = (LinearLayout) view.findViewById(R.id.ll_house_right);
                                            recommendLayoutR.setVisibility(View.INVISIBLE);
                                            recommendViews.add(view);
                                        }
                                    } else {
                                        ImageView recommendIcon = (ImageView) view.findViewById(R.id.item_i_house_icon_right);
                                        TextView recommendTitle = (TextView) view.findViewById(R.id.item_i_house_title_right);
                                        TextView recommendAddress = (TextView) view.findViewById(R.id.item_i_house_address_right);
                                        TextView recommendArea = (TextView) view.findViewById(R.id.item_i_house_area_right);
                                        TextView recommendPrice = (TextView) view.findViewById(R.id.tv_price_right);
                                        TextView recommendPriceUnit = (TextView) view.findViewById(R.id.tv_price_unit_right);
                                        RelativeLayout recommendPriceBg = (RelativeLayout) view.findViewById(R.id.rl_price_right);
                                        LinearLayout recommendLayout = (LinearLayout) view.findViewById(R.id.ll_house_right);
                                        recommendLayout.setTag(item.getHouse());
                                        recommendLayout.setOnClickListener(new HouseClickListener());

                                        if (item.getType() == 2) {
                                            HouseIdentity house = item.getHouse();
                                            // 房子照片
                                            String coverUrl = house.getCoverSrc();
                                            if (!TextUtils.isEmpty(coverUrl)) {
                                                ImageLoader.getInstance().loadUrlWithPlaceholder(coverUrl, recommendIcon, R.drawable.no_photo_80x60);
                                            }
                                            // 房子標題
                                            recommendTitle.setText(house.getTitle());
                                            recommendAddress.setText(house.getAddress());
                                            // 房子坪
                                            recommendArea.setText(house.getArea());
                                            // 房子價錢
                                            recommendPrice.setText(house.getPrice());
                                            recommendPriceUnit.setText(house.getPriceUnit());
                                            if (house.getRentType().equals("1")) {
                                                recommendPriceBg.setBackgroundResource(R.drawable.home_price_rent_bg);
                                            } else {
                                                recommendPriceBg.setBackgroundResource(R.drawable.home_price_sale_bg);
                                            }
                                        }

                                        recommendViews.add(view);
                                    }
                                }
                                recommendAdapter.notifyDataSetChanged();

                                slideRecommendLayout.removeAllViews();
                                // One dot per page, the first one selected, matching the pager's
                                // starting position.
                                recommendIndicators = new ImageView[recommendViews.size()];
                                for (int posi = 0; posi < recommendViews.size(); posi++) {
                                    recommendIndicators[posi] = new ImageView(context);
                                    if (posi == 0) {
                                        recommendIndicators[posi].setImageResource(R.drawable.icon_slide_select);
                                    } else {
                                        recommendIndicators[posi].setImageResource(R.drawable.icon_slide_default);
                                    }
                                    slideRecommendLayout.addView(recommendIndicators[posi]);
                                }
                            }

                            // The recommendation block shows only when there are at least two
                            // pages; one page or none hides it.
                            if (recommendViews != null && recommendViews.size() > 1) {
                                recommendLayout2.setVisibility(View.VISIBLE);
                            } else {
                                recommendLayout2.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the detail screen for a tapped recommendation, passing the id list and record count
     * saved from the same response so the detail screen can page through them. Any failure, such
     * as a missing tag, is swallowed.
     */
    private class HouseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                HouseIdentity house = (HouseIdentity) v.getTag();
                Intent intent = new Intent();
                intent.setClass(IHouseActivity.this, HouseDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("ids", recommendIds);
                b.putString("list_url", "");
                b.putSerializable("house", house);
                b.putString("item_total", recommendRecords);
                intent.putExtras(b);
                startActivity(intent);
                MobclickAgent.onEvent(context, "IHouseClick", "click_recommend_floor");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns raw item maps into HouseListItem entries of type 2. Missing keys become "", except
     * isvip, which becomes "0", and ownerid, which becomes "-1". A null or empty input returns an
     * empty list, never null.
     */
    private List<HouseListItem> parseRecommendHouses(List<HashMap<String, Object>> items) {
        List<HouseListItem> listItems = new ArrayList<HouseListItem>();

        if (items != null && items.size() > 0) {
            for (int posi = 0; posi < items.size(); posi++) {
                HashMap<String, Object> item = items.get(posi);

                HouseIdentity house = new HouseIdentity();
                house.setHouseId(item.containsKey("houseid") ? (String) item.get("houseid") : "");
                house.setPrice(item.containsKey("money") ? (String) item.get("money") : "");
                house.setPriceUnit(item.containsKey("price_unit") ? (String) item.get("price_unit") : "");
                house.setTitle(item.containsKey("title") ? (String) item.get("title") : "");
                house.setArea(item.containsKey("area") ? (String) item.get("area") : "");
                house.setAddress(item.containsKey("address") ? (String) item.get("address") : "");
                house.setCoverSrc(item.containsKey("cover_src") ? (String) item.get("cover_src") : "");
                house.setIsVip(item.containsKey("isvip") ? (String) item.get("isvip") : "0");
                house.setOwnerId(item.containsKey("ownerid") ? (String) item.get("ownerid") : "-1");
                // 取出所有標籤
                house.setFirstTag("");
                house.setSecondTag("");
                house.setThirdTag("");
                ArrayList<String> tagList = item.containsKey("tagArr") ? (ArrayList<String>) item.get("tagArr") : null;
                // Only the first three non-blank tags are kept; blank or whitespace-only tags are
                // skipped without using a slot. For example, ["a", " ", "b", "c", "d"] gives a, b
                // and c.
                if (tagList != null) {
                    int tagNum = 0;
                    for (int j = 0; j < tagList.size(); j++) {
                        String tag = tagList.get(j);
                        if (!TextUtils.isEmpty(tag) && !tag.trim().equals("")) {
                            switch (tagNum) {
                                case 0:
                                    house.setFirstTag(tag);
                                    break;
                                case 1:
                                    house.setSecondTag(tag);
                                    break;
                                case 2:
                                    house.setThirdTag(tag);
                                    break;
                            }
                            tagNum++;
                        }
                    }
                }

                HouseListItem listItem = new HouseListItem();
                listItem.setType(2);
                listItem.setHouse(house);
                listItems.add(listItem);
            }
        }
        return listItems;
    }

    /**
     * Loads the campaign carousel for the current access token. It is started after account info
     * loads and again after logout.
     */
    private class ActivityListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchActivities(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showActivities(result);
        }

        protected String fetchActivities(String... params) {
            return HttpHelper.get(ApiUrls.ACTIVITY_LIST_URL + "&access_token="
                    + BaseApplication.getInstance().getUserInfo().getAccessToken());
        }

        /**
         * A missing or empty result, a status other than "1", or a missing or empty data array
         * hides the carousel; only a non-empty array rebuilds it.
         */
        protected void showActivities(String result) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.isNull("status") ? "" : jsonObject.getString("status");

                    if (status.equals("1")) {
                        JSONArray slideJSONArray = jsonObject.isNull("data") ?
                                null : jsonObject.getJSONArray("data");
                        if (slideJSONArray != null && slideJSONArray.length() > 0) {
                            synchronized (activityViews) {
                                // The pager is notified right after clearing, so it drops the old
                                // pages before the new ones are appended.
                                activityViews.clear();
                                activityAdapter.notifyDataSetChanged();
                                addActivityViews(slideJSONArray, activityViews);
                                if (activityViews.size() > 0) {
                                    activityAdapter.notifyDataSetChanged();
                                    activityLayout.setVisibility(View.VISIBLE);
                                } else {
                                    activityLayout.setVisibility(View.GONE);
                                }

                                // The dot row is built only for two or more pages; a single page
                                // hides it.
                                if (activityViews.size() >= 2) {
                                    activitySlideLayout.removeAllViews();
                                    activityIndicators = new ImageView[activityViews.size()];
                                    for (int posi = 0; posi < activityViews.size(); posi++) {
                                        activityIndicators[posi] = new ImageView(context);
                                        if (posi == 0) {
                                            activityIndicators[posi].setImageResource(R.drawable.icon_slide_select);
                                        } else {
                                            activityIndicators[posi].setImageResource(R.drawable.icon_slide_default);
                                        }
                                        activitySlideLayout.addView(activityIndicators[posi]);
                                    }
                                    activitySlideLayout.setVisibility(View.VISIBLE);
                                } else {
                                    activitySlideLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            activityLayout.setVisibility(View.GONE);
                        }
                    } else {
                        activityLayout.setVisibility(View.GONE);
                    }
                } else {
                    activityLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the URL and title arrays and the page list in the same order, so the URL index matches
     * the pager position. This holds only because the caller clears the list before calling. A
     * JSON error partway through keeps the entries built up to that point.
     */
    private void addActivityViews(JSONArray slideJSONArray, List<View> resultViews) {
        try {
            if (slideJSONArray != null && slideJSONArray.length() > 0) {
                activityUrls = new String[slideJSONArray.length()];
                activityTitles = new String[slideJSONArray.length()];
                for (int posi = 0; posi < slideJSONArray.length(); posi++) {
                    JSONObject slideObj = slideJSONArray.getJSONObject(posi);
                    // Null or missing fields become "", so createActivityView never receives null
                    // text.
                    String type = slideObj.isNull("type") ? "" : slideObj.getString("type");
                    String typeTitle = slideObj.isNull("typeTitle") ? "" : slideObj.getString("typeTitle");
                    String priceUnit = slideObj.isNull("priceUnit") ? "" : slideObj.getString("priceUnit");
                    String price = slideObj.isNull("price") ? "" : slideObj.getString("price");
                    String expiredTime = slideObj.isNull("expiredTime") ? "" : slideObj.getString("expiredTime");
                    String limitFirst = slideObj.isNull("limitFirst") ? "" : slideObj.getString("limitFirst");
                    String limitSecond = slideObj.isNull("limitSecond") ? "" : slideObj.getString("limitSecond");
                    String buttonTitle = slideObj.isNull("buttonTitle") ? "" : slideObj.getString("buttonTitle");
                    String webTitle = slideObj.isNull("webTitle") ? "" : slideObj.getString("webTitle");
                    String webUrl = slideObj.isNull("webUrl") ? "" : slideObj.getString("webUrl");

                    activityUrls[posi] = webUrl;
                    activityTitles[posi] = webTitle;
                    resultViews.add(createActivityView(type, typeTitle, priceUnit, price, expiredTime,
                            limitFirst, limitSecond, buttonTitle));
                }
            }
        } catch (JSONException e) {
        }
    }

    private View createActivityView(String type, String typeTitle, String priceUnit, String price,
                                    String expiredTime, String limitFirst, String limitSecond, String buttonTitle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_i_house_activity, null);

        // Type "1" gets the red colour and the first voucher background; any other type, including
        // an empty one, gets the green colour and the second background.
        int baseColor = type.equals("1") ? 0xFFDB4D39 : 0xFF65AC83;
        int typeBackground = type.equals("1") ? R.drawable.bg_cash_voucher_new_1 : R.drawable.bg_cash_voucher_new_2;

        LinearLayout typeLayout = (LinearLayout) view.findViewById(R.id.ll_type);
        typeLayout.setBackgroundResource(typeBackground);

        TextView typeTitleText = (TextView) view.findViewById(R.id.tv_type_title);
        typeTitleText.setText(typeTitle);

        TextView priceUnitText = (TextView) view.findViewById(R.id.tv_price_unit);
        priceUnitText.setText(priceUnit);
        priceUnitText.setTextColor(baseColor);

        TextView priceText = (TextView) view.findViewById(R.id.tv_price);
        priceText.setText(price);
        priceText.setTextColor(baseColor);

        TextView expiredTimeText = (TextView) view.findViewById(R.id.tv_expired_time);
        expiredTimeText.setText(expiredTime);

        // The view with id tv_limit_first receives limitSecond, and tv_limit_second receives
        // limitFirst.
        TextView limitSecondText = (TextView) view.findViewById(R.id.tv_limit_first);
        limitSecondText.setText(limitSecond);
        limitSecondText.setTextColor(baseColor);

        TextView limitFirstText = (TextView) view.findViewById(R.id.tv_limit_second);
        limitFirstText.setText(limitFirst);
        limitFirstText.setTextColor(baseColor);

        TextView buttonTitleText = (TextView) view.findViewById(R.id.tv_button_title);
        // A closing mark is appended to the button text, and the button background takes the same
        // type colour as the price.
        buttonTitleText.setText(buttonTitle + "》");
        buttonTitleText.setBackgroundColor(baseColor);

        return view;
    }

    /**
     * Posts the session token with device, version and a "user" source tag. A successful reply
     * updates the stored role, the balance and the listing counters, and then starts the campaign
     * list.
     */
    private class UserInfoTask extends AsyncTask<HashMap<?, ?>, Integer, String> {
        @Override
        protected String doInBackground(HashMap<?, ?>... params) {
            return fetchUserInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showUserInfo(result);
        }

        protected String fetchUserInfo(HashMap<?, ?>... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
            param.put("device", "android");
            param.put("version", AppInfo.getInstance().getVersion());
            param.put("from", "user");

            return HttpHelper.post(ApiUrls.USER_INFO_URL, param);
        }

        protected void showUserInfo(String result) {
            Map<String, Object> map = JsonParser.parseMap(result);

            // JsonParser.parseMap may return null for an unusable reply, in which case nothing on
            // screen changes.
            if (map != null && !map.equals("null") && !map.equals("") && map.containsKey("status")) {
                String status = (String) map.get("status");
                Map<String, Object> data = new HashMap<String, Object>();
                if (map.containsKey("data")) {
                    data = (Map<String, Object>) map.get("data");
                }

                if (status.equals("1")) {
                    // Missing amounts and counts default to "0", so their badges end up hidden; a
                    // missing role defaults to "3".
                    String userPrice = data.containsKey("user_money") ? (String) data.get("user_money") : "0";
                    String houseWaitOpen = data.containsKey("house_wait_open") ? (String) data.get("house_wait_open") : "0";
                    String houseExpired = data.containsKey("house_expired") ? (String) data.get("house_expired") : "0";
                    String houseOpen = data.containsKey("house_open") ? (String) data.get("house_open") : "0";
                    String houseClosed = data.containsKey("house_closed") ? (String) data.get("house_closed") : "0";
                    // 更新用戶的role
                    String userRole = data.containsKey("user_role") ? (String) data.get("user_role") : "3";
                    UserInfo2 userInfo = BaseApplication.getInstance().getUserInfo();
                    // The role is saved before refreshUserInfo runs, so the redraw below already
                    // uses the server's role rather than the cached one.
                    userInfo.setRole(userRole);
                    BaseApplication.getInstance().saveUserInfo(userInfo);

                    refreshUserInfo();

                    accountMoneyText.setText(userPrice);
                    // Each counter is shown only above zero: house_wait_open goes to the waiting
                    // badge, house_open to the published badge, house_expired to the traded badge
                    // and house_closed to the all-listings badge.
                    if (Integer.parseInt(houseWaitOpen) > 0) {
                        waitingOpenText.setText(houseWaitOpen);
                        waitingOpenText.setVisibility(View.VISIBLE);
                    } else {
                        waitingOpenText.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(houseOpen) > 0) {
                        publishedInText.setText(houseOpen);
                        publishedInText.setVisibility(View.VISIBLE);
                    } else {
                        publishedInText.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(houseExpired) > 0) {
                        alreadyTradedText.setText(houseExpired);
                        alreadyTradedText.setVisibility(View.VISIBLE);
                    } else {
                        alreadyTradedText.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(houseClosed) > 0) {
                        allFloorText.setText(houseClosed);
                        allFloorText.setVisibility(View.VISIBLE);
                    } else {
                        allFloorText.setVisibility(View.GONE);
                    }
                    // The carousel is requested only after a successful account reply, so a failed
                    // reply leaves it in its previous state.
                    new ActivityListTask().execute();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A shared intent and bundle are prepared up front; some cases use them, and others start
        // a newly built intent instead.
        Intent intent = new Intent();
        Bundle b = new Bundle();
        switch (view.getId()) {
            // 會員名稱, 個人資料
            case R.id.ll_i_house_user_name:
            case R.id.tv_i_house_alter_data:
                if (BaseApplication.getInstance().isLogin()) {
                    startActivity(new Intent(IHouseActivity.this, UserInfoActivity.class));
                    if (view.getId() == R.id.ll_i_house_user_name) {
                        EventTracker.trackLoggedIn("會員名稱", "會員名稱");
                    } else {
                        EventTracker.trackLoggedIn("修改個人資料", "修改個人資料");
                    }
                } else {
                    startActivity(new Intent(IHouseActivity.this, UserLoginActivity.class));
                    EventTracker.trackLoggedOut("請登錄", "請登錄");
                }

                if (view.getId() == R.id.ll_i_house_user_name) {
                    MobclickAgent.onEvent(context, "IHouseClick", "click_user_name");
                } else {
                    MobclickAgent.onEvent(context, "IHouseClick", "click_alter_data");
                }
                break;
            // 訊息&留言
            case R.id.iv_i_house_chat:
                // Opens the message screen with a "fromWhere" marker naming this screen as the
                // source.
                intent = new Intent(IHouseActivity.this, MessageActivity.class);
                b.putString("fromWhere", "i_house");
                intent.putExtras(b);
                startActivity(intent);

                if (BaseApplication.getInstance().isLogin()) {
                    EventTracker.trackLoggedIn("消息&留言", "消息&留言");
                } else {
                    EventTracker.trackLoggedOut("消息&留言", "消息&留言");
                }
                MobclickAgent.onEvent(context, "IHouseClick", "click_im_chat");
                break;
            // 客服電話
            case R.id.tv_i_house_dial_telephone:
                // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
                // permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:12345678")));
                if (BaseApplication.getInstance().isLogin()) {
                    EventTracker.trackLoggedIn("客服電話", "客服電話");
                } else {
                    EventTracker.trackLoggedOut("客服電話", "客服電話");
                }
                MobclickAgent.onEvent(context, "IHouseClick", "click_dial_telephone");
                break;
            // 登出
            case R.id.btn_i_house_logout:
                // The logout event is recorded when the button is tapped, before the user confirms
                // or cancels in the dialog.
                showLogoutDialog();
                EventTracker.trackLoggedIn("登出", "登出");
                MobclickAgent.onEvent(context, "IHouseClick", "click_logout");
                break;
            // 租客身分: 心水樓盤
            case R.id.ll_identity_renter_floor:
            // Three rows open the same list screen; the "listId" values "01", "02" and "03" pick
            // favourites, browsing history and call history in the cases below.
            case R.id.ll_identity_foot_floor:
            case R.id.ll_identity_foot_floor_top:
                intent.setClass(IHouseActivity.this, UserHouseActivity.class);
                b.putString("listId", "01");
                intent.putExtras(b);
                startActivity(intent);

                if (BaseApplication.getInstance().isLogin()) {
                    EventTracker.trackLoggedIn("底部信息", "心水樓盤");
                } else {
                    EventTracker.trackLoggedOut("頂部信息", "心水樓盤");
                }
                MobclickAgent.onEvent(context, "IHouseClick", "click_water_floor");
                break;
            // 租客身分: 瀏覽記錄
            case R.id.ll_identity_renter_history:
            case R.id.ll_identity_foot_history:
                intent.setClass(IHouseActivity.this, UserHouseActivity.class);
                b.putString("listId", "02");
                intent.putExtras(b);
                startActivity(intent);
                MobclickAgent.onEvent(context, "IHouseClick", "click_browsing_record");
                break;
            // 租客身分: 通話記錄
            case R.id.ll_identity_renter_dial:
            case R.id.ll_identity_foot_dial:
                intent.setClass(IHouseActivity.this, UserHouseActivity.class);
                b.putString("listId", "03");
                intent.putExtras(b);
                startActivity(intent);
                MobclickAgent.onEvent(context, "IHouseClick", "click_dial_record");
                break;
            // 租客身分: 留心水盤人管理
            case R.id.ll_identity_renter_leave:
            case R.id.ll_identity_foot_leave:
                startActivity(new Intent(IHouseActivity.this, UserReviewActivity.class));
                MobclickAgent.onEvent(context, "IHouseClick", "click_leave_manager");
                break;
            // 房屋管理: 全部樓盤
            case R.id.ll_all_floor:
                // This is the fully qualified manage-package UserHouseActivity, a different class
                // from the one used for the renter lists above. Its "position" values "0" to "3"
                // pick the all, published, waiting and traded tabs.
                intent.setClass(IHouseActivity.this, com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity.class);
                b.putString("position", "0");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("樓盤管理", "全部樓盤");
                MobclickAgent.onEvent(context, "IHouseClick", "click_all_floor");
                break;
            // 房屋管理: 刊登中
            case R.id.ll_published_in:
                intent.setClass(IHouseActivity.this, com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity.class);
                b.putString("position", "1");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("樓盤管理", "刊登中");
                MobclickAgent.onEvent(context, "IHouseClick", "click_published_in");
                break;
            // 房屋管理: 未開啟
            case R.id.ll_waiting_open:
                intent.setClass(IHouseActivity.this, com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity.class);
                b.putString("position", "2");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("樓盤管理", "未開啟");
                MobclickAgent.onEvent(context, "IHouseClick", "click_not_open");
                break;
            // 房屋管理: 已成交
            case R.id.ll_already_traded:
                intent.setClass(IHouseActivity.this, com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity.class);
                b.putString("position", "3");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("樓盤管理", "已成交");
                MobclickAgent.onEvent(context, "IHouseClick", "click_already_traded");
                break;
            // 刊登購買: 我的方案
            case R.id.rl_identity_agent_mine_plan:
                intent.setClass(IHouseActivity.this, AgentAdsActivity.class);
                b.putString("channelId", "1");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("刊登購買", "我的方案");
                MobclickAgent.onEvent(context, "IHouseClick", "click_mine_plan");
                break;
            // 刊登購買: 購買方案
            case R.id.rl_identity_agent_buy_plan:
                // The plan-purchase page is opened in PrepaidActivity with the app version and the
                // current access token added to its address.
                intent.setClass(IHouseActivity.this, PrepaidActivity.class);
                b.putString("url", "https://www.listings.example/home/member/newplan?device="
                        + "android&version=" + AppInfo.getInstance().getVersion() + "&access_token="
                        + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&type=1");
                b.putString("title", "儲值購買");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("刊登購買", "購買方案");
                MobclickAgent.onEvent(context, "IHouseClick", "click_buy_plan");
                break;
            // 刊登購買: 刊登租盤
            case R.id.rl_identity_agent_publish_rent_floor:
                // "postTypeId" 1 starts a rent listing and 2 a sale listing; openRentPost and
                // openSalePost build the same intents without the analytics calls.
                intent.setClass(IHouseActivity.this, HousePostKindActivity.class);
                b.putString("postTypeId", "1");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("刊登購買", "刊登租盤");
                MobclickAgent.onEvent(context, "IHouseClick", "click_rent_floor");
                break;
            // 刊登購買: 刊登售盤
            case R.id.rl_identity_agent_publish_sale_floor:
                intent.setClass(IHouseActivity.this, HousePostKindActivity.class);
                b.putString("postTypeId", "2");
                intent.putExtras(b);
                startActivity(intent);

                EventTracker.trackLoggedIn("刊登購買", "刊登售盤");
                MobclickAgent.onEvent(context, "IHouseClick", "click_sale_floor");
                break;
            // 賬戶點數, 消費明細
            case R.id.rl_account_money:
            // The balance row and the spending-detail row both open BillDetailActivity; only the
            // tracking labels differ.
            case R.id.ll_consumption_detail:
                startActivity(new Intent(IHouseActivity.this, BillDetailActivity.class));
                if (view.getId() == R.id.ll_consumption_detail) {
                    EventTracker.trackLoggedIn("底部信息", "消費明細");
                    MobclickAgent.onEvent(context, "IHouseClick", "click_consumption_detail");
                } else {
                    EventTracker.trackLoggedIn("會員賬戶", "賬戶點數");
                    MobclickAgent.onEvent(context, "IHouseClick", "click_account_money");
                }
                break;
            // 繳費回執
            case R.id.tv_i_house_to_receipt:
                startActivity(new Intent(IHouseActivity.this, UserReceiptActivity.class));

                EventTracker.trackLoggedIn("會員賬戶", "繳費回執");
                MobclickAgent.onEvent(context, "IHouseClick", "click_receipt");
                break;
            // 過數
            case R.id.tv_i_house_to_number:
                startActivity(new Intent(IHouseActivity.this, UserBankActivity.class));

                EventTracker.trackLoggedIn("會員賬戶", "過數");
                MobclickAgent.onEvent(context, "IHouseClick", "click_to_number");
                break;
            // 刊登教學
            case R.id.ll_published_teaching:
            case R.id.ll_published_teaching_top:
                // The help pages are opened in BrowserActivity with device, version and access
                // token appended. The address is built whether or not the user is logged in.
                intent.setClass(IHouseActivity.this, BrowserActivity.class);
                b.putString("url", "https://help.listings.example/index.php?action=artikel&cat=17&id=141&artlang=tw&"
                        + "device=" + "android" + "&version=" + AppInfo.getInstance().getVersion()
                        + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());
                b.putString("title", "刊登教學");
                intent.putExtras(b);
                startActivity(intent);

                if (BaseApplication.getInstance().isLogin()) {
                    EventTracker.trackLoggedIn("底部信息", "刊登教學");
                } else {
                    EventTracker.trackLoggedOut("頂部信息", "刊登教學");
                }
                MobclickAgent.onEvent(this, "IHouseClick", "click_published_teaching");
                break;
            // 如何繳費
            case R.id.ll_how_to_pay:
            case R.id.ll_how_to_pay_top:
                intent.setClass(IHouseActivity.this, BrowserActivity.class);
                b.putString("url", "https://help.listings.example/category/29/%E4%BB%98%E6%AC%BE%E6%95%99%E5%AD%B8.html?"
                        + "device=" + "android" + "&version=" + AppInfo.getInstance().getVersion()
                        + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());
                b.putString("title", "如何繳費");
                intent.putExtras(b);
                startActivity(intent);

                if (BaseApplication.getInstance().isLogin()) {
                    EventTracker.trackLoggedIn("底部信息", "如何繳費");
                } else {
                    EventTracker.trackLoggedOut("頂部信息", "如何繳費");
                }
                MobclickAgent.onEvent(context, "IHouseClick", "click_how_to_pay");
                break;
            // 收費標準
            case R.id.ll_charge_standard:
            case R.id.ll_charge_standard_top:
                intent.setClass(IHouseActivity.this, BrowserActivity.class);
                b.putString("url", "https://www.listings.example/home/help/rentcharge?"
                        + "device=" + "android" + "&version=" + AppInfo.getInstance().getVersion()
                        + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());
                b.putString("title", "收費標準");
                intent.putExtras(b);
                startActivity(intent);

                if (BaseApplication.getInstance().isLogin()) {
                    EventTracker.trackLoggedIn("底部信息", "收費標準");
                } else {
                    EventTracker.trackLoggedOut("頂部信息", "收費標準");
                }
                MobclickAgent.onEvent(context, "IHouseClick", "click_charge_standard");
                break;
            default:
                break;
        }
    }

    /**
     * Public no-op with no caller in this class.
     */
    public void onEmptyAction() {
    }

    /**
     * Public entry point that opens the rent-listing flow, the same target as the rent-listing
     * button but without analytics.
     */
    public void openRentPost() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        intent.setClass(IHouseActivity.this, HousePostKindActivity.class);
        b.putString("postTypeId", "1");
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Public entry point that opens the sale-listing flow, the same target as the sale-listing
     * button but without analytics.
     */
    public void openSalePost() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        intent.setClass(IHouseActivity.this, HousePostKindActivity.class);
        b.putString("postTypeId", "2");
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Asks the server whether to show the identity pop-up, and shows IdentityDialog when the
     * answer is status "1".
     */
    class PopCheckTask extends AsyncTask<String, Void, Object> {

        /**
         * Built once, when the task object is constructed on the UI thread, so the request uses
         * the access token current at that moment, plus the app version and the platform SDK
         * string.
         */
        String popUrl = "https://www.listings.example/Api/user/whetherNeedPop?device=android" +
                "&version=" + AppInfo.getInstance().getVersion() +
                "&sdk=" + Build.VERSION.SDK +
                "&access_token=" +
                ((BaseApplication) getApplication()).getUserInfo().getAccessToken();

        @Override
        protected Object doInBackground(String... arg0) {
            return fetchPopData(arg0);
        }

        @Override
        protected void onPostExecute(Object result) {
            handlePopData((Map<String, Object>) result);
        }

        /**
         * Returns null when offline, so handlePopData receives null and shows nothing beyond the
         * network toast.
         */
        protected Map<String, Object> fetchPopData(String... params) {
            if (!NetworkUtils.isConnected(context)) {
                return null;
            }

            String result = HttpHelper.get(popUrl);

            return JsonParser.parseMap(result);
        }

        protected void handlePopData(Map<String, Object> result) {
            // Connectivity is checked again when the result arrives, and a toast appears if the
            // connection dropped in the meantime, even when a result was received.
            if (!NetworkUtils.isConnected(context)) {
                Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }
            if (result != null && !result.equals("null") && !result.equals("") && result.containsKey("status")) {
                String status = (String) result.get("status");
                Map<String, Object> data = new HashMap<String, Object>();
                if (result.containsKey("data")) {
                    data = (Map<String, Object>) result.get("data");
                }
                // Status "1" shows the pop-up; status "0" and any other value show nothing.
                if (status.equals("1")) {
                    showFragmentDialog(data);
                } else if (status.equals("0")) {

                }
            }
        }
    }

    /**
     * Creates a new dialog every time, ties it to this activity, and shows it through the support
     * fragment manager under the tag "dialog"; the data map passed in is not read here.
     */
    private void showFragmentDialog(Map<String, Object> datas) {
        identityDialog = IdentityDialog.create();
        identityDialog.setActivity(this);
        identityDialog.show(getSupportFragmentManager(), "dialog");
    }
}
