/*
 * Shows the detail page of one new property development, chosen by the "id" intent extra, and
 * sends the visitor on to sub-screens, calls, in-app chat or WhatsApp. onCreate binds the views
 * and registers the permission and call-state listeners. initData then asks the presenter for the
 * detail and nearby facilities, and 200 ms later for extras such as an ad and news; each detail
 * result is drawn by showDetail through one renderer per section. Scrolling switches the title bar
 * between see-through and opaque and drives a sticky tab bar, whose section positions come from
 * calculateSectionOffsets; that method has to run again whenever a section's height changes.
 * Contact fields captured on the first render go into the bundles sent to other screens, and the
 * contact click counters and stay time are reported when the app goes to the background or the
 * page is destroyed.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.core.util.AppUtil;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.huawei.ui.MapAroundActivity;
import com.lanvavio.android.hk591new.interfaces.OnObservedScrollListener;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.receiver.CallStateMonitor;
import com.lanvavio.android.hk591new.receiver.PhoneReceiver;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.ui.house.detail.cache.DetailCache;
import com.lanvavio.android.hk591new.ui.house.detail.callback.DetailCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.DiscountCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.ExtraCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.NearbyCallback;
import com.lanvavio.android.hk591new.ui.house.detail.callback.PaymentSelectCallback;
import com.lanvavio.android.hk591new.ui.house.detail.data.AddressInfo;
import com.lanvavio.android.hk591new.ui.house.detail.data.DealRecord;
import com.lanvavio.android.hk591new.ui.house.detail.data.InfoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.NewHouseDetail;
import com.lanvavio.android.hk591new.ui.house.detail.data.NewHouseDetailPresenter;
import com.lanvavio.android.hk591new.ui.house.detail.data.PatternUnit;
import com.lanvavio.android.hk591new.ui.house.detail.data.PayItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.PhotoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.UnitItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.VideoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.VrItem;
import com.lanvavio.android.hk591new.ui.house.list.data.NewHouseItem;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;
import com.lanvavio.android.hk591new.ui.newhouse.album.view.PhotoAlbumActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.BannerPagerAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.PatternUnitAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.charting.DealCombinedChart;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.AdDialog;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.DealListDialog;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.LayoutDialog;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.NearbyDialog;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.NewsPushDialog;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.PaymentDialog;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.SeatPopupWindow;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.adapter.NewHouseListAdapter;
import com.lanvavio.android.hk591new.huawei.ui.MapNewHouseActivity;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.NewHouseNewsDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.NewHouseNewsListActivity;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.adapter.NewHouseNewsListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.vr.NewHouseVrActivity;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.SpanUtil;
import com.lanvavio.android.hk591new.util.EventTracker2;
import com.lanvavio.android.hk591new.widget.ObservableScrollView;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.listener.OnItemClickListener;
import com.valtavik.fast.listener.message.MessageListener;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.ScreenUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives clicks from every view that initViews registers with setOnClickListener(this), and
 * onClick tells them apart by view id. It is also the DiscountCallback passed to
 * presenter.loadDiscount, so a new payment pick comes back through onDiscountLoaded.
 */
public class NewHouseDetailActivity extends BaseAppCompatActivity implements View.OnClickListener, DiscountCallback {
    private RelativeLayout newsTab;
    private TextView freeSendNameText;
    private RelativeLayout simpleContactPanel;
    private TextView newsTabText;
    private TextView saleListMoreText;
    private TextView simpleAgencyNameText;
    private View newsTabLine;
    private TextView seatNameText;
    private TextView simpleCompanyText;
    private RelativeLayout nearbyTab;
    private LinearLayout seatSection;
    private ImageView simpleAvatarImage;
    private TextView nearbyTabText;
    private LinearLayout unitListLayout;
    private LinearLayout simpleConsultButton;
    private View nearbyTabLine;
    private RelativeLayout seatFilterLayout;
    private ImageView simpleConsultIcon;
    private RelativeLayout dealTab;
    /**
     * Seat picker popup. The listener set in initData records seatPosition when a seat is picked,
     * rebuilds the unit list for that seat, updates the seat label and closes the popup.
     */
    private SeatPopupWindow seatPopup;
    private TextView simpleConsultText;
    private TextView dealTabText;
    private LinearLayout patternSection;
    private TextView consultCountText;
    /**
     * Last detail passed to showDetail, null until the first load result arrives. Several open*
     * methods check it for null before reading from it.
     */
    private NewHouseDetail detail;
    private View dealTabLine;
    private LinearLayout patternTabsLayout;
    private LinearLayout headerInfoLayout;
    private PatternUnitAdapter patternAdapter;
    private LinearLayout simpleCallButton;
    private LinearLayout loadingLayout;
    private TextView nameText;
    private LinearLayout summarySection;
    private RelativeLayout titleBar;
    private TextView subtitleText;
    private LinearLayout summaryRowsLayout;
    private ImageView backButton;
    private TextView saleStatusText;
    private TextView summaryMoreText;
    private ImageView shareButton;
    private LinearLayout tagsLayout;
    private RelativeLayout normalStyleLayout;
    private ImageView favoriteButton;
    private TextView firstTagText;
    private LinearLayout newsSection;
    private RelativeLayout simpleStyleLayout;
    private LinearLayout titleContentLayout;
    private TextView secondTagText;
    private LinearLayout newsMoreLayout;
    private TextView viewerCountText;
    private TextView toolbarTitleText;
    private TextView thirdTagText;
    private NewHouseNewsListAdapter newsAdapter;
    private RelativeLayout viewerCountLayout;
    private TextView toolbarSubtitleText;
    private TextView fourthTagText;
    private LinearLayout facilitiesSection;
    private TextView recentViewText;
    private TextView headerPriceTitleText;
    private RelativeLayout facilitiesLayout;
    /**
     * Dialogs created once in initData and filled by the render methods. They have to exist before
     * the first detail arrives, because showBasicInfo, showPayment and showDeals write into them
     * during the render.
     */
    private DealListDialog dealListDialog;
    private TextView popularityText;
    private TextView headerPriceValueText;
    private TextView schoolNetText;
    private LayoutDialog layoutDialog;
    private LinearLayout popularityLayout;
    private TextView headerPriceUnitText;
    private TextView mtrText;
    private PaymentDialog paymentDialog;
    private ObservableScrollView scrollView;
    private TextView areaNameText;
    private LinearLayout mapAroundLayout;
    private NearbyDialog nearbyDialog;
    private TextView areaValueText;
    private ImageView mapImage;
    private TextView unitCountNameText;
    private LinearLayout schoolNetLayout;
    private TextView unitCountValueText;
    private LinearLayout mtrLayout;
    /**
     * The favorite request most recently started by toggleFavorite; cancelFavoriteTask cancels it
     * only while it is still running.
     */
    private FavoriteTask favoriteTask;
    private TextView priceRangeNameText;
    private LinearLayout districtPriceSection;
    private TextView priceRangeValueText;
    private ImageView districtMapImage;
    private ViewPager bannerPager;
    private TextView completionNameText;
    private TextView districtNameText;
    private LinearLayout bannerIndicatorLayout;
    private TextView completionValueText;
    private RelativeLayout districtPriceLayout;
    private TextView bannerIndexText;
    private TextView layoutNameText;
    private TextView districtMinPriceText;
    /**
     * Created in initListeners and started by callPhone. It is stopped when the call state returns
     * to 0, or in onDestroy if it is still running.
     */
    private CallStateMonitor callMonitor;
    private TextView bannerTotalText;
    private TextView layoutValueText;
    private TextView districtMaxPriceText;
    /**
     * Filled and shown when the extras load delivers an ad; onDestroy dismisses it if it is still
     * showing.
     */
    private AdDialog adDialog;
    private TextView layoutMoreText;
    private LinearLayout averagePriceMarker;
    private LinearLayout bannerTabsLayout;
    private TextView addressText;
    private LinearLayout dealSection;
    private TextView vrTabText;
    private TextView regionText;
    private TextView dealChartTitle;
    private ShareHelper shareHelper;
    /**
     * Development id from the "id" intent extra. It goes with every load, report and outgoing
     * bundle; in bundles it is prefixed with "", so a missing id travels as the text "null".
     */
    private String detailId;
    private TextView videoTabText;
    private LinearLayout regionLayout;
    private TextView averagePriceText;
    /**
     * Runs all loads. Results come back through detailCallback, nearbyListener, extraCallback and
     * this activity as DiscountCallback, and destroy() is called on it in onDestroy.
     */
    private NewHouseDetailPresenter presenter;
    private TextView photoTabText;
    private RelativeLayout layoutRow;
    private LinearLayout dealMoreLayout;
    private DetailCallback detailCallback;
    private LinearLayout discountSection;
    private DealCombinedChart dealChart;
    private NearbyListener nearbyListener;
    private LinearLayout discountEditLayout;
    private TextView sameAreaTab;
    private ExtraCallback extraCallback;
    private RelativeLayout discountLayout;
    private TextView samePriceTab;
    private TextView discountNameText;
    private LinearLayout recommendSection;
    private TextView discountValueText;
    /**
     * Recommendation lists kept so the same-area and same-price tabs in onClick can swap the
     * shared adapter's data without reloading.
     */
    private List<NewHouseItem> sameAreaHouses;
    private TextView discountRateText;
    private List<NewHouseItem> samePriceHouses;
    /**
     * First unit value of the selected seat, recorded by showSeatUnits together with firstSeatId;
     * the sale list "more" link opens the sale list at this seat and unit 0.
     */
    private String firstUnitValue;
    private LinearLayout stickyTabLayout;
    private View discountDivider;
    private NewHouseListAdapter houseListAdapter;
    private String firstSeatId;
    private RelativeLayout overviewTab;
    private RelativeLayout extraDiscountLayout;
    private View contactShadow;
    /**
     * Sale status text and its code, set in showBasicInfo and forwarded to the sale list. The code
     * is stored as "" + value, so a null code becomes the text "null".
     */
    private String saleStatus;
    private TextView overviewTabText;
    private TextView extraDiscountNameText;
    private RelativeLayout contactPanel;
    private String saleStatusValue;
    private View overviewTabLine;
    private TextView extraDiscountValueText;
    private TextView agencyNameText;
    private RelativeLayout discountTab;
    private TextView extraDiscountRateText;
    private TextView companyText;
    /**
     * Seats from the detail, also put whole into the sale-list bundle under "unit_list" so that
     * screen receives every seat.
     */
    private List<HashMap<String, Object>> seatList;
    private TextView discountTabText;
    private TextView priceText;
    private ImageView avatarImage;
    private List<HashMap<String, Object>> patternList;
    private View discountTabLine;
    private TextView priceTitleText;
    private LinearLayout callButton;
    private RelativeLayout summaryTab;
    private TextView finalPriceText;
    private LinearLayout consultButton;
    private TextView summaryTabText;
    private TextView finalPriceNameText;
    private ImageView consultIcon;
    private View summaryTabLine;
    private TextView freeSendValueText;
    private TextView consultText;
    /**
     * True when the consult buttons open in-app chat rather than WhatsApp. updateConsultButton
     * sets it from the detail's IM flag, onClick reads it, and the outgoing bundles carry it.
     */
    private boolean isIm = false;
    private String targetUid = "";
    private String targetName = "";
    /**
     * Free-gift code and text from the latest discount result, set at the end of onDiscountLoaded
     * and forwarded to the sale list and pattern screens.
     */
    private String freeSend = "";
    private String freeSendText = "";
    /**
     * Payment plan and discount ids last picked in the payment dialog. Until a pick they are ""
     * and null, so openPattern and openPatternUnit send an empty pay_id and leave out the discount
     * id list.
     */
    private String payId = "";
    private List<String> discountIds = null;
    /**
     * Index of the seat last picked in the seat popup, forwarded to the sale list. It stays 0 if
     * no seat is ever picked.
     */
    private int seatPosition = 0;
    /**
     * Contact fields copied from the detail in showContact and forwarded in almost every outgoing
     * bundle. They keep their empty defaults until the first render.
     */
    private String agentId = "";
    private String avatar = "";
    private String agencyMobile = "";
    private String shareContent = "";
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";
    private String identityTag = "";
    private String contacts = "";
    /**
     * Status bar height in pixels, 0 below API 21; it is part of every scroll threshold, section
     * offset and scroll target.
     */
    private int statusBarHeight = 0;
    /**
     * Current favorite state. It is set from the detail's favorite status "1", flipped by
     * FavoriteTask after a successful request, and read by updateFavoriteIcon and by FavoriteTask
     * to choose what to ask for.
     */
    private boolean isFavorite = false;
    /**
     * Whether the title bar is currently see-through. The scroll listener sets it, and
     * updateFavoriteIcon uses it to pick which pair of icons to show.
     */
    private boolean isTitleBarTransparent = true;
    /**
     * Stays true while a favorite request is in flight, so more taps don't start another. It is
     * cleared in onPostExecute or onCancelled.
     */
    private boolean isFavoriteRequesting = false;
    /**
     * Banner height in pixels, read from a dimension resource. It sets the scroll point where the
     * title bar turns opaque and is part of discountOffset.
     */
    private float bannerHeight = 0.0F;
    /**
     * Banner page last selected, updated by the page listener; showBanner uses it for the index
     * text when the pages are rebuilt.
     */
    private int bannerPosition = 0;
    /**
     * VR and video lists from the last banner build, forwarded to the album and photo screens so
     * they can show every kind of media.
     */
    private List<VrItem> vrList = null;
    private List<VideoItem> videoList = null;
    /**
     * Number of entries per media kind. Banner pages are laid out VR first, then video, then
     * photos, so these counts mark where the video and photo pages start.
     */
    private int vrCount = 0;
    private int videoCount = 0;
    /**
     * Names of the VR and video groups. videoName is also sent as img_name when a video page is
     * tapped, so the album opens at that group.
     */
    private String vrName = "";
    private String videoName = "";
    /**
     * Title delivered with the news list, forwarded to the news list screen.
     */
    private String newsTitle = "";
    /**
     * Contact panel style code from the detail; "1" selects the simple layout and anything else
     * the normal one.
     */
    private String uiStyle = "";
    private String companyName = "";
    private String agentNum = "";
    private String agencyName = "";
    /**
     * Stays true until the viewer-count tip has been shown once with a count above 0.
     */
    private boolean viewerTipPending = true;
    /**
     * Y positions in the scroll content where the discount, summary, news, nearby and deal
     * sections start. They are 0 until calculateSectionOffsets runs, and the scroll listener skips
     * any section whose offset is still 0.
     */
    private int discountOffset = 0;
    private int summaryOffset = 0;
    private int newsOffset = 0;
    private int nearbyOffset = 0;
    private int dealOffset = 0;
    /**
     * Time in milliseconds at which the monitored call entered state 2. Zero means no start was
     * seen, and the cap in reportCallDuration drops that case.
     */
    private long callStartTime = 0L;
    /**
     * True between monitor.start() in callPhone and the stop in the call-state listener or
     * onDestroy, so the monitor is started at most once while a call is being tracked.
     */
    private boolean isCallMonitoring = false;
    /**
     * Cleared by the first showDetail, so contact setup and the news push dialog run only for the
     * first detail that is drawn.
     */
    private boolean isFirstLoad = true;
    /**
     * Lets detail results be drawn until the first one that did not come from cache; every result
     * after that is ignored.
     */
    private boolean acceptDetailUpdates = true;
    /**
     * Set in onStop when the whole app went to the background, so onRestart knows to begin a new
     * stay session.
     */
    private boolean isInBackground = false;
    /**
     * Start of the current stay session in milliseconds; reportStayTime sends it in seconds
     * together with the elapsed seconds.
     */
    private long stayStartTime = System.currentTimeMillis();
    /**
     * Contact clicks in the current stay session. onClick increments them, they are sent with the
     * stay report, and onRestart resets them after a background stay.
     */
    private int chatClickCount = 0;
    private int callClickCount = 0;
    private int whatsAppClickCount = 0;

