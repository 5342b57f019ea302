/*
 * Shows the detail page of one unit layout. The page has a grouped photo pager, a unit title,
 * sale-status filters, a payment selector and a paged list of units for sale, plus phone, WhatsApp
 * or in-app chat contact actions. onCreate calls init, which reads every setting from the intent
 * extras and binds the views, and then requests page 1 through loadUnitPage; that response fills
 * the title, photos, filter labels and list. Filter clicks rebuild saleStatusFilter and payment
 * choices replace freeSend, and both reload page 1, while reaching the bottom of the scroll view
 * appends the next page. Contact clicks bump counters that onStop reports with the stay time, and
 * onRestart resets them.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.ui.main.home.appbar.AppBarStateListener;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.EventTracker2;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.house.detail.callback.PaymentSelectCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.DiscountCallback;
import com.lanvavio.android.hk591new.ui.house.detail.data.InfoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.PayItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.NewHouseDetailPresenter;
import com.lanvavio.android.hk591new.ui.house.detail.data.PhotoItem;
import com.lanvavio.android.hk591new.ui.newhouse.album.view.PhotoAlbumActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.BannerPagerAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.SaleListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.PaymentDialog;
import com.lanvavio.android.hk591new.widget.MyNestedScrollView;
import com.lanvavio.android.hk591new.view.ShadowHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.valtavik.fast.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新房詳情-格局圖詳情頁
 */
public class NewHouseDetailPatternUnitActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * View references bound in init. The expanded and collapsed toolbars each get their own copies
     * of the heading, payment label and three filter controls, and click handling keeps those
     * copies in step.
     */
    private ImageView backButton;
    private ImageView shareButton;
    private TextView unitInfoText;
    private TextView unitInfoTextCollapsed;
    private LinearLayout paymentPrevButton;
    private LinearLayout paymentNextButton;
    private ViewPager photoPager;
    private LinearLayout bannerTabContainer;

    /**
     * Index of the photo group whose tab was last reported by the page listener, and -1 before any
     * page selection. showBanners highlights tab 0 itself without touching this value.
     */
    private int selectedBannerIndex = -1;
    /**
     * One tab TextView per photo group, in group order. showBanners replaces this list on each
     * response, and the page listener and tab clicks recolor its entries.
     */
    private List<TextView> bannerTabViews = new ArrayList<>();
    /**
     * For each pager page, the index of the group that page belongs to. With groups of 3 and 2
     * photos it is [0,0,0,1,1], so page 4 maps to tab 1, and tapping tab 1 jumps to indexOf(1) =
     * 3.
     */
    private List<Integer> bannerTabPageIndexes = new ArrayList<>();

    private PaymentDialog paymentSelector;

    private LinearLayout expandedBottomLayout;
    private TextView saleTypeText;
    private TextView freeSendText2;

    /**
     * Page that the next bottom-of-scroll load will request. A page-1 response sets it to 2, and
     * each later response adds one.
     */
    private int nextPageNumber = 1;
    /**
     * Becomes true once any loadUnitPage response arrives, whatever its status, and the scroll
     * listener clears it before requesting. It starts false, so no paging can happen before page 1
     * answers.
     */
    private boolean pageLoaded = false;
    private SaleListAdapter saleListAdapter;

    private LinearLayout filterGroupFirst;
    private ImageView filterIconFirst;
    private TextView filterTextFirst;

    private LinearLayout filterGroupSecond;
    private ImageView filterIconSecond;
    private TextView filterTextSecond;

    private LinearLayout filterGroupThird;
    private ImageView filterIconThird;
    private TextView filterTextThird;

    private LinearLayout collapsedToolbarLayout;
    private TextView saleTypeTextCollapsed;
    private TextView freeSendTextCollapsed;

    private LinearLayout filterGroupFirstCollapsed;
    private ImageView filterIconFirstCollapsed;
    private TextView filterTextFirstCollapsed;

    private LinearLayout filterGroupSecondCollapsed;
    private ImageView filterIconSecondCollapsed;
    private TextView filterTextSecondCollapsed;

    private LinearLayout filterGroupThirdCollapsed;
    private ImageView filterIconThirdCollapsed;
    private TextView filterTextThirdCollapsed;

    private LinearLayout consultLayoutNoIdentity;
    private RelativeLayout bottomBannerLayout;
    private TextView agencyNameText;
    private TextView agencyInfoText;
    private ImageView avatarImage;
    private LinearLayout contactLayoutBottom;

    private RelativeLayout normalHeaderLayout;
    private RelativeLayout imHeaderLayout;
    private RelativeLayout contactBottomLayout;

    private TextView agencyNameBottomText;
    private TextView agencyInfoBottomText;
    private ImageView avatarBottomImage;
    private LinearLayout contactButtonBottom;
    private TextView consultCountText;
    private LinearLayout consultLayoutIdentity;

    private TextView consultTextBottom;
    private ImageView consultIconBottom;
    private TextView consultTextCollapsed;
    private ImageView consultIconCollapsed;

    /**
     * Agent and contact values read from the intent extras in init and passed on under the same
     * keys when the album screen opens.
     */
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";
    private String avatarUrl = "";
    private String detailId = "";
    private String agentId = "";
    private String agentNum = "";
    private String agencyName = "";
    private String agencyMobile = "";

    private String shareContent = "";
    /**
     * Comma-joined tag values of the selected sale-status filters, sent as sale_status. It stays
     * empty until the first filter click.
     */
    private String saleStatusFilter = "";
    private String seatId = "";
    private String unitValue = "";
    /**
     * Payment code sent as free_send. init falls back to "0" when the extra is missing or empty,
     * and a discount selection replaces it.
     */
    private String freeSend = "";
    private String freeSendText = "";
    private ShareHelper shareHelper;
    private String identityTag = "";
    /**
     * When true, collapsing the app bar keeps the bottom banner hidden. It is set when
     * agencyMobile is empty or the text "null", and by any close button.
     */
    private boolean bannerHidden = false;

    /**
     * Payment options for the selector. It stays empty when the extra is absent or empty, and that
     * hides both payment buttons.
     */
    private List<PayItem> payList = new ArrayList<>();
    private String payId = "";
    private String contacts = "";
    private String companyName = "";
    /**
     * Preselected discount ids for the selector. It stays null when the extra is absent or empty.
     */
    private List<String> discountIdList = null;

    // IM 聊天相關
    private boolean isIm = false;
    private String targetUid = "";
    private String targetName = "";
    private String uiStyle = "";

    /**
     * Start of the current visit in milliseconds. It is set when the activity object is
     * constructed and again in onRestart.
     */
    private long pageStartMillis = System.currentTimeMillis();
    /**
     * Contact clicks in the current visit, one counter per channel. onStop reports them and
     * onRestart resets them.
     */
    private int imClickCount = 0;
    private int phoneClickCount = 0;
    private int whatsAppClickCount = 0;

    private NewHouseDetailPresenter paymentPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features that are
        // requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 5.0 全透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets the layout draw under the transparent status bar. The
            // status_bar_view spacer in init then reserves that height so content is not covered.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_new_house_detail_pattern_unit);
        // Android 6.0 设置状态栏字体为深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces the flags set above: it keeps LAYOUT_FULLSCREEN, drops LAYOUT_STABLE
            // and adds LIGHT_STATUS_BAR, so the status bar icons draw dark over the light page.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // init must run first, because it reads detailId, seatId, unitValue and freeSend from the
        // extras, and loadUnitPage puts those values into the request URL.
        init();
        loadUnitPage(1);
        // The entry event is tracked once per creation; returning through onRestart does not track
        // it again.
        EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "格局详情页进入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in init, and this check guards against destroy arriving before
        // it exists.
        if (paymentPresenter != null) {
            paymentPresenter.destroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen starts a new visit. The start time and all three counters
        // reset, so the next onStop reports only this visit.
        pageStartMillis = System.currentTimeMillis();
        imClickCount = 0;
        phoneClickCount = 0;
        whatsAppClickCount = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nothing is reported without a detail id.
        if (!TextUtils.isEmpty(detailId)) {
            // Times are sent in whole seconds, truncated by integer division. For a visit that
            // starts at 10,500 ms and stops at 75,900 ms, startTime is "10" and stayDuration is
            // "65".
            String startTime = "" + (pageStartMillis / 1000);
            String stayDuration = "" + ((System.currentTimeMillis() - pageStartMillis) / 1000);
            String imCount = "" + imClickCount;
            String phoneCount = "" + phoneClickCount;
            String whatsAppCount = "" + whatsAppClickCount;
            EventTracker2.reportPageStay(
                    startTime,
                    "3",
                    "7",
                    detailId,
                    stayDuration,
                    imCount,
                    phoneCount,
                    whatsAppCount);
        }
    }

    /**
     * Reads every intent extra into fields, binds views and listeners, and sets the initial
     * visibility of each area. The order at the end matters: the identity block may hide
     * contactLayoutBottom, and updateConsultButtons, called last, shows it again when isIm is
     * true.
     */
    private void init() {
        paymentPresenter = new NewHouseDetailPresenter();
        shareHelper = new ShareHelper(this);

        // getExtras may return null. The two list reads below check for a null bundle before
        // touching it.
        Bundle bundle = getIntent().getExtras();
        detailId = JsonUtils.getString(bundle, "detail_id");
        agentId = JsonUtils.getString(bundle, "agent_id");
        whatsAppUrl = JsonUtils.getString(bundle, "whats_app_url");
        whatsAppMobile = JsonUtils.getString(bundle, "whats_app_mobile");
        avatarUrl = JsonUtils.getString(bundle, "avatar");
        identityTag = JsonUtils.getString(bundle, "identity_tag");
        agentNum = JsonUtils.getString(bundle, "agent_num");
        agencyName = JsonUtils.getString(bundle, "agency_name");
        agencyMobile = JsonUtils.getString(bundle, "agency_mobile");
        shareContent = JsonUtils.getString(bundle, "share_content");
        seatId = JsonUtils.getString(bundle, "seat_id");
        unitValue = JsonUtils.getString(bundle, "unit_value");
        contacts = JsonUtils.getString(bundle, "contacts");
        companyName = JsonUtils.getString(bundle, "company_name");
        uiStyle = JsonUtils.getString(bundle, "ui_style");
        isIm = JsonUtils.getBoolean(bundle, "is_im", false);
        targetUid = JsonUtils.getString(bundle, "target_uid");
        targetName = JsonUtils.getString(bundle, "target_name");
        // free_send becomes "0" both when the key is absent (the default argument) and when it is
        // present but empty (the check on the next line).
        String freeSendValue = JsonUtils.getString(bundle, "free_send", "0");
        freeSend = TextUtils.isEmpty(freeSendValue) ? "0" : freeSendValue;
        freeSendText = JsonUtils.getString(bundle, "free_send_text");
        if (bundle != null && bundle.containsKey("pay_list")) {
            // This is an unchecked cast. A missing or empty list keeps the empty payList created
            // when the field was declared.
            List<?> list = (List<?>) bundle.getSerializable("pay_list");
            if (list != null && list.size() > 0) {
                payList = (List<PayItem>) list;
            }
        }
        payId = JsonUtils.getString(bundle, "pay_id");
        if (bundle != null && bundle.containsKey("discount_id_list")) {
            List<?> list = (List<?>) bundle.getSerializable("discount_id_list");
            if (list != null && list.size() > 0) {
                discountIdList = (List<String>) list;
            }
        }

        // 狀態列安全區
        View statusBarView = findViewById(R.id.status_bar_view);
        // Below Lollipop the status bar is not made transparent, so the spacer is removed. From
        // Lollipop on, the spacer is sized to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBarView);
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        backButton = (ImageView) findViewById(R.id.action_back_button);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.action_share_button);
        shareButton.setOnClickListener(this);

        unitInfoText = (TextView) findViewById(R.id.unit_info_text);
        unitInfoTextCollapsed = (TextView) findViewById(R.id.unit_info_text_collapsed);
        paymentPrevButton = (LinearLayout) findViewById(R.id.payment_prev_button);
        paymentNextButton = (LinearLayout) findViewById(R.id.payment_next_button);
        paymentPrevButton.setOnClickListener(this);
        paymentNextButton.setOnClickListener(this);

        bannerTabContainer = (LinearLayout) findViewById(R.id.banner_tab_container);

        photoPager = (ViewPager) findViewById(R.id.new_house_photo_pager);
        // Keeps the tab row in step with swipes through the photos.
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page is mapped to its group through bannerTabPageIndexes. Every tab is
                // recolored only when that group differs from selectedBannerIndex, so swiping
                // within one group changes nothing.
                if (bannerTabPageIndexes != null && bannerTabPageIndexes.size() > position) {
                    int currentIndex = bannerTabPageIndexes.get(position);
                    if (bannerTabViews != null && bannerTabViews.size() > currentIndex && selectedBannerIndex != currentIndex) {
                        for (int i = 0; i < bannerTabViews.size(); i++) {
                            TextView tabTextView = bannerTabViews.get(i);
                            if (i == currentIndex) {
                                tabTextView.setTextColor(Color.parseColor("#FFFFFF"));
                                tabTextView.setBackgroundColor(Color.parseColor("#0C5FFE"));
                            } else {
                                tabTextView.setTextColor(Color.parseColor("#666666"));
                                tabTextView.setBackgroundColor(Color.parseColor("#EDEDED"));
                            }
                        }
                    }
                    // This is recorded even when the tab list is too short to recolor.
                    selectedBannerIndex = currentIndex;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        filterGroupFirst = (LinearLayout) findViewById(R.id.filter_group_first);
        filterGroupSecond = (LinearLayout) findViewById(R.id.filter_group_second);
        filterGroupThird = (LinearLayout) findViewById(R.id.filter_group_third);

        filterIconFirst = (ImageView) findViewById(R.id.filter_icon_first);
        filterIconSecond = (ImageView) findViewById(R.id.filter_icon_second);
        filterIconThird = (ImageView) findViewById(R.id.filter_icon_third);

        filterTextFirst = (TextView) findViewById(R.id.filter_text_first);
        filterTextSecond = (TextView) findViewById(R.id.filter_text_second);
        filterTextThird = (TextView) findViewById(R.id.filter_text_third);

        // Until a response supplies other values, the filter text tags hold the fixed values 0, 2
        // and 3, and onFilterChanged would send those.
        filterTextFirst.setTag("0");
        filterTextSecond.setTag("2");
        filterTextThird.setTag("3");

        // Group tags act as selection flags: "1" means selected with the check icon shown, and "0"
        // means off. All three filters start selected.
        filterGroupFirst.setTag("1");
        filterGroupSecond.setTag("1");
        filterGroupThird.setTag("1");

        filterGroupFirst.setOnClickListener(this);
        filterGroupSecond.setOnClickListener(this);
        filterGroupThird.setOnClickListener(this);

        filterIconFirst.setVisibility(View.VISIBLE);
        filterIconSecond.setVisibility(View.VISIBLE);
        filterIconThird.setVisibility(View.VISIBLE);

        expandedBottomLayout = (LinearLayout) findViewById(R.id.expanded_bottom_layout);

        saleTypeText = (TextView) findViewById(R.id.sale_type_text);
        // This is the default heading. A response with is_western_house "1" swaps it for the other
        // string.
        saleTypeText.setText("" + getResources().getString(R.string.text_sale_title_local3));
        freeSendText2 = (TextView) findViewById(R.id.free_send_text_2);
        // The payment label gets its suffix only when the extra supplied text; otherwise it keeps
        // the text from the layout.
        if (!TextUtils.isEmpty(freeSendText)) {
            freeSendText2.setText(getResources().getString(R.string.text_title_payment2) + "(" + freeSendText + ")");
        }

        RecyclerView saleListRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        saleListAdapter = new SaleListAdapter();
        // The list's own vertical scrolling is turned off, so scrolling falls to the enclosing
        // MyNestedScrollView, whose bottom-reached check drives paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        saleListRecyclerView.setLayoutManager(layoutManager);
        saleListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        saleListRecyclerView.setAdapter(saleListAdapter);

        MyNestedScrollView scrollView = (MyNestedScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new MyNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(MyNestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    // Fires when the scroll offset equals the child's height minus the viewport
                    // height, which means the bottom has been reached. For example, with a 2400px
                    // child in an 1800px viewport it fires at scrollY 600. pageLoaded is false
                    // until a response arrives, so a bottom hit requests nextPageNumber only when
                    // no page request is pending. Any exception here, such as a missing child, is
                    // swallowed and the scroll is ignored.
                    if (v != null && scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() && pageLoaded) {
                        pageLoaded = false;
                        loadUnitPage(nextPageNumber);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // The collapsed toolbar repeats the heading, payment label and three filters. It is set up
        // exactly like the expanded set, and filter clicks write both copies' tags together.
        collapsedToolbarLayout = (LinearLayout) findViewById(R.id.collapsed_toolbar_layout);

        saleTypeTextCollapsed = (TextView) findViewById(R.id.sale_type_text_collapsed);
        saleTypeTextCollapsed.setText("" + getResources().getString(R.string.text_sale_title_local3));
        freeSendTextCollapsed = (TextView) findViewById(R.id.free_send_text_collapsed);
        if (!TextUtils.isEmpty(freeSendText)) {
            freeSendTextCollapsed.setText(getResources().getString(R.string.text_title_payment2) + "(" + freeSendText + ")");
        }

        filterGroupFirstCollapsed = (LinearLayout) findViewById(R.id.filter_group_first_collapsed);
        filterGroupSecondCollapsed = (LinearLayout) findViewById(R.id.filter_group_second_collapsed);
        filterGroupThirdCollapsed = (LinearLayout) findViewById(R.id.filter_group_third_collapsed);

        filterIconFirstCollapsed = (ImageView) findViewById(R.id.filter_icon_first_collapsed);
        filterIconSecondCollapsed = (ImageView) findViewById(R.id.filter_icon_second_collapsed);
        filterIconThirdCollapsed = (ImageView) findViewById(R.id.filter_icon_third_collapsed);

        filterTextFirstCollapsed = (TextView) findViewById(R.id.filter_text_first_collapsed);
        filterTextSecondCollapsed = (TextView) findViewById(R.id.filter_text_second_collapsed);
        filterTextThirdCollapsed = (TextView) findViewById(R.id.filter_text_third_collapsed);

        filterTextFirstCollapsed.setTag("0");
        filterTextSecondCollapsed.setTag("2");
        filterTextThirdCollapsed.setTag("3");

        filterGroupFirstCollapsed.setTag("1");
        filterGroupSecondCollapsed.setTag("1");
        filterGroupThirdCollapsed.setTag("1");

        filterGroupFirstCollapsed.setOnClickListener(this);
        filterGroupSecondCollapsed.setOnClickListener(this);
        filterGroupThirdCollapsed.setOnClickListener(this);

        filterIconFirstCollapsed.setVisibility(View.VISIBLE);
        filterIconSecondCollapsed.setVisibility(View.VISIBLE);
        filterIconThirdCollapsed.setVisibility(View.VISIBLE);

        bottomBannerLayout = (RelativeLayout) findViewById(R.id.bottom_banner_layout);
        bottomBannerLayout.setVisibility(View.GONE);

        agencyNameText = (TextView) findViewById(R.id.agency_name_text);
        agencyInfoText = (TextView) findViewById(R.id.agency_info_text);
        avatarImage = (ImageView) findViewById(R.id.avatar_image);
        contactLayoutBottom = (LinearLayout) findViewById(R.id.contact_layout_bottom);
        contactLayoutBottom.setOnClickListener(this);
        consultLayoutNoIdentity = (LinearLayout) findViewById(R.id.consult_layout_no_identity);
        consultLayoutNoIdentity.setOnClickListener(this);
        // Three close buttons share one handler, which hides the bottom banner and the contact bar
        // for the rest of the visit.
        findViewById(R.id.close_button_top).setOnClickListener(this);
        findViewById(R.id.close_banner_button).setOnClickListener(this);

        normalHeaderLayout = (RelativeLayout) findViewById(R.id.normal_header_layout);
        imHeaderLayout = (RelativeLayout) findViewById(R.id.im_header_layout);
        contactBottomLayout = (RelativeLayout) findViewById(R.id.contact_bottom_layout);
        bottomBannerLayout.setVisibility(View.VISIBLE);

        agencyNameBottomText = (TextView) findViewById(R.id.agency_name_bottom_text);
        agencyInfoBottomText = (TextView) findViewById(R.id.agency_info_bottom_text);
        avatarBottomImage = (ImageView) findViewById(R.id.avatar_bottom_image);
        findViewById(R.id.close_button_bottom).setOnClickListener(this);
        contactButtonBottom = (LinearLayout) findViewById(R.id.contact_button_bottom);
        contactButtonBottom.setOnClickListener(this);
        consultCountText = (TextView) findViewById(R.id.consult_count_text);

        consultLayoutIdentity = (LinearLayout) findViewById(R.id.consult_layout_identity);
        consultLayoutIdentity.setOnClickListener(this);

        // Only uiStyle "1" shows the IM header; an empty value or any other value shows the normal
        // header.
        if (TextUtils.isEmpty(uiStyle) || !uiStyle.equals("1")) {
            normalHeaderLayout.setVisibility(View.VISIBLE);
            imHeaderLayout.setVisibility(View.GONE);
        } else {
            normalHeaderLayout.setVisibility(View.GONE);
            imHeaderLayout.setVisibility(View.VISIBLE);
        }

        // The agency line reads "【company】 num" when a company name exists, the number alone when
        // it does not, and is hidden when both are empty. For example, company "C" with number "N"
        // gives "【C】 N", and no company gives "N".
        if (TextUtils.isEmpty(companyName) && TextUtils.isEmpty(agentNum)) {
            agencyInfoText.setVisibility(View.GONE);
            agencyInfoBottomText.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(companyName)) {
                agencyInfoText.setText("【" + companyName + "】 " + agentNum);
                agencyInfoBottomText.setText("【" + companyName + "】 " + agentNum);
            } else {
                agencyInfoText.setText(agentNum);
                agencyInfoBottomText.setText(agentNum);
            }
            agencyInfoText.setVisibility(View.VISIBLE);
            agencyInfoBottomText.setVisibility(View.VISIBLE);
        }

        // Two leading spaces pad the name. Whether it is visible depends on agencyName alone, as
        // set a few lines below.
        agencyNameText.setText("  " + agencyName);
        agencyNameBottomText.setText("  " + agencyName);

        // A mobile equal to the literal text "null" is treated like a missing one, so the
        // collapsed bar never shows the banner.
        if (TextUtils.isEmpty(agencyMobile) || agencyMobile.equals("null")) {
            bannerHidden = true;
        } else {
            bannerHidden = false;
        }

        setViewVisible(agencyNameText, !TextUtils.isEmpty(agencyName));
        setViewVisible(agencyNameBottomText, !TextUtils.isEmpty(agencyName));

        // The contact areas appear only when there is a WhatsApp number. updateConsultButtons may
        // show them again for IM.
        if (!TextUtils.isEmpty(whatsAppMobile)) {
            contactLayoutBottom.setVisibility(View.VISIBLE);
            contactBottomLayout.setVisibility(View.VISIBLE);
        } else {
            contactLayoutBottom.setVisibility(View.GONE);
            contactBottomLayout.setVisibility(View.GONE);
        }

        // Both avatars load the same URL as a circle, or fall back to the bundled default icon
        // when there is no URL.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().loadUrlCircle(avatarUrl, avatarImage, 0, 0);
            ImageLoader.getInstance().loadUrlCircle(avatarUrl, avatarBottomImage, 0, 0);
        } else {
            avatarImage.setImageResource(R.drawable.icon_avatar);
            avatarBottomImage.setImageResource(R.drawable.icon_avatar);
        }

        identityTag = JsonUtils.getString(bundle, "identity_tag");
        // identityTag "1", or a hidden contact area, shows the identity consult layout alone;
        // otherwise the plain consult layout shows. Both layouts dial agencyMobile when clicked.
        if (identityTag.equals("1") || contactLayoutBottom.getVisibility() == View.GONE) {
            contactLayoutBottom.setVisibility(View.GONE);
            consultLayoutNoIdentity.setVisibility(View.GONE);
            consultLayoutIdentity.setVisibility(View.VISIBLE);
        } else {
            consultLayoutNoIdentity.setVisibility(View.VISIBLE);
            consultLayoutIdentity.setVisibility(View.GONE);
        }

        // A non-empty contacts value is parsed as an integer. For example, "12" shows "已有12人咨詢",
        // while zero or a negative count hides the label, as does empty text.
        if (!TextUtils.isEmpty(contacts)) {
            int contactCount = Integer.parseInt(contacts);
            if (contactCount > 0) {
                consultCountText.setText("已有" + contactCount + "人咨詢");
                consultCountText.setVisibility(View.VISIBLE);
            } else {
                consultCountText.setVisibility(View.GONE);
            }
        } else {
            consultCountText.setVisibility(View.GONE);
        }

        TextView normalTitleText = (TextView) findViewById(R.id.unit_page_title_text);
        TextView imTitleText = (TextView) findViewById(R.id.unit_page_title_im_text);
        // The page starts in the expanded look, with the shadowed IM title shown and the plain
        // title hidden, matching the EXPANDED branch below.
        normalTitleText.setVisibility(View.GONE);
        imTitleText.setVisibility(View.VISIBLE);
        ShadowHelper.setShadow(
                imTitleText,
                Color.parseColor("#FFFFFF"),
                0,
                Color.parseColor("#14000000"),
                (int) getResources().getDimension(R.dimen._10dp),
                0,
                (int) getResources().getDimension(R.dimen._2dp));

        // 监听Appbar布局状态
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // Switches between the expanded and collapsed looks, and every state change first scrolls
        // the content back to the top. Any other state gets only that scroll reset and the
        // payment-button check.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout1, AppBarStateListener.AppBarState state) {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }
                if (state == AppBarStateListener.AppBarState.EXPANDED) {
                    // 展开
                    backButton.setImageResource(R.drawable.btn_back_white);
                    backButton.setBackgroundResource(R.drawable.bg_circle_50_trans);
                    ((View) shareButton.getParent()).setVisibility(View.VISIBLE);
                    unitInfoText.setVisibility(View.GONE);
                    paymentPrevButton.setVisibility(View.GONE);
                    unitInfoTextCollapsed.setVisibility(View.VISIBLE);
                    paymentNextButton.setVisibility(View.VISIBLE);
                    bottomBannerLayout.setVisibility(View.GONE);
                    normalTitleText.setVisibility(View.GONE);
                    imTitleText.setVisibility(View.VISIBLE);
                    expandedBottomLayout.setVisibility(View.VISIBLE);
                    collapsedToolbarLayout.setVisibility(View.GONE);
                } else if (state == AppBarStateListener.AppBarState.COLLAPSED) {
                    // 折叠
                    backButton.setImageResource(R.drawable.h_left_gray);
                    backButton.setBackgroundResource(R.drawable.btn_space_20);
                    ((View) shareButton.getParent()).setVisibility(View.GONE);
                    unitInfoText.setVisibility(View.VISIBLE);
                    paymentPrevButton.setVisibility(View.VISIBLE);
                    unitInfoTextCollapsed.setVisibility(View.GONE);
                    paymentNextButton.setVisibility(View.GONE);
                    // On collapse, the banner reappears only if it has not been hidden by an empty
                    // agency mobile or a close click.
                    if (bannerHidden) {
                        bottomBannerLayout.setVisibility(View.GONE);
                    } else {
                        bottomBannerLayout.setVisibility(View.VISIBLE);
                    }
                    normalTitleText.setVisibility(View.VISIBLE);
                    imTitleText.setVisibility(View.GONE);
                    expandedBottomLayout.setVisibility(View.GONE);
                    collapsedToolbarLayout.setVisibility(View.VISIBLE);
                }
                // This runs after both branches, each of which shows one payment button, so an
                // empty payList keeps both buttons hidden in every state.
                if (payList == null || payList.size() <= 0) {
                    paymentPrevButton.setVisibility(View.GONE);
                    paymentNextButton.setVisibility(View.GONE);
                }
            }
        });

        // 初始化支付选择器
        paymentSelector = new PaymentDialog(this);
        // The dialog's choice goes to onPaymentSelected, which fetches discount info and then
        // reloads page 1.
        paymentSelector.setOnPaymentSelectListener(new PaymentSelectCallback() {
            @Override
            public void onSelected(String payId, List<String> discountIds) {
                onPaymentSelected(payId, discountIds);
            }
        });
        // Seeds the dialog with the options from the extras, the current pay id and the
        // preselected discounts, which may be null.
        paymentSelector.setData(payList, payId, discountIdList);

        // Hides both payment buttons for an empty payList before the app bar has reported any
        // state.
        if (payList == null || payList.size() <= 0) {
            paymentPrevButton.setVisibility(View.GONE);
            paymentNextButton.setVisibility(View.GONE);
        }

        consultIconBottom = (ImageView) findViewById(R.id.consult_icon_bottom);
        consultTextBottom = (TextView) findViewById(R.id.consult_text_bottom);

        consultIconCollapsed = (ImageView) findViewById(R.id.consult_icon_collapsed);
        consultTextCollapsed = (TextView) findViewById(R.id.consult_text_collapsed);

        // This must stay last in init. It reads the consult views bound just above and may show
        // contact layouts that the identity check hid.
        updateConsultButtons();
    }

    /**
     * With isIm set, both consult buttons read as instant consult and the contact areas are forced
     * visible, even without a WhatsApp number. Otherwise the buttons keep the WhatsApp label and
     * the visibility init chose. onClick uses the same flag to send these buttons to openChat or
     * openWhatsApp.
     */
    private void updateConsultButtons() {
        if (isIm) {
            consultTextBottom.setText("即刻咨詢");
            consultIconBottom.setImageResource(R.drawable.button_bg_contact2);
            consultTextCollapsed.setText("即刻咨詢");
            consultIconCollapsed.setImageResource(R.drawable.button_bg_contact2);
            contactLayoutBottom.setVisibility(View.VISIBLE);
            contactBottomLayout.setVisibility(View.VISIBLE);
        } else {
            consultTextBottom.setText("WhatsApp查詢");
            consultIconBottom.setImageResource(R.drawable.button_bg_contact);
            consultTextCollapsed.setText("WhatsApp查詢");
            consultIconCollapsed.setImageResource(R.drawable.button_bg_contact);
        }
    }

    /**
     * Null-tolerant helper: true maps to VISIBLE and false to GONE, so hidden views take no space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requests one page of units with the current filter, payment code, ids and page number, and
     * always sends an empty floor. Page 1 replaces the list and resets paging, while higher pages
     * append. It is called from onCreate, the scroll listener, onFilterChanged and
     * onPaymentSelected.
     */
    private void loadUnitPage(int number) {
        String url = ApiUrls.NEW_HOUSE_UNIT_LIST_URL + "&sale_status=" + saleStatusFilter + "&nh_id=" + detailId + "&seat_id=" + seatId + "&unit=" + unitValue + "&free_send=" + freeSend
                + "&page=" + number + "&floor=";
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String data) {
                // An empty body or a status other than "1" leaves the screen untouched, but
                // pageLoaded is still set at the end, so paging can resume.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = JsonUtils.parseObject(data);
                    String status = JsonUtils.getString(jsonObject, "status");
                    if (status.equals("1")) {
                        JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
                        // is_western_house "1" picks the local2 heading and any other value picks
                        // local3, for both toolbars.
                        String saleType = JsonUtils.getString(dataObject, "is_western_house");
                        if (saleType.equals("1")) {
                            saleTypeText.setText("" + getResources().getString(R.string.text_sale_title_local2));
                            saleTypeTextCollapsed.setText("" + getResources().getString(R.string.text_sale_title_local2));
                        } else {
                            saleTypeText.setText("" + getResources().getString(R.string.text_sale_title_local3));
                            saleTypeTextCollapsed.setText("" + getResources().getString(R.string.text_sale_title_local3));
                        }
                        JSONObject baseInfoObject = JsonUtils.getJsonObject(dataObject, "base_info");
                        String type = JsonUtils.getString(baseInfoObject, "type");
                        String seatName = JsonUtils.getString(baseInfoObject, "seat_name");
                        String unit = JsonUtils.getString(baseInfoObject, "unit");
                        // Title rules, traced with type "T", seat "S" and unit "U". All three give
                        // "T ( S - U )". A type with only a seat or only a unit gives "T ( S )" or
                        // "T ( U )", and a type alone gives "T ". With no type the title is "S -
                        // U", or just "S" or "U", and with nothing it is empty.
                        String title = "";
                        if (!TextUtils.isEmpty(type)) {
                            title = type + " ";
                            if (!TextUtils.isEmpty(seatName) && !TextUtils.isEmpty(unit)) {
                                title = title + "( " + seatName + " - " + unit + " )";
                            } else if (TextUtils.isEmpty(seatName) && TextUtils.isEmpty(unit)) {
                                title = title + "";
                            } else {
                                title = title + "( " + seatName + unit + " )";
                            }
                        } else if (!TextUtils.isEmpty(seatName) && !TextUtils.isEmpty(unit)) {
                            title = seatName + " - " + unit;
                        } else if (!TextUtils.isEmpty(seatName) || !TextUtils.isEmpty(unit)) {
                            title = seatName + unit;
                        }
                        unitInfoText.setText(title);
                        unitInfoTextCollapsed.setText(title);

                        // Each img_list entry becomes one photo-group map, with "name" and "img"
                        // holding PhotoItems built from src, thumb and note. A group with no
                        // photos still gets a tab.
                        JSONArray imageArray = JsonUtils.getJsonArray(dataObject, "img_list");
                        List<HashMap<String, Object>> bannerList = new ArrayList<>();
                        if (imageArray != null && imageArray.length() > 0) {
                            for (int i = 0; i < imageArray.length(); i++) {
                                JSONObject imageListObject = JsonUtils.getJsonObjectAt(imageArray, i);
                                String name = JsonUtils.getString(imageListObject, "name");
                                JSONArray photoArray = JsonUtils.getJsonArray(imageListObject, "img");
                                List<PhotoItem> photoList = new ArrayList<>();
                                if (photoArray != null && photoArray.length() > 0) {
                                    for (int j = 0; j < photoArray.length(); j++) {
                                        JSONObject photoObject = JsonUtils.getJsonObjectAt(photoArray, j);
                                        String src = JsonUtils.getString(photoObject, "src");
                                        String thumb = JsonUtils.getString(photoObject, "thumb");
                                        String note = JsonUtils.getString(photoObject, "note");
                                        PhotoItem photoItem = new PhotoItem();
                                        photoItem.setSrc(src);
                                        photoItem.setNote(note);
                                        photoItem.setThumb(thumb);
                                        photoList.add(photoItem);
                                    }
                                }
                                HashMap<String, Object> bannerMap = new HashMap<>();
                                bannerMap.put("name", name);
                                bannerMap.put("img", photoList);
                                bannerList.add(bannerMap);
                            }
                        }
                        // This runs on every successful response, later pages included, so the
                        // pager and tabs are rebuilt each time.
                        showBanners(bannerList);

                        // Only the first three sale_status entries fill the filters, in order. An
                        // entry missing its text or value is skipped, and that filter keeps its
                        // earlier label and tag. For example, text "X", number "5" and value "v"
                        // label the filter "X5伙" and make "v" the value it sends.
                        JSONArray saleStatusArray = JsonUtils.getJsonArray(dataObject, "sale_status");
                        if (saleStatusArray != null && saleStatusArray.length() > 0) {
                            for (int i = 0; i < saleStatusArray.length(); i++) {
                                JSONObject statusObject = JsonUtils.getJsonObjectAt(saleStatusArray, i);
                                String statusText = JsonUtils.getString(statusObject, "text");
                                String statusValue = JsonUtils.getString(statusObject, "value");
                                String unitCount = JsonUtils.getString(statusObject, "number") + "伙";
                                if (!TextUtils.isEmpty(statusText) && !TextUtils.isEmpty(statusValue)) {
                                    if (i == 0) {
                                        filterTextFirst.setText(statusText + unitCount);
                                        filterTextFirst.setTag("" + statusValue);
                                        filterTextFirstCollapsed.setText(statusText + unitCount);
                                        filterTextFirstCollapsed.setTag("" + statusValue);
                                    } else if (i == 1) {
                                        filterTextSecond.setText(statusText + unitCount);
                                        filterTextSecond.setTag("" + statusValue);
                                        filterTextSecondCollapsed.setText(statusText + unitCount);
                                        filterTextSecondCollapsed.setTag("" + statusValue);
                                    } else if (i == 2) {
                                        filterTextThird.setText(statusText + unitCount);
                                        filterTextThird.setTag("" + statusValue);
                                        filterTextThirdCollapsed.setText(statusText + unitCount);
                                        filterTextThirdCollapsed.setTag("" + statusValue);
                                    }
                                }
                            }
                        }

                        // Each list row is flattened into a map of Strings under the same keys as
                        // its JSON fields.
                        List<HashMap<String, String>> unitList = new ArrayList<>();
                        JSONArray listArray = JsonUtils.getJsonArray(dataObject, "list");
                        if (listArray != null && listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject listObject = JsonUtils.getJsonObjectAt(listArray, i);
                                HashMap<String, String> unitMap = new HashMap<>();
                                unitMap.put("id", JsonUtils.getString(listObject, "id"));
                                unitMap.put("floor", JsonUtils.getString(listObject, "floor"));
                                unitMap.put("practical_area", JsonUtils.getString(listObject, "practical_area"));
                                unitMap.put("price", JsonUtils.getString(listObject, "price"));
                                unitMap.put("practical_price", JsonUtils.getString(listObject, "practical_price"));
                                unitMap.put("sub_price", JsonUtils.getString(listObject, "sub_price"));
                                unitMap.put("sub_practical_price", JsonUtils.getString(listObject, "sub_practical_price"));
                                unitMap.put("sale_status", JsonUtils.getString(listObject, "sale_status"));
                                unitList.add(unitMap);
                            }
                        }

                        // Page 1 or lower replaces the list and sets the next page to 2; any other
                        // page appends and advances by one. For example, loads of pages 1, 2 and 3
                        // leave nextPageNumber at 4. A failed response leaves it unchanged, so the
                        // same page is requested again.
                        if (number <= 1) {
                            nextPageNumber = 2;
                            saleListAdapter.replaceItems(unitList);
                        } else {
                            nextPageNumber++;
                            saleListAdapter.appendItems(unitList);
                        }
                    }
                }
                // This is set for every response, including a failed or empty one, so the next
                // bottom hit can request again.
                pageLoaded = true;
            }
        });
    }

    /**
     * 显示Banner轮播图
     */
    private void showBanners(List<HashMap<String, Object>> bannerList) {
        // Clears the tab row and starts fresh lists, so tab and page indexes always match the
        // current response.
        bannerTabContainer.removeAllViews();
        bannerTabViews = new ArrayList<>();
        bannerTabPageIndexes = new ArrayList<>();
        List<View> viewList = new ArrayList<>();
        if (bannerList != null && bannerList.size() > 0) {
            for (int i = 0; i < bannerList.size(); i++) {
                HashMap<String, Object> bannerMap = bannerList.get(i);
                if (bannerMap != null) {
                    final String name = JsonUtils.getString(bannerMap, "name");
                    // A group whose img value is not a List adds no pages but still gets a tab.
                    Object imgObj = bannerMap.containsKey("img") ? bannerMap.get("img") : null;
                    if (imgObj != null && imgObj instanceof List) {
                        List<PhotoItem> imgList = (List<PhotoItem>) imgObj;
                        if (imgList != null && imgList.size() > 0) {
                            for (int j = 0; j < imgList.size(); j++) {
                                PhotoItem photoItem = imgList.get(j);
                                if (photoItem != null) {
                                    // One page is inflated per non-null photo. Its group index
                                    // goes into bannerTabPageIndexes at the same position the page
                                    // takes in viewList.
                                    String url = photoItem.getImageUrl();
                                    View v = LayoutInflater.from(this).inflate(R.layout.layout_new_house_detail_image_item, null);

                                    // position is the photo's index within its group, not its
                                    // pager position, and it is what openPhotoAlbum receives.
                                    final int position = j;
                                    ImageView imageView = (ImageView) v.findViewById(R.id.new_house_photo_image);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    ImageLoader.getInstance().loadUrlWithDefault(url, imageView);
                                    imageView.setTag(imageView.getId(), j);

                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openPhotoAlbum(name, position, bannerList);
                                        }
                                    });
                                    viewList.add(v);
                                    bannerTabPageIndexes.add(i);
                                }
                            }
                        }
                    }

                    View tabView = LayoutInflater.from(this).inflate(R.layout.layout_new_house_detail_photo_tab, null);
                    final TextView tabTextView = (TextView) tabView.findViewById(R.id.tab_text);
                    tabTextView.setText(name);
                    final int tabIndex = i;
                    // The first group starts highlighted, matching pager page 0.
                    if (i == 0) {
                        tabTextView.setTextColor(Color.parseColor("#FFFFFF"));
                        tabTextView.setBackgroundColor(Color.parseColor("#0C5FFE"));
                    } else {
                        tabTextView.setTextColor(Color.parseColor("#666666"));
                        tabTextView.setBackgroundColor(Color.parseColor("#EDEDED"));
                    }
                    tabTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Jumps to the first page of this group; for groups of 3 and 2 photos,
                            // tab 1 calls setCurrentItem(3). All tabs are then reset to the
                            // unselected colors and this one is highlighted.
                            photoPager.setCurrentItem(bannerTabPageIndexes.indexOf(tabIndex));
                            if (bannerTabViews != null && bannerTabViews.size() > 0) {
                                for (int k = 0; k < bannerTabViews.size(); k++) {
                                    TextView textView = bannerTabViews.get(k);
                                    textView.setTextColor(Color.parseColor("#666666"));
                                    textView.setBackgroundColor(Color.parseColor("#EDEDED"));
                                }
                            }
                            tabTextView.setTextColor(Color.parseColor("#FFFFFF"));
                            tabTextView.setBackgroundColor(Color.parseColor("#0C5FFE"));
                        }
                    });
                    bannerTabViews.add(tabTextView);
                    bannerTabContainer.addView(tabView);
                }
            }
        }
        // The tab row is shown only when there are two or more groups.
        if (bannerList.size() > 1) {
            bannerTabContainer.setVisibility(View.VISIBLE);
        } else {
            bannerTabContainer.setVisibility(View.GONE);
        }
        if (photoPager != null) {
            // A new adapter is set on each call, built from the pages inflated above.
            photoPager.setAdapter(new BannerPagerAdapter(viewList));
        }
    }

    /**
     * 打开相册界面
     */
    private void openPhotoAlbum(String name, int position, List<HashMap<String, Object>> bannerList) {
        // Opens the album at the tapped photo: name picks the group, position picks the photo
        // within it, and the whole group list goes along cast to Serializable. Agent and contact
        // fields are passed under the same keys init read, each turned into a String with "" +,
        // which makes a null into the text "null". A failure to start the album is ignored.
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("img_name", name);
            bundle.putInt("img_position", position);
            bundle.putSerializable("img_list", (Serializable) bannerList);
            bundle.putString("agent_num", "" + agentNum);
            bundle.putString("agency_name", "" + agencyName);
            bundle.putString("agency_mobile", "" + agencyMobile);
            bundle.putString("detail_id", "" + detailId);
            bundle.putString("agent_id", "" + agentId);
            bundle.putString("whats_app_url", "" + whatsAppUrl);
            bundle.putString("whats_app_mobile", "" + whatsAppMobile);
            bundle.putString("avatar", "" + avatarUrl);
            bundle.putString("identity_tag", "" + identityTag);
            bundle.putString("contacts", "" + contacts);
            bundle.putString("company_name", "" + companyName);
            bundle.putString("ui_style", "" + uiStyle);
            bundle.putBoolean("is_im", isIm);
            bundle.putString("target_uid", "" + targetUid);
            bundle.putString("target_name", "" + targetName);
            intent.putExtras(bundle);
            intent.setClass(this, PhotoAlbumActivity.class);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves every click listener set in init. Dispatch is by view id, and the
        // expanded and collapsed copies of a control share one case.
        switch (view.getId()) {
            case R.id.action_back_button:
                finish();
                break;
            case R.id.action_share_button: {
                // The share sheet gets the current WhatsApp fields and share text before every
                // show.
                shareHelper.setWhatsAppUrl(whatsAppUrl);
                shareHelper.setWhatsAppMobile(whatsAppMobile);
                shareHelper.setShareContent(shareContent);
                shareHelper.show();
                EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "格局詳情頁分享數");
                break;
            }
            case R.id.payment_prev_button:
            case R.id.payment_next_button: {
                // Both payment buttons open the same selector; each app bar state shows only one
                // of them.
                paymentSelector.show();
                break;
            }
            case R.id.filter_group_first:
            case R.id.filter_group_first_collapsed: {
                // The expanded group's tag decides the toggle, and both copies get the new state.
                // If that leaves all three filters off, this one is turned back on, so at least
                // one sale status stays selected. The list then reloads from page 1.
                if (filterGroupFirst.getTag().equals("1")) {
                    filterGroupFirst.setTag("0");
                    filterIconFirst.setVisibility(View.GONE);
                    filterGroupFirstCollapsed.setTag("0");
                    filterIconFirstCollapsed.setVisibility(View.GONE);
                } else {
                    filterGroupFirst.setTag("1");
                    filterIconFirst.setVisibility(View.VISIBLE);
                    filterGroupFirstCollapsed.setTag("1");
                    filterIconFirstCollapsed.setVisibility(View.VISIBLE);
                }
                if (allFiltersSelected()) {
                    filterGroupFirst.setTag("1");
                    filterIconFirst.setVisibility(View.VISIBLE);
                    filterGroupFirstCollapsed.setTag("1");
                    filterIconFirstCollapsed.setVisibility(View.VISIBLE);
                }
                onFilterChanged();
                break;
            }
            case R.id.filter_group_second:
            case R.id.filter_group_second_collapsed: {
                // This uses the same toggle as the first filter, with the same rule that the last
                // selected filter cannot be turned off.
                if (filterGroupSecond.getTag().equals("1")) {
                    filterGroupSecond.setTag("0");
                    filterIconSecond.setVisibility(View.GONE);
                    filterGroupSecondCollapsed.setTag("0");
                    filterIconSecondCollapsed.setVisibility(View.GONE);
                } else {
                    filterGroupSecond.setTag("1");
                    filterIconSecond.setVisibility(View.VISIBLE);
                    filterGroupSecondCollapsed.setTag("1");
                    filterIconSecondCollapsed.setVisibility(View.VISIBLE);
                }
                if (allFiltersSelected()) {
                    filterGroupSecond.setTag("1");
                    filterIconSecond.setVisibility(View.VISIBLE);
                    filterGroupSecondCollapsed.setTag("1");
                    filterIconSecondCollapsed.setVisibility(View.VISIBLE);
                }
                onFilterChanged();
                break;
            }
            case R.id.filter_group_third:
            case R.id.filter_group_third_collapsed: {
                // This uses the same toggle as the first filter, with the same rule that the last
                // selected filter cannot be turned off.
                if (filterGroupThird.getTag().equals("1")) {
                    filterGroupThird.setTag("0");
                    filterIconThird.setVisibility(View.GONE);
                    filterGroupThirdCollapsed.setTag("0");
                    filterIconThirdCollapsed.setVisibility(View.GONE);
                } else {
                    filterGroupThird.setTag("1");
                    filterIconThird.setVisibility(View.VISIBLE);
                    filterGroupThirdCollapsed.setTag("1");
                    filterIconThirdCollapsed.setVisibility(View.VISIBLE);
                }
                if (allFiltersSelected()) {
                    filterGroupThird.setTag("1");
                    filterIconThird.setVisibility(View.VISIBLE);
                    filterGroupThirdCollapsed.setTag("1");
                    filterIconThirdCollapsed.setVisibility(View.VISIBLE);
                }
                onFilterChanged();
                break;
            }
            case R.id.close_button_top:
            case R.id.close_banner_button:
            case R.id.close_button_bottom: {
                // Hides the banner and contact bar at once, and bannerHidden stops a later
                // collapse from showing the banner again.
                bannerHidden = true;
                bottomBannerLayout.setVisibility(View.GONE);
                contactBottomLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.consult_layout_no_identity:
            case R.id.consult_layout_identity: {
                // Both consult layouts dial the agency mobile. The phone counter rises even when
                // dialPhone returns early on an empty number.
                ++phoneClickCount;
                dialPhone(agencyMobile);
                break;
            }
            case R.id.contact_layout_bottom:
            case R.id.contact_button_bottom: {
                // The contact buttons follow isIm: they open chat and count an IM click, or
                // otherwise open WhatsApp and count a WhatsApp click.
                if (isIm) {
                    ++imClickCount;
                    openChat();
                } else {
                    ++whatsAppClickCount;
                    openWhatsApp();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 判断是否所有筛选条件都已取消
     */
    private boolean allFiltersSelected() {
        // Returns true only when all three groups carry tag "0", that is, when every filter is
        // off. The click cases use it to undo a toggle that would leave no filter selected.
        return filterGroupFirst.getTag().equals("0") && filterGroupSecond.getTag().equals("0") && filterGroupThird.getTag().equals("0");
    }

    /**
     * 筛选条件改变时重新加载数据
     */
    private void onFilterChanged() {
        // Joins the text tags of the selected groups in order, separated by commas. For example,
        // the first and third selected with tags "a" and "c" give "a,c".
        StringBuffer filterBuffer = new StringBuffer();
        if (filterGroupFirst.getTag().equals("1")) {
            filterBuffer.append("" + filterTextFirst.getTag());
        }
        if (filterGroupSecond.getTag().equals("1")) {
            if (!TextUtils.isEmpty(filterBuffer)) {
                filterBuffer.append("," + filterTextSecond.getTag());
            } else {
                filterBuffer.append("" + filterTextSecond.getTag());
            }
        }
        if (filterGroupThird.getTag().equals("1")) {
            if (!TextUtils.isEmpty(filterBuffer)) {
                filterBuffer.append("," + filterTextThird.getTag());
            } else {
                filterBuffer.append("" + filterTextThird.getTag());
            }
        }
        saleStatusFilter = "" + filterBuffer.toString();
        // Page 1 replaces the list, so results from the previous filter are dropped.
        loadUnitPage(1);
    }

    /**
     * Asks the presenter for discount info on the chosen pay id and discounts. The selected item's
     * code becomes free_send and its value becomes the label suffix, then page 1 reloads. An empty
     * value keeps the previous label text, while the code still changes.
     */
    private void onPaymentSelected(String payId, List<String> discountIds) {
        paymentPresenter.loadDiscount(detailId, payId, discountIds, new DiscountCallback() {
            @Override
            public void onDiscountLoaded(InfoItem contactItem1, InfoItem contactItem2, InfoItem contactItem3, InfoItem selectedItem, boolean isAutoRefresh) {
                freeSend = selectedItem.getCode();
                freeSendText = selectedItem.getValue();

                if (!TextUtils.isEmpty(freeSendText)) {
                    freeSendText2.setText(getResources().getString(R.string.text_title_payment2) + "(" + freeSendText + ")");
                    freeSendTextCollapsed.setText(getResources().getString(R.string.text_title_payment2) + "(" + freeSendText + ")");
                }
                loadUnitPage(1);
            }
        });
    }

    /**
     * 拨打电话
     */
    private void dialPhone(String phone) {
        // A null or empty number does nothing: no dial, no contact report and no event.
        if (phone == null || phone.equals("")) {
            return;
        }
        try {
            // Spaces and dashes are removed and 轉 becomes a comma, which dialers treat as a pause.
            // For example, "2345-6789轉12" becomes "tel:23456789,12".
            String callPhone = "tel:" + phone.replace(" ", "").replace("-", "").replace("轉", ",");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(callPhone));
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            // A failure to start it is swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ignored) {
        }
        // The contact click is reported with type "1" even if the dialer failed to open.
        HashMap<String, String> contactParams = new HashMap<>();
        contactParams.put("id", "" + detailId);
        contactParams.put("agent_id", "" + agentId);
        contactParams.put("type", "1");
        HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, contactParams);
        EventTracker.trackEvent(this, "新盘详情", "new_house_detail",
                "格局图预览页联络点击");
    }

    /**
     * 打开WhatsApp
     */
    private void openWhatsApp() {
        // Checks for the WhatsApp package before building the intent. Without it, a dialog offers
        // the store page instead.
        boolean isInstalled = NavigationHelper.isAppInstalled(this, "com.whatsapp");
        if (isInstalled) {
            try {
                Intent intent = new Intent();
                intent.setPackage("com.whatsapp");
                // The link is handed to the WhatsApp package itself, with whatsAppMobile as the
                // phone and whatsAppUrl as the prefilled text.
                String urlString = "https://api.whatsapp.com/send?phone=" + whatsAppMobile + "&text=" + whatsAppUrl;
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(urlString);
                intent.setData(uri);
                intent.setFlags(0);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            // Install prompt: the positive button opens the store listing, and the negative button
            // just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("使用地此功能需安裝WhatsApp").setTitle("安裝 WhatsApp");
            builder.setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("market://details?id=com.whatsapp");
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });
            builder.setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        // This is reported with type "2" on every call, whether WhatsApp opened or the install
        // prompt was shown.
        HashMap<String, String> contactParams = new HashMap<>();
        contactParams.put("id", "" + detailId);
        contactParams.put("agent_id", "" + agentId);
        contactParams.put("type", "2");
        HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, contactParams);
        EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "格局图预览页联络点击W");
    }

    /**
     * 打开聊天界面
     */
    private void openChat() {
        // Builds the chat extras from the target ids and this page's detail id. mobile and
        // whatsAppUrl are added only when they are non-empty, so the chat screen finds them absent
        // otherwise.
        Bundle bundle = new Bundle();
        bundle.putString("target_uid", "" + targetUid);
        bundle.putString("target_name", "" + targetName);
        bundle.putString("post_id", "" + detailId);
        bundle.putString("is_new_house", "1");
        bundle.putBoolean("show_commonly_words", false);
        bundle.putBoolean("is_automatic_greeting", false);
        bundle.putString("summary_type", "0");
        if (!TextUtils.isEmpty(agencyMobile)) {
            bundle.putString("mobile", agencyMobile);
        }
        if (!TextUtils.isEmpty(whatsAppUrl)) {
            bundle.putString("whatsAppUrl", whatsAppUrl);
        }
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "即時通訊");
    }
}
