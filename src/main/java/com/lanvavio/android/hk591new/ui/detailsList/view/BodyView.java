/*
 * Binds one property-detail JSON response into a RecyclerView row and routes its taps to other
 * screens. The constructor finds every view once, styles the SymmetryLayout blocks and hides the
 * optional sections. bindData(json, showBottom) parses the response, fills the photo pager, price
 * rows, description blocks, dividers, remark, reference-price box, map entry and bottom bar, and
 * stores the price, ratio, ids and coordinates in fields. onClick reads those stored fields later,
 * so a tap only carries data after a successful bindData. The ViewPager listener methods keep the
 * "n / total" photo indicator in step with the pager.
 */
package com.lanvavio.android.hk591new.ui.detailsList.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.DetailActivity;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.huawei.ui.MapAroundActivity;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.GalleryActivity;
import com.lanvavio.android.hk591new.ui.HouseReportActivity;
import com.lanvavio.android.hk591new.ui.detailsList.adapter.BannerPagerAdapter;
import com.lanvavio.android.hk591new.ui.houseloan.LoansCalculateActivity;
import com.lanvavio.customview.view.button.RoundAngleButton;
import com.lanvavio.customview.view.layout.SymmetryLayout;
import com.lanvavio.customview.view.textview.ExpandTextView;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the click listener for its own buttons and the page-change listener for the photo
 * pager, so the callbacks share the fields that bindData fills.
 */