    // Reports how long the call started from this page lasted.
    private void reportCallDuration() {
        // A start of 0 passes this check too; the upper bound below is what drops it.
        if (callStartTime >= 0L) {
            // Integer division drops the fraction: a start at 10,000 ms and a check at 75,500 ms
            // give 65 seconds.
            long duration = (System.currentTimeMillis() - callStartTime) / 1000L;
            // A duration of 0 is not sent. If callStartTime is still 0 because state 2 was never
            // seen, the difference is the full epoch time in seconds, which is above the
            // 1,000,000,000 cap, so that case is dropped as well.
            if (duration > 0L && duration < 1000000000L) {
                // Appends the agency id from the current detail, the development id and the
                // seconds to the report URL as query parameters.
                HttpRequestManager.getInstance().report(ApiUrls.CALL_DURATION_URL + "&agency_id=" + detail.getAgentId() + "&nh_id="
                        + detailId + "&duration=" + duration);
            }
            // Reset after every check, so a later state-0 event without a new start sends nothing.
            callStartTime = 0L;
        }
    }

    private void showTag(TextView view, String tag, boolean visible) {
        if (view != null) {
            view.setText(tag);
            // A tag equal to one fixed literal is drawn in white on blue, and every other tag in
            // grey on a pale background. Both colors are set on every call because the same four
            // tag views are reused on each render.
            if (tag.equals("\u5c45\u5c4b")) {
                view.setTextColor(Color.parseColor("#ffffff"));
                view.setBackgroundColor(Color.parseColor("#3072F6"));
            } else {
                view.setTextColor(Color.parseColor("#999999"));
                view.setBackgroundColor(Color.parseColor("#F2F6FC"));
            }
            // Visibility follows the flag the caller passes, which is whether the tag text is
            // non-empty.
            view.setVisibility(visible ? 0 : 8);
        }
    }

