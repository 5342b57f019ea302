/*
 * Binds one property's detail JSON response onto a RecyclerView row. The constructor looks up and
 * styles the views and hides every optional section. bindHouseData then parses the response and
 * fills the photo banner, title, rent or sale price, grouped field layouts, remarks, deal-market
 * chart, map, report and recommend areas. The values it reads are kept in one reused House object
 * and in fields such as priceWan, loanRatio, dealId, dealType, lat and lng, so each click handler
 * passes on whatever the last bind stored. Sale prices feed updateCalcTexts, which estimates a
 * monthly payment, a down payment and a tax-and-fee total. The holder also listens to its own
 * ViewPager to keep the "current / total" photo counter in step.
 */
package com.lanvavio.android.hk591new.ui.detailsList.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.DetailActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.activity.datachannel.widget.MyCombinedChart;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.ui.GalleryActivity;
import com.lanvavio.android.hk591new.ui.HouseReportActivity;
import com.lanvavio.android.hk591new.ui.MapAndRimActivity;
import com.lanvavio.android.hk591new.ui.detailsList.adapter.DetailPagerAdapter;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;
import com.lanvavio.customview.view.button.RoundAngleButton;
import com.lanvavio.customview.view.layout.SymmetryLayout;
import com.lanvavio.customview.view.textview.ExpandTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for six view ids, with onClick dispatching on the clicked id, and
 * as the banner's page-change listener.
 */