public class BodyView extends RecyclerView.ViewHolder implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Used to read resources, inflate photo pages and start every follow-up screen; the open*
     * methods check it for null before starting anything.
     */
    private AppCompatActivity activity;
    private ViewPager photoPager;
    private TextView pageIndex;
    private TextView pageTotal;
    private LinearLayout pageIndicator;
    /**
     * Holds the URLs of the photos bound last; bindPhotos clears and refills it, and the gallery
     * click listener reads it at click time.
     */
    private List<String> photoPaths;
    private BannerPagerAdapter bannerAdapter;
    private TextView titleView;
    private TextView refreshTimeView;
    private TextView browseView;
    private LinearLayout salePriceLayout;
    private TextView salePriceLabel;
    private TextView salePriceView;
    private LinearLayout rentPriceLayout;
    private TextView rentPriceView;
    private TextView rentFeeView;
    private TextView downPaymentView;
    private SymmetryLayout mainDescLayout;
    private SymmetryLayout mainDescSingleLayout;
    private SymmetryLayout additionLayout;
    private SymmetryLayout additionSingleLayout;
    private SymmetryLayout agentLayout;
    /**
     * Reference-price record id and type from the "baseInfo" object; they start empty and are
     * passed on by openDetail and openPrice.
     */
    private String itemId;
    private String itemType;
    /**
     * Created on the first bindData and reused afterwards, so values from an earlier bind stay in
     * it unless a later bind overwrites them.
     */
    private House house;
    private TextView bottomAddressView;
    private TextView bottomPriceView;
    private ExpandTextView remarkText;
    private TextView rateView;
    private LinearLayout bottomInfoLayout;
    /**
     * Price parsed from the "price" value when the house type is "2"; showRentCost treats it as a
     * count of 萬, since it multiplies it by 10000 and shows the down payment in 萬元.
     */
    private int price = 0;
    /**
     * Down-payment percentage handed to the loan calculator; it stays 30 until showRentCost parses
     * a ratio from the response.
     */
    private int loanRatio = 30;
    private View mainDivider;
    private View additionDivider;
    private View additionSingleDivider;
    private View agentDivider;
    private LinearLayout baseInfoLayout;
    private TextView baseInfoPriceView;
    private LinearLayout dealLayout;
    private SymmetryLayout addressLayout;
    private LinearLayout remarkLayout;
    private TextView agentLabel;
    private TextView remarkTitle;
    private LinearLayout mapLayout;
    private ImageView mapIcon;
    private RelativeLayout footerLayout;
    /**
     * Coordinates kept as strings from the response and parsed only when the map row is tapped.
     */
    private String lat;
    private String lng;

    /**
     * Looks up every child view once and sets each optional section to GONE, so a row shows
     * nothing extra until bindData decides what the data supports.
     */
    public BodyView(final AppCompatActivity activity, View view) {
        super(view);
        itemId="";
        itemType="";
        photoPaths = new ArrayList<>();
        this.activity = activity;
        photoPager = view.findViewById(R.id.vp_card_pic);
        pageIndex = view.findViewById(R.id.tv_page_index);
        pageTotal = view.findViewById(R.id.tv_page_total);
        pageIndicator = view.findViewById(R.id.ll_photo_pager_index);
        pageIndicator.setVisibility(View.GONE);
        titleView = view.findViewById(R.id.fv_title);
        refreshTimeView = view.findViewById(R.id.fv_refresh_time);
        browseView = view.findViewById(R.id.tv_browse);
        salePriceLayout = view.findViewById(R.id.ll_sale_price);
        salePriceLayout.setVisibility(View.GONE);
        salePriceLabel = view.findViewById(R.id.fv_sale_label);
        salePriceView = view.findViewById(R.id.fv_sale_price);
        rentPriceLayout = view.findViewById(R.id.ll_rent_price);
        rentPriceLayout.setVisibility(View.GONE);
        rentPriceView = view.findViewById(R.id.fv_rent_price);
        rentFeeView = view.findViewById(R.id.fv_rent_fee);
        downPaymentView = view.findViewById(R.id.fv_down_payment);
        // The simulator and report buttons get the same shape background, and their clicks go to
        // onClick through this holder.
        RoundAngleButton simulator = view.findViewById(R.id.btn_rent_simulator);
        simulator.setShapeBackground(ContextCompat.getColor(activity, R.color.color_3399EE), 2,
                this.activity.getResources().getDimension(R.dimen.corners_2dp));
        simulator.setOnClickListener(this);

        // Each SymmetryLayout is put in multi-column or single-column mode first, and styleLayout
        // then gives it a shared text style and hides it.
        mainDescLayout = view.findViewById(R.id.fl_main_desc);
        mainDescLayout.setSingleLayout(false);
        this.styleLayout(mainDescLayout);

        mainDescSingleLayout = view.findViewById(R.id.fl_main_desc_single);
        mainDescSingleLayout.setSingleLayout(true);
        this.styleLayout(mainDescSingleLayout);

        additionLayout = view.findViewById(R.id.fl_addition);
        additionLayout.setSingleLayout(false);
        this.styleLayout(additionLayout);

        additionSingleLayout = view.findViewById(R.id.fl_addition_single);
        additionSingleLayout.setSingleLayout(true);
        this.styleLayout(additionSingleLayout);

        agentLayout = view.findViewById(R.id.fl_agent_single);
        agentLayout.setSingleLayout(true);
        this.styleLayout(agentLayout);

        mainDivider = view.findViewById(R.id.view_main_divider);
        mainDivider.setVisibility(View.GONE);
        additionDivider = view.findViewById(R.id.view_addition_divider);
        additionDivider.setVisibility(View.GONE);
        additionSingleDivider = view.findViewById(R.id.view_addition_single_divider);
        additionSingleDivider.setVisibility(View.GONE);
        agentDivider = view.findViewById(R.id.view_agent_divider);
        agentDivider.setVisibility(View.GONE);

        agentLabel = view.findViewById(R.id.fv_agent_label);
        dealLayout = view.findViewById(R.id.ll_deal);
        dealLayout.setVisibility(View.GONE);
        addressLayout = view.findViewById(R.id.fl_maindesc_single_address);
        addressLayout.setSingleLayout(true);
        this.styleLayout(addressLayout);
        // Both ll_deal_more and fv_baseinfo_simulator lead to openPrice through onClick.
        view.findViewById(R.id.ll_deal_more).setOnClickListener(this);

        remarkLayout = view.findViewById(R.id.ll_remark);
        remarkLayout.setVisibility(View.GONE);
        remarkText = view.findViewById(R.id.etv_remark);
        // The remark text collapses to four lines, and the light_up drawable is set as its icon.
        remarkText.setTextMaxLine(4);
        remarkText.setTextLineSpacingExtra((int) this.activity.getResources().getDimension(R.dimen.dp_4));
        remarkText.setIconDrawable(ContextCompat.getDrawable(activity, R.drawable.light_up));
        remarkTitle = view.findViewById(R.id.fv_remark_title);

        baseInfoLayout = view.findViewById(R.id.ll_baseinfo);
        view.findViewById(R.id.fv_baseinfo_simulator).setOnClickListener(this);
        baseInfoPriceView = view.findViewById(R.id.fv_baseinfo_price);
        rateView = view.findViewById(R.id.fv_rate);
        view.findViewById(R.id.fv_price_location).setOnClickListener(this);

        mapLayout = view.findViewById(R.id.ll_map);
        mapLayout.setOnClickListener(this);
        mapIcon = view.findViewById(R.id.iv_map_icon);
        footerLayout = view.findViewById(R.id.rl_footer);
        footerLayout.setVisibility(View.GONE);
        RoundAngleButton report = view.findViewById(R.id.btn_report);
        report.setShapeBackground(ContextCompat.getColor(activity, R.color.color_3399EE), 2,
                this.activity.getResources().getDimension(R.dimen.corners_2dp));
        report.setOnClickListener(this);

        bottomInfoLayout = view.findViewById(R.id.ll_bottom_info);
        bottomAddressView = view.findViewById(R.id.fv_bottom_address);
        bottomPriceView = view.findViewById(R.id.fv_bottom_sale_price);
    }

    /**
     * Adds one "name：text" row from files[key] to the layout, but only when the text is non-empty.
     * Only then does it make the layout visible, so a missing key leaves the layout as it was.
     */
    private void bindItem(SymmetryLayout layout, JSONObject json, String key) {
        if (layout != null && json != null && !TextUtils.isEmpty(key)) {
            String text = this.readText(json, key);
            if (!TextUtils.isEmpty(text)) {
                layout.addItem(readName(json, key) + "：", text, "", "");
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * blocks[key] is an array of field keys, and each key is looked up in files for its name and
     * text. For example, blocks.maindesc = ["area","floor"] adds two rows in that order.
     */
    private void bindItems(SymmetryLayout layout, JSONObject files, JSONObject blocks, String key) {
        if (layout != null && files != null && blocks != null && !TextUtils.isEmpty(key)) {
            JSONArray array = JsonUtils.getJsonArray(blocks, key);
            if (array != null && array.length() > 0) {
                // The layout becomes visible as soon as the array is non-empty, even if every
                // entry turns out to be empty.
                layout.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    String text = JsonUtils.getArrayString(array, i);
                    if (!TextUtils.isEmpty(text)) {
                        // Only these two keys get the extra "1","4" and "1","3" arguments to
                        // addItem; every other key passes empty strings.
                        if (text.equals("houseEqStrArr")) {
                            layout.addItem(readName(files, text) + "：", this.readText(files, text),
                                    "1", "4");
                        } else if (text.equals("houseFacilityStrArr")) {
                            layout.addItem(readName(files, text) + "：", this.readText(files, text),
                                    "1", "3");
                        } else {
                            layout.addItem(readName(files, text) + "：", this.readText(files, text),
                                    "", "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the loan row: the amount text in monthText, a rounded tax estimate in taxView, and the
     * down payment and monthly payment in addNoteText. It reads the price field, so bindData must
     * set price before calling this.
     */
    private void showRentCost(TextView monthText, TextView taxView, TextView addNoteText, String money,
                              String won, String ratio) {
        // The loan amount is price × 7000, e.g. 500 gives 3,500,000; this is 70% of the amount
        // after conversion with the factor of 10000 below.
        int loan = price * 7000;
        // 20-year loan at 1.79% a year, paid monthly
        float mul = 1;
        // Builds (1 + r)^240 by repeated multiplication, with r the monthly rate.
        for (int i = 0; i < 240; i++) {
            mul *= 1.0017917f;
        }
        // Annuity payment loan × (r + r / ((1+r)^n − 1)), truncated to int; for a loan of
        // 3,500,000 this gives roughly 18,000.
        int monthcalc = (int) (loan * (0.0017916667f + 0.0017916667f / (mul - 1)));
        // The price scaled by 10000 is the base for all four charges; e.g. price 500 gives
        // 5,000,000.
        int duty = price * 10000;
        // Bands are tested from the highest down, so the first match wins. Banded steps alternate
        // with flat-rate bands. Example: 5,000,000 falls in the ≥ 4,428,570 band, giving 5,000,000
        // × 0.03 = 150,000.
        int dutytax = 0;
        if (duty >= 21739120) {
            dutytax = (int) (duty * 0.0425);
        } else if (duty >= 20000000) {
            dutytax = (int) (750000 + (duty - 20000000) * 0.1);
        } else if (duty >= 6720000) {
            dutytax = (int) (duty * 0.0375);
        } else if (duty >= 6000000) {
            dutytax = (int) (180000 + (duty - 6000000) * 0.1);
        } else if (duty >= 4428570) {
            dutytax = (int) (duty * 0.03);
        } else if (duty >= 4000000) {
            dutytax = (int) (90000 + (duty - 4000000) * 0.1);
        } else if (duty >= 3290320) {
            dutytax = (int) (duty * 0.0225);
        } else if (duty >= 3000000) {
            dutytax = (int) (45000 + (duty - 3000000) * 0.1);
        } else if (duty >= 2351760) {
            dutytax = (int) (duty * 0.015);
        } else if (duty >= 2000000) {
            dutytax = (int) (100 + (duty - 2000000) * 0.1);
        } else {
            dutytax = 100;
        }
        // Each threshold here uses a strict >, so a base of exactly 5,000,000 falls to the >
        // 2,000,000 band and gives 2000.
        int mortgagetax = 0;
        if (duty > 10000000) {
            mortgagetax = 3000;
        } else if (duty > 5000000) {
            mortgagetax = 2500;
        } else if (duty > 2000000) {
            mortgagetax = 2000;
        } else if (duty > 1000000) {
            mortgagetax = 1750;
        } else if (duty > 500000) {
            mortgagetax = 1500;
        } else if (duty > 250000) {
            mortgagetax = 1250;
        } else if (duty > 100000) {
            mortgagetax = 1000;
        } else {
            mortgagetax = 800;
        }
        // Above 250,000 this charge grows linearly from a fixed amount per band; at or below it,
        // it is flat. Example: 5,000,000 gives 30000 + 0 = 30000.
        int stampduty = 0;
        if (duty >= 5000000) {
            // Computed in long, so the product does not wrap for values above about 90,899,345.
            stampduty = (int) (30000 + (duty - 5000000L) * 25 / 10000);
        } else if (duty >= 1000000) {
            // These bands stay in int; at most 5,000,000 the product stays below the int range.
            stampduty = 10000 + (duty - 1000000) * 50 / 10000;
        } else if (duty >= 500000) {
            stampduty = 6250 + (duty - 500000) * 75 / 10000;
        } else if (duty >= 250000) {
            stampduty = 3750 + (duty - 250000) * 100 / 10000;
        } else if (duty >= 200000) {
            stampduty = 3750;
        } else if (duty >= 150000) {
            stampduty = 3100;
        } else if (duty >= 100000) {
            stampduty = 2450;
        } else {
            stampduty = 1800;
        }
        // Legal fee is 1% of the base, e.g. 50,000 for 5,000,000.
        int legalfee = (int) (0.01 * duty);
        // The displayed amount is the raw value string with the unit appended, not the parsed
        // price.
        money += won;
        monthText.setText(money);
        // The four charges are summed and expressed in 萬, truncated. For 5,000,000: 150,000 + 2000
        // + 30000 + 50,000 = 232,000, which gives 23.
        int tax = (int) ((dutytax + mortgagetax + stampduty + legalfee) / 10000.0f);
        // A total under 10,000 truncates to 0, so the text switches to the "below 1萬" wording.
        if (tax > 0) {
            taxView.setText("稅費約 " + tax + "萬元");
        } else {
            taxView.setText("稅費約 1萬元以下");
        }
        // With no ratio the down payment uses 30% and loanRatio keeps its previous value, e.g. 500
        // × 30 / 100 = 150.
        if (TextUtils.isEmpty(ratio)) {
            addNoteText.setText("  首付 " + price * 30 / 100 + "萬元   月供 " + monthcalc + "元");
        } else {
            // Accepts "40" or "40%". On a successful parse both the shown ratio and loanRatio take
            // the new value, and a bad value quietly keeps 30 without changing loanRatio.
            String text = ratio.replace("%", "");
            int ratioValue = 30;
            try {
                ratioValue = loanRatio = Integer.parseInt(text);
            } catch (Exception e) {
            }
            addNoteText.setText("  首付 " + price * ratioValue / 100 + "萬元   月供 " + monthcalc + "元");
        }
    }

    /**
     * Each field in "files" is an object with "name", "text" and "value" members. readName,
     * readText and readValue each pick one of these from json[key].
     */
    private String readName(JSONObject json, String key) {
        JSONObject obj = JsonUtils.getJsonObject(json, key);
        return JsonUtils.getString(obj, "name");
    }

    private String readText(JSONObject json, String key) {
        JSONObject obj = JsonUtils.getJsonObject(json, key);
        return JsonUtils.getString(obj, "text");
    }

    private String readValue(JSONObject json, String key) {
        JSONObject obj = JsonUtils.getJsonObject(json, key);
        return JsonUtils.getString(obj, "value");
    }

    /**
     * True for characters in the CJK ideograph, general punctuation, CJK symbols and
     * full/half-width form blocks. toHalfWidth uses it as a first filter before checking exact
     * code points.
     */
    private boolean isCjk(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }

    /**
     * Starts DetailActivity with the reference-price id and type from baseInfo, plus a fixed
     * category of "1".
     */
    private void openDetail() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", itemId);
            bundle.putString("type", itemType);
            bundle.putString("category", "1");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Needs house to exist, which bindData ensures. It passes the whole House object as a
     * Serializable extra under "house".
     */
    private void openReport() {
        if (activity != null && house != null) {
            Intent intent = new Intent(activity, HouseReportActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "舉報房源");
            bundle.putBoolean("is_report", true);
            bundle.putSerializable("house", house);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Passes the parsed price and the latest ratio; both stay at 0 and 30 if the row never showed
     * the type "2" price.
     */
    private void openLoanCalc() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, LoansCalculateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("money", price);
            bundle.putInt("ratio", loanRatio);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Parsing lat and lng can throw on bad text, and that exception is swallowed, so a tap on bad
     * coordinates does nothing.
     */
    private void openMap() {
        try {
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng) && activity != null) {
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", Double.parseDouble(lat));
                bundle.putDouble("lng", Double.parseDouble(lng));
                // Also reads post id and type from house, which bindData creates; bindData fills
                // lat and lng together with the map row.
                bundle.putString("post_id", house.getPostId());
                bundle.putString("type", house.getType());
                Intent intent = new Intent();
                intent.setClass(activity, MapAroundActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    private void openPrice() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, PriceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", itemId);
            bundle.putString("type", itemType);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Gives every block the same look: pixel text sizes from dimens, grey labels, dark values and
     * a flag icon. It also hides each block, so only bindItem or bindItems can make it visible
     * again.
     */
    private void styleLayout(SymmetryLayout layout) {
        if (layout != null) {
            layout.setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX);
            layout.setIconSpacing((int) this.activity.getResources().getDimension(R.dimen.dp_18));
            layout.setLineSpacing((int) this.activity.getResources().getDimension(R.dimen.dp_4));
            layout.setLeftTextSize((int) this.activity.getResources().getDimension(R.dimen.text_15sp));
            layout.setRightTextSize((int) this.activity.getResources().getDimension(R.dimen.text_15sp));
            layout.setLeftTextColor(Color.parseColor("#999999"));
            layout.setRightTextColor(Color.parseColor("#282828"));
            layout.setRightIconResId(R.drawable.ico_flagmark);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps full-width characters to ASCII: U+3000 becomes a space, and U+FF01–U+FF5E move down by
     * 0xFEE0. For example, U+FF21 becomes 'A' (0x41), while CJK ideographs are left unchanged.
     */
    private String toHalfWidth(String str) {
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            if (isCjk(charArray[i])) {
                if (charArray[i] == 12288) {
                    charArray[i] = 32;
                } else if (charArray[i] > '\uff00' && charArray[i] < '\uff5f') {
                    charArray[i] = (char) (charArray[i] - 65248);
                }
            }
        }

        return new String(charArray);
    }

    /**
     * Reads data.photos.maxphoto, an array of URLs. A missing or empty array returns early, so the
     * previous adapter and indicator stay as they were.
     */
    private void bindPhotos(JSONObject json) {
        JSONObject dataObject = JsonUtils.getJsonObject(json, "data");
        JSONObject photoObject = JsonUtils.getJsonObject(dataObject, "photos");
        JSONArray maxPhotos = JsonUtils.getJsonArray(photoObject, "maxphoto");
        if (maxPhotos != null && maxPhotos.length() > 0) {
            // A new adapter is set on every bind instead of reusing the old one, so no pages from
            // an earlier bind remain.
            bannerAdapter = new BannerPagerAdapter();
            photoPager.setAdapter(bannerAdapter);
            photoPager.setOnPageChangeListener(this);

            if (photoPaths == null) {
                photoPaths = new ArrayList<>();
            } else {
                photoPaths.clear();
            }

            List<View> views = new ArrayList<>();
            for (int i = 0; i < maxPhotos.length(); i++) {
                String path = JsonUtils.getArrayString(maxPhotos, i);
                // Empty URLs are skipped, so the page count can be smaller than the array length.
                if (!TextUtils.isEmpty(path)) {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.item_banner_view, null);
                    ImageView photoView = layout.findViewById(R.id.iv_item_image);
                    ImageLoader.getInstance().loadUrlWithDefault(path, photoView);

                    // Stores the array index under the view's own id as the tag key, and the click
                    // handler reads it back to open the gallery at that photo.
                    photoView.setTag(photoView.getId(), i);
                    photoView.setOnClickListener(new View.OnClickListener() {//set listener and pass value
                        @Override
                        public void onClick(View view) {
                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, GalleryActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("isHideActionBar", "0");
                                bundle.putInt("index", (int) view.getTag(view.getId()));
                                // The gallery gets all stored URLs joined with ", " in one string.
                                // It reads photoPaths at click time, so the list from the latest
                                // bind is used.
                                bundle.putString("paths", TextUtils.join(", ", photoPaths));
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    photoPaths.add(path);
                    views.add(layout);
                }
            }
            // The indicator is shown only when at least one page was built, starting at page 1.
            if (views.size() > 0) {
                if (bannerAdapter != null) {
                    bannerAdapter.setPageViews(views);
                }
                this.updatePageIndicator(0, views.size());
            }
        }
    }

    /**
     * Turns the zero-based pager position into one-based text, e.g. index 0 of 5 shows "1" and " /
     * 5". A total of 0 resets the text and hides the indicator.
     */
    private void updatePageIndicator(int index, int total) {
        if (total > 0) {
            pageIndex.setText(index + 1 + "");
            pageTotal.setText(" / " + total);
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndex.setText("0");
            pageTotal.setText(" / 0");
            pageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rent_simulator:
                this.openLoanCalc();
                break;
            case R.id.fv_baseinfo_simulator:
                this.openPrice();
                break;
            case R.id.fv_price_location:
                this.openDetail();
                break;
            case R.id.ll_deal_more:
                this.openPrice();
                break;
            case R.id.ll_map:
                this.openMap();
                break;
            case R.id.btn_report:
                this.openReport();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Uses the adapter's page count as the total, so the indicator follows the pages actually
     * built.
     */
    @Override
    public void onPageSelected(int position) {
        if (bannerAdapter != null) {
            this.updatePageIndicator(position, bannerAdapter.getCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Rebinds the whole row from one JSON string, and nothing changes unless status is "1". Any
     * exception ends the bind silently, so views updated before the failure keep their new values
     * and later ones keep their old ones. The method is synchronized, so two binds can't
     * interleave their field writes.
     */
    public synchronized void bindData(String json, boolean showBottom) {
        try {
            if (house == null) {
                house = new House();
            }
            JSONObject jsonObject = JsonUtils.parseObject(json);
            String status = JsonUtils.getString(jsonObject, "status");
            if (status.equals("1")) {
                // Photos are bound before the rest, so a failure later in the method still leaves
                // the new photos in place.
                this.bindPhotos(jsonObject);

                JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
                house.setRcUid(JsonUtils.getString(dataObject, "rc_uid"));
                house.setRcName(JsonUtils.getString(dataObject, "rc_name"));
                house.setUserId(JsonUtils.getString(dataObject, "user_id"));

                // Map Location
                house.setLat(JsonUtils.getString(dataObject, "lat"));
                house.setLng(JsonUtils.getString(dataObject, "lng"));

                JSONObject houseInfo = JsonUtils.getJsonObject(dataObject, "houseInfo");
                // The house id is taken only if none is set yet, so the first id seen is kept
                // across rebinds.
                if (TextUtils.isEmpty(house.getHouseId())) {
                    house.setHouseId(JsonUtils.getString(houseInfo, "houseid"));
                }
                house.setTitle(JsonUtils.getString(houseInfo, "title"));
                house.setPrice(JsonUtils.getString(houseInfo, "price"));
                house.setArea(JsonUtils.getString(houseInfo, "area"));
                house.setAddress(JsonUtils.getString(houseInfo, "address"));
                house.setCoverSrc(JsonUtils.getString(houseInfo, "cover_src"));
                house.setDetailUrl(JsonUtils.getString(houseInfo, "detail_url"));

                JSONObject filesObject = JsonUtils.getJsonObject(dataObject, "files");
                if (titleView != null) {
                    titleView.setText(this.readText(filesObject, "title"));
                }
                if (refreshTimeView != null) {
                    refreshTimeView.setText(this.readName(filesObject, "refreshtime") + "：" + this.readText(filesObject, "refreshtime"));
                }
                if (browseView != null) {
                    browseView.setText(this.readName(filesObject, "browseNum") + "：" + this.readText(filesObject, "browseNum"));
                }

                // The price section depends on the type already held by house; this method never
                // sets the type itself. "1" shows the sale price, "2" shows the loan estimate, and
                // any other type shows neither.
                if (house != null && !TextUtils.isEmpty(house.getType())) {
                    if (house.getType().equals("1")) {
                        if (salePriceLayout != null && salePriceLabel != null && salePriceView != null) {
                            salePriceLayout.setVisibility(View.VISIBLE);

                            String label = this.readName(filesObject, "price");
                            String unit = this.readText(filesObject, "price");
                            String value = this.readValue(filesObject, "price");
                            // The value part, for example "680" in "680萬", is drawn orange and at
                            // 1.5 times the size; the unit keeps the default style.
                            String text = value + unit;
                            SpannableString spannableString = new SpannableString(text);
                            spannableString.setSpan(new ForegroundColorSpan(0xfff74400), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            salePriceLabel.setText(label + "：");
                            salePriceView.setText(spannableString);

                            // Overwrites the raw houseInfo price with the shown text, value
                            // followed by unit.
                            house.setPrice(salePriceView.getText().toString());
                        }
                    } else if (house.getType().equals("2")) {
                        if (rentPriceLayout != null && rentPriceView != null && rentFeeView != null && downPaymentView != null) {
                            rentPriceLayout.setVisibility(View.VISIBLE);

                            String unit = this.readText(filesObject, "price");
                            String value = this.readValue(filesObject, "price");
                            if (!TextUtils.isEmpty(value)) {
                                // Commas are stripped before parsing. A decimal part is dropped,
                                // so "1,250.5" gives 1250.
                                price = (int) Double.parseDouble(value.replace(",", ""));

                                // The ratio is read as a plain string from files, not from a
                                // name/text/value object.
                                String ratio = JsonUtils.getString(filesObject, "ratio");
                                this.showRentCost(rentPriceView, rentFeeView, downPaymentView, value, unit, ratio);
                            }
                        }
                    }
                }

                // Each block is cleared, refilled from its key in "blocks", then populated, so
                // rows from an earlier bind are removed before new ones are added.
                JSONObject blocksObject = JsonUtils.getJsonObject(dataObject, "blocks");
                if (mainDescLayout != null) {
                    mainDescLayout.clearItems();
                    this.bindItems(mainDescLayout, filesObject, blocksObject, "maindesc");
                    mainDescLayout.populate();
                }
                if (mainDescSingleLayout != null) {
                    mainDescSingleLayout.clearItems();
                    this.bindItems(mainDescSingleLayout, filesObject, blocksObject, "maindesc_single");
                    mainDescSingleLayout.populate();
                }
                if (additionLayout != null) {
                    additionLayout.clearItems();
                    this.bindItems(additionLayout, filesObject, blocksObject, "addition");
                    additionLayout.populate();
                }
                if (additionSingleLayout != null) {
                    additionSingleLayout.clearItems();
                    this.bindItems(additionSingleLayout, filesObject, blocksObject, "addition_single");
                    additionSingleLayout.populate();
                }
                if (agentLayout != null) {
                    agentLayout.clearItems();
                    this.bindItems(agentLayout, filesObject, blocksObject, "agent_single");
                    agentLayout.populate();
                }

                // The main divider stays visible unless both main blocks are hidden.
                if (mainDivider != null && mainDescLayout != null && mainDescSingleLayout != null &&
                        mainDescLayout.getVisibility() == View.GONE && mainDescSingleLayout.getVisibility() == View.GONE) {
                    mainDivider.setVisibility(View.GONE);
                } else if (mainDivider != null) {
                    mainDivider.setVisibility(View.VISIBLE);
                }

                // Unlike the other dividers, this one shows only when the multi-column addition
                // block is hidden and the single-column one is visible.
                if (additionDivider != null && additionLayout != null && additionSingleLayout != null &&
                        additionLayout.getVisibility() == View.GONE && additionSingleLayout.getVisibility() == View.VISIBLE) {
                    additionDivider.setVisibility(View.VISIBLE);
                } else if (additionDivider != null) {
                    additionDivider.setVisibility(View.GONE);
                }

                if (additionSingleDivider != null && additionLayout != null && additionSingleLayout != null &&
                        additionLayout.getVisibility() == View.GONE && additionSingleLayout.getVisibility() == View.GONE) {
                    additionSingleDivider.setVisibility(View.GONE);
                } else if (additionSingleDivider != null) {
                    additionSingleDivider.setVisibility(View.VISIBLE);
                }

                // The agent heading and its divider follow the agent block's visibility.
                if (agentDivider != null && agentLabel != null && agentLayout != null &&
                        agentLayout.getVisibility() == View.GONE) {
                    agentDivider.setVisibility(View.GONE);
                    agentLabel.setVisibility(View.GONE);
                } else if (agentDivider != null && agentLabel != null) {
                    agentDivider.setVisibility(View.VISIBLE);
                    agentLabel.setVisibility(View.VISIBLE);
                }

                if (agentLabel != null) {
                    String text = this.readText(filesObject, "company_num");
                    if (!TextUtils.isEmpty(text)) {
                        // A company number starting with "s" or "S" picks the first heading. Any
                        // other value, or no value, gives the second.
                        if (text.substring(0, 1).equalsIgnoreCase("s")) {
                            agentLabel.setText("營業員資料");
                        } else {
                            agentLabel.setText("代理人資料");
                        }
                    } else {
                        agentLabel.setText("代理人資料");
                    }
                }

                if (dealLayout != null && addressLayout != null) {
                    String isDeal = JsonUtils.getString(dataObject, "isDeal");
                    // Only isDeal "1" shows the deal section, and its address block gets the
                    // addressStr row followed by the address row.
                    if (!TextUtils.isEmpty(isDeal) && isDeal.equals("1")) {
                        dealLayout.setVisibility(View.VISIBLE);

                        addressLayout.clearItems();
                        this.bindItem(addressLayout, filesObject, "addressStr");
                        this.bindItem(addressLayout, filesObject, "address");
                        addressLayout.populate();
                    } else {
                        dealLayout.setVisibility(View.GONE);
                    }
                }

                if (remarkLayout != null && remarkText != null) {
                    String title = this.readName(filesObject, "remark");
                    if (remarkTitle != null && !TextUtils.isEmpty(title)) {
                        remarkTitle.setText(title);
                    }

                    String remark = this.readText(filesObject, "remark");
                    if (!TextUtils.isEmpty(remark)) {
                        remarkLayout.setVisibility(View.VISIBLE);
                        // Full-width characters are converted first, then HTML markup is rendered
                        // and flattened back to plain text for the expandable view.
                        remarkText.setText(Html.fromHtml(this.toHalfWidth(remark)).toString());
                    } else {
                        remarkLayout.setVisibility(View.GONE);
                    }
                }

                if (baseInfoLayout != null) {
                    JSONObject baseInfo = JsonUtils.getJsonObject(dataObject, "baseInfo");
                    // Without a "baseInfo" object the section is hidden, and itemId and itemType
                    // keep whatever they held before.
                    if (baseInfo != null) {
                        baseInfoLayout.setVisibility(View.VISIBLE);

                        if (baseInfoPriceView != null) {
                            String datetime = JsonUtils.getString(baseInfo, "datetime");
                            String priceUse = JsonUtils.getString(baseInfo, "use_price");
                            String priceUnit = JsonUtils.getString(baseInfo, "price_unit");

                            // The price is wrapped in a bold red font tag between the date and the
                            // unit, and rendered with Html.fromHtml.
                            String priceString = datetime +
                                    "<font color=\"#f74c30\"  ><B>" + priceUse + "</B></font>" + priceUnit;

                            baseInfoPriceView.setText(Html.fromHtml(priceString));
                        }

                        if (rateView != null) {
                            String text = "";
                            String rateMark = JsonUtils.getString(baseInfo, "rate_mark");
                            String rateValue = JsonUtils.getString(baseInfo, "rate");
                            String updateTime = JsonUtils.getString(baseInfo, "updatetime");

                            // 参考价变化率
                            if (rateMark.equals("1")) {
                                text = "比上月漲" + rateValue + "↑";
                            } else if (rateMark.equals("-1")) {
                                text = "比上月跌" + rateValue + "↓";
                            } else if (rateMark.equals("0")) {
                                text = "與上月持平";
                            } else if (rateMark.equals("-")) {
                                text = "上月無數據";
                            }

                            rateView.setText(Html.fromHtml(text + "(" + updateTime + ")"));
                        }

                        // These ids are what openDetail and openPrice send when tapped.
                        itemId = JsonUtils.getString(baseInfo, "id");
                        itemType = JsonUtils.getString(baseInfo, "type");
                    } else {
                        baseInfoLayout.setVisibility(View.GONE);
                    }
                }

                // Stored for openMap, separately from the copy kept in house.
                lat = JsonUtils.getString(dataObject, "lat");
                lng = JsonUtils.getString(dataObject, "lng");

                String iconURL = JsonUtils.getString(dataObject, "map_icon");
                // The map entry appears only when an icon URL is present, with a blank placeholder
                // while the icon loads.
                if (mapLayout != null && mapIcon != null) {
                    if (!TextUtils.isEmpty(iconURL)) {
                        mapLayout.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().loadUrlWithPlaceholder(iconURL, mapIcon, R.drawable.blank_color);
                    } else {
                        mapLayout.setVisibility(View.GONE);
                    }
                }

                // The footer with the report button is shown for every successful response.
                if (footerLayout != null) {
                    footerLayout.setVisibility(View.VISIBLE);
                }

                // showBottom decides whether the address and price summary bar appears. Its price
                // is the value followed by the unit, the same text as the sale price row.
                if (bottomInfoLayout != null) {
                    if (showBottom) {
                        bottomInfoLayout.setVisibility(View.VISIBLE);

                        if (bottomAddressView != null) {
                            bottomAddressView.setText(this.readText(filesObject, "addressStr"));
                        }
                        if (bottomPriceView != null) {
                            bottomPriceView.setText(this.readValue(filesObject, "price") + this.readText(filesObject, "price"));
                        }
                    } else {
                        bottomInfoLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