    /**
     * Shows or hides a view that may be null; a hidden view takes no space in the layout.
     */
    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? 0 : 8);
        }
    }

    private void showPermissionSettingDialog(int requestCode) {
        // Only request code 1100 produces the settings dialog; any other code passed in from
        // onNeverAskAgain is ignored.
        if (requestCode == 1100) {
            try {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("\u524d\u5f80\u95a3\u4e0b\u7684\u61c9\u7528\u7a0b\u5f0f\u555f\u52d5591\u7ad9\u53f0\u201c\u64a5\u6253\u96fb\u8a71\u201d\u6b0a\u9650\uff0c\u5373\u53ef\u64a5\u6253\u96fb\u8a71")
                        .setPositiveButton("\u524d\u5f80\u8a2d\u7f6e", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            Intent intent = new Intent();
                            // Opens the system app-details screen for this package, where the
                            // denied permission can be granted by hand. A failure to start it is
                            // swallowed, and the event is still logged.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", NewHouseDetailActivity.this.getPackageName(), null));
                            NewHouseDetailActivity.this.startActivity(intent);
                        } catch (Exception e) {}
                        EventTracker.logEvent(NewHouseDetailActivity.this.context, "\u6743\u9650", "permission",
                                "\u524d\u5f80\u8a2d\u7f6e\u6b0a\u9650");
                    }
                }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        EventTracker.logEvent(NewHouseDetailActivity.this.context, "\u6743\u9650", "permission",
                                "\u53d6\u6d88\u6b0a\u9650\u8a2d\u7f6e");
                    }
                }).create();
                dialog.show();
                // Button colors are set after show() because AlertDialog builds its buttons only
                // when it is first shown; before that getButton returns null.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            } catch (Exception e) {}
        }
    }

    private void showViewerTip() {
        try {
            // The tip runs once. The flag is cleared only when a positive count is found, so an
            // empty or zero count leaves it pending and the next scroll with the sticky bar
            // visible tries again.
            if (viewerTipPending) {
                NewHouseDetail currentDetail = detail;
                if (currentDetail != null) {
                    String viewCount = currentDetail.getPatternViewCount();
                    if (!TextUtils.isEmpty(viewCount)) {
                        // A non-numeric count throws here and is caught at the end of the method,
                        // which also leaves the tip pending.
                        int count = Integer.parseInt(viewCount);
                        if (count > 0) {
                            viewerTipPending = false;
                            TextView view = viewerCountText;
                            if (view != null) {
                                view.setText(count + "\u4eba\u67e5\u770b\u4e86\u55ae\u4f4d\u683c\u5c40\u5716");
                            }
                            // Shown with an enter animation. After 4.5 seconds an exit animation
                            // replaces it, and the end of that animation hides the layout.
                            viewerCountLayout.setVisibility(View.VISIBLE);
                            viewerCountLayout.startAnimation(AnimationUtils.loadAnimation(context, 2130771982));
                            runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NewHouseDetailActivity.this.viewerCountLayout.clearAnimation();
                                    Animation animation = AnimationUtils.loadAnimation(NewHouseDetailActivity.this.context,
                                            2130771983);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            NewHouseDetailActivity.this.viewerCountLayout.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {}

                                        @Override
                                        public void onAnimationStart(Animation animation) {}
                                    });
                                    NewHouseDetailActivity.this.viewerCountLayout.startAnimation(animation);
                                }
                            }, 4500L);
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    private void showContact(NewHouseDetail detail) {
        // Style "1" shows the simple contact layout; any other value, empty included, shows the
        // normal one.
        if (!TextUtils.isEmpty(uiStyle = detail.getUiStyle()) && uiStyle.equals("1")) {
            normalStyleLayout.setVisibility(View.GONE);
            simpleStyleLayout.setVisibility(View.VISIBLE);
        } else {
            normalStyleLayout.setVisibility(View.VISIBLE);
            simpleStyleLayout.setVisibility(View.GONE);
        }
        // The contact fields are copied into activity fields so the open* methods and the share
        // helper can use them without going back to the detail.
        companyName = detail.getCompanyName();
        agentNum = detail.getAgentNum();
        agencyName = detail.getAgencyName();
        agentId = detail.getAgentId();
        avatar = detail.getAvatar();
        agencyMobile = detail.getAgencyMobile();
        shareContent = detail.getShareContent();
        whatsAppUrl = detail.getWhatsAppUrl();
        whatsAppMobile = detail.getWhatsAppMobile();
        identityTag = detail.getIdentityTag();
        contacts = detail.getContacts();
        // The company row is hidden when both the company and the agent number are empty. With a
        // company it shows the company in fixed bracket marks followed by the agent number;
        // otherwise it shows the agent number alone.
        if (TextUtils.isEmpty(detail.getCompanyName()) && TextUtils.isEmpty(detail.getAgentNum())) {
            companyText.setVisibility(View.GONE);
            simpleCompanyText.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(detail.getCompanyName())) {
                companyText.setText("\u3010" + detail.getCompanyName() + "\u3011 " + detail.getAgentNum());
                simpleCompanyText.setText("\u3010" + detail.getCompanyName() + "\u3011 " + detail.getAgentNum());
            } else {
                companyText.setText(detail.getAgentNum());
                simpleCompanyText.setText(detail.getAgentNum());
            }
            companyText.setVisibility(View.VISIBLE);
            simpleCompanyText.setVisibility(View.VISIBLE);
        }
        agencyNameText.setText("  " + detail.getAgencyName());
        setVisible(agencyNameText, !TextUtils.isEmpty(detail.getAgencyName()));
        simpleAgencyNameText.setText("  " + detail.getAgencyName());
        setVisible(simpleAgencyNameText, !TextUtils.isEmpty(detail.getAgencyName()));
        // The literal text "null" counts as a missing number, so the contact panel stays hidden in
        // that case.
        if (!TextUtils.isEmpty(agencyMobile) && !agencyMobile.equals("null")) {
            contactPanel.setVisibility(View.VISIBLE);
        } else {
            contactPanel.setVisibility(View.GONE);
        }
        // A WhatsApp number shows the consult button and the simple panel. updateConsultButton
        // below turns them on again when IM is enabled.
        if (!TextUtils.isEmpty(whatsAppMobile)) {
            consultButton.setVisibility(View.VISIBLE);
            simpleContactPanel.setVisibility(View.VISIBLE);
        } else {
            consultButton.setVisibility(View.GONE);
            simpleContactPanel.setVisibility(View.GONE);
        }
        // A bundled placeholder image is used when there is no avatar URL.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().loadUrlCircle(avatar, avatarImage, 0, 0);
            ImageLoader.getInstance().loadUrlCircle(avatar, simpleAvatarImage, 0, 0);
        } else {
            avatarImage.setImageResource(2131231500);
            simpleAvatarImage.setImageResource(2131231500);
        }
        targetName = detail.getTargetName();
        targetUid = detail.getTargetUid();
        // Has to run before the identity check below, because that check reads the consult button
        // visibility this call may change.
        updateConsultButton(detail.getImFlag());
        // The normal layout's call button appears only when the identity tag is not "1" and the
        // consult button ended up visible. Otherwise both normal buttons are hidden and only the
        // simple call button is shown.
        if (!identityTag.equals("1") && consultButton.getVisibility() != 8) {
            callButton.setVisibility(View.VISIBLE);
            simpleCallButton.setVisibility(View.GONE);
        } else {
            consultButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            simpleCallButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(contacts)) {
            // The consult count label appears only for a count above 0: "3" shows it and "0" hides
            // it. Text that is not a number is not caught here.
            int count = Integer.parseInt(contacts);
            if (count > 0) {
                consultCountText.setText("\u5df2\u6709" + count + "\u4eba\u54a8\u8a62");
                consultCountText.setVisibility(View.VISIBLE);
            } else {
                consultCountText.setVisibility(View.GONE);
            }
        } else {
            consultCountText.setVisibility(View.GONE);
        }
        // Bundle of the same contact fields the news screens receive, handed to the news push
        // dialog.
        Bundle bundle = new Bundle();
        bundle.putString("detail_id", "" + detailId);
        bundle.putString("agent_id", "" + agentId);
        bundle.putString("share_content", "" + shareContent);
        bundle.putString("agency_mobile", "" + agencyMobile);
        bundle.putString("whats_app_mobile", "" + whatsAppMobile);
        bundle.putString("whats_app_url", "" + whatsAppUrl);
        bundle.putString("agent_num", "" + agentNum);
        bundle.putString("agency_name", "" + agencyName);
        bundle.putString("contacts", "" + contacts);
        bundle.putString("avatar", "" + avatar);
        bundle.putString("identity_tag", "" + identityTag);
        bundle.putString("company_name", "" + companyName);
        bundle.putString("ui_style", "" + uiStyle);
        bundle.putBoolean("is_im", isIm);
        bundle.putString("target_uid", "" + targetUid);
        bundle.putString("target_name", "" + targetName);
        // Does anything only when the page was opened from a push; see showNewsPush.
        showNewsPush(bundle);
    }

    /**
     * Tab 0 highlights VR, 1 video and 2 photos. Any other value leaves all three unhighlighted
     * after the reset.
     */
    private void selectBannerTab(int tab) {
        vrTabText.setTextColor(Color.BLACK);
        vrTabText.setBackgroundColor(Color.WHITE);
        videoTabText.setTextColor(Color.BLACK);
        videoTabText.setBackgroundColor(Color.WHITE);
        photoTabText.setTextColor(Color.BLACK);
        photoTabText.setBackgroundColor(Color.WHITE);
        if (tab != 0) {
            if (tab != 1) {
                if (tab == 2) {
                    photoTabText.setTextColor(Color.WHITE);
                    photoTabText.setBackgroundColor(Color.parseColor("#0c5ffe"));
                }
            } else {
                videoTabText.setTextColor(Color.WHITE);
                videoTabText.setBackgroundColor(Color.parseColor("#0c5ffe"));
            }
        } else {
            vrTabText.setTextColor(Color.WHITE);
            vrTabText.setBackgroundColor(Color.parseColor("#0c5ffe"));
        }
    }

    private void showBanner(NewHouseDetail detail) {
        // Pages are added in a fixed order (VR, then video, then every photo group), because
        // onPageSelected and the tab clicks turn page positions into tabs using vrCount and
        // videoCount.
        List<View> pages = new ArrayList<>();
        HashMap<String, Object> vrData = detail.getVrData();
        HashMap<String, Object> videoData = detail.getVideoData();
        final List<HashMap<String, Object>> imageGroups = detail.getImageGroups();
        // Counts how many media kinds among VR and video added pages. Together with photoTabCount
        // it decides whether the tab row is shown.
        int mediaTabCount;
        if (vrData != null) {
            Object vrObject;
            if (vrData.containsKey("vr")) {
                vrObject = vrData.get("vr");
            } else {
                vrObject = null;
            }
            // A value under "vr" that is not a List is ignored and does not change the VR tab's
            // visibility.
            if (vrObject != null && vrObject instanceof List) {
                List<VrItem> items = (List<VrItem>) vrObject;
                vrList = items;
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < vrList.size(); i++) {
                        final VrItem vrItem = vrList.get(i);
                        if (vrItem != null) {
                            String cover = vrItem.getCover();
                            View view = LayoutInflater.from(this).inflate(2131493357, null);
                            ImageView imageView = (ImageView) view.findViewById(2131297044);
                            ImageLoader.getInstance().loadUrlWithDefault(cover, imageView);
                            // Stores the page index on the image, keyed by the image view's own
                            // id.
                            imageView.setTag(imageView.getId(), Integer.valueOf(i));
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clicked) {
                                    // Each VR page opens its own item's URL and title, captured
                                    // through the final vrItem.
                                    NewHouseDetailActivity.this.openVr(vrItem.getUrl(), vrItem.getTitle());
                                }
                            });
                            pages.add(view);
                        }
                    }
                    // Records how many VR entries come before the video pages; the page listener
                    // and the video tab use it.
                    vrCount = vrList.size();
                    vrTabText.setVisibility(View.VISIBLE);
                    mediaTabCount = 1;
                } else {
                    vrTabText.setVisibility(View.GONE);
                    mediaTabCount = 0;
                }
            } else {
                mediaTabCount = 0;
            }
            try {
                // A name that is not a String throws a ClassCastException, which is swallowed, and
                // the previous name is kept.
                vrName = vrData.containsKey("name") ? (String) vrData.get("name") : "";
            } catch (Exception e) {}
        } else {
            mediaTabCount = 0;
        }
        if (videoData != null) {
            Object videoObject;
            if (videoData.containsKey("video")) {
                videoObject = videoData.get("video");
            } else {
                videoObject = null;
            }
            if (videoObject != null && videoObject instanceof List) {
                List<VideoItem> items = (List<VideoItem>) videoObject;
                videoList = items;
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < videoList.size(); i++) {
                        VideoItem videoItem = videoList.get(i);
                        if (videoItem != null) {
                            String cover = videoItem.getCover();
                            View view = LayoutInflater.from(this).inflate(2131493356, null);
                            ImageView imageView = (ImageView) view.findViewById(2131297044);
                            ImageLoader.getInstance().loadUrlWithDefault(cover, imageView);
                            imageView.setTag(imageView.getId(), Integer.valueOf(i));
                            // Captured for each page, so a tap opens the album at this video's
                            // index in the video list.
                            final int position = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clicked) {
                                    NewHouseDetailActivity.this.openVideoAlbum(position);
                                }
                            });
                            // The play badge is sized from a dimension resource and turned on only
                            // for video pages. Photo pages use the same layout without it.
                            int playSize = (int) getResources().getDimension(2131170461);
                            ImageView playIcon = (ImageView) view.findViewById(2131297133);
                            playIcon.setLayoutParams(new LinearLayout.LayoutParams(playSize, playSize));
                            playIcon.setVisibility(View.VISIBLE);
                            playIcon.setImageResource(2131231379);
                            pages.add(view);
                        }
                    }
                    // Adds video as a media kind. With VR and video both present mediaTabCount is
                    // 2, which alone is enough to show the tab row.
                    mediaTabCount++;
                    videoCount = videoList.size();
                    videoTabText.setVisibility(View.VISIBLE);
                } else {
                    videoTabText.setVisibility(View.GONE);
                }
            }
            try {
                videoName = videoData.containsKey("name") ? (String) videoData.get("name") : "";
            } catch (Exception e) {}
        }
        // The photo tab starts hidden and is shown once any group adds a page.
        photoTabText.setVisibility(View.GONE);
        int photoTabCount;
        if (imageGroups != null && imageGroups.size() > 0) {
            photoTabCount = 0;
            for (int i = 0; i < imageGroups.size(); i++) {
                HashMap group = (HashMap) imageGroups.get(i);
                if (group != null) {
                    // The group name is captured for the tap so the album opens at this group. The
                    // position passed is j, the photo's index within the group, not its banner
                    // position.
                    final String groupName = JsonUtils.getString(group, "name");
                    Object imagesObject;
                    if (group.containsKey("img")) {
                        imagesObject = group.get("img");
                    } else {
                        imagesObject = null;
                    }
                    if (imagesObject != null && imagesObject instanceof List) {
                        List images = (List) imagesObject;
                        if (images != null && images.size() > 0) {
                            for (int j = 0; j < images.size(); j++) {
                                // Entries are cast to PhotoItem, so the list is expected to hold
                                // only that type.
                                PhotoItem photo = (PhotoItem) images.get(j);
                                if (photo != null) {
                                    String thumb = photo.getThumb();
                                    View view = LayoutInflater.from(this).inflate(2131493356, null);
                                    ImageView imageView = (ImageView) view.findViewById(2131297044);
                                    ImageLoader.getInstance().loadUrlWithDefault(thumb, imageView);
                                    imageView.setTag(imageView.getId(), Integer.valueOf(j));
                                    final int position = j;
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View clicked) {
                                            NewHouseDetailActivity.this.openPhotoAlbum(groupName, position, imageGroups);
                                        }
                                    });
                                    pages.add(view);
                                }
                            }
                            photoTabText.setVisibility(View.VISIBLE);
                            // Set to 1 however many groups add pages, because it counts kinds of
                            // media, not pages.
                            photoTabCount = 1;
                        }
                    }
                }
            }
        } else {
            photoTabCount = 0;
        }
        // The index and total appear only when there is more than one page. For example, 2 VR, 3
        // video and 4 photo pages show "1 / 9" when bannerPosition is 0.
        if (pages.size() > 1) {
            bannerIndexText.setText("" + (bannerPosition + 1));
            bannerTotalText.setText(" / " + pages.size());
            bannerIndicatorLayout.setVisibility(View.VISIBLE);
        } else {
            bannerIndexText.setText("");
            bannerTotalText.setText("");
            bannerIndicatorLayout.setVisibility(View.GONE);
        }
        ViewPager pager = bannerPager;
        if (pager != null) {
            // A new adapter is built on every render and replaces all banner pages.
            pager.setAdapter(new BannerPagerAdapter(pages));
        }
        // The tab row is shown only when at least two kinds exist. VR plus photos gives 1 + 1 = 2
        // and shows it; photos alone give 0 + 1 = 1 and hide it.
        if (mediaTabCount + photoTabCount > 1) {
            bannerTabsLayout.setVisibility(View.VISIBLE);
        } else {
            bannerTabsLayout.setVisibility(View.GONE);
        }
        // Highlights VR when it is shown, otherwise video. With photos alone no tab is highlighted
        // here.
        if (vrTabText.getVisibility() == 0) {
            selectBannerTab(0);
        } else if (videoTabText.getVisibility() == 0) {
            selectBannerTab(1);
        }
    }

    private void showBasicInfo(NewHouseDetail detail) {
        toolbarTitleText.setText(detail.getName());
        toolbarSubtitleText.setText(detail.getSubtitle());
        nameText.setText(detail.getName());
        setVisible(nameText, !TextUtils.isEmpty(detail.getName()));
        subtitleText.setText(detail.getSubtitle());
        // saleStatus and saleStatusValue are kept for the sale list bundle.
        saleStatus = detail.getSaleStatus();
        saleStatusText.setText(saleStatus);
        setVisible(saleStatusText, !TextUtils.isEmpty(saleStatus));
        String statusValue = detail.getSaleStatusValue();
        String region = "";
        // Codes "1" to "5" each get their own background. Anything else, including "null" from a
        // missing code, reuses the background of code "2".
        if ((saleStatusValue = "" + statusValue).equals("1")) {
            saleStatusText.setBackgroundResource(2131232214);
        } else if (saleStatusValue.equals("2")) {
            saleStatusText.setBackgroundResource(2131232215);
        } else if (saleStatusValue.equals("3")) {
            saleStatusText.setBackgroundResource(2131232216);
        } else if (saleStatusValue.equals("4")) {
            saleStatusText.setBackgroundResource(2131232217);
        } else if (saleStatusValue.equals("5")) {
            saleStatusText.setBackgroundResource(2131232218);
        } else {
            saleStatusText.setBackgroundResource(2131232215);
        }
        // Up to four tags fill the four tag slots in order; extra tags are ignored, and slots past
        // the end of the array keep what they showed before.
        String[] tags = detail.getTags();
        if (tags != null && tags.length > 0) {
            for (int i = 0; i < tags.length; i++) {
                // Prefixing with "" means showTag never receives null.
                String tag = "" + tags[i];
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            if (i == 3) {
                                showTag(fourthTagText, tag, !TextUtils.isEmpty(tag));
                            }
                        } else {
                            showTag(thirdTagText, tag, !TextUtils.isEmpty(tag));
                        }
                    } else {
                        showTag(secondTagText, tag, !TextUtils.isEmpty(tag));
                    }
                } else {
                    showTag(firstTagText, tag, !TextUtils.isEmpty(tag));
                }
            }
            tagsLayout.setVisibility(View.VISIBLE);
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
        headerPriceTitleText.setText(detail.getPriceTitle());
        headerPriceValueText.setText(detail.getPriceValue());
        headerPriceUnitText.setText(detail.getPriceUnit());
        // Value and unit are joined with no space, so a value "450" with unit "ft" reads "450ft";
        // the price range on its own line is built the same way.
        areaNameText.setText(detail.getSaleableArea().getName());
        areaValueText.setText(detail.getSaleableArea().getValue() + detail.getSaleableArea().getUnit());
        unitCountNameText.setText(detail.getUnitCount().getName());
        unitCountValueText.setText(detail.getUnitCount().getValue());
        priceRangeNameText.setText(detail.getPriceRange().getName());
        priceRangeValueText.setText(detail.getPriceRange().getValue() + detail.getPriceRange().getUnit());
        completionNameText.setText(detail.getCompletionDate().getName());
        completionValueText.setText(detail.getCompletionDate().getValue());
        layoutNameText.setText(detail.getLayoutInfo().getName());
        String layout = detail.getLayoutInfo().getValue();
        layoutValueText.setText(layout);
        // The dialog gets the full layout text; the row shows it inline and offers the "more" link
        // for long values.
        layoutDialog.setContent(layout);
        // The link is hidden below 20 characters: a 19-character value hides it and a 20-character
        // value shows it.
        if (layout.length() < 20) {
            layoutMoreText.setVisibility(View.GONE);
        } else {
            layoutMoreText.setVisibility(View.VISIBLE);
        }
        addressText.setText(detail.getAddress().getAddressText());
        AddressInfo address = detail.getAddress();
        String regionName = address.getRegionName();
        String districtName = address.getDistrictName();
        // Region and district are joined by "-", then a space and the section are added; "A", "B"
        // and "C" give "A-B C". With neither region nor district, the section alone is used.
        if (!TextUtils.isEmpty(regionName) && !TextUtils.isEmpty(districtName)) {
            region = regionName + "-" + districtName;
        } else if (!TextUtils.isEmpty(regionName)) {
            region = regionName;
        } else if (!TextUtils.isEmpty(districtName)) {
            region = districtName;
        }
        if (!TextUtils.isEmpty(region)) {
            region = region + " " + address.getSectionName();
        } else if (!TextUtils.isEmpty(address.getSectionName())) {
            region = address.getSectionName();
        }
        regionText.setText(region);
        // The region row is hidden when the result is empty, and the layout row when the layout
        // value is empty.
        setVisible(regionLayout, !TextUtils.isEmpty(region));
        setVisible(layoutRow, !TextUtils.isEmpty(detail.getLayoutInfo().getValue()));
    }

    private void showRecentViews(NewHouseDetail detail) {
        TextView view = recentViewText;
        // The view's tag, set to "0" in initViews, marks the hint as not yet played, and it is set
        // to "1" below so later renders skip it. An empty or "0" count shows nothing.
        if (view != null && view.getTag().equals("0") && !TextUtils.isEmpty(detail.getRecentViewCount())
                && !detail.getRecentViewCount().equals("0")) {
            String people = detail.getRecentViewCount() + "\u4eba";
            // The highlight starts at index 3, right after the three-character prefix, and covers
            // the count plus its one-character suffix. A count of "12" gives a three-character
            // piece highlighted from 3 to 6.
            SpannableStringBuilder builder = SpanUtil.highlight("\u525b\u525b\u6709" + people + "\u67e5\u8a62\u904e\u6b64\u76e4",
                    Color.parseColor("#67FFFB"), 3, people.length() + 3);
            recentViewText.setText(builder);
            recentViewText.setTag("1");
            // Slides the hint in, keeps it for two seconds, then slides it out again.
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    // Measured with unspecified specs because the hint may still be hidden and
                    // never laid out, in which case its width would be 0. The measured width is
                    // the slide distance.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                    NewHouseDetailActivity.this.recentViewText.measure(widthSpec, heightSpec);
                    // Starts one full width to the right and moves into place over 200 ms;
                    // fill-after keeps it there once the animation ends.
                    Animation slideIn = new TranslateAnimation(NewHouseDetailActivity.this.recentViewText.getMeasuredWidth(),
                            0.0F, 0.0F, 0.0F);
                    slideIn.setDuration(200L);
                    slideIn.setFillAfter(true);
                    slideIn.setFillEnabled(true);
                    slideIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Holds the hint for 2 seconds after the slide-in, then slides it out
                            // by the same width; the end of that animation removes it from the
                            // layout.
                            NewHouseDetailActivity.this.runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NewHouseDetailActivity.this.recentViewText.clearAnimation();
                                    Animation slideOut = new TranslateAnimation(0.0F,
                                            NewHouseDetailActivity.this.recentViewText.getMeasuredWidth(), 0.0F, 0.0F);
                                    slideOut.setDuration(200L);
                                    slideOut.setFillAfter(true);
                                    slideOut.setFillEnabled(true);
                                    slideOut.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            NewHouseDetailActivity.this.recentViewText.clearAnimation();
                                            NewHouseDetailActivity.this.recentViewText.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {}

                                        @Override
                                        public void onAnimationStart(Animation animation) {}
                                    });
                                    NewHouseDetailActivity.this.recentViewText.setAnimation(slideOut);
                                }
                            }, 2000L);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationStart(Animation animation) {}
                    });
                    // Made visible only now, one second after the render, so it does not appear
                    // before the slide begins.
                    NewHouseDetailActivity.this.recentViewText.setVisibility(View.VISIBLE);
                    NewHouseDetailActivity.this.recentViewText.setAnimation(slideIn);
                }
            }, 1000L);
        }
        String popularity = detail.getPopularity();
        // The popularity row is hidden when the value is empty or "0".
        if (!TextUtils.isEmpty(popularity) && !popularity.equals("0")) {
            popularityText.setText(popularity);
            popularityLayout.setVisibility(View.VISIBLE);
        } else {
            popularityLayout.setVisibility(View.GONE);
        }
    }

    private void showDeals(NewHouseDetail detail) {
        // Appends a fixed suffix to the average-price name unless the name already contains it, so
        // the suffix is never doubled; an empty name is shown as it is.
        if (!TextUtils.isEmpty(detail.getAveragePriceName()) && !detail.getAveragePriceName().contains("\u5747\u50f9")) {
            averagePriceText.setText(detail.getAveragePriceName() + "\u5747\u50f9");
        } else {
            averagePriceText.setText(detail.getAveragePriceName());
        }
        List<Float> buildingPrices = detail.getBuildingPrices();
        List<Float> areaPrices = detail.getAreaPrices();
        DealCombinedChart chart = this.dealChart;
        if (chart != null) {
            // The building and area price series are drawn together against the month labels,
            // within the y-range the detail supplies.
            chart.showChart(detail.getMonths(), "\u672c\u6a13", buildingPrices, detail.getAveragePriceName(), areaPrices,
                    detail.getChartMin(), detail.getChartMax());
        }
        List<DealRecord> deals = detail.getDeals();
        // The "more deals" link is offered only when there are deal records to put in the list
        // dialog.
        if (deals != null && deals.size() > 0) {
            dealListDialog.setData(deals);
            dealMoreLayout.setVisibility(View.VISIBLE);
        } else {
            dealMoreLayout.setVisibility(View.GONE);
        }
        // The chart title is hidden when both price series are empty. The whole section and its
        // sticky tab are hidden only when, in addition, there are no deal records.
        if (buildingPrices.size() <= 0 && areaPrices.size() <= 0) {
            dealChartTitle.setVisibility(View.GONE);
        } else {
            dealChartTitle.setVisibility(View.VISIBLE);
        }
        if (buildingPrices.size() <= 0 && areaPrices.size() <= 0 && (deals == null || deals.size() <= 0)) {
            dealSection.setVisibility(View.GONE);
            dealTab.setVisibility(View.GONE);
        } else {
            dealSection.setVisibility(View.VISIBLE);
            dealTab.setVisibility(View.VISIBLE);
        }
    }

    private void showPayment(NewHouseDetail detail) {
        priceText.setText(detail.getPriceValue() + detail.getPriceUnit());
        priceTitleText.setText(detail.getPriceTitle());
        List<PayItem> payPlans = detail.getPayList();
        // The discount rows are filled only when there are payment plans. recalculate is false
        // because the detail callback recalculates the offsets after the whole render.
        if (payPlans != null && payPlans.size() > 0) {
            onDiscountLoaded(detail.getDiscount(), detail.getExtraDiscount(), detail.getFinalPrice(), detail.getFreeSend(),
                    false);
            // The plans are passed with no plan or discounts selected; a later pick comes back
            // through the listener set in initData.
            paymentDialog.setData(payPlans, null, null);
            discountSection.setVisibility(View.VISIBLE);
            discountTab.setVisibility(View.VISIBLE);
        } else {
            discountSection.setVisibility(View.GONE);
            discountTab.setVisibility(View.GONE);
        }
    }

    private void updateFavoriteIcon() {
        // Four icons cover the two title-bar states times the two favorite states. This runs after
        // every scroll event and after each successful favorite change.
        if (isTitleBarTransparent) {
            if (isFavorite) {
                favoriteButton.setImageResource(2131231325);
            } else {
                favoriteButton.setImageResource(2131231698);
            }
        } else if (isFavorite) {
            favoriteButton.setImageResource(2131231323);
        } else {
            favoriteButton.setImageResource(2131231697);
        }
    }

    private void updateConsultButton(String imFlag) {
        // Flag "1" turns both consult buttons into in-app chat and forces them visible even
        // without a WhatsApp number. Any other value labels them for WhatsApp and leaves their
        // visibility as showContact set it.
        if (imFlag.equals("1")) {
            isIm = true;
            consultText.setText("\u5373\u523b\u54a8\u8a62");
            consultIcon.setImageResource(2131231395);
            simpleConsultText.setText("\u5373\u523b\u54a8\u8a62");
            simpleConsultIcon.setImageResource(2131231395);
            consultButton.setVisibility(View.VISIBLE);
            simpleContactPanel.setVisibility(View.VISIBLE);
        } else {
            isIm = false;
            consultText.setText("WhatsApp\u67e5\u8a62");
            consultIcon.setImageResource(2131231504);
            simpleConsultText.setText("WhatsApp\u67e5\u8a62");
            simpleConsultIcon.setImageResource(2131231504);
        }
    }

    private void showRecommendHouses(NewHouseDetail detail) {
        // Same-area houses come first in the shared list; same-price houses fill it only when
        // there are no same-area houses.
        if ((sameAreaHouses = detail.getSameAreaHouses()).size() > 0) {
            houseListAdapter.setHouses(sameAreaHouses);
            sameAreaTab.setVisibility(View.VISIBLE);
        } else {
            sameAreaTab.setVisibility(View.GONE);
        }
        if ((samePriceHouses = detail.getSamePriceHouses()).size() > 0) {
            if (sameAreaHouses.size() <= 0) {
                houseListAdapter.setHouses(samePriceHouses);
            }
            samePriceTab.setVisibility(View.VISIBLE);
        } else {
            samePriceTab.setVisibility(View.GONE);
        }
        // The section is hidden only when both lists are empty.
        if (sameAreaHouses.size() <= 0 && samePriceHouses.size() <= 0) {
            recommendSection.setVisibility(View.GONE);
        } else {
            recommendSection.setVisibility(View.VISIBLE);
        }
    }

    private void showDistrictPrice(NewHouseDetail detail) {
        districtNameText.setText(detail.getDistrictName());
        ImageLoader.getInstance().loadUrlWithPlaceholder(detail.getMapImage(), districtMapImage, 2131230887);
        String minPriceValue = detail.getDistrictMinPrice();
        String maxPriceValue = detail.getDistrictMaxPrice();
        String averagePriceValue = detail.getAveragePrice();
        // The minimum and maximum get a fixed unit suffix appended.
        districtMinPriceText.setText(minPriceValue + "\u5143/\u544e");
        districtMaxPriceText.setText(maxPriceValue + "\u5143/\u544e");
        float minPrice = 0.0F;
        float maxPrice = 0.0F;
        float averagePrice = 0.0F;
        // Values are parsed only when all three are present. A parse failure sets the average to
        // 0, so the marker is not moved.
        if (!TextUtils.isEmpty(minPriceValue) && !TextUtils.isEmpty(maxPriceValue) && !TextUtils.isEmpty(averagePriceValue)) {
            try {
                minPrice = Float.parseFloat(minPriceValue);
                maxPrice = Float.parseFloat(maxPriceValue);
                averagePrice = Float.parseFloat(averagePriceValue);
            } catch (Exception e) {
                averagePrice = 0.0F;
            }
        }
        // The marker is placed only for a positive average; otherwise it stays where it was.
        if (averagePrice > 0.0F) {
            // Places the average price marker between the minimum and maximum on the price bar.
            float ratio = (averagePrice - minPrice) / (maxPrice - minPrice);
            try {
                // Bar width is the screen width minus two dimension margins. With min 10,000, max
                // 20,000 and average 15,000 the ratio is 0.5; a 1080 px screen with margins of 60
                // and 60 gives a position of 480, and a 100 px marker then gets a left margin of
                // 430, which centres it on 480.
                float position = (ScreenUtils.getScreenWidth() - getResources().getDimension(2131170603)
                        - getResources().getDimension(2131170785)) * ratio;
                float markerWidth = this.averagePriceMarker.getWidth();
                // Before the marker has been laid out its width is 0, so a fallback width from a
                // dimension resource is used for centring.
                float leftMargin = position - (markerWidth <= 0.0F ? getResources().getDimension(2131170498) : markerWidth) / 2.0F;
                ((LinearLayout.LayoutParams) this.averagePriceMarker.getLayoutParams()).leftMargin = (int) leftMargin;
                // The layout params are changed in place, so requestLayout is needed for the new
                // margin to take effect.
                this.averagePriceMarker.requestLayout();
            } catch (Exception e) {}
        }
    }

    private void showSeatsAndPatterns(NewHouseDetail detail) {
        List<HashMap<String, Object>> seats = detail.getSeatList();
        seatList = seats;
        int index = 0;
        if (seats != null && seats.size() > 0) {
            // Only the first seat (i == 0) clears the unit list, so the units of later seats are
            // appended after it, in seat order.
            for (int i = 0; i < seatList.size(); i++) {
                showSeatUnits(seatList.get(i), i == 0);
            }
            seatSection.setVisibility(View.VISIBLE);
        } else {
            seatSection.setVisibility(View.GONE);
        }
        // The popup receives the list even when it is null or empty.
        seatPopup.setData(seatList);
        // The pattern section starts hidden. When patterns exist they replace the seat section,
        // which is hidden again.
        patternSection.setVisibility(View.GONE);
        List<HashMap<String, Object>> patterns = detail.getPatternList();
        patternList = patterns;
        if (patterns != null && patterns.size() > 0) {
            seatSection.setVisibility(View.GONE);
            patternSection.setVisibility(View.VISIBLE);
            patternTabsLayout.removeAllViews();
            patternTabsLayout.setVisibility(View.VISIBLE);
            // Shared by every tab's click listener, so a tap can reset all tabs before
            // highlighting its own.
            final List<TextView> tabViews = new ArrayList<>();
            for (; index < patternList.size(); index++) {
                HashMap<String, Object> pattern = patternList.get(index);
                List units;
                if (pattern.containsKey("pattern_list")) {
                    units = (List) pattern.get("pattern_list");
                } else {
                    units = null;
                }
                // The tab title is the type followed by the count in parentheses, with "0" when
                // the count is missing; type "A" and number "5" give "A(5)".
                String title = JsonUtils.getString(pattern, "type") + "(" + JsonUtils.getMapStringOrDefault(pattern, "number", "0")
                        + ")";
                View view = LayoutInflater.from(this).inflate(2131493340, null);
                final TextView tabView = (TextView) view.findViewById(2131299144);
                tabView.setText("" + title);
                // The first tab starts selected and its units fill the adapter; the other tabs
                // start unselected.
                if (index == 0) {
                    tabView.setTextColor(Color.parseColor("#0C5FFE"));
                    tabView.setBackgroundResource(2131232168);
                    patternAdapter.setItems(units);
                } else {
                    tabView.setTextColor(Color.parseColor("#333333"));
                    tabView.setBackgroundResource(2131232167);
                }
                tabViews.add(tabView);
                final List tabUnits = units;
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        List<TextView> views = tabViews;
                        if (views != null && views.size() > 0) {
                            for (int i = 0; i < tabViews.size(); i++) {
                                TextView other = tabViews.get(i);
                                other.setTextColor(Color.parseColor("#333333"));
                                other.setBackgroundResource(2131232167);
                            }
                        }
                        tabView.setTextColor(Color.parseColor("#0C5FFE"));
                        tabView.setBackgroundResource(2131232168);
                        NewHouseDetailActivity.this.patternAdapter.setItems(tabUnits);
                        // New adapter items change the pattern section's height, so the section
                        // offsets are measured again.
                        NewHouseDetailActivity.this.calculateSectionOffsets();
                    }
                });
                patternTabsLayout.addView(view);
            }
        }
    }

    private void showSeatUnits(HashMap<String, Object> seat, boolean isSelected) {
        // A seat without a non-empty "unit_list" List is skipped. If that seat was the selected
        // one, the previous units stay on screen.
        if (seat != null && seat.size() > 0 && seat.containsKey("unit_list")) {
            Object unitsObject = seat.get("unit_list");
            if (unitsObject != null && unitsObject instanceof List) {
                List units = (List) unitsObject;
                if (units != null && units.size() > 0) {
                    final String seatId = JsonUtils.getString(seat, "seat_id");
                    int index = 0;
                    // Only a selected seat records its id and first unit value and clears the
                    // list; the sale list "more" link uses these values.
                    if (isSelected) {
                        firstSeatId = seatId;
                        firstUnitValue = ((UnitItem) units.get(0)).getValue();
                        unitListLayout.removeAllViews();
                    }
                    for (; index < units.size(); index++) {
                        final UnitItem unit = (UnitItem) units.get(index);
                        View view = LayoutInflater.from(this).inflate(2131493342, null);
                        TextView nameView = (TextView) view.findViewById(2131299440);
                        TextView areaView = (TextView) view.findViewById(2131299442);
                        TextView priceView = (TextView) view.findViewById(2131299425);
                        TextView statusView = (TextView) view.findViewById(2131299437);
                        LinearLayout itemLayout = (LinearLayout) view.findViewById(2131297865);
                        nameView.setText(unit.getName());
                        // With a saleable area the row reads "area (saleable)", such as "500
                        // (400)"; otherwise it shows the area alone.
                        if (!TextUtils.isEmpty(unit.getSaleableArea())) {
                            areaView.setText(unit.getArea() + " (" + unit.getSaleableArea() + ")");
                        } else {
                            areaView.setText(unit.getArea());
                        }
                        priceView.setText(unit.getPrice());
                        statusView.setText(unit.getStatus());
                        final int position = index;
                        // Each row opens the sale list for its seat and unit, passing the row's
                        // index within this seat.
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View clicked) {
                                NewHouseDetailActivity.this.openSaleList(seatId, unit.getValue(), position);
                            }
                        });
                        unitListLayout.addView(view);
                    }
                }
            }
        }
    }

    private void showSummary(NewHouseDetail detail) {
        // Nine items in a fixed order, each kept only if it has a value (see addIfHasValue).
        List<InfoItem> items = new ArrayList<>();
        addIfHasValue(items, detail.getDeveloper());
        addIfHasValue(items, detail.getPropertyManagement());
        addIfHasValue(items, detail.getSalesAgent());
        addIfHasValue(items, detail.getTotalUnits());
        addIfHasValue(items, detail.getTotalBlocks());
        addIfHasValue(items, detail.getFloors());
        addIfHasValue(items, detail.getLandLease());
        addIfHasValue(items, detail.getOccupationDate());
        addIfHasValue(items, detail.getHandoverDate());
        if (items.size() > 0) {
            // The rows are rebuilt from scratch on each render, so a second load does not
            // duplicate them.
            summaryRowsLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                InfoItem item = items.get(i);
                String label = item.getName();
                String value = item.getValue();
                // A row is added when either the label or the value is non-empty; an empty value
                // shows a string resource instead.
                if (!TextUtils.isEmpty(label) || !TextUtils.isEmpty(value)) {
                    View view = LayoutInflater.from(this).inflate(2131493345, null);
                    TextView labelView = (TextView) view.findViewById(2131299391);
                    TextView valueView = (TextView) view.findViewById(2131299473);
                    labelView.setText(label);
                    if (!TextUtils.isEmpty(value)) {
                        valueView.setText(value);
                    } else {
                        valueView.setText(getResources().getString(2131755305));
                    }
                    summaryRowsLayout.addView(view);
                }
            }
            // The summary section and its sticky tab are shown only when at least one item has a
            // value.
            summarySection.setVisibility(View.VISIBLE);
            summaryTab.setVisibility(View.VISIBLE);
        } else {
            summarySection.setVisibility(View.GONE);
            summaryTab.setVisibility(View.GONE);
        }
    }

    private void showMap(NewHouseDetail detail) {
        ImageLoader.getInstance().loadUrlWithPlaceholder(detail.getMapImage(), mapImage, 2131230887);
    }

    /**
     * Synchronized on the activity, so two detail results cannot be drawn at the same time; a null
     * detail changes nothing.
     */
    private synchronized void showDetail(NewHouseDetail detail) {
        if (detail != null) {
            this.detail = detail;
            // Only status "1" counts as favorite; an empty or any other value clears it.
            if (!TextUtils.isEmpty(detail.getFavoriteStatus()) && detail.getFavoriteStatus().equals("1")) {
                isFavorite = true;
            } else {
                isFavorite = false;
            }
            updateFavoriteIcon();
            // Each renderer reads only from the detail and resets its own section, so the whole
            // sequence can run again on every accepted load.
            showRecentViews(detail);
            showBanner(detail);
            showBasicInfo(detail);
            showPayment(detail);
            showSeatsAndPatterns(detail);
            showSummary(detail);
            showMap(detail);
            showDistrictPrice(detail);
            showDeals(detail);
            showRecommendHouses(detail);
            // Contact setup runs only for the first detail drawn, so the news push dialog it can
            // open appears at most once per page. Later results leave the contact fields as they
            // were first captured.
            if (isFirstLoad) {
                isFirstLoad = false;
                showContact(detail);
            }
        }
    }

    // Measures where each section starts so the sticky tabs can follow the scroll position.
    private void calculateSectionOffsets() {
        // Delayed 200 ms so that views just shown or resized by a render have been laid out and
        // report their real heights.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                float headerHeight = NewHouseDetailActivity.this.headerInfoLayout.getHeight();
                // Once the header has a height, a dimension is taken off it. With a status bar of
                // 60, a banner of 700, a header of 400 and a dimension of 40, discountOffset is 60
                // + 700 + 360 = 1120.
                float headerOffset = headerHeight > 0.0F
                        ? headerHeight - NewHouseDetailActivity.this.getResources().getDimension(2131171262) : headerHeight;
                NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                activity.discountOffset = (int) (activity.statusBarHeight + NewHouseDetailActivity.this.bannerHeight + headerOffset);
                int discountVisibility = NewHouseDetailActivity.this.discountSection.getVisibility();
                int zero = 0;
                // Hidden sections add 0. A visible discount section of 300, a hidden seat section
                // and a pattern section of 500 give summaryOffset 1120 + 300 + 0 + 500 = 1920.
                int discountHeight = discountVisibility == 0 ? NewHouseDetailActivity.this.discountSection.getHeight() : 0;
                int seatHeight = NewHouseDetailActivity.this.seatSection.getVisibility() == 0
                        ? NewHouseDetailActivity.this.seatSection.getHeight() : 0;
                int patternHeight = NewHouseDetailActivity.this.patternSection.getVisibility() == 0
                        ? NewHouseDetailActivity.this.patternSection.getHeight() : 0;
                NewHouseDetailActivity activity1 = NewHouseDetailActivity.this;
                activity1.summaryOffset = activity1.discountOffset + discountHeight + seatHeight + patternHeight;
                // The summary height is added without a visibility check.
                int summaryHeight = NewHouseDetailActivity.this.summarySection.getHeight();
                NewHouseDetailActivity activity2 = NewHouseDetailActivity.this;
                activity2.newsOffset = activity2.summaryOffset + summaryHeight;
                int newsHeight = NewHouseDetailActivity.this.newsSection.getVisibility() == 0
                        ? NewHouseDetailActivity.this.newsSection.getHeight() : 0;
                NewHouseDetailActivity activity3 = NewHouseDetailActivity.this;
                activity3.nearbyOffset = activity3.newsOffset + newsHeight;
                // The facilities height is added without a visibility check; the district price
                // section is added only when visible.
                int facilitiesHeight = NewHouseDetailActivity.this.facilitiesSection.getHeight();
                int districtPriceHeight = NewHouseDetailActivity.this.districtPriceSection.getVisibility() == 0
                        ? NewHouseDetailActivity.this.districtPriceSection.getHeight() : zero;
                NewHouseDetailActivity activity4 = NewHouseDetailActivity.this;
                // The deal section starts after the nearby facilities and the district price
                // section.
                activity4.dealOffset = activity4.nearbyOffset + facilitiesHeight + districtPriceHeight;
            }
        }, 200L);
    }

    private void addIfHasValue(List<InfoItem> items, InfoItem item) {
        // Null items and items with an empty value are dropped.
        if (item != null && !TextUtils.isEmpty(item.getValue())) {
            items.add(item);
        }
    }

    private void cancelFavoriteTask() {
        AsyncTask task = favoriteTask;
        // Only a running task is cancelled. cancel(false) lets doInBackground finish, after which
        // AsyncTask calls onCancelled instead of onPostExecute.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            favoriteTask.cancel(false);
            favoriteTask = null;
        }
    }

    /**
     * Places a direct call, which needs the call permission; it is reached from onGranted for
     * request 1000. It also starts the call monitor for the duration report and records the
     * contact click.
     */
    private void callPhone(String phone) {
        if (phone != null && !phone.equals("")) {
            try {
                // Spaces and hyphens are removed and one fixed character is turned into a comma;
                // "2345 6789" becomes "tel:23456789".
                String uri = "tel:" + phone.replace(" ", "").replace("-", "").replace("\u8f49", ",");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                CallStateMonitor monitor = this.callMonitor;
                // Started at most once while a call is tracked; the call-state listener stops it
                // and reports the duration.
                if (monitor != null && !isCallMonitoring) {
                    isCallMonitoring = true;
                    monitor.start();
                }
            } catch (Exception e) {}
            // The contact-click report, with type "1", and the three analytics events are sent
            // even when starting the call failed.
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "" + detailId);
            params.put("agent_id", "" + agentId);
            params.put("type", "1");
            HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, params, null);
            EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                    "\u8be6\u60c5\u9875\u8054\u7edc\u70b9\u51fb");
            EventTracker.logContactEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                    "\u65b0\u76d8\u8be6\u60c5\u9875\u8054\u7edc\u70b9\u51fb");
            EventTracker.logTotalEvent(this, "\u65b0\u76d8\u8054\u7edc\u603b\u6570\u7edf\u8ba1",
                    "new_house_total", "\u5168\u90e8\u8054\u7edc\u70b9\u51fb");
        }
    }

    /**
     * Opens the dialer with the number filled in instead of calling directly, so no permission is
     * needed. Unlike callPhone it does not start the call monitor, so no duration is reported for
     * this path.
     */
    private void dialPhone(String phone) {
        if (phone != null && !phone.equals("")) {
            try {
                String uri = "tel:" + phone.replace(" ", "").replace("-", "").replace("\u8f49", ",");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {}
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "" + detailId);
            params.put("agent_id", "" + agentId);
            params.put("type", "1");
            HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, params, null);
            EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                    "\u8be6\u60c5\u9875\u8054\u7edc\u70b9\u51fb");
            EventTracker.logContactEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                    "\u65b0\u76d8\u8be6\u60c5\u9875\u8054\u7edc\u70b9\u51fb");
            EventTracker.logTotalEvent(this, "\u65b0\u76d8\u8054\u7edc\u603b\u6570\u7edf\u8ba1",
                    "new_house_total", "\u5168\u90e8\u8054\u7edc\u70b9\u51fb");
        }
    }

    private void openWhatsApp() {
        // Checks that the WhatsApp package is installed before building the send link.
        if (AppUtil.INSTANCE.isAppInstalled(this, "com.whatsapp")) {
            try {
                if (detail != null) {
                    Intent intent = new Intent();
                    intent.setPackage("com.whatsapp");
                    intent.setAction("android.intent.action.VIEW");
                    // The send link carries the WhatsApp number and uses the share URL as the
                    // message text.
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + whatsAppMobile + "&text=" + whatsAppUrl));
                    intent.setFlags(0);
                    startActivity(intent);
                }
            } catch (Exception e) {}
        } else {
            // Without WhatsApp, a dialog offers its store page; both buttons cancel the dialog.
            new AlertDialog.Builder(this).setMessage("\u4f7f\u7528\u5730\u6b64\u529f\u80fd\u9700\u5b89\u88ddWhatsApp")
                    .setTitle("\u5b89\u88dd WhatsApp")
                    .setPositiveButton("\u7acb\u5373\u5b89\u88dd", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        dialogInterface.cancel();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        NewHouseDetailActivity.this.startActivity(intent);
                    } catch (Exception e) {}
                }
            }).setNegativeButton("\u4ee5\u5f8c\u5b89\u88dd", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            }).show();
        }
        // Reported with type "2" whether or not WhatsApp was installed or opened.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + detailId);
        params.put("agent_id", "" + agentId);
        params.put("type", "2");
        HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, params, null);
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "\u8be6\u60c5\u9875\u8054\u7edc\u70b9\u51fbW");
        EventTracker.logTotalEvent(this, "\u65b0\u76d8\u8054\u7edc\u603b\u6570\u7edf\u8ba1", "new_house_total",
                "\u5168\u90e8\u8054\u7edc\u70b9\u51fb");
    }

    /**
     * Synchronized, and guarded by isFavoriteRequesting, so a burst of taps sends one request
     * until that request completes or is cancelled.
     */
    private synchronized void toggleFavorite() {
        if (!isFavoriteRequesting) {
            isFavoriteRequesting = true;
            cancelFavoriteTask();
            FavoriteTask task = new FavoriteTask();
            favoriteTask = task;
            // On API 11 and above the task is submitted to AsyncTask's thread pool executor; below
            // that plain execute() is used.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                task.execute(new String[0]);
            }
        }
    }

    private void goBack() {
        finish();
        AppUtil.INSTANCE.overrideExitAnimation(this);
    }

    /**
     * Creates the presenter, the dialogs and the callbacks, then starts the loads. The dialogs
     * come first because the render methods triggered by the loads write into them.
     */
    private void initData() {
        presenter = new NewHouseDetailPresenter();
        shareHelper = new ShareHelper(this);
        adDialog = new AdDialog(this);
        // The id comes from the "id" extra, and every load and report below uses it.
        detailId = JsonUtils.getString(getIntent().getExtras(), "id");
        dealListDialog = new DealListDialog(this);
        layoutDialog = new LayoutDialog(this);
        nearbyDialog = new NearbyDialog(this);
        (paymentDialog = new PaymentDialog(this)).setOnPaymentSelectListener(new PaymentSelectCallback() {
            @Override
            public void onSelected(String selectedPayId, List<String> selectedDiscountIds) {
                // The pick is stored for the pattern screens and a new discount calculation is
                // requested; its result comes back through onDiscountLoaded.
                NewHouseDetailActivity.this.payId = selectedPayId;
                NewHouseDetailActivity.this.discountIds = selectedDiscountIds;
                NewHouseDetailActivity.this.loadDiscount(selectedPayId, selectedDiscountIds);
            }
        });
        // Choosing a seat replaces the unit list with that seat's units, updates the label when
        // the name is non-empty, and closes the popup.
        seatPopup = new SeatPopupWindow(this, new HouseTypeSelectListener<HashMap<String, Object>>() {
            @Override
            public void onSelect(View view, HashMap<String, Object> seat, int position) {
                NewHouseDetailActivity.this.seatPosition = position;
                NewHouseDetailActivity.this.showSeatUnits(seat, true);
                String seatName = JsonUtils.getString(seat, "seat_name");
                if (!TextUtils.isEmpty(seatName)) {
                    NewHouseDetailActivity.this.seatNameText.setText(seatName);
                }
                if (NewHouseDetailActivity.this.seatPopup != null && NewHouseDetailActivity.this.seatPopup.isShowing()) {
                    NewHouseDetailActivity.this.seatPopup.dismiss();
                }
            }
        });
        // The loading overlay is shown on every loading notice, whatever showLoading says, and
        // hidden in onComplete.
        detailCallback = new DetailCallback() {
            @Override
            public void onComplete(String id) {
                NewHouseDetailActivity.this.loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoading(String id, boolean showLoading) {
                NewHouseDetailActivity.this.loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public synchronized void onLoaded(String id, NewHouseDetail detail, boolean fromCache) {
                // Results are drawn only while acceptDetailUpdates is true, and the first result
                // not from cache closes that gate. A cached result followed by a network result
                // are both drawn; anything after that is ignored.
                if (NewHouseDetailActivity.this.acceptDetailUpdates) {
                    NewHouseDetailActivity.this.showDetail(detail);
                    NewHouseDetailActivity.this.calculateSectionOffsets();
                }
                if (!fromCache) {
                    NewHouseDetailActivity.this.acceptDetailUpdates = false;
                }
            }
        };
        // The detail and nearby loads start right away; the extras follow after the delay below.
        presenter.loadDetail(detailId, detailCallback);
        nearbyListener = new NearbyListener();
        presenter.loadNearby(detailId, nearbyListener);
        extraCallback = new ExtraCallback() {
            @Override
            public void onAdLoaded(HashMap<String, String> ad) {
                // An ad is ignored when the activity is finishing, so no dialog opens over a
                // closing window.
                if (!NewHouseDetailActivity.this.isFinishing() && NewHouseDetailActivity.this.adDialog != null) {
                    String image = JsonUtils.getString(ad, "img");
                    String title = JsonUtils.getString(ad, "title");
                    String jumpUrl = JsonUtils.getString(ad, "jump_url");
                    String buttonText = JsonUtils.getString(ad, "button_txt");
                    NewHouseDetailActivity.this.adDialog.setData(image, title, jumpUrl, buttonText);
                    NewHouseDetailActivity.this.adDialog.show();
                }
            }

            @Override
            public void onNewsLoaded(List<EstateNewsItem> news, String title) {
                NewHouseDetailActivity.this.newsTitle = title;
                // The news section and its sticky tab follow whether any news came back; the
                // offsets are recalculated because the section's height changes.
                if (news != null && news.size() > 0) {
                    NewHouseDetailActivity.this.newsAdapter.setItems(news);
                    NewHouseDetailActivity.this.newsSection.setVisibility(View.VISIBLE);
                    NewHouseDetailActivity.this.newsTab.setVisibility(View.VISIBLE);
                } else {
                    NewHouseDetailActivity.this.newsSection.setVisibility(View.GONE);
                    NewHouseDetailActivity.this.newsTab.setVisibility(View.GONE);
                }
                NewHouseDetailActivity.this.calculateSectionOffsets();
            }
        };
        // Extras are requested 200 ms later, and only if the page is still open.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NewHouseDetailActivity.this.isFinishing()) {
                    NewHouseDetailActivity.this.presenter.loadExtras(NewHouseDetailActivity.this.detailId,
                            NewHouseDetailActivity.this.extraCallback);
                }
            }
        }, 200L);
    }

    private void showNewsPush(Bundle bundle) {
        // Only a page opened with "is_push" equal to "1" shows the dialog, for the article in the
        // "news_id" extra.
        String isPush = JsonUtils.getString(getIntent().getExtras(), "is_push");
        if (!TextUtils.isEmpty(isPush) && isPush.equals("1")) {
            String newsId = JsonUtils.getString(getIntent().getExtras(), "news_id");
            new NewsPushDialog(this, bundle, detailId).show(newsId, false);
            EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                    "\u65b0\u76d8\u65b0\u95fb\u63a8\u9001\u70b9\u51fb");
        }
    }

    /**
     * Binds every view and points most click listeners at this activity's onClick. It also
     * installs the banner page listener and the scroll listener that keep the banner tabs, title
     * bar and sticky tabs in step.
     */
    private void initViews() {
        final View statusBarView = findViewById(2131299571);
        // From API 21 a status-bar spacer view is shown and sized to the status bar, and that
        // height joins the scroll math; on earlier versions the spacer is hidden and the height
        // counts as 0.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBarView);
            statusBarHeight = ScreenUtils.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
            statusBarView.setVisibility(View.GONE);
        }
        titleBar = (RelativeLayout) findViewById(2131298267);
        (backButton = (ImageView) findViewById(2131297151)).setOnClickListener(this);
        (shareButton = (ImageView) findViewById(2131297239)).setOnClickListener(this);
        (favoriteButton = (ImageView) findViewById(2131297103)).setOnClickListener(this);
        titleContentLayout = (LinearLayout) findViewById(2131297557);
        toolbarTitleText = (TextView) findViewById(2131299002);
        toolbarSubtitleText = (TextView) findViewById(2131298997);
        (recentViewText = (TextView) findViewById(2131298851)).setTag("0");
        popularityText = (TextView) findViewById(2131298852);
        popularityLayout = (LinearLayout) findViewById(2131297433);
        stickyTabLayout = (LinearLayout) findViewById(2131297556);
        overviewTab = (RelativeLayout) findViewById(2131298270);
        overviewTabText = (TextView) findViewById(2131298999);
        overviewTabLine = findViewById(2131299541);
        discountTab = (RelativeLayout) findViewById(2131298269);
        discountTabText = (TextView) findViewById(2131298996);
        discountTabLine = findViewById(2131299540);
        summaryTab = (RelativeLayout) findViewById(2131298271);
        summaryTabText = (TextView) findViewById(2131299000);
        summaryTabLine = findViewById(2131299542);
        (newsTab = (RelativeLayout) findViewById(2131298272)).setVisibility(View.GONE);
        newsTabText = (TextView) findViewById(2131299003);
        newsTabLine = findViewById(2131299543);
        nearbyTab = (RelativeLayout) findViewById(2131298273);
        nearbyTabText = (TextView) findViewById(2131299004);
        nearbyTabLine = findViewById(2131299544);
        dealTab = (RelativeLayout) findViewById(2131298268);
        dealTabText = (TextView) findViewById(2131298995);
        dealTabLine = findViewById(2131299539);
        overviewTab.setOnClickListener(this);
        discountTab.setOnClickListener(this);
        summaryTab.setOnClickListener(this);
        newsTab.setOnClickListener(this);
        nearbyTab.setOnClickListener(this);
        dealTab.setOnClickListener(this);
        bannerIndicatorLayout = (LinearLayout) findViewById(2131297420);
        bannerIndexText = (TextView) findViewById(2131298831);
        bannerTotalText = (TextView) findViewById(2131298834);
        (bannerPager = (ViewPager) findViewById(2131299593)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the position, the index text and, when the tab row is visible, the
                // highlighted banner tab in step with swipes.
                NewHouseDetailActivity.this.bannerPosition = position;
                NewHouseDetailActivity.this.bannerIndexText.setText("" + (NewHouseDetailActivity.this.bannerPosition + 1));
                if (NewHouseDetailActivity.this.bannerTabsLayout.getVisibility() == 0) {
                    // Turns a page position into a tab using the page order VR, video, photos.
                    // With 2 VR and 3 video pages, positions 0 to 1 are VR, 2 to 4 video, and 5
                    // onward photos.
                    if (position >= NewHouseDetailActivity.this.vrCount + NewHouseDetailActivity.this.videoCount) {
                        NewHouseDetailActivity.this.selectBannerTab(2);
                    } else if (NewHouseDetailActivity.this.vrCount > 0
                            && (NewHouseDetailActivity.this.vrCount <= 0 || position < NewHouseDetailActivity.this.vrCount)) {
                        NewHouseDetailActivity.this.selectBannerTab(0);
                    } else {
                        NewHouseDetailActivity.this.selectBannerTab(1);
                    }
                }
                EventTracker.logEvent(NewHouseDetailActivity.this.context, "\u65b0\u76d8\u8be6\u60c5",
                        "new_house_detail", "\u56fe\u50cf\u9884\u89c8\u6ed1\u52a8");
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        // The banner height is read from resources rather than measured, so it is available before
        // the first layout pass.
        bannerHeight = getResources().getDimension(2131171192);
        (scrollView = (ObservableScrollView) findViewById(2131298403))
                .setOnObservedScrollChangeListener(new OnObservedScrollListener() {
            @Override
            public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title bar turns opaque once the scroll passes the banner height minus the
                // status bar and title bar heights plus the title text height. A 700 px banner, 60
                // px status bar, 150 px title bar and 50 px title text give a threshold of 540.
                if (scrollY >= NewHouseDetailActivity.this.bannerHeight - NewHouseDetailActivity.this.statusBarHeight
                        - NewHouseDetailActivity.this.titleBar.getHeight() + NewHouseDetailActivity.this.toolbarTitleText.getHeight()) {
                    NewHouseDetailActivity.this.backButton.setImageResource(2131231185);
                    NewHouseDetailActivity.this.backButton.setBackgroundResource(2131231118);
                    NewHouseDetailActivity.this.shareButton.setImageResource(2131231655);
                    NewHouseDetailActivity.this.titleContentLayout.setBackgroundResource(0);
                    NewHouseDetailActivity.this.titleBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    statusBarView.setBackgroundColor(Color.WHITE);
                    NewHouseDetailActivity.this.toolbarTitleText.setVisibility(View.VISIBLE);
                    NewHouseDetailActivity.this.toolbarSubtitleText.setVisibility(View.VISIBLE);
                    // Recorded so that updateFavoriteIcon, called at the end of this listener,
                    // picks the icons for the opaque bar.
                    NewHouseDetailActivity.this.isTitleBarTransparent = false;
                } else {
                    NewHouseDetailActivity.this.backButton.setImageResource(2131231849);
                    NewHouseDetailActivity.this.backButton.setBackgroundResource(2131231116);
                    NewHouseDetailActivity.this.shareButton.setImageResource(2131232259);
                    NewHouseDetailActivity.this.titleContentLayout.setBackgroundResource(2131232145);
                    NewHouseDetailActivity.this.titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    statusBarView.setBackgroundColor(Color.TRANSPARENT);
                    NewHouseDetailActivity.this.toolbarTitleText.setVisibility(View.GONE);
                    NewHouseDetailActivity.this.toolbarSubtitleText.setVisibility(View.GONE);
                    NewHouseDetailActivity.this.isTitleBarTransparent = true;
                }
                // While the discount section is visible, the sticky tabs appear once the discount
                // section reaches the bottom of the status bar, title bar and sticky bar together.
                if (NewHouseDetailActivity.this.discountSection.getVisibility() == 0) {
                    if (NewHouseDetailActivity.this.discountOffset > 0 && scrollY >= NewHouseDetailActivity.this.discountOffset
                            - NewHouseDetailActivity.this.statusBarHeight - NewHouseDetailActivity.this.titleBar.getHeight()
                            - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                        NewHouseDetailActivity.this.stickyTabLayout.setVisibility(View.VISIBLE);
                        // Sections are tested from the bottom of the page upward, so the deepest
                        // section already reached is highlighted; the deal section also has to be
                        // visible.
                        if (NewHouseDetailActivity.this.dealSection.getVisibility() == 0 && NewHouseDetailActivity.this.dealOffset > 0
                                && scrollY >= NewHouseDetailActivity.this.dealOffset - NewHouseDetailActivity.this.statusBarHeight
                                - NewHouseDetailActivity.this.titleBar.getHeight() - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                            NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                            // Called with scroll set to false, so only the tab styling changes and
                            // the scroll position is left alone.
                            activity.selectTab(activity.dealTabText, NewHouseDetailActivity.this.dealTabLine,
                                    NewHouseDetailActivity.this.dealOffset, false);
                        } else if (NewHouseDetailActivity.this.nearbyOffset > 0 && scrollY >= NewHouseDetailActivity.this.nearbyOffset
                                - NewHouseDetailActivity.this.statusBarHeight - NewHouseDetailActivity.this.titleBar.getHeight()
                                - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                            NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                            activity.selectTab(activity.nearbyTabText, NewHouseDetailActivity.this.nearbyTabLine,
                                    NewHouseDetailActivity.this.nearbyOffset, false);
                        } else if (NewHouseDetailActivity.this.newsOffset > 0 && scrollY >= NewHouseDetailActivity.this.newsOffset
                                - NewHouseDetailActivity.this.statusBarHeight - NewHouseDetailActivity.this.titleBar.getHeight()
                                - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                            NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                            activity.selectTab(activity.newsTabText, NewHouseDetailActivity.this.newsTabLine,
                                    NewHouseDetailActivity.this.newsOffset, false);
                        } else if (NewHouseDetailActivity.this.summarySection.getVisibility() == 0
                                && NewHouseDetailActivity.this.summaryOffset > 0 && scrollY >= NewHouseDetailActivity.this.summaryOffset
                                - NewHouseDetailActivity.this.statusBarHeight - NewHouseDetailActivity.this.titleBar.getHeight()
                                - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                            NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                            activity.selectTab(activity.summaryTabText, NewHouseDetailActivity.this.summaryTabLine,
                                    NewHouseDetailActivity.this.summaryOffset, false);
                        } else {
                            // Between the discount section and the summary, the discount tab is
                            // highlighted.
                            NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                            activity.selectTab(activity.discountTabText, NewHouseDetailActivity.this.discountTabLine,
                                    NewHouseDetailActivity.this.discountOffset, false);
                        }
                    } else {
                        NewHouseDetailActivity.this.stickyTabLayout.setVisibility(View.GONE);
                    }
                } else if (NewHouseDetailActivity.this.summaryOffset > 0 && scrollY >= NewHouseDetailActivity.this.summaryOffset
                        - NewHouseDetailActivity.this.statusBarHeight - NewHouseDetailActivity.this.titleBar.getHeight()
                        - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                    // Without a discount section, the summary offset decides when the sticky tabs
                    // appear, and summary is the default highlight.
                    NewHouseDetailActivity.this.stickyTabLayout.setVisibility(View.VISIBLE);
                    if (NewHouseDetailActivity.this.dealSection.getVisibility() == 0 && NewHouseDetailActivity.this.dealOffset > 0
                            && scrollY >= NewHouseDetailActivity.this.dealOffset - NewHouseDetailActivity.this.statusBarHeight
                            - NewHouseDetailActivity.this.titleBar.getHeight() - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                        NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                        activity.selectTab(activity.dealTabText, NewHouseDetailActivity.this.dealTabLine,
                                NewHouseDetailActivity.this.dealOffset, false);
                    } else if (NewHouseDetailActivity.this.nearbyOffset > 0 && scrollY >= NewHouseDetailActivity.this.nearbyOffset
                            - NewHouseDetailActivity.this.statusBarHeight - NewHouseDetailActivity.this.titleBar.getHeight()
                            - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                        NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                        activity.selectTab(activity.nearbyTabText, NewHouseDetailActivity.this.nearbyTabLine,
                                NewHouseDetailActivity.this.nearbyOffset, false);
                    } else if (NewHouseDetailActivity.this.newsOffset > 0 && scrollY >= NewHouseDetailActivity.this.newsOffset
                            - NewHouseDetailActivity.this.statusBarHeight - NewHouseDetailActivity.this.titleBar.getHeight()
                            - NewHouseDetailActivity.this.stickyTabLayout.getHeight()) {
                        NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                        activity.selectTab(activity.newsTabText, NewHouseDetailActivity.this.newsTabLine,
                                NewHouseDetailActivity.this.newsOffset, false);
                    } else {
                        NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                        activity.selectTab(activity.summaryTabText, NewHouseDetailActivity.this.summaryTabLine,
                                NewHouseDetailActivity.this.summaryOffset, false);
                    }
                } else {
                    // The sticky bar is hidden above the first tracked section.
                    NewHouseDetailActivity.this.stickyTabLayout.setVisibility(View.GONE);
                }
                // The viewer-count tip is tried each time the sticky bar is visible; showViewerTip
                // lets it play only once.
                if (NewHouseDetailActivity.this.stickyTabLayout.getVisibility() == 0) {
                    NewHouseDetailActivity.this.showViewerTip();
                }
                NewHouseDetailActivity.this.updateFavoriteIcon();
            }
        });
        bannerTabsLayout = (LinearLayout) findViewById(2131297419);
        vrTabText = (TextView) findViewById(2131298836);
        videoTabText = (TextView) findViewById(2131298835);
        photoTabText = (TextView) findViewById(2131298832);
        vrTabText.setOnClickListener(this);
        videoTabText.setOnClickListener(this);
        photoTabText.setOnClickListener(this);
        headerInfoLayout = (LinearLayout) findViewById(2131297421);
        nameText = (TextView) findViewById(2131299144);
        subtitleText = (TextView) findViewById(2131298963);
        saleStatusText = (TextView) findViewById(2131299313);
        tagsLayout = (LinearLayout) findViewById(2131297845);
        firstTagText = (TextView) findViewById(2131299381);
        secondTagText = (TextView) findViewById(2131299383);
        thirdTagText = (TextView) findViewById(2131299385);
        fourthTagText = (TextView) findViewById(2131299387);
        headerPriceTitleText = (TextView) findViewById(2131299406);
        headerPriceValueText = (TextView) findViewById(2131299408);
        headerPriceUnitText = (TextView) findViewById(2131299407);
        findViewById(2131297438).setOnClickListener(this);
        areaNameText = (TextView) findViewById(2131298823);
        areaValueText = (TextView) findViewById(2131298824);
        unitCountNameText = (TextView) findViewById(2131299317);
        unitCountValueText = (TextView) findViewById(2131299318);
        priceRangeNameText = (TextView) findViewById(2131299253);
        priceRangeValueText = (TextView) findViewById(2131299258);
        completionNameText = (TextView) findViewById(2131299179);
        completionValueText = (TextView) findViewById(2131299180);
        layoutNameText = (TextView) findViewById(2131298817);
        layoutValueText = (TextView) findViewById(2131298818);
        (layoutMoreText = (TextView) findViewById(2131298816)).setOnClickListener(this);
        regionLayout = (LinearLayout) findViewById(2131297411);
        layoutRow = (RelativeLayout) findViewById(2131298214);
        // Underlines the "more" link text and smooths its edges.
        layoutMoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        layoutMoreText.getPaint().setAntiAlias(true);
        addressText = (TextView) findViewById(2131298790);
        regionText = (TextView) findViewById(2131298791);
        discountSection = (LinearLayout) findViewById(2131297520);
        (discountEditLayout = (LinearLayout) findViewById(2131297675)).setOnClickListener(this);
        (discountLayout = (RelativeLayout) findViewById(2131298236)).setOnClickListener(this);
        discountNameText = (TextView) findViewById(2131298873);
        discountValueText = (TextView) findViewById(2131298874);
        discountRateText = (TextView) findViewById(2131298872);
        discountDivider = findViewById(2131297448);
        (extraDiscountLayout = (RelativeLayout) findViewById(2131298235)).setOnClickListener(this);
        extraDiscountNameText = (TextView) findViewById(2131298870);
        extraDiscountValueText = (TextView) findViewById(2131298871);
        extraDiscountRateText = (TextView) findViewById(2131298869);
        priceText = (TextView) findViewById(2131298955);
        priceTitleText = (TextView) findViewById(2131298956);
        finalPriceText = (TextView) findViewById(2131298990);
        finalPriceNameText = (TextView) findViewById(2131298991);
        freeSendValueText = (TextView) findViewById(2131298988);
        freeSendNameText = (TextView) findViewById(2131298989);
        seatSection = (LinearLayout) findViewById(2131297815);
        seatNameText = (TextView) findViewById(2131299336);
        unitListLayout = (LinearLayout) findViewById(2131297816);
        (seatFilterLayout = (RelativeLayout) findViewById(2131298341)).setOnClickListener(this);
        (saleListMoreText = (TextView) findViewById(2131299109)).setOnClickListener(this);
        patternSection = (LinearLayout) findViewById(2131297723);
        patternTabsLayout = (LinearLayout) findViewById(2131297814);
        findViewById(2131297724).setOnClickListener(this);
        findViewById(2131299110).setOnClickListener(this);
        RecyclerView patternRecyclerView = (RecyclerView) findViewById(2131298154);
        // The layout manager refuses vertical scrolling, so the list lays out all its items inside
        // the outer scroll view, which does the scrolling; the news and recommendation lists below
        // do the same.
        patternRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        patternRecyclerView.setItemAnimator(new DefaultItemAnimator());
        patternRecyclerView.setAdapter(patternAdapter = new PatternUnitAdapter());
        patternAdapter.setOnItemClickListener(new HouseTypeSelectListener<PatternUnit>() {
            @Override
            public void onSelect(View view, PatternUnit unit, int position) {
                NewHouseDetailActivity.this.openPatternUnit(unit);
            }
        });
        summarySection = (LinearLayout) findViewById(2131297839);
        summaryRowsLayout = (LinearLayout) findViewById(2131297840);
        (summaryMoreText = (TextView) findViewById(2131299114)).setOnClickListener(this);
        newsSection = (LinearLayout) findViewById(2131297714);
        (newsMoreLayout = (LinearLayout) findViewById(2131297716)).setOnClickListener(this);
        findViewById(2131299113).setOnClickListener(this);
        RecyclerView newsRecyclerView = (RecyclerView) findViewById(2131298151);
        newsRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsRecyclerView.setAdapter(newsAdapter = new NewHouseNewsListAdapter());
        newsAdapter.setClickListener(new OnItemClickListener<EstateNewsItem>() {
            @Override
            public void onItemClick(View view, EstateNewsItem news, int position) {
                NewHouseDetailActivity.this.openNewsDetail(news);
            }
        });
        facilitiesSection = (LinearLayout) findViewById(2131297668);
        (facilitiesLayout = (RelativeLayout) findViewById(2131298215)).setOnClickListener(this);
        schoolNetText = (TextView) findViewById(2131299322);
        mtrText = (TextView) findViewById(2131299368);
        (mapAroundLayout = (LinearLayout) findViewById(2131297415)).setOnClickListener(this);
        mapImage = (ImageView) findViewById(2131297038);
        schoolNetLayout = (LinearLayout) findViewById(2131297416);
        mtrLayout = (LinearLayout) findViewById(2131297417);
        (districtPriceSection = (LinearLayout) findViewById(2131297750)).setVisibility(View.GONE);
        districtMapImage = (ImageView) findViewById(2131297225);
        (districtPriceLayout = (RelativeLayout) findViewById(2131298336)).setOnClickListener(this);
        districtNameText = (TextView) findViewById(2131299374);
        districtMinPriceText = (TextView) findViewById(2131299304);
        districtMaxPriceText = (TextView) findViewById(2131299305);
        averagePriceMarker = (LinearLayout) findViewById(2131297786);
        dealSection = (LinearLayout) findViewById(2131297486);
        dealChartTitle = (TextView) findViewById(2131298914);
        averagePriceText = (TextView) findViewById(2131298910);
        (dealMoreLayout = (LinearLayout) findViewById(2131297487)).setOnClickListener(this);
        dealChart = (DealCombinedChart) findViewById(2131296629);
        (sameAreaTab = (TextView) findViewById(2131299320)).getPaint().setFakeBoldText(true);
        sameAreaTab.setOnClickListener(this);
        (samePriceTab = (TextView) findViewById(2131299344)).setOnClickListener(this);
        RecyclerView houseRecyclerView = (RecyclerView) findViewById(2131298153);
        houseRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        houseRecyclerView.setItemAnimator(new DefaultItemAnimator());
        houseRecyclerView.setAdapter(houseListAdapter = new NewHouseListAdapter());
        houseListAdapter.setItemClickListener(new HouseTypeSelectListener<NewHouseItem>() {
            @Override
            public void onSelect(View view, NewHouseItem house, int position) {
                NewHouseDetailActivity.this.openHouseDetail(house);
            }
        });
        recommendSection = (LinearLayout) findViewById(2131297795);
        (contactShadow = findViewById(2131299518)).setVisibility(View.VISIBLE);
        (contactPanel = (RelativeLayout) findViewById(2131298219)).setVisibility(View.VISIBLE);
        agencyNameText = (TextView) findViewById(2131298792);
        companyText = (TextView) findViewById(2131298796);
        avatarImage = (ImageView) findViewById(2131297040);
        findViewById(2131297064).setOnClickListener(this);
        findViewById(2131298223).setOnClickListener(this);
        (callButton = (LinearLayout) findViewById(2131297848)).setOnClickListener(this);
        (consultButton = (LinearLayout) findViewById(2131297887)).setOnClickListener(this);
        consultIcon = (ImageView) findViewById(2131297270);
        consultText = (TextView) findViewById(2131299488);
        (simpleCallButton = (LinearLayout) findViewById(2131297849)).setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(2131297759);
        normalStyleLayout = (RelativeLayout) findViewById(2131298227);
        simpleStyleLayout = (RelativeLayout) findViewById(2131298228);
        simpleContactPanel = (RelativeLayout) findViewById(2131298220);
        // The contact panel starts visible; showContact decides its visibility after the first
        // render.
        contactPanel.setVisibility(View.VISIBLE);
        simpleAgencyNameText = (TextView) findViewById(2131298793);
        simpleCompanyText = (TextView) findViewById(2131298797);
        simpleAvatarImage = (ImageView) findViewById(2131297041);
        findViewById(2131297065).setOnClickListener(this);
        (simpleConsultButton = (LinearLayout) findViewById(2131297888)).setOnClickListener(this);
        simpleConsultIcon = (ImageView) findViewById(2131297271);
        simpleConsultText = (TextView) findViewById(2131299489);
        consultCountText = (TextView) findViewById(2131299490);
        viewerCountText = (TextView) findViewById(2131299091);
        (viewerCountLayout = (RelativeLayout) findViewById(2131298294)).setVisibility(View.GONE);
    }

    /**
     * Opens in-app chat with the target uid and name for this development. The mobile and WhatsApp
     * URL are added only when they are non-empty.
     */
    private void openChat() {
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
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "\u5373\u6642\u901a\u8a0a");
    }

    /**
     * Opens another instance of this page for a recommended house, identified by its id; any
     * failure is swallowed.
     */
    private void openHouseDetail(NewHouseItem house) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", house.getId());
            intent.putExtras(bundle);
            intent.setClass(this, NewHouseDetailActivity.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens a news article, forwarding the news id along with the contact fields captured in
     * showContact.
     */
    private void openNewsDetail(EstateNewsItem news) {
        if (news != null) {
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
                bundle.putString("news_id", "" + news.getId());
                bundle.putString("company_name", "" + companyName);
                bundle.putString("ui_style", "" + uiStyle);
                bundle.putBoolean("is_im", isIm);
                bundle.putString("target_uid", "" + targetUid);
                bundle.putString("target_name", "" + targetName);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {}
        }
    }

    /**
     * Opens the news list with the title delivered alongside the news and the same contact fields.
     */
    private void openNewsList() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, NewHouseNewsListActivity.class);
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
            bundle.putString("news_title", "" + newsTitle);
            bundle.putString("company_name", "" + companyName);
            bundle.putString("ui_style", "" + uiStyle);
            bundle.putBoolean("is_im", isIm);
            bundle.putString("target_uid", "" + targetUid);
            bundle.putString("target_name", "" + targetName);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the sale list for one seat and unit, passing every seat, the seat position from the
     * popup and the free-gift values. The click is logged even if starting the screen fails.
     */
    private void openSaleList(String seatId, String unitValue, int unitPosition) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("detail_id", "" + detailId);
            bundle.putString("seat_id", "" + seatId);
            bundle.putString("unit_value", "" + unitValue);
            bundle.putString("free_send", "" + freeSend);
            bundle.putString("free_send_text", "" + freeSendText);
            bundle.putString("sale_status", "" + saleStatus);
            bundle.putString("sale_status_value", "" + saleStatusValue);
            bundle.putString("agent_num", "" + agentNum);
            bundle.putString("agency_name", "" + agencyName);
            bundle.putString("agency_mobile", "" + agencyMobile);
            bundle.putInt("seat_position", seatPosition);
            bundle.putInt("unit_position", unitPosition);
            bundle.putSerializable("unit_list", (Serializable) seatList);
            bundle.putString("whats_app_url", "" + whatsAppUrl);
            bundle.putString("whats_app_mobile", "" + whatsAppMobile);
            bundle.putString("avatar", "" + avatar);
            bundle.putString("contacts", "" + contacts);
            bundle.putString("company_name", "" + companyName);
            bundle.putString("ui_style", "" + uiStyle);
            bundle.putBoolean("is_im", isIm);
            bundle.putString("target_uid", "" + targetUid);
            bundle.putString("target_name", "" + targetName);
            intent.putExtras(bundle);
            intent.setClass(this, NewHouseDetailSaleListActivity.class);
            startActivity(intent);
        } catch (Exception e) {}
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "\u9500\u552e\u60c5\u51b5\u70b9\u51fb");
    }

    /**
     * Opens the full summary with two fixed lists of info items. Unlike showSummary, the items are
     * added without filtering, so empty or null items are included.
     */
    private void openSummary() {
        try {
            if (detail != null) {
                Bundle bundle = new Bundle();
                ArrayList<InfoItem> firstList = new ArrayList<>();
                firstList.add(detail.getDeveloper());
                firstList.add(detail.getPropertyManagement());
                firstList.add(detail.getSalesAgent());
                firstList.add(detail.getTotalUnits());
                firstList.add(detail.getTotalBlocks());
                firstList.add(detail.getFloors());
                firstList.add(detail.getLandLease());
                firstList.add(detail.getOccupationDate());
                firstList.add(detail.getHandoverDate());
                bundle.putSerializable("list_one", firstList);
                ArrayList<InfoItem> secondList = new ArrayList<>();
                secondList.add(detail.getFacilities());
                secondList.add(detail.getParking());
                secondList.add(detail.getSchoolNet());
                secondList.add(detail.getFinishing());
                secondList.add(detail.getTransport());
                secondList.add(detail.getSurroundings());
                secondList.add(detail.getRegulations());
                secondList.add(detail.getFeatures());
                bundle.putSerializable("list_two", secondList);
                bundle.putSerializable("web_site", detail.getWebsite());
                bundle.putSerializable("remark", detail.getRemark());
                bundle.putString("share_content", shareContent);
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
                bundle.putString("company_name", "" + companyName);
                bundle.putString("ui_style", "" + uiStyle);
                bundle.putBoolean("is_im", isIm);
                bundle.putString("target_uid", "" + targetUid);
                bundle.putString("target_name", "" + targetName);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, NewHouseDetailSummaryActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {}
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "\u697c\u76d8\u66f4\u591a\u4fe1\u606f\u70b9\u51fb");
    }

    private void openLoanCalculator() {
        try {
            Bundle bundle = new Bundle();
            // The loan calculator is opened with a fixed "money" value of 100.
            bundle.putInt("money", 100);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, LoansCalculateActivity.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * The coordinates are sent as strings; without a detail the bundle is empty.
     */
    private void openMapAround() {
        try {
            Bundle bundle = new Bundle();
            if (detail != null) {
                bundle.putString("latitude", "" + detail.getAddress().getLatitude());
                bundle.putString("longitude", "" + detail.getAddress().getLongitude());
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, MapAroundActivity.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the district price map with the district id as a string; without a detail the bundle
     * is empty.
     */
    private void openMapPrice() {
        try {
            Bundle bundle = new Bundle();
            if (detail != null) {
                bundle.putString("district_id", "" + detail.getAddress().getDistrictId());
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, MapNewHouseActivity.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the pattern overview. The pay list and discount id list are added only when present,
     * and pay_id is "" if no plan was ever picked.
     */
    private void openPattern() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, NewHouseDetailPatternActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("agent_num", "" + agentNum);
            bundle.putString("agency_name", "" + agencyName);
            bundle.putString("agency_mobile", "" + agencyMobile);
            bundle.putString("detail_id", "" + detailId);
            bundle.putString("agent_id", "" + agentId);
            bundle.putString("whats_app_url", "" + whatsAppUrl);
            bundle.putString("whats_app_mobile", "" + whatsAppMobile);
            bundle.putString("avatar", "" + avatar);
            bundle.putString("free_send", "" + freeSend);
            bundle.putString("free_send_text", "" + freeSendText);
            bundle.putString("identity_tag", "" + identityTag);
            bundle.putString("contacts", "" + contacts);
            bundle.putString("share_content", shareContent);
            bundle.putString("company_name", "" + companyName);
            bundle.putString("ui_style", "" + uiStyle);
            NewHouseDetail currentDetail = detail;
            if (currentDetail != null && currentDetail.getPayList() != null) {
                bundle.putSerializable("pay_list", (Serializable) detail.getPayList());
            }
            bundle.putString("pay_id", "" + payId);
            List<String> selectedDiscountIds = discountIds;
            if (selectedDiscountIds != null) {
                bundle.putSerializable("discount_id_list", (Serializable) selectedDiscountIds);
            }
            bundle.putBoolean("is_im", isIm);
            bundle.putString("target_uid", "" + targetUid);
            bundle.putString("target_name", "" + targetName);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens one pattern unit with its seat id and unit value plus the same payment selection and
     * contact fields that openPattern sends.
     */
    private void openPatternUnit(PatternUnit unit) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, NewHouseDetailPatternUnitActivity.class);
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
            bundle.putString("seat_id", "" + unit.getSeatId());
            bundle.putString("unit_value", "" + unit.getUnitValue());
            bundle.putString("free_send", "" + freeSend);
            bundle.putString("free_send_text", "" + freeSendText);
            bundle.putString("share_content", shareContent);
            bundle.putString("company_name", "" + companyName);
            bundle.putString("ui_style", "" + uiStyle);
            NewHouseDetail currentDetail = detail;
            if (currentDetail != null && currentDetail.getPayList() != null) {
                bundle.putSerializable("pay_list", (Serializable) detail.getPayList());
            }
            bundle.putString("pay_id", "" + payId);
            List<String> selectedDiscountIds = discountIds;
            if (selectedDiscountIds != null) {
                bundle.putSerializable("discount_id_list", (Serializable) selectedDiscountIds);
            }
            bundle.putString("contacts", "" + contacts);
            bundle.putBoolean("is_im", isIm);
            bundle.putString("target_uid", "" + targetUid);
            bundle.putString("target_name", "" + targetName);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * The album opens at this group and at the photo's index within it. It also receives the VR
     * and video lists, so it can show every kind of media.
     */
    private void openPhotoAlbum(String imageName, int position, List<HashMap<String, Object>> imageGroups) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("img_name", imageName);
            bundle.putInt("img_position", position);
            bundle.putSerializable("img_list", (Serializable) imageGroups);
            List<VrItem> vrItems = this.vrList;
            if (vrItems != null) {
                bundle.putSerializable("vr_list", (Serializable) vrItems);
            }
            List<VideoItem> videoItems = this.videoList;
            if (videoItems != null) {
                bundle.putSerializable("video_list", (Serializable) videoItems);
            }
            bundle.putString("vr_name", "" + vrName);
            bundle.putString("video_name", "" + videoName);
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
            bundle.putString("share_content", shareContent);
            bundle.putString("company_name", "" + companyName);
            bundle.putString("ui_style", "" + uiStyle);
            bundle.putBoolean("is_im", isIm);
            bundle.putString("target_uid", "" + targetUid);
            bundle.putString("target_name", "" + targetName);
            intent.putExtras(bundle);
            intent.setClass(this, PhotoAlbumActivity.class);
            startActivity(intent);
        } catch (Exception e) {}
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "\u56fe\u50cf\u9884\u89c8\u9875\u70b9\u51fb");
    }

    /**
     * Sends the video group's name as img_name, so the album opens at the video group at this
     * index, with the photo groups taken from the detail.
     */
    private void openVideoAlbum(int position) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("img_name", videoName);
            bundle.putInt("img_position", position);
            List<VrItem> vrItems = this.vrList;
            if (vrItems != null) {
                bundle.putSerializable("vr_list", (Serializable) vrItems);
            }
            List<VideoItem> videoItems = this.videoList;
            if (videoItems != null) {
                bundle.putSerializable("video_list", (Serializable) videoItems);
            }
            NewHouseDetail currentDetail = detail;
            if (currentDetail != null) {
                bundle.putSerializable("img_list", (Serializable) currentDetail.getImageGroups());
            }
            bundle.putString("vr_name", "" + vrName);
            bundle.putString("video_name", "" + videoName);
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
            bundle.putString("share_content", shareContent);
            bundle.putString("company_name", "" + companyName);
            bundle.putString("ui_style", "" + uiStyle);
            bundle.putBoolean("is_im", isIm);
            bundle.putString("target_uid", "" + targetUid);
            bundle.putString("target_name", "" + targetName);
            intent.putExtras(bundle);
            intent.setClass(this, PhotoAlbumActivity.class);
            startActivity(intent);
        } catch (Exception e) {}
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "\u89c6\u9891\u9884\u89c8\u70b9\u51fb");
    }

    /**
     * Opens the VR viewer with the item's URL and title plus the contact and share fields.
     */
    private void openVr(String url, String title) {
        try {
            Intent intent = new Intent();
            intent.setClass(this, NewHouseVrActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", title);
            bundle.putString("whats_app_url", whatsAppUrl);
            bundle.putString("agency_mobile", agencyMobile);
            bundle.putString("whats_app_mobile", whatsAppMobile);
            bundle.putString("share_content", shareContent);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {}
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "vr\u9884\u89c8\u70b9\u51fb");
    }

    /**
     * The result comes back through onDiscountLoaded, because this activity is passed as the
     * callback.
     */
    private void loadDiscount(String selectedPayId, List<String> selectedDiscountIds) {
        presenter.loadDiscount(detailId, selectedPayId, selectedDiscountIds, this);
    }

    /**
     * The id argument is not used. The dialog gets the facility map, and the facilities row is
     * hidden when both the school net and the MTR text are empty.
     */
    private void showNearbyFacilities(String id, HashMap<String, List<String>> facilities, String schoolNet, String mtr) {
        nearbyDialog.setData(facilities);
        if (!TextUtils.isEmpty(schoolNet)) {
            schoolNetText.setText(schoolNet);
            schoolNetLayout.setVisibility(View.VISIBLE);
        } else {
            schoolNetLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mtr)) {
            mtrText.setText(mtr);
            mtrLayout.setVisibility(View.VISIBLE);
        } else {
            mtrLayout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mtr) && TextUtils.isEmpty(schoolNet)) {
            facilitiesLayout.setVisibility(View.GONE);
        } else {
            facilitiesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the message and permission callbacks and the call monitor. onCreate runs it before
     * initData, and callPhone depends on callMonitor having been created here.
     */
    private void initListeners() {
        // The message handler ignores every message.
        setMessageListener(new MessageListener() {
            @Override
            public void handleMessage(Message message) {}
        });
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onDenied(int requestCode, String... permissions) {
                // Request code 1000 is the one whose grant places the call to the agency mobile.
                if (requestCode == 1000) {
                    EventTracker.logEvent(NewHouseDetailActivity.this.context, "\u6743\u9650", "permission",
                            "\u62d2\u7d55\u6b0a\u9650");
                }
            }

            @Override
            public void onGranted(int requestCode) {
                if (requestCode == 1000) {
                    NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                    activity.callPhone(activity.agencyMobile);
                }
            }

            @Override
            public void onNeverAskAgain(int requestCode, String... permissions) {
                // Passes on any request code; the settings dialog acts only for 1100.
                NewHouseDetailActivity.this.showPermissionSettingDialog(requestCode);
            }
        });
        (callMonitor = new CallStateMonitor(getApplicationContext())).setListener(new PhoneReceiver.OnCallStateChangedListener() {
            @Override
            public void onCallStateChanged(int state) {
                // State 2 records the start time. State 0 while monitoring stops the monitor and
                // reports the duration. Other states are ignored.
                if (state != 0) {
                    if (state == 2) {
                        NewHouseDetailActivity.this.callStartTime = System.currentTimeMillis();
                    }
                } else if (NewHouseDetailActivity.this.isCallMonitoring) {
                    NewHouseDetailActivity.this.callMonitor.stop();
                    NewHouseDetailActivity.this.isCallMonitoring = false;
                    NewHouseDetailActivity.this.reportCallDuration();
                }
            }
        });
    }

    /**
     * Sends one stay record: the start in seconds, two fixed codes, the id, the elapsed seconds
     * and the three click counters. A start at 1,000,000 ms and a report at 1,045,900 ms send
     * "1000" and "45".
     */
    private void reportStayTime() {
        // Nothing is sent without an id.
        if (!TextUtils.isEmpty(detailId)) {
            EventTracker2.report("" + stayStartTime / 1000L, "3", "2", detailId,
                    "" + (System.currentTimeMillis() - stayStartTime) / 1000L, "" + chatClickCount, "" + callClickCount,
                    "" + whatsAppClickCount);
        }
    }

    /**
     * Highlights one sticky tab, scrolling to its section first when scroll is true. Clicks pass
     * true, and the scroll listener passes false.
     */
    private void selectTab(TextView tabText, View tabLine, int offset, boolean scroll) {
        if (scroll) {
            // The scroll target puts the section just under the status bar, title bar and sticky
            // bar. An offset of 1120 with 60, 150 and 120 gives 790; a result of 0 or less scrolls
            // to the top, as the overview tab's offset of 0 does.
            int scrollY = offset - statusBarHeight - titleBar.getHeight() - stickyTabLayout.getHeight();
            if (scrollY > 0) {
                scrollView.smoothScrollTo(0, scrollY);
            } else {
                scrollView.smoothScrollTo(0, 0);
            }
        }
        // Every tab is reset to the default color with no underline before the chosen one is
        // highlighted.
        overviewTabText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
        discountTabText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
        summaryTabText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
        newsTabText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
        nearbyTabText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
        dealTabText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
        overviewTabLine.setVisibility(View.GONE);
        discountTabLine.setVisibility(View.GONE);
        summaryTabLine.setVisibility(View.GONE);
        newsTabLine.setVisibility(View.GONE);
        nearbyTabLine.setVisibility(View.GONE);
        dealTabLine.setVisibility(View.GONE);
        tabText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099728));
        tabLine.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the discount, extra discount, final price and free-gift rows from one discount result.
     * showPayment calls it with recalculate set to false, and it is also the callback for
     * presenter.loadDiscount.
     */
    @Override
    public void onDiscountLoaded(InfoItem discount, InfoItem extraDiscount, InfoItem finalPrice, InfoItem freeSendItem,
            boolean recalculate) {
        discountNameText.setText("\u3010" + discount.getName() + "\u3011");
        setVisible(discountNameText, !TextUtils.isEmpty(discount.getName()));
        discountValueText.setText(discount.getValue());
        discountRateText.setText(discount.getRate());
        // The divider is shown first and then hidden when either discount row turns out empty.
        discountDivider.setVisibility(View.VISIBLE);
        // The discount row is hidden when its name, value and rate are all empty.
        if (TextUtils.isEmpty(discount.getName()) && TextUtils.isEmpty(discount.getValue())
                && TextUtils.isEmpty(discount.getRate())) {
            discountDivider.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
        }
        // The extra discount row is shown only when the rate is non-empty and not "-0%".
        if (!TextUtils.isEmpty(extraDiscount.getRate()) && !extraDiscount.getRate().equals("-0%")) {
            extraDiscountNameText.setText("\u3010" + extraDiscount.getName() + "\u3011");
            setVisible(extraDiscountNameText, !TextUtils.isEmpty(extraDiscount.getName()));
            extraDiscountValueText.setText(extraDiscount.getValue());
            extraDiscountRateText.setText(extraDiscount.getRate());
            extraDiscountLayout.setVisibility(View.VISIBLE);
        } else {
            discountDivider.setVisibility(View.GONE);
            extraDiscountLayout.setVisibility(View.GONE);
        }
        // Value plus unit is preferred, then the original value plus its unit; with neither, the
        // text keeps what it showed before.
        if (!TextUtils.isEmpty(finalPrice.getValue())) {
            finalPriceText.setText(finalPrice.getValue() + finalPrice.getUnit());
        } else if (!TextUtils.isEmpty(finalPrice.getOriginalValue())) {
            finalPriceText.setText(finalPrice.getOriginalValue() + finalPrice.getOriginalUnit());
        }
        // When true, the section offsets are measured again because the discount rows may have
        // changed height.
        if (recalculate) {
            calculateSectionOffsets();
        }
        finalPriceNameText.setText(finalPrice.getName());
        this.freeSendValueText.setText(freeSendItem.getValue());
        freeSendNameText.setText(freeSendItem.getName());
        // The code and text are kept for the sale list and pattern screens.
        freeSend = freeSendItem.getCode();
        freeSendText = freeSendItem.getValue();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events with this key code call goBack only for action 0 with repeat count 0, so one
        // press triggers one goBack. Every event with this key code is consumed, so the base class
        // never handles it.
        if (event.getKeyCode() == 4) {
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Handles clicks by view id; the matching views of the normal and simple contact layouts
        // share cases.
        switch (view.getId()) {
            case 2131297064:
            case 2131297065:
                // Closing hides both contact layouts and the shadow; nothing later in this page
                // shows them again.
                contactPanel.setVisibility(View.GONE);
                contactShadow.setVisibility(View.GONE);
                simpleContactPanel.setVisibility(View.GONE);
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u8be6\u60c5\u9875\u8054\u7edc\u5173\u95ed\u70b9\u51fb");
                break;
            case 2131297103:
                // Without an id no favorite request is sent and an error toast is shown instead.
                if (!TextUtils.isEmpty(detailId)) {
                    toggleFavorite();
                    break;
                }
                ToastUtils.show("\u7269\u4ef6\u932f\u8aa4\uff0c\u8acb\u7a0d\u5fae\u91cd\u8a66");
                break;
            case 2131297151:
                goBack();
                break;
            case 2131297239:
                // The share helper gets the current contact fields every time before it is shown.
                shareHelper.setWhatsAppUrl(whatsAppUrl);
                shareHelper.setWhatsAppMobile(whatsAppMobile);
                shareHelper.setShareContent(shareContent);
                shareHelper.show();
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u7269\u4ef6\u8a73\u60c5\u9801\u5206\u4eab\u6578");
                break;
            case 2131297415:
                openMapAround();
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u914d\u5957\u5730\u56fe\u70b9\u51fb");
                break;
            case 2131297438:
                openLoanCalculator();
                break;
            case 2131297487:
                dealListDialog.show();
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u6700\u65b0\u6210\u4ea4\u70b9\u51fb");
                break;
            case 2131297675:
            case 2131298235:
            case 2131298236:
                paymentDialog.show();
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u4f18\u60e0\u8ba1\u5212\u4fee\u6539\u70b9\u51fb");
                break;
            case 2131297716:
            case 2131299113:
                openNewsList();
                break;
            case 2131297724:
            case 2131299110:
                openPattern();
                break;
            case 2131297848:
            case 2131297849:
                // Counted before dialing; this path uses the dialer, so it does not need the call
                // permission.
                callClickCount++;
                dialPhone(agencyMobile);
                break;
            case 2131297887:
            case 2131297888:
                // isIm chooses chat or WhatsApp, and each path has its own counter for the stay
                // report.
                if (isIm) {
                    chatClickCount++;
                    openChat();
                } else {
                    whatsAppClickCount++;
                    openWhatsApp();
                }
                EventTracker.logContactEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u65b0\u76d8\u8be6\u60c5\u9875\u8054\u7edc\u70b9\u51fb");
                break;
            case 2131298215:
                // Nearby data is requested again only if the dialog has none; the dialog is shown
                // immediately either way.
                if (!nearbyDialog.hasData()) {
                    presenter.loadNearby(detailId, nearbyListener);
                }
                nearbyDialog.show();
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u914d\u5957\u6821\u7f51\u6e2f\u94c1\u70b9\u51fb");
                break;
            case 2131298268:
                // Tab clicks scroll to the section starts stored by calculateSectionOffsets.
                selectTab(dealTabText, dealTabLine, dealOffset, true);
                break;
            case 2131298269:
                selectTab(discountTabText, discountTabLine, discountOffset, true);
                break;
            case 2131298270:
                selectTab(overviewTabText, overviewTabLine, 0, true);
                break;
            case 2131298271:
                selectTab(summaryTabText, summaryTabLine, summaryOffset, true);
                break;
            case 2131298272:
                selectTab(newsTabText, newsTabLine, newsOffset, true);
                break;
            case 2131298273:
                selectTab(nearbyTabText, nearbyTabLine, nearbyOffset, true);
                break;
            case 2131298336:
                openMapPrice();
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u5730\u56fe\u6bd4\u4ef7\u70b9\u51fb");
                break;
            case 2131298341:
                seatPopup.show(seatFilterLayout);
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u697c\u5ea7\u7b5b\u9009\u70b9\u51fb");
                break;
            case 2131298816:
                layoutDialog.show();
                EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                        "\u95f4\u9694\u66f4\u591a\u70b9\u51fb");
                break;
            case 2131298832:
                // The photo tab jumps to the first photo page, after all VR and video pages; the
                // video tab jumps to vrCount and the VR tab to 0.
                bannerPager.setCurrentItem(vrCount + videoCount);
                break;
            case 2131298835:
                bannerPager.setCurrentItem(vrCount);
                break;
            case 2131298836:
                bannerPager.setCurrentItem(0);
                break;
            case 2131299109:
                // Opens the selected seat's first unit, as recorded by showSeatUnits.
                openSaleList(firstSeatId, firstUnitValue, 0);
                break;
            case 2131299114:
                openSummary();
                break;
            case 2131299320:
                // The tab switch swaps bold and color between the two tabs and puts the chosen
                // list into the shared adapter.
                sameAreaTab.getPaint().setFakeBoldText(true);
                samePriceTab.getPaint().setFakeBoldText(false);
                sameAreaTab.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099728));
                samePriceTab.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
                houseListAdapter.setHouses(sameAreaHouses);
                break;
            case 2131299344:
                samePriceTab.getPaint().setFakeBoldText(true);
                sameAreaTab.getPaint().setFakeBoldText(false);
                samePriceTab.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099728));
                sameAreaTab.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), 2131099882));
                houseListAdapter.setHouses(samePriceHouses);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A window feature has to be requested before setContentView.
        requestWindowFeature(1);
        int sdkInt = Build.VERSION.SDK_INT;
        // These window and decor flags are applied only on API 21 and above, before the content is
        // set; on API 23 and above the decor visibility flags are replaced once the content view
        // exists.
        if (sdkInt >= 21) {
            Window window = getWindow();
            window.clearFlags(67108864);
            window.getDecorView().setSystemUiVisibility(1280);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
        }
        setContentView(2131492995);
        if (sdkInt >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(9216);
        }
        // Order matters. Views come first because the listeners and loads write into them, then
        // the listeners because callPhone needs callMonitor, then the data loads.
        initViews();
        initListeners();
        initData();
        EventTracker.logEvent(this, "\u65b0\u76d8\u8be6\u60c5", "new_house_detail",
                "\u8be6\u60c5\u9875\u8fdb\u5165");
    }

    @Override
    protected void onDestroy() {
        // Recycles a MoveViewJob instance from the charting library's pool.
        MoveViewJob.recycleInstance(MoveViewJob.getInstance(null, 0.0F, 0.0F, null, null));
        super.onDestroy();
        try {
            // Clears the shared detail cache.
            DetailCache.clearDetail();
            DetailCache.clearAll();
            // A call monitor that is still running is stopped so it does not outlive the page.
            if (isCallMonitoring) {
                callMonitor.stop();
                isCallMonitoring = false;
            }
            Dialog dialog = this.adDialog;
            // An ad dialog that is still open is dismissed so its window is not left attached to a
            // destroyed activity.
            if (dialog != null && dialog.isShowing()) {
                this.adDialog.dismiss();
            }
        } catch (Exception e) {}
        // The callback fields are dropped and the presenter is told to stop its work.
        detailCallback = null;
        extraCallback = null;
        nearbyListener = null;
        NewHouseDetailPresenter currentPresenter = this.presenter;
        if (currentPresenter != null) {
            currentPresenter.destroy();
        }
        // Sends the final stay record for this page.
        reportStayTime();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new session starts only after a background stay. The timer and counters are reset so
        // the earlier session, already reported in onStop, is not counted again.
        if (isInBackground) {
            isInBackground = false;
            stayStartTime = System.currentTimeMillis();
            chatClickCount = 0;
            callClickCount = 0;
            whatsAppClickCount = 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports only when the whole app has gone to the background, not when another screen of
        // the app covers this one.
        if (AppUtil.INSTANCE.isAppInBackground(this)) {
            isInBackground = true;
            reportStayTime();
        }
    }

    /**
     * Forwards nearby results to showNearbyFacilities. It is kept in a field so the facilities
     * click can reuse it when loading again.
     */
    private class NearbyListener implements NearbyCallback {
        @Override
        public void onNearbyLoaded(String id, HashMap<String, List<String>> facilities, String schoolNet, String mtr) {
            NewHouseDetailActivity.this.showNearbyFacilities(id, facilities, schoolNet, mtr);
        }
    }

    /**
     * Sends one favorite toggle off the main thread and applies the result on the main thread.
     */
    private class FavoriteTask extends AsyncTask<String, String, String> {
        public FavoriteTask() {}

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<>();
            // The request asks for the opposite of the current state: "0" to remove when already a
            // favorite, "1" to add otherwise.
            if (NewHouseDetailActivity.this.isFavorite) {
                map.put("status", "0");
            } else {
                map.put("status", "1");
            }
            map.put("nh_id", "" + NewHouseDetailActivity.this.detailId);
            map.put("user_id", "" + BaseApplication.getInstance().getUserInfo().getUserId());
            return HttpRequestManager.getInstance().post(ApiUrls.FAVORITE_URL, map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is cleared first, so a failed or empty result still allows another try; an
            // empty result shows no toast.
            NewHouseDetailActivity.this.isFavoriteRequesting = false;
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = JsonUtils.parseObject(result);
                String status = JsonUtils.optString(object, "status");
                String msg = JsonUtils.optString(object, "msg");
                String toast;
                // Only status "1" flips the state, and the toast text depends on the new state.
                if (status.equals("1")) {
                    NewHouseDetailActivity activity = NewHouseDetailActivity.this;
                    activity.isFavorite = !activity.isFavorite;
                    boolean favorite = NewHouseDetailActivity.this.isFavorite;
                    toast = "\u6536\u85cf\u6210\u529f";
                    if (favorite) {
                        EventTracker.logEvent(NewHouseDetailActivity.this.context, "\u65b0\u76d8\u8be6\u60c5",
                                "new_house_detail", "\u6536\u85cf\u6210\u529f");
                    } else {
                        EventTracker.logEvent(NewHouseDetailActivity.this.context, "\u65b0\u76d8\u8be6\u60c5",
                                "new_house_detail", "\u53d6\u6d88\u6536\u85cf");
                        toast = "\u53d6\u6d88\u6210\u529f";
                    }
                    NewHouseDetailActivity.this.updateFavoriteIcon();
                    // Writes a flag to a preference cache after any successful change.
                    CacheManager.getInstance("hk591new").putBoolean("new_house_fav_status", true);
                } else {
                    toast = "\u64cd\u4f5c\u5931\u6557";
                }
                // A server message that is non-empty and not "ok" (in any case) is shown instead
                // of the local toast.
                if (!TextUtils.isEmpty(msg) && !msg.equalsIgnoreCase("ok")) {
                    ToastUtils.show(msg);
                } else {
                    ToastUtils.show(toast);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled request also clears the flag, so the next tap can start a new one.
            NewHouseDetailActivity.this.isFavoriteRequesting = false;
        }
    }
}
