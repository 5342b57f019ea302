/*
 * Drives the upper part of a rental or sale listing's detail screen inside a host activity. The
 * constructor looks up the views and hides most of them; bindHouseData later fills them from a
 * JSON response. In that response, `files` maps each field key to name, text and value strings,
 * and `blocks` lists which field keys go into each label/value layout. Binding also stores the
 * agent's contact data, map coordinates, price-trend IDs and chat-card parameters in fields, and
 * the click handlers read whatever the latest bind stored. setContactBar should run before
 * bindHouseData, because binding also updates the contact bar's buttons, name and avatar.
 */
package com.lanvavio.android.hk591new.ui.details.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.DetailActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceChartFragment;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.rong.RongCloudMessage;
import com.lanvavio.android.hk591new.ui.HouseReportActivity;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.MapAndRimActivity;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.lanvavio.android.hk591new.ui.details.listener.DetailActionListener;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.cache.HouseSendCache;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.customview.view.button.RoundAngleButton;
import com.lanvavio.customview.view.layout.SymmetryLayout;
import com.lanvavio.customview.view.textview.ExpandTextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.Character.UnicodeBlock;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 租屋/出售 详情上半部高度定制化View（JSONObject映射）<br/>
 */

public class HouseDetailView implements View.OnClickListener {
    /**
     * Host screen: every view is looked up from its content view, and every page, dialer, mail
     * chooser and dialog is started from it.
     */
    private AppCompatActivity activity;

    /**
     * Read only in startChat, where its "rc_userId" entry is compared with the agent's chat ID to
     * block chatting with oneself.
     */
    private CacheStore userSession;

    /**
     * Second set of contact controls. bindHouseData mirrors the in-page chat, WhatsApp and call
     * icons, the agent name and the avatar onto it, and setContactBar wires its buttons to the
     * same actions.
     */
    private ContactBar contactBar;
    /**
     * Only its stopShakes method is used, at the start of openWhatsApp.
     */
    private ContactPanel whatsAppCallback;
    private DetailActionListener actionListener;

    /**
     * Replaced only when bindHouseData receives a non-null model. It is read by the report page,
     * map, chat, call logging and analytics, and receives the rent price text.
     */
    private House house;
    /**
     * Sale price in whole 萬 units, taken from the price field's value with commas and decimals
     * dropped. It keeps its previous value (initially 0) when a bind has no sale price, and it is
     * sent to the loan calculator as "money".
     */
    private int price = 0;          // 售價
    /**
     * Down payment percentage sent to the loan calculator. It changes only when a bound "ratio"
     * string parses as an integer after its '%' is removed.
     */
    private int loanRatio = 30;     // 預繳成數
    private String houseId = "";
    private String houseType = "";
    /**
     * These contact fields come from the first agentList entry. A bind without that entry leaves
     * the values from an earlier bind in place, and the click handlers read them.
     */
    private String whatsAppUrl = "";
    private String mobile = "";
    private String hideMobile = "";
    private String whatsAppId = "";
    private String email = "";
    private String rcUid = "";
    private String rcName = "";
    /**
     * Kept as strings and parsed only when the map is opened. openMap does nothing while either
     * one is empty.
     */
    private String latitude;
    private String longitude;
    /**
     * Only the value "1" turns on the extra rent/sale split of call analytics in onClick.
     */
    private String cooperationTag = "";

    /**
     * Cleared and refilled on every successful bind. buildRongCloudMessage reads these eight keys
     * to build the house card sent before a chat opens.
     */
    private Map<String, String> rongCloudParams = new HashMap<>();

    // views
    private TextView titleView;
    private TextView updateTimeView;
    private TextView browseNumView;
    private LinearLayout rentPriceLayout;
    private TextView rentPriceNameView;
    private TextView rentPriceValueView;
    private LinearLayout salePriceLayout;
    private TextView salePriceView;
    private TextView saleFeesView;
    private TextView saleMonthView;
    private SymmetryLayout mainDescLayout;
    private SymmetryLayout mainDescSingleLayout;
    private SymmetryLayout additionLayout;
    private SymmetryLayout additionSingleLayout;
    private SymmetryLayout agentSingleLayout;
    private View mainDescDivider;
    private View additionDivider;
    private View additionSingleDivider;
    private View agentDivider;
    private TextView agentTitleView;
    private LinearLayout priceChannelLayout;
    private SymmetryLayout priceChannelLayoutSymmetry;
    private LinearLayout remarkLayout;
    private ExpandTextView remarkText;
    private TextView remarkTitleView;
    private LinearLayout graphicsLayout;
    private TextView graphicsAreaValueView;
    private TextView graphicsAreaDiffView;
    private PriceChartFragment priceChannelFragment;
    private LinearLayout mapLayout;
    private ImageView mapIconView;
    private RelativeLayout startTimeLayout;
    private TextView startTimeView;
    private TextView propertyNumView;
    private RelativeLayout reportLayout;
    private TextView houseTagView;
    private RelativeLayout agentInfoLayout;
    private ImageView avatarView;
    private TextView agentNameView;
    private ImageView chatView;
    private ImageView callView;
    private ImageView whatsAppView;