public class HouseDetailViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Used as the Context for inflating pages, reading dimensions and starting other screens; the
     * open* methods check it for null before starting anything.
     */
    private AppCompatActivity activity;
    private ViewPager bannerPager;
    private TextView bannerCurrent, bannerTotal;
    private LinearLayout bannerTagLayout;
    private DetailPagerAdapter photoAdapter;
    /**
     * Filled by bindPhotos in page order and read by the banner tap listener only when a tap
     * happens, so a tap sees the list from the latest bind.
     */
    private List<String> photoUrls;
    private TextView titleText, updateTimeText, browseNumText;//房子名字、房子資料
    private LinearLayout rentPriceLayout, salePriceLayout;
    private TextView rentPriceNameText, rentPriceValueText, salePriceText, saleFeesText, saleMonthText;
    /**
     * Whole-number sale price parsed from the "price" value, 0 until a sale price has been parsed.
     * updateCalcTexts computes every amount from it, and openLoanCalculator sends it as "money".
     */
    private int priceWan = 0;
    /**
     * Replaced only when a non-empty ratio parses as an integer, so otherwise it keeps its earlier
     * value, initially 30.
     */
    private int loanRatio = 30;//首付比率 %
    private SymmetryLayout mainDescLayout, additionLayout, mainDescSingleLayout, additionSingleLayout, agentSingleLayout;
    private View mainDescDivider, additionDivider, additionSingleDivider, agentDivider;
    private TextView agentTitleText;
    private LinearLayout priceChannelLayout;
    private SymmetryLayout priceChannelItemLayout;
    private LinearLayout remarkLayout;
    private TextView remarkTitleText;
    private ExpandTextView remarkText;
    private LinearLayout priceChannelGraphicsLayout;
    private TextView graphicsAreaValueText, graphicsAreaDiffText;
    private MyCombinedChart priceChart;
    /**
     * Chart data written by bindDealMarket: dates are the x labels, chartValues holds deal counts
     * at index 0 followed by price series, and legendNames holds three fixed labels.
     */
    private List<String> dates;
    private List<List<String>> chartValues;
    private String[] legendNames;
    /**
     * Read from baseInfo "id" and "type" only when a bind finds baseInfo, so they stay "" until
     * then and keep their old values if a later response lacks baseInfo.
     */
    private String dealId = "";//參考成交
    private String dealType = "";//參考成交
    private LinearLayout mapLayout;
    private ImageView mapIcon;
    /**
     * Kept as strings and parsed into doubles only when the map is opened.
     */
    private String lat, lng;
    /**
     * Created on the first bind and reused afterwards, so fields a later response leaves unset
     * keep their earlier values; openReport sends the whole object.
     */
    private House houseInfo;
    private RelativeLayout reportLayout;//檢舉
    private LinearLayout recommendLayout;
    private TextView recommendNameText, recommendPriceText;

    /**
     * Looks up each view once and hides the optional sections (prices, field layouts, dividers,
     * price channel, remark, report). A section becomes visible only when bindHouseData finds data
     * for it.
     */
    public HouseDetailViewHolder(AppCompatActivity activity, View view) {
        super(view);
        // Must come before the setShapeBackground and styleLayout calls below, which read resources through
        // this.activity.
        this.activity = activity;
        photoUrls = new ArrayList<>();

        bannerPager = (ViewPager) view
                .findViewById(R.id.view_pager_detail_banner);
        bannerCurrent = (TextView) view
                .findViewById(R.id.tv_detail_banner_cur);
        bannerTotal = (TextView) view
                .findViewById(R.id.tv_detail_banner_total);
        bannerTagLayout = (LinearLayout) view
                .findViewById(R.id.ll_detail_banner_tag);
        // Stays hidden until updatePageIndicator receives a positive total.
        bannerTagLayout.setVisibility(View.GONE);

        titleText = (TextView) view.findViewById(R.id.tv_detail_title);
        updateTimeText = (TextView) view.findViewById(R.id.tv_detail_update_time);
        browseNumText = (TextView) view.findViewById(R.id.tv_detail_browse_number);

        rentPriceLayout = (LinearLayout) view.findViewById(R.id.ll_detail_rent_price);
        rentPriceLayout.setVisibility(View.GONE);
        rentPriceNameText = (TextView) view.findViewById(R.id.tv_detail_rent_price_name);
        rentPriceValueText = (TextView) view.findViewById(R.id.tv_detail_rent_price_value);

        salePriceLayout = (LinearLayout) view.findViewById(R.id.ll_detail_sale_price);
        salePriceLayout.setVisibility(View.GONE);
        salePriceText = (TextView) view.findViewById(R.id.tv_detail_sale_price);
        saleFeesText = (TextView) view.findViewById(R.id.tv_detail_sale_fees);
        saleMonthText = (TextView) view.findViewById(R.id.tv_detail_sale_month);
        RoundAngleButton calculatorButton = (RoundAngleButton) view.findViewById(R.id.btn_detail_sale_calculate);
        // The calculator and report buttons are styled the same way and both report clicks to this
        // holder's onClick.
        calculatorButton.setShapeBackground(ContextCompat.getColor(activity,R.color.color_primary),2,this.activity.getResources().getDimension(R.dimen.width10px));
        calculatorButton.setOnClickListener(this);

        // The field layouts come in multi-column and single-column pairs. Which response keys go
        // into each one is decided by the matching list in the response's "blocks" object.
        mainDescLayout = (SymmetryLayout) view.findViewById(R.id.sl_detail_main_desc);//房屋基本資料
        mainDescLayout.setSingleLayout(false);
        styleLayout(mainDescLayout);

        mainDescSingleLayout = (SymmetryLayout) view.findViewById(R.id.sl_detail_main_desc_single);//房屋基本資料_單欄
        mainDescSingleLayout.setSingleLayout(true);
        styleLayout(mainDescSingleLayout);

        additionLayout = (SymmetryLayout) view.findViewById(R.id.sl_detail_addition);//房屋其他資料
        additionLayout.setSingleLayout(false);
        styleLayout(additionLayout);

        additionSingleLayout = (SymmetryLayout) view.findViewById(R.id.sl_detail_addition_single);//房屋其他資料_單欄
        additionSingleLayout.setSingleLayout(true);
        styleLayout(additionSingleLayout);

        agentSingleLayout = (SymmetryLayout) view.findViewById(R.id.sl_detail_agent_single);//代理人資料_單欄
        agentSingleLayout.setSingleLayout(true);
        styleLayout(agentSingleLayout);

        mainDescDivider = view.findViewById(R.id.v_detail_main_desc);
        // Starts hidden. bindHouseData recomputes all four dividers from the visibility of their
        // layouts after filling them.
        mainDescDivider.setVisibility(View.GONE);//預設分隔線為隱藏

        additionDivider = view.findViewById(R.id.v_detail_addition);
        additionDivider.setVisibility(View.GONE);

        additionSingleDivider = view.findViewById(R.id.v_detail_addition_single);
        additionSingleDivider.setVisibility(View.GONE);

        agentDivider = view.findViewById(R.id.v_detail_agent);
        agentDivider.setVisibility(View.GONE);

        agentTitleText = (TextView) view.findViewById(R.id.tv_detail_agent_title);

        priceChannelLayout=(LinearLayout) view.findViewById(R.id.ll_detail_price_channel);//售盤行情布局
        priceChannelLayout.setVisibility(View.GONE);

        priceChannelItemLayout=(SymmetryLayout) view.findViewById(R.id.sl_detail_price_channel);
        priceChannelItemLayout.setSingleLayout(true);
        styleLayout(priceChannelItemLayout);
        // Tapping this action opens the same price screen as the graphics area; only the analytics
        // label differs.
        view.findViewById(R.id.ll_detail_price_channel_action).setOnClickListener(this);

        remarkLayout=(LinearLayout) view.findViewById(R.id.ll_detail_remark);//備註描述布局
        remarkLayout.setVisibility(View.GONE);
        remarkText=(ExpandTextView) view.findViewById(R.id.exp_detail_remark);

        // Keeps the remark collapsed to four lines until it is expanded.
        remarkText.setTextMaxLine(4);//最大行數
        remarkText.setTextLineSpacingExtra((int)this.activity.getResources().getDimension(R.dimen.width30px));
        remarkText.setIconDrawable(ContextCompat.getDrawable(activity,R.drawable.ic_expand_more_black_24dp));

        remarkTitleText=(TextView)view.findViewById(R.id.ll_detail_remark_title);//備註描述標題

        priceChannelGraphicsLayout=(LinearLayout) view.findViewById(R.id.ll_detail_price_channel_graphics);//售盤行情圖形布局

        view.findViewById(R.id.rl_detail_price_channel_graphics_area)
                .setOnClickListener(this);//圖形表列區域點擊開啟售盤行情列表

        graphicsAreaValueText=(TextView) view.findViewById(R.id.tv_detail_price_channel_graphics_area_value);
        graphicsAreaDiffText=(TextView) view.findViewById(R.id.tv_detail_price_channel_graphics_area_diff);

        priceChart=(MyCombinedChart) view.findViewById(R.id.chart_view);

        view.findViewById(R.id.rl_detail_price_latest)
                .setOnClickListener(this);//圖形表區域點擊開啟最新行情

        mapLayout=(LinearLayout) view.findViewById(R.id.ll_detail_map);
        mapLayout.setOnClickListener(this);

        mapIcon=(ImageView) view.findViewById(R.id.iv_detail_map_icon);

        reportLayout=(RelativeLayout) view.findViewById(R.id.rl_detail_report);
        // Shown by any bind whose status is "1".
        reportLayout.setVisibility(View.GONE);
        RoundAngleButton reportButton=(RoundAngleButton) view.findViewById(R.id.btn_detail_report);
        reportButton.setShapeBackground(ContextCompat.getColor(activity,R.color.color_primary),2,this.activity.getResources().getDimension(R.dimen.width10px));
        reportButton.setOnClickListener(this);

        recommendLayout=(LinearLayout) view.findViewById(R.id.ll_recommend);//推薦物件布局
        recommendNameText = (TextView) view.findViewById(R.id.tv_recommend_name);//推薦物件名稱
        recommendPriceText=(TextView) view.findViewById(R.id.tv_recommend_price);//推薦物件價格
    }

    /**
     * Binds only when the response's "status" is "1"; any other status leaves every view
     * unchanged. Any exception inside the try ends binding at that step, so later sections keep
     * their earlier state. The method is synchronized on the holder, so two binds never
     * interleave.
     */
    public synchronized void bindHouseData(String result, boolean isShowRecommend) {
        try {
            // The House is created lazily and reused, so rebinding the same holder updates the
            // existing object.
            if(houseInfo == null){
                houseInfo = new House();
            }

            JSONObject info = JsonUtils.toJsonObject(result);
            String status = JsonUtils.getString(info, "status");

            if (status.equals("1")) {//要求成功
                // Photos are bound before anything else, so the banner is updated even if a later
                // step throws.
                bindPhotos(info);

                JSONObject data = JsonUtils.getJsonObject(info, "data");
                houseInfo.setRcUid(JsonUtils.getString(data, "rc_uid"));
                houseInfo.setRcName(JsonUtils.getString(data, "rc_name"));
                houseInfo.setWareUserId(JsonUtils.getString(data, "user_id"));
                houseInfo.setLat(JsonUtils.getString(data, "lat"));
                houseInfo.setLng(JsonUtils.getString(data, "lng"));

                // This local JSONObject shadows the field, which is why the House is reached
                // through this.houseInfo from here on.
                JSONObject houseInfo = JsonUtils.getJsonObject(data, "houseInfo");
                // The house code is written only while it is empty, so the first "houseid" seen
                // stays for later binds of the same holder.
                if (TextUtils.isEmpty(this.houseInfo.getHouseCode())) {
                    this.houseInfo.setHouseCode(JsonUtils.getString(houseInfo, "houseid"));
                }
                this.houseInfo.setTitle(JsonUtils.getString(houseInfo, "title"));
                this.houseInfo.setPrice(JsonUtils.getString(houseInfo, "price"));
                this.houseInfo.setArea(JsonUtils.getString(houseInfo, "area"));
                this.houseInfo.setAddress(JsonUtils.getString(houseInfo, "address"));
                this.houseInfo.setCoverSrc(JsonUtils.getString(houseInfo, "cover_src"));
                this.houseInfo.setDetailUrl(JsonUtils.getString(houseInfo, "detail_url"));

                JSONObject files = JsonUtils.getJsonObject(data, "files");

                if(titleText != null) {
                    titleText.setText(getItemText(files, "title"));
                }

                if(updateTimeText != null) {
                    updateTimeText.setText(getItemName(files, "refreshtime") + "：" + getItemText(files, "refreshtime"));
                }

                if(browseNumText != null) {
                    browseNumText.setText(getItemName(files, "browseNum") + "：" + getItemText(files, "browseNum"));
                }

                // Nothing in this class sets the region name. The rent block runs only if the
                // stored House already holds "1", and the sale block only if it holds "2".
                if(this.houseInfo != null && !TextUtils.isEmpty(this.houseInfo.getRegionName())){
                    if(this.houseInfo.getRegionName().equals("1")){
                        if(rentPriceLayout != null && rentPriceNameText != null && rentPriceValueText != null){
                            rentPriceLayout.setVisibility(View.VISIBLE);

                            String rentPriceName = getItemName(files, "price");
                            String rentPriceText = getItemText(files, "price");
                            String rentPriceValue = getItemValue(files, "price");
                            // The value comes first and the spans cover only its characters. With
                            // value "1,250" and text "萬", the string is "1,250萬", and its first
                            // five characters are recoloured and scaled 1.5×.
                            String rentPrice = rentPriceValue+rentPriceText;

                            SpannableString valueSpannableString = new SpannableString(rentPrice);
                            valueSpannableString.setSpan(new ForegroundColorSpan(0xFFF74400),0,rentPriceValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            valueSpannableString.setSpan(new RelativeSizeSpan(1.5f),0,rentPriceValue.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            rentPriceNameText.setText(rentPriceName+"：");
                            rentPriceValueText.setText(valueSpannableString);

                            // Replaces the raw price stored above with the displayed
                            // value-plus-text; toString keeps the characters but drops the spans.
                            this.houseInfo.setPrice(rentPriceValueText.getText().toString());
                        }
                    }else if(this.houseInfo.getRegionName().equals("2")){
                        if(salePriceLayout != null && salePriceText != null && saleFeesText != null && saleMonthText != null){
                            salePriceLayout.setVisibility(View.VISIBLE);
                            String priceTxt = getItemText(files, "price");
                            String price = getItemValue(files, "price");
                            // An empty price value leaves priceWan and the three sale texts as
                            // they were. A value that fails to parse throws and ends the bind.
                            if(!TextUtils.isEmpty(price)){
                                // Commas are stripped first, so "1,250" gives 1250. A decimal
                                // part is dropped, so "1,250.5" also gives 1250.
                                priceWan = (int) Double.parseDouble(price.replace(",", ""));
                                // The ratio is read as a plain string straight from files, not
                                // through the name/text/value helpers.
                                String ratio = JsonUtils.getString(files, "ratio");
                                updateCalcTexts(salePriceText, saleFeesText, saleMonthText, price, priceTxt, ratio);
                            }
                        }
                    }
                }

                JSONObject blocks = JsonUtils.getJsonObject(data, "blocks");

                if(mainDescLayout != null) {
                    // Each of the five layouts goes through the same steps: clear its items, add
                    // rows from its "blocks" list, then call populate.
                    mainDescLayout.clearItems();
                    bindLayoutFields(mainDescLayout, files, blocks, "maindesc");
                    mainDescLayout.populate();
                }

                if(mainDescSingleLayout != null) {
                    mainDescSingleLayout.clearItems();
                    bindLayoutFields(mainDescSingleLayout, files, blocks, "maindesc_single");
                    mainDescSingleLayout.populate();
                }

                if(additionLayout != null) {
                    additionLayout.clearItems();
                    bindLayoutFields(additionLayout, files, blocks, "addition");
                    additionLayout.populate();
                }
                if(additionSingleLayout != null) {
                    additionSingleLayout.clearItems();
                    bindLayoutFields(additionSingleLayout, files, blocks, "addition_single");
                    additionSingleLayout.populate();
                }
                if(agentSingleLayout != null) {
                    agentSingleLayout.clearItems();
                    bindLayoutFields(agentSingleLayout, files, blocks, "agent_single");
                    agentSingleLayout.populate();
                }

                // Hidden only when both main-description layouts are GONE; visible if either one
                // shows.
                if(mainDescDivider != null && mainDescLayout != null  && mainDescSingleLayout != null && mainDescLayout.getVisibility() == View.GONE && mainDescSingleLayout.getVisibility() == View.GONE){
                    mainDescDivider.setVisibility(View.GONE);
                }else{
                    if(mainDescDivider != null) {
                        mainDescDivider.setVisibility(View.VISIBLE);
                    }
                }
                // Visible only when the multi-column addition layout is GONE and the single-column
                // one is VISIBLE; every other combination hides it.
                if(additionDivider != null && additionLayout != null  && additionSingleLayout != null && additionLayout.getVisibility() == View.GONE && additionSingleLayout.getVisibility() == View.VISIBLE){
                    additionDivider.setVisibility(View.VISIBLE);
                }else{
                    if(additionDivider != null) {
                        additionDivider.setVisibility(View.GONE);
                    }
                }
                // Hidden only when both addition layouts are GONE.
                if(additionSingleDivider != null && additionLayout != null  && additionSingleLayout != null && additionLayout.getVisibility() == View.GONE && additionSingleLayout.getVisibility() == View.GONE){
                    additionSingleDivider.setVisibility(View.GONE);
                }else{
                    if(additionSingleDivider != null) {
                        additionSingleDivider.setVisibility(View.VISIBLE);
                    }
                }

                // The agent divider and title are hidden together when the agent layout is GONE,
                // and shown together otherwise.
                if(agentDivider != null && agentTitleText != null  && agentSingleLayout != null && agentSingleLayout.getVisibility() == View.GONE) {
                    agentDivider.setVisibility(View.GONE);
                    agentTitleText.setVisibility(View.GONE);
                }else if(agentDivider != null && agentTitleText != null){
                    agentDivider.setVisibility(View.VISIBLE);
                    agentTitleText.setVisibility(View.VISIBLE);
                }

                if(agentTitleText != null){
                     String companynum = getItemText(files, "company_num");
                     if(!TextUtils.isEmpty(companynum)){
                         // Only the first character of "company_num" is checked, without regard to
                         // case, so both "s" and "S" give the first title. Any other value, or an
                         // empty one, gives the second title.
                         String first = companynum.substring(0,1);
                         if(first.equalsIgnoreCase("s")){
                             agentTitleText.setText("營業員資料");
                         }else{
                             agentTitleText.setText("代理人資料");
                         }
                     }else {
                         agentTitleText.setText("代理人資料");
                     }
                }

                if(priceChannelLayout != null  && priceChannelItemLayout != null ){
                    String isDeal=JsonUtils.getString(data,"isDeal");
                    // The price channel section is shown only for an "isDeal" value of exactly
                    // "1". It then lists "addressStr" and "address", each added only when its text
                    // is non-empty.
                    if(!TextUtils.isEmpty(isDeal) && isDeal.equals("1")){
                        priceChannelLayout.setVisibility(View.VISIBLE);

                        priceChannelItemLayout.clearItems();
                        bindLayoutField(priceChannelItemLayout,files,"addressStr");
                        bindLayoutField(priceChannelItemLayout,files,"address");
                        priceChannelItemLayout.populate();
                    }else{
                        priceChannelLayout.setVisibility(View.GONE);
                    }
                }

                if(remarkLayout != null  && remarkText != null ){
                    // The title is written only when the response supplies a name, so an empty
                    // name keeps the layout's existing title.
                    String remarkTitle = getItemName(files, "remark");
                    if(remarkTitleText != null && !TextUtils.isEmpty(remarkTitle)){
                        remarkTitleText.setText(remarkTitle);
                    }

                    String remark = getItemText(files, "remark");
                    if(!TextUtils.isEmpty(remark)){
                        remarkLayout.setVisibility(View.VISIBLE);
                        // Full-width characters are converted before Html.fromHtml parses the
                        // text, and toString then discards the formatting. The expandable view
                        // receives plain text.
                        remark = toHalfWidth(remark);
                        remarkText.setText(Html.fromHtml(remark).toString());
                    }else{
                        remarkLayout.setVisibility(View.GONE);
                    }
                }

                //售盤行情圖形布局
                if(priceChannelGraphicsLayout !=null ){
                    // Whether "baseInfo" is present decides the graphics section, the chart and
                    // the dealId/dealType values.
                    JSONObject baseInfo = JsonUtils.getJsonObject(data, "baseInfo");
                    if(baseInfo != null){
                        priceChannelGraphicsLayout.setVisibility(View.VISIBLE);

                        if(graphicsAreaValueText != null){
                            String datetime = JsonUtils.getString(baseInfo, "datetime");
                            String usePrice = JsonUtils.getString(baseInfo, "use_price");
                            String price_unit = JsonUtils.getString(baseInfo, "price_unit");
                            // Renders as the datetime, then use_price in bold red, then the price
                            // unit, with nothing placed between them.
                            graphicsAreaValueText.setText(Html.fromHtml(datetime+"<font color=\"#f74c30\"  ><B>"+usePrice+"</B></font>"+price_unit));
                        }
                        if(graphicsAreaDiffText != null){
                            String rate_mark = JsonUtils.getString(baseInfo, "rate_mark");
                            String rate = JsonUtils.getString(baseInfo, "rate");
                            String updatetime = JsonUtils.getString(baseInfo, "updatetime");
                            String rate_text="";
                            // Four rate_mark values are handled: "1" rise, "-1" fall, "0" flat and
                            // "-" no data. Any other mark leaves rate_text empty, so only
                            // "(updatetime)" is shown.
                            if(rate_mark.equals("1")){
                                rate_text="比上月漲"+rate+"↑";
                            }else if(rate_mark.equals("-1")){
                                rate_text="比上月跌"+rate+"↓";
                            }else if(rate_mark.equals("0")){
                                rate_text="與上月持平";
                            }else if(rate_mark.equals("-")){
                                rate_text="上月無數據";
                            }

                            graphicsAreaDiffText.setText(Html.fromHtml(rate_text+"("+updatetime+")"));
                        }
                        if (priceChart != null) {
                            // Receives the whole "data" object; bindDealMarket looks up
                            // "dealMarket" inside it.
                            bindDealMarket(data);
                        }

                        dealId=JsonUtils.getString(baseInfo, "id");
                        dealType=JsonUtils.getString(baseInfo, "type");
                    }else{
                        priceChannelGraphicsLayout.setVisibility(View.GONE);//售盤行情圖形布局
                    }
                }

                // Stored even when the map section is hidden; openMap refuses to run if either one
                // is empty.
                lat = JsonUtils.getString(data, "lat");//緯度
                lng = JsonUtils.getString(data, "lng");//經度
                String mapIconSrc=JsonUtils.getString(data,"map_icon");

                if(mapLayout != null && mapIcon != null){
                    // The map section is shown only when "map_icon" is non-empty, and the
                    // placeholder covers the time before the image loads.
                    if(!TextUtils.isEmpty(mapIconSrc)){
                        mapLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadUrlWithPlaceholder(mapIconSrc, mapIcon, R.drawable.bg_house_map);
                    }else{
                        mapLayout.setVisibility(View.GONE);
                    }
                }

                if(reportLayout != null){//檢舉
                    reportLayout.setVisibility(View.VISIBLE);
                }

                if(recommendLayout != null){//推薦更多
                    // Whether the recommend row appears depends on the caller's flag, not on the
                    // response. Its name comes from "addressStr" and its price is value followed
                    // by text.
                    if(isShowRecommend){
                        recommendLayout.setVisibility(View.VISIBLE);

                        if(recommendNameText != null){
                            recommendNameText.setText(getItemText(files, "addressStr"));
                        }

                        if(recommendPriceText != null){
                            recommendPriceText.setText(getItemValue(files, "price")+getItemText(files, "price"));
                        }
                    }else{
                        recommendLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds one banner page per non-empty URL in data.photos.maxphoto. When that array is missing
     * or empty, the method returns at once and the previous banner, adapter and photoUrls stay as
     * they were.
     */
    private void bindPhotos(JSONObject json){
        JSONObject data = JsonUtils.getJsonObject(json, "data");
        JSONObject photos = JsonUtils.getJsonObject(data, "photos");
        JSONArray jPhotos = JsonUtils.getJsonArray(photos, "maxphoto");
        if (jPhotos != null && jPhotos.length() > 0) {
            // A new adapter replaces any earlier one on each bind that has photos, and the page
            // listener is registered again with it.
            photoAdapter = new DetailPagerAdapter();
            bannerPager.setAdapter(photoAdapter);
            bannerPager.setOnPageChangeListener(this);

            if(photoUrls == null){
                photoUrls = new ArrayList<>();
            }else {
                photoUrls.clear();
            }

            int len = jPhotos.length();
            List<View> views = new ArrayList<>();
            for (int i = 0; i < len; ++i) {
                String pic = JsonUtils.getStringAt(jPhotos, i);
                if (!TextUtils.isEmpty(pic)) {
                    // Pages are inflated without a parent; the adapter receives them afterwards
                    // through setViews.
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View vwPage = inflater.inflate(R.layout.fragment_house_detail_pic, null);
                    ImageView headImage = (ImageView) vwPage.findViewById(R.id.iv_house_detail_head);
                    //---無圖給default圖
                    ImageLoader.getInstance().loadUrlOrDefault(pic, headImage);

                    // Stores the loop index under the image's own id. The click listener reads it
                    // back and passes it to the gallery as the starting "index".
                    headImage.setTag(headImage.getId(), i);
                    headImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, GalleryActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("isHideActionBar", "0");
                                bundle.putInt("index", (Integer) v
                                        .getTag(v.getId()));
                                // All URLs go to the gallery as one string joined by ", ".
                                bundle.putString("paths", TextUtils.join(", ",photoUrls));
                                intent.putExtras(bundle);
                                activity.startActivity(intent);

                                AnalyticsTracker.trackDetailPage("其他操作", "banner");
                            }
                        }
                    });

                    photoUrls.add(pic);
                    views.add(vwPage);
                }
            }

            // If every entry was empty, the new adapter keeps no views and the counter is left
            // unchanged.
            if (views.size() > 0) {
                if (photoAdapter != null) {
                    photoAdapter.setViews(views);
                }
                updatePageIndicator(0, views.size());
            }
        }
    }

    /**
     * Every amount is computed from priceWan. The price and priceTxt arguments are used only for
     * the displayed price string, and txtTip and txtMonth receive the tax and payment texts.
     */
    private void updateCalcTexts(TextView txtPrice, TextView txtTip, TextView txtMonth, String price, String priceTxt,
                                 String ratio) {

        //---月供 (年利率 2.15%, 240 期)
        int totalLoan = priceWan * 7000;
        // exp is built by 240 multiplications as the growth factor over the term. monthRate is
        // then the standard annuity factor r/((1+r)^n−1)+r, which comes to about 0.00513. priceWan
        // 500 gives totalLoan 3,500,000 and a monthPay of about 17,950.
        float exp = 1;
        for (int i = 0; i < 240; ++i)
            exp *= 1.0017917f;
        float monthRate = 0.0017916667f / (exp - 1) + 0.0017916667f;
        int monthPay = (int) (totalLoan * monthRate);
        //---稅費
        int total = priceWan * 10000;
        //---印花稅
        int stampTax = 100;
        // total is priceWan × 10,000 and fits in an int only up to priceWan 214,748. Bands
        // alternate between a flat rate on the whole total and a catch-up band that adds 10% over
        // its lower bound. For example, 4,200,000 gives 90,000 + 200,000 × 0.1 = 110,000, and
        // 5,000,000 gives 5,000,000 × 0.03 = 150,000. Totals below 2,000,000 keep 100.
        if (total >= 21739120)
            stampTax = (int) (total * 0.0425);
        else if (total >= 20000000)
            stampTax = (int) (750000 + (total - 20000000) * 0.1);
        else if (total >= 6720000)
            stampTax = (int) (total * 0.0375);
        else if (total >= 6000000)
            stampTax = (int) (180000 + (total - 6000000) * 0.1);
        else if (total >= 4428570)
            stampTax = (int) (total * 0.03);
        else if (total >= 4000000)
            stampTax = (int) (90000 + (total - 4000000) * 0.1);
        else if (total >= 3290320)
            stampTax = (int) (total * 0.0225);
        else if (total >= 3000000)
            stampTax = (int) (45000 + (total - 3000000) * 0.1);
        else if (total >= 2351760)
            stampTax = (int) (total * 0.015);
        else if (total >= 2000000)
            stampTax = (int) (100 + (total - 2000000) * 0.1);
        //---佣金
        int comTax = 800;
        // Each test uses a strict ">", so a total exactly on a bound falls into the lower band;
        // 5,000,000 gives 2,000, not 2,500.
        if (total > 10000000)
            comTax = 3000;
        else if (total > 5000000)
            comTax = 2500;
        else if (total > 2000000)
            comTax = 2000;
        else if (total > 1000000)
            comTax = 1750;
        else if (total > 500000)
            comTax = 1500;
        else if (total > 250000)
            comTax = 1250;
        else if (total > 100000)
            comTax = 1000;
        //---律師費
        int laTax = 3750;
        // Each band adds a per-10,000 marginal rate to its base, in integer arithmetic that
        // truncates. For example, 6,000,000 gives 30,000 + 1,000,000 × 25 / 10,000 = 32,500.
        // Totals from 200,000 to 249,999 get 3,750, the same as the initial value. The top band
        // is computed in long so the product does not wrap.
        if (total >= 5000000)
            laTax = (int) (30000 + (total - 5000000L) * 25 / 10000);
        else if (total >= 1000000)
            laTax = 10000 + (total - 1000000) * 50 / 10000;
        else if (total >= 500000)
            laTax = 6250 + (total - 500000) * 75 / 10000;
        else if (total >= 250000)
            laTax = 3750 + (total - 250000) * 100 / 10000;
        else if (total >= 200000)
            laTax = 3750;
        else if (total >= 150000)
            laTax = 3100;
        else if (total >= 100000)
            laTax = 2450;
        else
            laTax = 1800;
        //---找錢費
        int stionTax = (int) (total * 0.01);
        //---
        txtPrice.setText(price + priceTxt);
        // The four amounts are summed and truncated to whole 萬. For total 5,000,000: 150,000 +
        // 2,000 + 30,000 + 50,000 = 232,000, which shows as 23. A sum under 10,000 gives 0 and
        // selects the "below 1" text.
        int taxWan = (int) ((float) (stampTax + comTax + laTax + stionTax) / 10000f);
        if (taxWan > 0)
            txtTip.setText("稅費約 " + taxWan + "萬元");
        else
            txtTip.setText("稅費約 1萬元以下");

        // With no ratio, the down payment uses 30%: priceWan 500 gives 500 × 30 / 100 = 150. The
        // monthly payment is the same value whichever ratio applies.
        if(TextUtils.isEmpty(ratio)){
            txtMonth.setText("  首付 " + priceWan * 30 / 100 + "萬元   月供 " + monthPay + "元");
        }else{
            // Drops a percent sign, so "20%" parses as 20, and priceWan 500 then shows a down
            // payment of 100.
            String ratioTxt = ratio.replace("%","");
            int ratioInt = 30;
            try {
                // On a parse failure the text still uses 30, but loanRatio is not touched and
                // keeps its previous value.
                ratioInt = Integer.parseInt(ratioTxt);
                loanRatio = ratioInt;
            }catch (Exception e){}

            txtMonth.setText("  首付 " + priceWan * ratioInt / 100 + "萬元   月供 " + monthPay + "元");
        }
    }

    /**
     * Fills the chart fields from the "dealMarket" object and hands them to the chart. It is
     * public and can be given any object that has a "dealMarket" key.
     */
    public void bindDealMarket(JSONObject response) {
        JSONObject info = JsonUtils.getJsonObject(response, "dealMarket");

        String graphicsName = JsonUtils.getString(info, "title");
        List<String> graphicsDate = getStringList(info, "date");
        List<String> graphicsTransaction_number = getStringList(info, "deal_num");
        List<List<String>> graphicsUse_price = getNestedStringList(info, "use_price");

        // The third legend label includes the response's title, so one price series is expected to
        // be named after it.
        String[] legend = {"成交量", "實用呎價", graphicsName + "實用呎價"};
        legendNames = legend;
        dates = graphicsDate;

        chartValues = new ArrayList<>();
        // Deal counts always go at index 0, so the price series follow from index 1. A response
        // with two price series gives three lists, one for each legend label.
        chartValues.add(0, graphicsTransaction_number);

        if (graphicsUse_price != null && graphicsUse_price.size() > 0) {
            for (int i = 0; i < graphicsUse_price.size(); i++) {
                chartValues.add(graphicsUse_price.get(i));
            }
        }

        // The legends and values are set on the chart before setChartData receives them together
        // with the dates.
        if (priceChart != null) {
            priceChart.setLegends(legendNames);
            priceChart.setY_Data(chartValues);
            priceChart.setChartData(dates, chartValues, legendNames);
        }
    }

    // 讀取字串陣列
    private List<String> getStringList(JSONObject json, String key) {
        // Returns an empty list, never null, when the key yields no array. Each element is added
        // exactly as JsonUtils returns it.
        List<String> data = new ArrayList<String>();
        JSONArray dataArray = JsonUtils.getJsonArray(json, key);
        if (dataArray != null) {
            for (int index = 0; index < dataArray.length(); ++index) {
                String string = JsonUtils.getStringAt(dataArray, index);
                data.add(string);
            }
        }
        return data;
    }

    // 得到物件的實用呎價
    private List<List<String>> getNestedStringList(JSONObject json, String key) {
        // Also returns an empty list rather than null. Outer entries that are not arrays are
        // skipped, so there can be fewer series than outer entries.
        List<List<String>> data = new ArrayList<List<String>>();
        JSONArray dataArrays = JsonUtils.getJsonArray(json, key);
        if (dataArrays != null) {
            for (int index = 0; index < dataArrays.length(); ++index) {
                JSONArray dataArray = JsonUtils.getJsonArrayAt(dataArrays,
                        index);
                if (dataArray != null) {
                    List<String> dataList = new ArrayList<String>();
                    for (int i = 0; i < dataArray.length(); ++i) {
                        String string = JsonUtils.getStringAt(dataArray, i);
                        dataList.add(string);
                    }
                    data.add(dataList);
                }
            }
        }
        return data;
    }

    // 把全角轉變成半角
    private String toHalfWidth(String src) {
        // Only characters that pass isCjkChar are changed. Code 12288 becomes a space, and codes
        // 65281 to 65374 are shifted down by 65248 into the ASCII range; for example, '１' (65297)
        // becomes '1' (49). Every other character is left as it is.
        char[] chars = src.toCharArray();
        for (int index = 0, n = chars.length; index < n; ++index)
            if (isCjkChar(chars[index])) {
                if (chars[index] == (char) 12288)
                    chars[index] = ' ';
                else if ((chars[index] > 65280) && (chars[index] < 65375))
                    chars[index] -= 65248;
            }
        return new String(chars);
    }

    // 判斷是否是中文
    private boolean isCjkChar(char ch) {
        // Passes characters from six Unicode blocks, including CJK Symbols and Punctuation, which
        // holds code 12288, and Halfwidth and Fullwidth Forms, which holds the shifted range.
        // toHalfWidth therefore converts those characters and leaves the ideographs unchanged.
        Character.UnicodeBlock unicode = Character.UnicodeBlock.of(ch);
        if (unicode == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicode == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicode == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || unicode == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || unicode == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || unicode == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
            return true;
        return false;
    }

    private void bindLayoutField(SymmetryLayout layout, JSONObject item,String key) {
        // Adds a single row and makes the layout visible only when the key's text is non-empty. An
        // empty text leaves the layout untouched.
        if (layout == null || item == null || TextUtils.isEmpty(key)) return;


        String value = getItemText(item, key);
        if (!TextUtils.isEmpty(value)) {
            layout.addItem(getItemName(item, key) + "：", value, "", "");
            layout.setVisibility(View.VISIBLE);
        }
    }

    private void bindLayoutFields(SymmetryLayout layout, JSONObject item, JSONObject blocks, String field) {
        // Returns without changes when any argument is missing or the "blocks" entry for field is
        // absent or empty.
        if (layout == null || item == null || blocks == null || TextUtils.isEmpty(field)) return;

        JSONArray data = JsonUtils.getJsonArray(blocks, field);
        if (data == null || data.length() <= 0) return;

        // The layout becomes visible as soon as its list has at least one entry, even if every key
        // is then skipped. Rows are added even when their text is empty.
        layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < data.length(); i++) {
            String key = JsonUtils.getStringAt(data, i);
            if (TextUtils.isEmpty(key)) continue;

            // These two keys get their own final two arguments; every other key passes empty
            // strings.
            if (key.equals("houseEqStrArr")) {
                layout.addItem(getItemName(item, key) + "：", getItemText(item, key), "1", "4");
            } else if (key.equals("houseFacilityStrArr")) {
                layout.addItem(getItemName(item, key) + "：", getItemText(item, key), "1", "3");
            } else {
                layout.addItem(getItemName(item, key) + "：", getItemText(item, key), "", "");
            }
        }
    }

    /**
     * Applies one shared text size, colour, spacing and icon style to a layout. It finishes by
     * hiding the layout, so each styled layout stays GONE until a bind adds rows to it.
     */
    private void styleLayout(SymmetryLayout layout) {
        if (layout == null) return;

        layout.setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX);
        layout.setIconSpacing((int) this.activity.getResources().getDimension(R.dimen.width6px));
        layout.setLineSpacing((int) this.activity.getResources().getDimension(R.dimen.width30px));
        layout.setLeftTextSize((int) this.activity.getResources().getDimension(R.dimen.width37px));
        layout.setRightTextSize((int) this.activity.getResources().getDimension(R.dimen.width37px));
        layout.setLeftTextColor(Color.parseColor("#999999"));
        layout.setRightTextColor(Color.parseColor("#282828"));
        layout.setRightIconResId(R.drawable.own_icon);
        layout.setVisibility(View.GONE);
    }

    /**
     * The three getters below read the "name", "text" or "value" field of the object stored under
     * key in files. A row label comes from name, the shown text from text and the numeric part
     * from value.
     */
    private String getItemName(JSONObject json, String key) {
        JSONObject item = JsonUtils.getJsonObject(json, key);
        return JsonUtils.getString(item, "name");
    }

    private String getItemText(JSONObject json, String key) {
        JSONObject item = JsonUtils.getJsonObject(json, key);
        return JsonUtils.getString(item, "text");
    }

    private String getItemValue(JSONObject json, String key) {
        JSONObject item = JsonUtils.getJsonObject(json, key);
        return JsonUtils.getString(item, "value");
    }

    /**
     * Sends priceWan and loanRatio from the last bind. Both keep their defaults of 0 and 30 until
     * a sale bind sets them.
     */
    private void openLoanCalculator() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, LoansCalculateActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("money", priceWan);
            bundle.putInt("ratio", loanRatio);

            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Sends the reused House as a Serializable extra and does nothing if no bind has created it
     * yet.
     */
    private void openReport() {
        if (activity != null && houseInfo != null) {
            Intent intent = new Intent();
            intent.setClass(activity, HouseReportActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("house", houseInfo);

            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns if either coordinate is empty. Any exception while parsing the coordinates or
     * reading the House ends the method without opening the map.
     */
    private void openMap(){
        try {
            if(TextUtils.isEmpty(this.lat) || TextUtils.isEmpty(this.lng)){//經緯度為空
                return;
            }

            if (activity != null) {
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", Double.parseDouble(this.lat));
                bundle.putDouble("lng", Double.parseDouble(this.lng));
                bundle.putString("post_id", houseInfo.getHouseCodeSuffix());//房屋編號
                bundle.putString("type", houseInfo.getRegionName());//1:租 2:售

                Intent intent = new Intent();
                intent.setClass(activity, MapAndRimActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }catch (Exception e){

        }
    }

    /**
     * Passes the dealId and dealType from the last bind that found baseInfo, together with a fixed
     * category of "1".
     */
    private void openDetail() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, DetailActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("id",dealId);
            bundle.putString("type",dealType);
            bundle.putString("category", String.valueOf(1));

            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes the same id and type as openDetail but no category.
     */
    private void openPriceChannel(){
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, PriceActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("id",dealId);
            bundle.putString("type",dealType);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Each case logs its analytics event after calling its open method, even if that method
     * returned without opening anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detail_sale_calculate://按揭計算
                openLoanCalculator();

                AnalyticsTracker.trackDetailPage("其他操作", "按揭計算");
                break;
            case R.id.btn_detail_report://檢舉
                openReport();

                AnalyticsTracker.trackDetailPage("其他操作", "舉報");
                break;
            case R.id.ll_detail_map://地圖
                openMap();

                AnalyticsTracker.trackDetailPage("其他操作", "地圖及周邊");
                break;
            case R.id.rl_detail_price_latest://樓苑最新行情
                openDetail();

                AnalyticsTracker.trackDetailPage("其他操作", "查詢屋苑最新成交");
                break;
            case R.id.rl_detail_price_channel_graphics_area://售盤成交行情圖形表
                openPriceChannel();

                AnalyticsTracker.trackDetailPage("其他操作", "屋苑成交行情");
                break;
            case R.id.ll_detail_price_channel_action://售盤成交行情查看行情
                openPriceChannel();

                AnalyticsTracker.trackDetailPage("其他操作", "查成交行情");
                break;
        }
    }

    /**
     * Converts the zero-based position into a one-based label, so position 0 of 5 shows "1" and "
     * / 5". A total of 0 or less resets the counter to "0 / 0" and hides it.
     */
    private void updatePageIndicator(int position, int total) {//banner
        if(total > 0){
            bannerCurrent.setText((position + 1) + "");//當前第幾頁
            bannerTotal.setText(" / " + total);//總共幾頁
            bannerTagLayout.setVisibility(View.VISIBLE);
        }else{
            bannerCurrent.setText("0");//當前第幾頁
            bannerTotal.setText(" / 0");//總共幾頁
            bannerTagLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (photoAdapter != null) {
            updatePageIndicator(i, photoAdapter.getCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