    /**
     * Caches every view once, so the layout must already be set on the activity. It also sets
     * styles and click targets and hides the sections whose visibility bindHouseData decides.
     */
    public HouseDetailView(AppCompatActivity activity, CacheStore userSession) {
        this.activity = activity;
        this.userSession = userSession;

        this.titleView = this.activity.findViewById(R.id.tv_detail_title);
        this.updateTimeView = this.activity.findViewById(R.id.tv_detail_update_time);
        this.browseNumView = this.activity.findViewById(R.id.tv_detail_browse_number);

        this.rentPriceLayout = this.activity.findViewById(R.id.ll_detail_rent_price);
        // Both price rows start hidden; bindHouseData shows at most one of them, chosen by the
        // house's region name.
        this.rentPriceLayout.setVisibility(View.GONE);
        this.rentPriceNameView = this.activity.findViewById(R.id.tv_detail_rent_price_name);
        this.rentPriceValueView = this.activity.findViewById(R.id.tv_detail_rent_price_value);

        this.salePriceLayout = this.activity.findViewById(R.id.ll_detail_sale_price);
        this.salePriceLayout.setVisibility(View.GONE);
        this.salePriceView = this.activity.findViewById(R.id.tv_detail_sale_price);
        this.saleFeesView = this.activity.findViewById(R.id.tv_detail_sale_fees);
        this.saleMonthView = this.activity.findViewById(R.id.tv_detail_sale_month);

        // Loan calculator button. Its click goes through onClick to LoansCalculateActivity with
        // the current price and loanRatio.
        RoundAngleButton calculate = this.activity.findViewById(R.id.btn_detail_sale_calculate);
        calculate.setShapeBackground(
                ContextCompat.getColor(this.activity, R.color.color_primary),
                2,
                this.activity.getResources().getDimension(R.dimen.width10px)
        );
        calculate.setOnClickListener(this);     // 按揭計算

        this.mainDescLayout = this.activity.findViewById(R.id.sl_detail_main_desc);
        // Each description area has a pair of layouts with opposite single-layout settings.
        // bindHouseData fills each from its own block key, such as "maindesc" and
        // "maindesc_single".
        this.mainDescLayout.setSingleLayout(false);
        // styleLayout also sets the layout to GONE, so a block stays hidden unless binding adds
        // items to it.
        styleLayout(this.mainDescLayout);

        this.mainDescSingleLayout = this.activity.findViewById(R.id.sl_detail_main_desc_single);
        this.mainDescSingleLayout.setSingleLayout(true);
        styleLayout(this.mainDescSingleLayout);

        this.additionLayout = this.activity.findViewById(R.id.sl_detail_addition);
        this.additionLayout.setSingleLayout(false);
        styleLayout(this.additionLayout);

        this.additionSingleLayout = this.activity.findViewById(R.id.sl_detail_addition_single);
        this.additionSingleLayout.setSingleLayout(true);
        styleLayout(this.additionSingleLayout);

        this.agentSingleLayout = this.activity.findViewById(R.id.sl_detail_agent_single);
        this.agentSingleLayout.setSingleLayout(true);
        styleLayout(this.agentSingleLayout);

        // All four dividers start hidden. bindHouseData shows or hides them from the visibility of
        // the layouts around them.
        this.mainDescDivider = this.activity.findViewById(R.id.v_detail_main_desc);
        this.mainDescDivider.setVisibility(View.GONE);

        this.additionDivider = this.activity.findViewById(R.id.v_detail_addition);
        this.additionDivider.setVisibility(View.GONE);

        this.additionSingleDivider = this.activity.findViewById(R.id.v_detail_addition_single);
        this.additionSingleDivider.setVisibility(View.GONE);

        this.agentDivider = this.activity.findViewById(R.id.v_detail_agent);
        this.agentDivider.setVisibility(View.GONE);

        this.agentTitleView = this.activity.findViewById(R.id.tv_detail_agent_title);

        this.priceChannelLayout = this.activity.findViewById(R.id.ll_detail_price_channel);
        this.priceChannelLayout.setVisibility(View.GONE);

        this.priceChannelLayoutSymmetry = this.activity.findViewById(R.id.sl_detail_price_channel);
        this.priceChannelLayoutSymmetry.setSingleLayout(true);
        styleLayout(this.priceChannelLayoutSymmetry);

        // This row and the chart area below both open PriceActivity with the houseId and houseType
        // captured from baseInfo.
        this.activity.findViewById(R.id.ll_detail_price_channel_action).setOnClickListener(this); // 跳轉成交行情

        this.remarkLayout = this.activity.findViewById(R.id.ll_detail_remark);
        this.remarkLayout.setVisibility(View.GONE);
        this.remarkText = this.activity.findViewById(R.id.exp_detail_remark);
        // Long remarks start collapsed to four lines; the icon set below belongs to the expand
        // control.
        this.remarkText.setTextMaxLine(4);
        this.remarkText.setTextLineSpacingExtra((int) this.activity.getResources().getDimension(R.dimen.width30px));
        this.remarkText.setIconDrawable(
                ContextCompat.getDrawable(this.activity, R.drawable.ic_expand_more_black_24dp)
        );

        this.remarkTitleView = this.activity.findViewById(R.id.ll_detail_remark_title);

        this.graphicsLayout = this.activity.findViewById(R.id.ll_detail_price_channel_graphics);
        this.activity.findViewById(R.id.rl_detail_price_channel_graphics_area).setOnClickListener(this); // 跳轉成交行情
        this.graphicsAreaValueView = this.activity.findViewById(R.id.tv_detail_price_channel_graphics_area_value);
        this.graphicsAreaDiffView = this.activity.findViewById(R.id.tv_detail_price_channel_graphics_area_diff);
        this.priceChannelFragment = (PriceChartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_detail_price_channel_graphics);
        // The fragment manager restores fragments after the activity is recreated, so a new chart
        // is added only when none is attached to the container yet. This avoids stacking a second
        // chart.
        if (this.priceChannelFragment == null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            this.priceChannelFragment = PriceChartFragment.newInstance();
            transaction.add(R.id.fl_detail_price_channel_graphics, this.priceChannelFragment);
            transaction.commit();
        }

        // Opens DetailActivity for the estate, using the same houseId and houseType as the
        // price-trend pages.
        this.activity.findViewById(R.id.rl_detail_price_latest).setOnClickListener(this); // 跳轉屋苑最新成交

        this.mapLayout = this.activity.findViewById(R.id.ll_detail_map);
        this.mapLayout.setOnClickListener(this);
        this.mapIconView = this.activity.findViewById(R.id.iv_detail_map_icon);

        this.startTimeLayout = this.activity.findViewById(R.id.rl_detail_start_time);
        this.startTimeView = this.activity.findViewById(R.id.tv_start_time);
        this.propertyNumView = this.activity.findViewById(R.id.tv_property_num);

        this.reportLayout = this.activity.findViewById(R.id.rl_detail_report);
        // Shown only after a response with status "1" is bound.
        this.reportLayout.setVisibility(View.GONE);

        RoundAngleButton report = this.activity.findViewById(R.id.btn_detail_report);
        report.setShapeBackground(
                ContextCompat.getColor(this.activity, R.color.color_primary),
                2,
                this.activity.getResources().getDimension(R.dimen.width10px)
        );
        report.setOnClickListener(this);     // 舉報

        this.houseTagView = this.activity.findViewById(R.id.tv_detail_house_tag);
        this.agentInfoLayout = this.activity.findViewById(R.id.rl_detail_agent_info);
        this.avatarView = this.activity.findViewById(R.id.iv_detail_avatar);
        this.agentNameView = this.activity.findViewById(R.id.tv_detail_agent_name);

        // The parents of these three icons are shown or hidden during binding, so each icon's
        // surrounding cell appears and disappears with it.
        this.chatView = this.activity.findViewById(R.id.iv_detail_chat);
        this.chatView.setOnClickListener(this);     // 開啟即時通訊頁面
        this.callView = this.activity.findViewById(R.id.iv_detail_call);
        this.callView.setOnClickListener(this);     // 打電話
        this.whatsAppView = this.activity.findViewById(R.id.iv_detail_whats_app);
        this.whatsAppView.setOnClickListener(this); // 開啟What's App
    }

    /**
     * Wires the bar's chat, WhatsApp and call buttons to the same actions as the in-page icons,
     * but records analytics under the popup labels. A button the bar does not provide is skipped;
     * a null bar wires nothing.
     */
    public void setContactBar(ContactBar bar) {
        this.contactBar = bar;

        if (this.contactBar != null) {
            if (this.contactBar.getChatButton() != null) {      // 綁定 即時通訊 事件
                this.contactBar.getChatButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChat();

                        AnalyticsTracker.trackDetailPage("收藏彈窗", "點擊即時通訊");
                    }
                });
            }

            if (this.contactBar.getWhatsAppButton() != null) {  // 綁定 WhatsApp 事件
                this.contactBar.getWhatsAppButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWhatsApp();

                        AnalyticsTracker.trackDetailPage("收藏彈窗", "點擊whatsApp");
                    }
                });
            }

            if (this.contactBar.getCallButton() != null) {      // 綁定 打電話/寫信 事件
                this.contactBar.getCallButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value "1" means the agent shows an email address instead of a phone
                        // number, so the call button opens a mail chooser.
                        if (!TextUtils.isEmpty(hideMobile) && hideMobile.equals("1")) {     // 打開 郵箱
                            try {
                                // The address is used both as the mailto target and as CC. Any
                                // exception skips the reporting, analytics and listener calls that
                                // follow it.
                                Uri email_uri = Uri.parse("mailto:" + email);
                                String[] CC = {email};
                                Intent intent = new Intent(Intent.ACTION_SENDTO, email_uri);
                                intent.putExtra(Intent.EXTRA_CC, CC);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(Intent.createChooser(intent, "選擇發送郵件"));

                                DetailReporter.reportAction(house, "6");                            // 郵箱 點擊事件收集
                                AnalyticsTracker.trackDetailPage("收藏彈窗", "點擊郵件");

                                if (actionListener != null) actionListener.onEmailClick();
                            } catch (Exception ignored) {
                            }
                        } else {
                            // 呼叫代理人
                            callAgent(mobile);

                            // The call path records analytics and notifies the listener even when
                            // callAgent returns early on an empty number.
                            AnalyticsTracker.trackDetailPage("收藏彈窗", "點擊撥打電話");
                            if (actionListener != null) actionListener.onCallClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Optional. openWhatsApp only calls its stopShakes method.
     */
    public void setWhatsAppCallback(ContactPanel callback) {
        this.whatsAppCallback = callback;
    }

    /**
     * Optional; every callback on it is null-checked before use.
     */
    public void setActionListener(DetailActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Synchronized so two binds cannot interleave their writes to the shared fields. Any exception
     * is swallowed by the outer catch, which leaves the views updated so far as they are and skips
     * the rest. A status other than "1" changes nothing at all.
     */
    public synchronized void bindHouseData(String jsonString, House currentHouse) {
        try {
            // A null model keeps the house from an earlier bind, which later steps and click
            // handlers still use.
            if (currentHouse != null) this.house = currentHouse;

            JSONObject data = JsonUtils.toJsonObject(jsonString);
            String status = JsonUtils.getString(data, "status");
            if (status.equals("1")) {
                JSONObject jData = JsonUtils.getJsonObject(data, "data");
                JSONObject files = JsonUtils.getJsonObject(jData, "files");

                // 標題
                if(this.titleView != null){
                    this.titleView.setText(getFieldText(files, "title"));
                }

                // 更新時間
                if (this.updateTimeView != null) {
                    // Renders the field as "name：text", for example a label followed by a
                    // full-width colon and the refresh time text.
                    this.updateTimeView.setText(getFieldName(files, "refreshtime") + "：" + getFieldText(files, "refreshtime"));
                }

                // 瀏覽次數
                if (this.browseNumView != null) {
                    this.browseNumView.setText(getFieldName(files, "browseNum") + "：" + getFieldText(files, "browseNum"));
                }

                // 房屋售價
                cooperationTag = JsonUtils.getString(jData, "cooperation_tag");
                // Region "1" shows the rent row and region "2" the sale row. Any other or empty
                // region name shows neither and leaves price unchanged.
                if (this.house != null && !TextUtils.isEmpty(this.house.getRegionName())) {
                    if (house.getRegionName().equals("1")) {                // 出租
                        if (this.rentPriceLayout != null && this.rentPriceNameView != null && this.rentPriceValueView != null) {
                            this.rentPriceLayout.setVisibility(View.VISIBLE);

                            String txtRentPriceName = getFieldName(files, "price");
                            String txtRentPriceUnit = getFieldText(files, "price");
                            String txtRentPriceValue = getFieldValue(files, "price");

                            // Value and unit are joined, for example "12,000" plus its unit. The
                            // colour and 1.5x size spans then cover only the first value.length()
                            // characters, so only the number stands out.
                            String price = txtRentPriceValue + txtRentPriceUnit;

                            SpannableString rentPrice = new SpannableString(price);
                            rentPrice.setSpan(new ForegroundColorSpan(0xfff74400), 0, txtRentPriceValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            rentPrice.setSpan(new RelativeSizeSpan(1.5f), 0, txtRentPriceValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            this.rentPriceNameView.setText(txtRentPriceName + "：");
                            this.rentPriceValueView.setText(rentPrice);

                            // The house model gets the view's plain text, so the spans are dropped
                            // and it stores value plus unit.
                            this.house.setPrice(rentPriceValueView.getText().toString());
                        }
                    } else if (house.getRegionName().equals("2")) {         // 出售
                        if (this.salePriceLayout != null && this.salePriceView != null && this.saleFeesView != null && this.saleMonthView != null) {
                            this.salePriceLayout.setVisibility(View.VISIBLE);

                            String txtSalePriceUnit = getFieldText(files, "price");
                            String txtSalePriceValue = getFieldValue(files, "price"); // 前端顯示的 售價
                            // An empty value skips both the parse and the sale text update, so
                            // price and the sale row keep any earlier content.
                            if (!TextUtils.isEmpty(txtSalePriceValue)) {
                                // Commas are stripped, so '1,280' becomes 1280 萬. A decimal part
                                // is dropped, so '1,280.5' also becomes 1280 萬.
                                price = (int) Double.parseDouble(txtSalePriceValue.replace(",", ""));

                                // 預繳成數
                                String ratio = JsonUtils.getString(files, "ratio");

                                // Must run after price is assigned, because updateSalePrice reads
                                // the field rather than the string passed in.
                                updateSalePrice(this.salePriceView,
                                        this.saleFeesView,
                                        this.saleMonthView,
                                        txtSalePriceValue,
                                        txtSalePriceUnit,
                                        ratio);
                            }
                        }
                    }
                }

                JSONObject blocks = JsonUtils.getJsonObject(jData, "blocks");

                // 基本描述
                if (this.mainDescLayout != null) {
                    // Each layout is cleared, filled and then populated, so items from a previous
                    // bind are not shown twice.
                    this.mainDescLayout.clearItems();
                    bindLayoutBlock(this.mainDescLayout, files, blocks, "maindesc");
                    this.mainDescLayout.populate();
                }

                if (this.mainDescSingleLayout != null) {
                    this.mainDescSingleLayout.clearItems();
                    bindLayoutBlock(this.mainDescSingleLayout, files, blocks, "maindesc_single");
                    this.mainDescSingleLayout.populate();
                }

                if (this.additionLayout != null) {
                    this.additionLayout.clearItems();
                    bindLayoutBlock(this.additionLayout, files, blocks, "addition");
                    this.additionLayout.populate();
                }

                if (this.additionSingleLayout != null) {
                    this.additionSingleLayout.clearItems();
                    bindLayoutBlock(this.additionSingleLayout, files, blocks, "addition_single");
                    this.additionSingleLayout.populate();
                }

                // 代理人資料
                if (this.agentSingleLayout != null) {
                    this.agentSingleLayout.clearItems();
                    // The agent block is explicitly hidden before rebinding. An empty
                    // "agent_single" block therefore leaves it GONE, which the agent title check
                    // below relies on.
                    this.agentSingleLayout.setVisibility(View.GONE);
                    bindLayoutBlock(this.agentSingleLayout, files, blocks, "agent_single");
                    this.agentSingleLayout.populate();
                }


                // The main divider shows when either main description layout is visible. If a
                // layout is missing, the divider shows whenever it exists.
                if (this.mainDescDivider != null && this.mainDescLayout != null && this.mainDescSingleLayout != null) {
                    if (this.mainDescLayout.getVisibility() == View.GONE && this.mainDescSingleLayout.getVisibility() == View.GONE) {
                        this.mainDescDivider.setVisibility(View.GONE);
                    } else {
                        this.mainDescDivider.setVisibility(View.VISIBLE);
                    }
                } else if (this.mainDescDivider != null) {
                    this.mainDescDivider.setVisibility(View.VISIBLE);
                }

                if (this.additionDivider != null && this.additionLayout != null && this.additionSingleLayout != null) {
                    // This divider is shown only in one case: the two-part addition layout is
                    // hidden and the single one is visible.
                    if (this.additionLayout.getVisibility() == View.GONE && this.additionSingleLayout.getVisibility() == View.VISIBLE) {
                        this.additionDivider.setVisibility(View.VISIBLE);
                    } else {
                        this.additionDivider.setVisibility(View.GONE);
                    }
                } else if (this.additionDivider != null) {
                    this.additionDivider.setVisibility(View.GONE);
                }

                // The single-addition divider follows the same either-visible rule as the main
                // description divider.
                if (this.additionSingleDivider != null && this.additionLayout != null && this.additionSingleLayout != null) {
                    if (this.additionLayout.getVisibility() == View.GONE && this.additionSingleLayout.getVisibility() == View.GONE) {
                        this.additionSingleDivider.setVisibility(View.GONE);
                    } else {
                        this.additionSingleDivider.setVisibility(View.VISIBLE);
                    }
                } else if (this.additionSingleDivider != null) {
                    this.additionSingleDivider.setVisibility(View.VISIBLE);
                }

                // 如果没代理人信息的话，就隐藏掉標題和分隔条，如果有的话需要显示
                if (this.agentSingleLayout.getVisibility() == View.GONE) {
                    // The expired/role check further down can override what is set here; when it
                    // runs it may hide the divider again or show it along with the title.
                    this.agentDivider.setVisibility(View.GONE);
                    this.agentTitleView.setVisibility(View.GONE);
                } else {
                    this.agentDivider.setVisibility(View.VISIBLE);
                    this.agentTitleView.setVisibility(View.VISIBLE);

                }

                if (this.agentTitleView != null) {
                    String companyNum = getFieldText(files, "company_num");
                    if (!TextUtils.isEmpty(companyNum)) {
                        // Only the first character is checked, case-insensitively. A company
                        // number starting with "S" or "s" titles the section as salesperson data;
                        // anything else, or an empty number, uses the agent title.
                        String str = companyNum.substring(0, 1);
                        if (str.equalsIgnoreCase("s")) {
                            this.agentTitleView.setText("營業員資料");
                        } else {
                            this.agentTitleView.setText("代理人資料");
                        }
                    } else {
                        this.agentTitleView.setText("代理人資料");
                    }
                }

                // 成交行情
                if (this.priceChannelLayout != null && this.priceChannelLayoutSymmetry != null) {
                    // The price-trend row appears only when "isDeal" is exactly "1"; its contents
                    // are the address fields, each added only when its text is non-empty.
                    String isDeal = JsonUtils.getString(jData, "isDeal");   // 是否顯示 查成交行情
                    if (!TextUtils.isEmpty(isDeal) && isDeal.equals("1")) {
                        this.priceChannelLayout.setVisibility(View.VISIBLE);
                        this.priceChannelLayoutSymmetry.clearItems();

                        bindLayoutField(this.priceChannelLayoutSymmetry, files, "addressStr");
                        bindLayoutField(this.priceChannelLayoutSymmetry, files, "address");

                        this.priceChannelLayoutSymmetry.populate();
                    } else {
                        this.priceChannelLayout.setVisibility(View.GONE);
                    }
                }

                // 其他描述
                if (this.remarkLayout != null && this.remarkText != null) {
                    String txtRemarkField = getFieldName(files, "remark");
                    // The title keeps its layout default when the remark field has no name.
                    if (this.remarkTitleView != null && !TextUtils.isEmpty(txtRemarkField)) {
                        this.remarkTitleView.setText(txtRemarkField);
                    }

                    String txtRemarkValue = getFieldText(files, "remark");
                    if (!TextUtils.isEmpty(txtRemarkValue)) {
                        this.remarkLayout.setVisibility(View.VISIBLE);
                        // Full-width characters are converted before Html.fromHtml runs, so a
                        // full-width '＜' becomes ASCII before the markup is parsed. toString then
                        // drops all styling and keeps plain text.
                        this.remarkText.setText(Html.fromHtml(toHalfWidth(txtRemarkValue)).toString()); // 全形符號转半形
                    } else {
                        this.remarkLayout.setVisibility(View.GONE);
                    }
                }

                if (this.graphicsLayout != null) {
                    // The chart, area price and monthly change appear only when "baseInfo" is
                    // present; otherwise the whole graphics block is hidden.
                    JSONObject baseInfo = JsonUtils.getJsonObject(jData, "baseInfo");
                    if (baseInfo != null) {
                        this.graphicsLayout.setVisibility(View.VISIBLE);

                        if (this.graphicsAreaValueView != null) {
                            String datetime = JsonUtils.getString(baseInfo, "datetime");
                            String use_price = JsonUtils.getString(baseInfo, "use_price");
                            String price_unit = JsonUtils.getString(baseInfo, "price_unit");

                            // Shows the date text, then use_price in bold red, then the unit, all
                            // parsed as HTML.
                            this.graphicsAreaValueView.setText(
                                    Html.fromHtml(datetime + "<font color=\"#f74c30\"  ><B>" + use_price + "</B></font>" + price_unit)
                            );
                        }

                        if (this.graphicsAreaDiffView != null) {
                            String txt = "";

                            String rate_mark = JsonUtils.getString(baseInfo, "rate_mark");
                            String rate = JsonUtils.getString(baseInfo, "rate");
                            String updatetime = JsonUtils.getString(baseInfo, "updatetime");

                            // "1" means up, "-1" down, "0" unchanged and "-" no data for last
                            // month. Any other mark leaves txt empty, so only the bracketed update
                            // time is shown.
                            if (rate_mark.equals("1")) {
                                txt = "比上月漲" + rate + "↑";
                            } else if (rate_mark.equals("-1")) {
                                txt = "比上月跌" + rate + "↓";
                            } else if (rate_mark.equals("0")) {
                                txt = "與上月持平";
                            } else if (rate_mark.equals("-")) {
                                txt = "上月無數據";
                            }

                            this.graphicsAreaDiffView.setText(Html.fromHtml(txt + "(" + updatetime + ")"));
                        }

                        if (this.priceChannelFragment != null) {
                            // The chart is given the whole data object rather than baseInfo, so it
                            // reads its own keys from there.
                            this.priceChannelFragment.updateChartFromJson(jData);
                        }

                        // 成交行情用的 ID 和 Type
                        this.houseId = JsonUtils.getString(baseInfo, "id");
                        // These IDs change only when baseInfo is present. Without it, the
                        // price-trend and estate pages open with whatever an earlier bind stored.
                        this.houseType = JsonUtils.getString(baseInfo, "type");
                    } else {
                        this.graphicsLayout.setVisibility(View.GONE);
                    }
                }

                // 地圖
                this.latitude = JsonUtils.getString(jData, "lat");
                // The coordinates are stored even when map_icon is empty and the map row is
                // hidden.
                this.longitude = JsonUtils.getString(jData, "lng");
                String map_icon = JsonUtils.getString(jData, "map_icon");

                if (this.mapLayout != null && this.mapIconView != null) {
                    if (!TextUtils.isEmpty(map_icon)) {
                        // The row is shown before the image is requested; the placeholder stays
                        // until the loader replaces it.
                        this.mapLayout.setVisibility(View.VISIBLE);

                        // 读取地图图片
                        ImageLoader.getInstance().loadUrlWithPlaceholder(map_icon, this.mapIconView, R.drawable.bg_house_map);
                    } else {
                        this.mapLayout.setVisibility(View.GONE);
                    }
                }

                // 開始售屋時間
                String txtStartTimeField = getFieldName(files, "start_time");
                String txtPropertyNumField = getFieldName(files, "property_num");

                String txtStartTimeValue = getFieldText(files, "start_time");
                String txtPropertyNumValue = getFieldText(files, "property_num");

                // The row hides only when both values are empty. Otherwise each half is blanked
                // when either its label or its value is empty.
                if (TextUtils.isEmpty(txtStartTimeValue) && TextUtils.isEmpty(txtPropertyNumValue)) {
                    this.startTimeLayout.setVisibility(View.GONE);
                } else {
                    this.startTimeLayout.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(txtStartTimeField) || TextUtils.isEmpty(txtStartTimeValue)) {
                        this.startTimeView.setText("");
                    } else {
                        this.startTimeView.setText(txtStartTimeField + "：" + txtStartTimeValue);
                    }

                    if (TextUtils.isEmpty(txtPropertyNumField) || TextUtils.isEmpty(txtPropertyNumValue)) {
                        this.propertyNumView.setText("");
                    } else {
                        this.propertyNumView.setText(txtPropertyNumField + "：" + txtPropertyNumValue);
                    }
                }

                // 舉報
                if (this.reportLayout != null) {
                    // Reaching this point means the response parsed with status "1", so reporting
                    // is offered.
                    this.reportLayout.setVisibility(View.VISIBLE);
                }

                // 代理人資訊
                String avatar = ""; // 頭像圖片
                // These three default to empty strings, which hide the avatar and house tag and
                // blank the agent name when agentList is missing or empty.
                String name = "";   // 名字
                String type = "";   // 類型

                // Only the first agent in the list is read; any others are ignored.
                JSONArray agentList = JsonUtils.getJsonArray(jData, "agentList");
                if (agentList != null && agentList.length() > 0) {
                    JSONObject jObjAgent = JsonUtils.getJsonObjectAt(agentList, 0);
                    if (jObjAgent != null) {
                        avatar = JsonUtils.getString(jObjAgent, "avatar");
                        name = JsonUtils.getString(jObjAgent, "show_name_txt");

                        whatsAppUrl = JsonUtils.getString(jObjAgent, "whatsappUrl");
                        whatsAppId = JsonUtils.getString(jObjAgent, "whatsapp");

                        mobile = JsonUtils.getString(jObjAgent, "mobile");
                        hideMobile = JsonUtils.getString(jObjAgent, "hide_mobile");
                        email = JsonUtils.getString(jObjAgent, "email");

                        rcUid = JsonUtils.getString(jObjAgent, "rc_uid");
                        rcName = JsonUtils.getString(jObjAgent, "rc_name");

                        type = JsonUtils.getString(jObjAgent, "house_type_txt");
                    }
                }

                // 下架，不受個人和代理人影響
                String linkRole = JsonUtils.getString(jData, "linkrole");
                // An expired listing hides the agent block whatever its link role. Otherwise the
                // block shows only for link role "3" and hides for every other role.
                JSONObject fileExpired = JsonUtils.getJsonObject(files, "is_house_expired");
                String isExpired = JsonUtils.getString(fileExpired, "value");

                if (isExpired.equals("1")) {
                    this.agentInfoLayout.setVisibility(View.GONE);
                    this.agentDivider.setVisibility(View.GONE);
                } else {
                    // This branch shows the title and divider even when the agent single layout
                    // was hidden above.
                    if (linkRole.equals("3")) {   // 代理人
                        this.agentInfoLayout.setVisibility(View.VISIBLE);
                        this.agentTitleView.setVisibility(View.VISIBLE);
                        this.agentDivider.setVisibility(View.VISIBLE);
                    } else {
                        this.agentInfoLayout.setVisibility(View.GONE);
                    }
                }

                // The tag comes from the first agent's house_type_txt and hides when it is empty.
                if (!TextUtils.isEmpty(type)) {
                    this.houseTagView.setText(type);
                    this.houseTagView.setVisibility(View.VISIBLE);
                } else {
                    this.houseTagView.setVisibility(View.GONE);
                }

                // 即時通訊（需要 RongCloud UID）
                if (!TextUtils.isEmpty(rcUid)) {
                    ((View) this.chatView.getParent()).setVisibility(View.VISIBLE);
                    // Chat is offered in both places only when rc_uid is non-empty. contactBar is
                    // used without a null check, so a missing bar ends the bind here through the
                    // outer catch.
                    if (this.contactBar.getChatButton() != null) {
                        this.contactBar.getChatButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    ((View) this.chatView.getParent()).setVisibility(View.GONE);
                    if (this.contactBar.getChatButton() != null) {
                        this.contactBar.getChatButton().setVisibility(View.GONE);
                    }
                }

                if (!TextUtils.isEmpty(this.whatsAppId) && this.whatsAppId.equals("1")) {
                    ((View) this.whatsAppView.getParent()).setVisibility(View.VISIBLE);
                    // WhatsApp is shown only for the flag value "1", not for any other non-empty
                    // value.
                    if (this.contactBar.getWhatsAppButton() != null) {
                        this.contactBar.getWhatsAppButton().setVisibility(View.VISIBLE);
                    }
                } else {
                    ((View) this.whatsAppView.getParent()).setVisibility(View.GONE);
                    if (this.contactBar.getWhatsAppButton() != null) {
                        this.contactBar.getWhatsAppButton().setVisibility(View.GONE);
                    }
                }

                // This runs after the WhatsApp decision on purpose: email-only agents switch the
                // call icons and label to email and hide WhatsApp even if its flag was "1".
                if (hideMobile.equals("1")) {
                    this.callView.setImageResource(R.drawable.icon_agent_mail);
                    ((TextView) this.activity.findViewById(R.id.tv_detail_call_word)).setText("電郵");
                    if (this.contactBar.getCallButton() != null) {
                        this.contactBar.getCallButton().setImageResource(R.drawable.icon_agent_mail);
                    }

                    // 留隱私郵箱的代理，不顯示whatsapp
                    ((View) this.whatsAppView.getParent()).setVisibility(View.GONE);
                    if (this.contactBar.getWhatsAppButton() != null) {
                        this.contactBar.getWhatsAppButton().setVisibility(View.GONE);
                    }
                } else {
                    this.callView.setImageResource(R.drawable.icon_agent_tel);
                    ((TextView) this.activity.findViewById(R.id.tv_detail_call_word)).setText("電話咨詢");
                    if (this.contactBar.getCallButton() != null) {
                        this.contactBar.getCallButton().setImageResource(R.drawable.icon_agent_tel);
                    }
                }

                // 代理人姓名和頭像
                this.agentNameView.setText(name);            // 姓名
                // Both places always get the name, which may be empty.
                this.contactBar.getAgentName().setText(name);    // 聯絡條姓名

                if (!TextUtils.isEmpty(avatar)) {
                    this.avatarView.setVisibility(View.VISIBLE);
                    this.contactBar.getAvatar().setVisibility(View.VISIBLE);

                    // Both avatars are loaded separately as circles with the same border width and
                    // colour.
                    ImageLoader.getInstance().loadUrlCircle(avatar, this.avatarView, 1, Color.parseColor("#f5f5f5"));
                    ImageLoader.getInstance().loadUrlCircle(avatar, this.contactBar.getAvatar(), 1, Color.parseColor("#f5f5f5"));
                } else {
                    this.avatarView.setVisibility(View.GONE);
                    this.contactBar.getAvatar().setVisibility(View.GONE);
                }

                JSONObject jObjRongCloud = JsonUtils.getJsonObject(jData, "rongCloud");
                // The chat parameters are replaced on every bind, so an earlier listing's card is
                // not sent. Missing "rongCloud" keys are stored as whatever JsonUtils returns for
                // them.
                if (this.rongCloudParams == null) this.rongCloudParams = new HashMap<>();
                else this.rongCloudParams.clear();

                this.rongCloudParams.put("houseId", JsonUtils.getString(jObjRongCloud, "houseId"));
                this.rongCloudParams.put("title", JsonUtils.getString(jObjRongCloud, "title"));
                this.rongCloudParams.put("address", JsonUtils.getString(jObjRongCloud, "address"));
                this.rongCloudParams.put("price", JsonUtils.getString(jObjRongCloud, "price"));
                this.rongCloudParams.put("price_unit", JsonUtils.getString(jObjRongCloud, "price_unit"));
                this.rongCloudParams.put("icon", JsonUtils.getString(jObjRongCloud, "icon"));
                this.rongCloudParams.put("linkUrl", JsonUtils.getString(jObjRongCloud, "linkUrl"));
                this.rongCloudParams.put("note", JsonUtils.getString(jObjRongCloud, "note"));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the sale row from the price field (in 萬) rather than the string parameters. It
     * estimates a 20-year monthly mortgage at 2.15% on 70% of the price, plus stamp duty, lawyer's
     * fee, land registry fee and a 1% seller charge. The strings are used only for display.
     */
    private void updateSalePrice(TextView saleTextView, TextView saleFeesView, TextView saleMonth, String txtSalePriceValue, String txtSalePriceUnit, String ratio) {
        // 月供計算
        final float rate = 2.15f; // 貸款利率
        // rateFloat starts as 1 plus the monthly rate: 0.0215 / 12 ≈ 0.0017917, so about
        // 1.0017917.
        float rateFloat = ((rate / 100f) / 12) + 1;
        float rateFloat2 = rateFloat;

        // 239 further multiplications by the base leave rateFloat at (1 + r)^240, the growth over
        // 20 years of monthly payments, about 1.5367.
        for (int i = 0; i < (20 * 12) - 1; i++) {
            rateFloat *= rateFloat2;
        }

        // 700 * 10 * price is 70% of the price in dollars: price 500 (萬) gives 3,500,000. int
        // arithmetic here stays in range only while price is below 306,783.
        int loanMax = 700 * 10 * price; // 最高可貸款
        // Standard annuity payment P * (r / ((1 + r)^n - 1) + r). For P = 3,500,000 this is
        // 3,500,000 * (0.0033385 + 0.0017917), roughly 17,950 per month after truncation.
        int rateLoanFloat = (int) (loanMax * (((rate / 100f) / 12) / (rateFloat - 1) + ((rate / 100f) / 12)));

        // Converts 萬 to dollars: 500 becomes 5,000,000. The int result wraps once price passes
        // 214,748.
        int finalPrice = 10000 * price; // 售價（日常使用/前端看到的 *(1萬)）

        // 印花稅
        int stamp;
        // Flat-rate bands alternate with marginal bands where 10% applies above a threshold. For
        // example, 5,000,000 falls in the band from 4,428,570, giving 150,000, and 2,100,000 gives
        // 100 + 100,000 * 0.10 = 10,100. Anything under 2,000,000 pays 100.
        if (finalPrice >= 21739120) {
            stamp = (int) (finalPrice * 0.0425);
        } else if (finalPrice >= 20000000) {
            stamp = (int) (750000 + (finalPrice - 20000000) * 0.10);
        } else if (finalPrice >= 6720000) {
            stamp = (int) (finalPrice * 0.0375);
        } else if (finalPrice >= 6000000) {
            stamp = (int) (180000 + (finalPrice - 6000000) * 0.10);
        } else if (finalPrice >= 4428570) {
            stamp = (int) (finalPrice * 0.030);
        } else if (finalPrice >= 4000000) {
            stamp = (int) (90000 + (finalPrice - 4000000) * 0.10);
        } else if (finalPrice >= 3290320) {
            stamp = (int) (finalPrice * 0.0225);
        } else if (finalPrice >= 3000000) {
            stamp = (int) (45000 + (finalPrice - 3000000) * 0.10);
        } else if (finalPrice >= 2351760) {
            stamp = (int) (finalPrice * 0.0150);
        } else if (finalPrice >= 2000000) {
            stamp = (int) (100 + (finalPrice - 2000000) * 0.10);
        } else {
            stamp = 100;
        }

        // 律師費
        int attorney;
        // Comparisons are strict, so a price exactly on a threshold takes the lower fee: 5,000,000
        // is not above 500 * 10000 and pays 2,000.
        if (1000 * 10000 < finalPrice) {
            attorney = 30 * 100;
        } else if (500 * 10000 < finalPrice) {
            attorney = 25 * 100;
        } else if (200 * 10000 < finalPrice) {
            attorney = 20 * 100;
        } else if (100 * 10000 < finalPrice) {
            attorney = 17 * 100 + 50;
        } else if (50 * 10000 < finalPrice) {
            attorney = 15 * 100;
        } else if (25 * 10000 < finalPrice) {
            attorney = 12 * 100 + 50;
        } else if (10 * 10000 < finalPrice) {
            attorney = 10 * 100;
        } else {
            attorney = 8 * 100;
        }

        // 土地登記費
        int fee;
        // Each band adds a per-10,000 rate above its base: 1,500,000 gives 10,000 + 500,000 * 50 /
        // 10000 = 12,500. Prices from 200,000 up to 250,000 fall to the final else and pay 3,750.
        // The int product in the first band stays in range only below about 90,899,345.
        if (finalPrice >= 500 * 10000) {
            fee = (300 * 100) + ((finalPrice - 500 * 10000) * 25) / 10000;
        } else if (finalPrice >= 100 * 10000) {
            fee = (100 * 100) + ((finalPrice - 100 * 10000) * 50) / 10000;
        } else if (finalPrice >= 50 * 10000) {
            fee = (62 * 100 + 50) + ((finalPrice - 50 * 10000) * 75) / 10000;
        } else if (finalPrice >= 25 * 10000) {
            fee = (37 * 100 + 50) + ((finalPrice - 25 * 10000) * 100) / 10000;
        } else if (finalPrice < 20 * 10000) {
            if (finalPrice >= 15 * 10000) {
                fee = 31 * 100;
            } else if (finalPrice >= 10 * 10000) {
                fee = 24 * 100 + 50;
            } else {
                fee = 18 * 100;
            }
        } else {
            fee = (37 * 100 + 50);
        }

        // 賣方代繳費用
        int seller = (int) (finalPrice * 0.01);

        // 總費用（除以1萬變成1萬單位）
        int finalFees = (int) (((stamp + attorney + fee + seller) / 10000.0f));

        // 售價
        saleTextView.setText(txtSalePriceValue + txtSalePriceUnit); // 售價
        // The four parts are summed and divided by 10,000 with truncation: 150,000 + 2,000 +
        // 30,000 + 50,000 = 232,000 gives 23. Totals under 10,000 truncate to 0 and show the
        // under-1萬 text.
        if (finalFees > 0) {
            saleFeesView.setText("稅費約 " + finalFees + "萬元");
        } else {
            saleFeesView.setText("稅費約 1萬元以下");
        }

        // 月供
        if (TextUtils.isEmpty(ratio)) {
            // Without a ratio the down payment is 30%: price 500 gives 150萬. Integer division
            // truncates, so 333 gives 99.
            saleMonth.setText("  首付 " + price * 30 / 100 + "萬元" + "   月供 " + rateLoanFloat + "元");
        } else {
            // A value like "40%" becomes "40". An unparsable value keeps r at 30 and leaves
            // loanRatio as it was.
            ratio = ratio.replace("%", "");
            int r = 30;
            try {
                r = Integer.parseInt(ratio);

                // Stored so the loan calculator opens with the same percentage shown here.
                this.loanRatio = r;
            } catch (Exception ignored) {
            }
            saleMonth.setText("  首付 " + (price * r / 100) + "萬元" + "   月供 " + rateLoanFloat + "元");
        }
    }

    /*---
      描述：全形字符串A轉半形字符串B
    ---*/
    private String toHalfWidth(String str) {
        // Works on a copy of the characters. Only characters in the blocks accepted by
        // isChineseChar are changed; all others pass through.
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            if (this.isChineseChar(array[i])) {
                // 12288 is U+3000, the ideographic space, which becomes an ASCII space.
                if (array[i] == 12288) {
                    array[i] = (char) 32;   // 空格
                } else if (array[i] > 65280 && array[i] < 65375) {
                    // Full-width forms from 65281 to 65374 map to ASCII 33 to 126 by subtracting
                    // 65248; full-width '１' (65297) becomes '1' (49).
                    array[i] = (char) (array[i] - 65248);
                }
            }
        }

        return new String(array);
    }

    /*---
      描述：判斷是否為中文字符
    ---*/
    private boolean isChineseChar(char c) {
        // Accepts CJK ideographs, general and CJK punctuation and the half/full-width forms block.
        // toHalfWidth only needs the last two of these for its conversions.
        UnicodeBlock block = UnicodeBlock.of(c);
        return block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == UnicodeBlock.GENERAL_PUNCTUATION ||
                block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Adds one "name：" / text row and makes the layout visible, but only when the field's text is
     * non-empty.
     */
    private void bindLayoutField(SymmetryLayout sl, JSONObject files, String field) {
        if (sl != null && files != null && !TextUtils.isEmpty(field)) {
            String txtValue = getFieldText(files, field);
            if (!TextUtils.isEmpty(txtValue)) {
                String txtName = getFieldName(files, field);

                sl.addItem(txtName + "：", txtValue, "", "");

                sl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a row for every non-empty key listed under the block name, in array order. The layout
     * becomes visible as soon as the array is non-empty, even if every key turns out empty.
     */
    private void bindLayoutBlock(SymmetryLayout sl, JSONObject files, JSONObject blocks, String block) {
        if (sl != null && files != null && blocks != null && !TextUtils.isEmpty(block)) {
            JSONArray array = JsonUtils.getJsonArray(blocks, block);
            if (array != null && array.length() > 0) {
                sl.setVisibility(View.VISIBLE);

                for (int i = 0; i < array.length(); i++) {
                    String field = JsonUtils.getStringAt(array, i);
                    if (!TextUtils.isEmpty(field)) {
                        String txtName;
                        String txtValue;

                        // These two keys pass extra arguments to addItem that the generic rows
                        // leave empty.
                        if (field.equals("houseEqStrArr")) {
                            txtName = getFieldName(files, field);
                            txtValue = getFieldText(files, field);

                            sl.addItem(txtName + "：", txtValue, "1", "4");
                        } else if (field.equals("houseFacilityStrArr")) {
                            txtName = getFieldName(files, field);
                            txtValue = getFieldText(files, field);

                            sl.addItem(txtName + "：", txtValue, "1", "3");
                        } else if (field.equals("use_area") || field.equals("build_area")) {
                            // 建筑实用面积：value == 0，添加未核实
                            String value = getFieldValue(files, field);
                            // An area whose raw value is "0" still shows its text, followed by
                            // grey markup for the unverified mark.
                            if (value.equals("0")) {
                                txtName = getFieldName(files, field);
                                txtValue = getFieldText(files, field);

                                sl.addItem(txtName + "：", txtValue + " <font color='#bcbcbc'>*未核實</font>", "", "");
                            } else {
                                txtName = getFieldName(files, field);
                                txtValue = getFieldText(files, field);

                                sl.addItem(txtName + "：", txtValue, "", "");
                            }
                        } else {
                            txtName = getFieldName(files, field);
                            txtValue = getFieldText(files, field);

                            sl.addItem(txtName + "：", txtValue, "", "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the shared pixel sizes, spacing, colours and icon to a symmetry layout, then hides
     * it until binding adds content.
     */
    private void styleLayout(SymmetryLayout layout) {
        if (layout != null && this.activity != null) {
            layout.setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX);
            layout.setIconSpacing((int) (this.activity.getResources().getDimension(R.dimen.width6px)));
            layout.setLineSpacing((int) (this.activity.getResources().getDimension(R.dimen.width30px)));
            layout.setLeftTextSize((int) (this.activity.getResources().getDimension(R.dimen.width37px)));
            layout.setRightTextSize((int) (this.activity.getResources().getDimension(R.dimen.width37px)));
            layout.setLeftTextColor(Color.parseColor("#999999"));
            layout.setRightTextColor(Color.parseColor("#282828"));
            layout.setRightIconResId(R.drawable.own_icon);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * This and the two helpers below read one sub-key of files[field]: "name" is the label, "text"
     * the display string and "value" the raw value.
     */
    private String getFieldName(JSONObject files, String field) {
        JSONObject item = JsonUtils.getJsonObject(files, field);
        return JsonUtils.getString(item, "name");
    }

    private String getFieldText(JSONObject files, String field) {
        JSONObject item = JsonUtils.getJsonObject(files, field);
        return JsonUtils.getString(item, "text");
    }

    private String getFieldValue(JSONObject files, String field) {
        JSONObject item = JsonUtils.getJsonObject(files, field);
        return JsonUtils.getString(item, "value");
    }

    /**
     * 開啟房貸計算器
     */
    private void openLoanCalculator() {
        // Passes price in 萬 and loanRatio as they stand, so before a sale price is bound it sends
        // 0 and 30.
        if (this.activity != null) {
            Intent intent = new Intent();
            intent.setClass(this.activity, LoansCalculateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("money", price);
            bundle.putInt("ratio", loanRatio);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
        }
    }

    /**
     * 開啟舉報頁面
     */
    private void openHouseReport() {
        // Does nothing until a house model exists; the whole model is passed as a Serializable
        // extra.
        if (this.activity != null && this.house != null) {
            Intent intent = new Intent();
            intent.setClass(this.activity, HouseReportActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("house", house);
            intent.putExtras(bundle);

            this.activity.startActivity(intent);
        }
    }

    /**
     * 通過當前的經緯度跳轉地圖
     */
    private void openMap() {
        // Returns early without coordinates. A coordinate that does not parse as a double, or a
        // missing house model, ends the method quietly through the catch.
        try {
            if (TextUtils.isEmpty(this.latitude) || TextUtils.isEmpty(this.longitude)) {
                return;
            }

            if (this.activity != null) {
                Bundle data = new Bundle();
                // parseDouble throws on malformed text, so nothing is started in that case.
                data.putDouble("lat", Double.parseDouble(this.latitude));
                data.putDouble("lng", Double.parseDouble(this.longitude));
                data.putString("post_id", this.house.getHouseCodeSuffix());
                data.putString("type", this.house.getRegionName());

                Intent map = new Intent();
                map.setClass(this.activity, MapAndRimActivity.class);
                map.putExtras(data);
                this.activity.startActivity(map);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 跳轉屋的詳情
     */
    private void openHouseDetail() {
        // Sends the estate ID and type captured from baseInfo, with category fixed at "1".
        if (this.activity != null) {
            Intent detail = new Intent();
            detail.setClass(this.activity, DetailActivity.class);

            Bundle detailData = new Bundle();
            detailData.putString("id", this.houseId);           // 屋檔ID
            detailData.putString("type", this.houseType);       // 屋檔類型
            detailData.putString("category", "1");          // 屋檔分類

            detail.putExtras(detailData);

            this.activity.startActivity(detail);
        }
    }

    /**
     * 跳轉查成交行情頁面
     */
    private void openPriceChannel() {
        // Uses the same ID and type as openHouseDetail; both are empty strings until a bind with
        // baseInfo.
        if (this.activity != null) {
            Intent priceChannel = new Intent();
            priceChannel.setClass(this.activity, PriceActivity.class);

            Bundle priceChannelData = new Bundle();
            priceChannelData.putString("id", this.houseId);          // 屋檔ID
            priceChannelData.putString("type", this.houseType);      // 屋檔類型

            priceChannel.putExtras(priceChannelData);

            this.activity.startActivity(priceChannel);
        }
    }

    /**
     * 判斷是否已經安裝該應用程序
     */
    private boolean isAppInstalled(Context context, String uri) {
        // getPackageInfo throws NameNotFoundException for an unknown package; that is logged and
        // reported as not installed.
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Returns true when WhatsApp is installed. Otherwise it shows a dialog offering the store page
     * and returns false at once, without waiting for the user's choice.
     */
    private boolean checkWhatsAppInstalled() {
        if (!isAppInstalled(activity, "com.whatsapp")) {
            new AlertDialog.Builder(activity)
                    .setMessage("使用地此功能需安裝WhatsApp")
                    .setTitle("安裝 WhatsApp")
                    .setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                                // A device with nothing to handle the market link throws here, and
                                // the exception is swallowed after the dialog is cancelled.
                                Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                                activity.startActivity(download);
                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();

            return false;
        }

        return true;
    }

    /*---
      描述：打電話
    ---*/
    private void callAgent(String s) {
        // Null or empty numbers do nothing: no dial, no report and no call record.
        if (s != null && !s.equals("")) {
            // For "2345-6789轉123", dashes go first (length 12), then '轉' (length 11). Because the
            // lengths differ and 11 > 10, only the first 10 digits are dialled.
            int l1 = s.replace("-", "").length();

            s = s.replace("-", "");
            int l2 = s.replace("轉", "").length();

            s = s.replace("轉", "");
            if (l1 != l2 && l2 > 10) {
                s = s.substring(0, 10);
            }

            s = "tel:" + s;
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(s));
            this.activity.startActivity(it);
            // 搜集表 打电话ID 1
            DetailReporter.reportAction(house, "1");
            // The call record is written off the main thread; see SaveHouseTask.
            SaveHouseTask task = new SaveHouseTask();
            task.execute();
        }

    }

    /**
     * Background task that records the current house as called through HouseRecordDao; it takes no
     * parameters and returns nothing.
     */
    private class SaveHouseTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Reads the outer fields when it runs, so it records whatever house is current at that
            // moment.
            if (HouseDetailView.this.activity != null && HouseDetailView.this.house != null) {
                HouseRecordDao.getInstance(HouseDetailView.this.activity).addCall(HouseDetailView.this.house);
            }

            return null;
        }

    }

    /*---
      描述：組裝融雲房屋消息
    ---*/
    private RongCloudMessage buildRongCloudMessage() {
        // Returns null if construction throws; sendRongMessage then sends nothing.
        RongCloudMessage message = null;

        try {
            message = new RongCloudMessage(
                    this.rongCloudParams.get("houseId"),
                    this.rongCloudParams.get("title"),
                    this.rongCloudParams.get("address"),
                    this.rongCloudParams.get("price"),
                    this.rongCloudParams.get("price_unit"),
                    this.rongCloudParams.get("icon"),
                    this.rongCloudParams.get("linkUrl"),
                    this.rongCloudParams.get("note")
            );
        } catch (Exception ignored) {
        }

        return message;
    }

    /**
     * Sends the house card as a private message to uid. Delivery runs asynchronously through the
     * callback, and errors are ignored.
     */
    private void sendRongMessage(final String uid) {
        try {
            if (TextUtils.isEmpty(uid)) return;

            RongCloudMessage message = this.buildRongCloudMessage();
            if (message != null && RongIM.getInstance() != null) {
                Message myMessage = new Message();
                myMessage.setContent(message);
                myMessage.setTargetId(uid);
                myMessage.setConversationType(Conversation.ConversationType.PRIVATE);

                RongIM.getInstance().sendMessage(myMessage, "", "", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {

                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        // The house is marked only on success, so a failed send is retried the
                        // next time chat is opened for this house.
                        HouseSendCache.getInstance().markSent(house.getHouseCode());
                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onClick(View v) {
        // All click targets registered in the constructor arrive here and are told apart by view
        // ID.
        switch (v.getId()) {
            case R.id.btn_detail_sale_calculate:
                openLoanCalculator();                           // 開啟房貸計算器
                if (this.actionListener != null) this.actionListener.onLoanCalculateClick();

                AnalyticsTracker.trackDetailPage("其他操作", "按揭計算");
                break;
            case R.id.btn_detail_report:
                openHouseReport();                              // 開啟舉報頁面
                AnalyticsTracker.trackDetailPage("其他操作", "舉報");
                break;
            case R.id.iv_detail_chat:                           // 聯絡代理人 - 開啟即時通訊
                startChat();
                AnalyticsTracker.trackDetailPage("代理人聯絡", "即時通訊");
                break;
            case R.id.iv_detail_whats_app:                      // 聯絡代理人 - WhatsApp
                openWhatsApp();
                AnalyticsTracker.trackDetailPage("代理人聯絡", "whatsApp");
                break;
            case R.id.iv_detail_call:                           // 聯絡代理人 - 呼叫代理人
                // Same email-or-phone choice as the contact bar's call button, but with the
                // in-page analytics labels.
                if (!TextUtils.isEmpty(hideMobile) && hideMobile.equals("1")) {
                    try {
                        Uri email_uri = Uri.parse("mailto:" + email);
                        String[] CC = {email};
                        Intent intent = new Intent(Intent.ACTION_SENDTO, email_uri);
                        intent.putExtra(Intent.EXTRA_CC, CC);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(Intent.createChooser(intent, "選擇發送郵件"));

                        DetailReporter.reportAction(house, "6");                            // 郵箱 點擊事件收集
                        AnalyticsTracker.trackDetailPage("代理人聯絡", "郵件");
                        if (actionListener != null) actionListener.onEmailClick();
                    } catch (Exception ignored) {
                    }
                } else {
                    // 呼叫代理人
                    callAgent(this.mobile);

                    AnalyticsTracker.trackDetailPage("代理人聯絡", "撥打電話");
                    if (actionListener != null) actionListener.onCallClick();
                }

                // 點擊“電話”，分出租和出售統計
                if (this.cooperationTag.equals("1")) {
                    // Any region name other than "1" is counted as a sale call.
                    if (this.house.getRegionName().equals("1")) {
                        AnalyticsTracker.trackDetailPage("底部面板-點擊電話", "出租-電話");
                    } else {
                        AnalyticsTracker.trackDetailPage("底部面板-點擊電話", "出售-電話");
                    }
                }
                break;
            case R.id.ll_detail_map:
                openMap();                                      // 開啟地圖
                if (this.actionListener != null) this.actionListener.onMapClick();

                AnalyticsTracker.trackDetailPage("其他操作", "地圖及周邊");
                break;
            case R.id.rl_detail_price_channel_graphics_area:
                openPriceChannel();                             // 跳轉查成交行情
                AnalyticsTracker.trackDetailPage("其他操作", "屋苑成交行情");
                break;
            case R.id.rl_detail_price_latest:
                openHouseDetail();                              // 跳轉屋檔詳情
                AnalyticsTracker.trackDetailPage("其他操作", "查詢屋苑最新成交");
                break;
            case R.id.ll_detail_price_channel_action:
                openPriceChannel();                             // 跳轉查成交行情
                AnalyticsTracker.trackDetailPage("其他操作", "查成交行情");
                break;
            default:
                break;
        }
    }

    /**
     * 開啟即時通訊
     */
    private void startChat() {
        // Chat needs a chat ID and API level 15 or newer. Otherwise the user is sent to
        // HouseReviewActivity instead.
        if (!TextUtils.isEmpty(this.rcUid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) { // 只适用4.0.3以上系统
            // 与用户自己的融云id比较
            if (this.rcUid.equals(this.userSession.getString("rc_userId"))) {
                // Comparing with the session's own chat ID stops the user from opening a
                // conversation with themselves.
                ToastUtils.showShort(this.activity, "不能和自己聊天哦", 2);    // 如果账号一样
                return;
            }

            // 融云消息发送
            if (!HouseSendCache.getInstance().isSent(this.house.getHouseCode())) {
                // The card is sent at most once per house code, as tracked by HouseSendCache,
                // before the conversation opens.
                sendRongMessage(this.rcUid);
            }

            Bundle extras = new Bundle();
            // The phone number is passed only when the agent does not hide it, and the WhatsApp
            // link only when the WhatsApp flag is "1".
            if (!this.hideMobile.equals("1")) {                 // 如果该用户展示手机号码
                extras.putString("mobile", this.mobile);        // 传入电话号码
            }

            if (!TextUtils.isEmpty(this.whatsAppId) && this.whatsAppId.equals("1")) {     // 如果该用户有\可以显示WhatsApp图标
                extras.putString("whatsAppUrl", this.whatsAppUrl);
            }

            extras.putSerializable("house", this.house);        // 聊聊房屋模型
            extras.putString("where_from", "house_detail");
            // Opens a private conversation with the agent; the extras bundle carries the house
            // model and source tag.
            RongIM.getInstance().startConversation(this.activity,
                    Conversation.ConversationType.PRIVATE,      // 单聊
                    this.rcUid,                                 // RC uId
                    this.rcName,                                // RC Name
                    extras);                                    // Bundle

            DetailReporter.reportAction(house, "7");           // “即時通訊”上报，打开即时通讯

        } else {
            // Also reached on older systems or when the agent has no chat ID; the house model and
            // fixed "detail"/"01" markers go to the review page.
            Intent login = new Intent();
            login.setClass(this.activity, HouseReviewActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("frontPage", "detail");
            bundle.putString("listId", "01");
            bundle.putSerializable("house", this.house);

            login.putExtras(bundle);
            this.activity.startActivity(login);
        }
    }

    /**
     * 打開 What's App
     */
    private void openWhatsApp() {
        // Exceptions while opening WhatsApp are swallowed, and the listener below is still
        // notified in that case.
        try {
            if (this.whatsAppCallback != null) {
                this.whatsAppCallback.stopShakes();
            }

            // Returns before notifying the listener when WhatsApp is missing; the install dialog
            // is already showing.
            if (!checkWhatsAppInstalled()) {
                return;
            }

            // An empty link does nothing beyond the listener call; the click is reported only
            // after the link is opened.
            if (!TextUtils.isEmpty(this.whatsAppUrl)) {
                Intent whatsAppIntent = new Intent();
                whatsAppIntent.setAction(Intent.ACTION_VIEW);
                whatsAppIntent.setData(Uri.parse(this.whatsAppUrl));
                this.activity.startActivity(whatsAppIntent);
                // 點擊 whatsapp 上报
                DetailReporter.reportAction(this.house, "2");
            }
        } catch (Exception ignored) {

        }

        // Reached after a successful open, an empty link or a swallowed exception, but not after
        // the not-installed return.
        if (this.actionListener != null) this.actionListener.onWhatsAppClick();
    }
}
