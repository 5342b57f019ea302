/*
 * Works out a mortgage breakdown and the purchase costs for a property price entered in 萬, then
 * loads up to four listings near that price in the background. onCreate runs loadIntentData, then
 * initViews, then initDetailViews. loadIntentData seeds the price and loan ratio from the launch
 * extras, builds the three picker option lists and creates the shared LoansDialog. initViews binds
 * the inputs and fills mortgageSelection, which loadIntentData creates, so that order matters. The
 * fields money, ratio, refundMonths and stampDutyHide are written by the text watchers and the
 * picker callbacks and read by calculate. calculate fills the result rows, starts SamePriceTask,
 * whose response reaches showSamePriceHouses and HouseListAdapter, and posts a delayed scroll
 * message.
 */
package com.lanvavio.android.hk591new.ui.houseloan;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.view.popup.listener.LoanSelectListener;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.lanvavio.android.hk591new.widget.FixedListView;
import com.lanvavio.android.hk591new.widget2.LoansDialog;
import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoansCalculateActivity extends BaseFragmentActivity
        implements View.OnClickListener, LoanSelectListener {
    private Context mContext;
    /**
     * Price text captured by the latest calculate; SamePriceTask reads it on its background
     * thread, and the "more" link forwards it to the list screen.
     */
    private String price;
    private LinearLayout llHouse;
    /**
     * Houses shown by the latest successful search; onPreExecute hides the panel only while this
     * is null or empty.
     */
    private ArrayList<House> houses;

    private ImageButton ibBack;
    private TextView tvMonthlyContrast;
    private ScrollView svLoans;
    private LinearLayout llLoans;
    private EditText etBuildingPrice, etMortgageYear;
    private TextView tvMortgageRatio, tvMortgageRefund, tvMortgageYear,tvExtraStampDuty;
    private SwitchCompat scSellerStampDuty, scDoubleStampDuty;
    private Button btnCalc;

    private RelativeLayout rlMortgageRatio, rlMortgageRefund, rlExtraStampDuty;
    /**
     * One dialog serves all three selector rows; it is created once in loadIntentData and reports
     * choices through onItemSelected and onMoneyEntered.
     */
    private LoansDialog picker;
    /**
     * money is the property price in 萬 (calculate multiplies it by 10000 to get 元), ratio is the
     * loan percentage of the price, and refundMonths is the repayment term in months; the defaults
     * are 100萬, 70% and 240 months.
     */
    private int money = 100, ratio = 70, refundMonths = 240;
    private LinearLayout llLoansBottom;
    /**
     * Value cells of the result rows, filled by index in calculate: mortgage rows 0 to 3 are down
     * payment, loan, interest and monthly payment; other rows 0 to 6 are the cost lines written
     * there.
     */
    private TextView[] mortgageDetailViews, otherDetailViews;
    private LinearLayout llContainsMortgageDetail, llContainsOtherDetail;
    /**
     * Percentage rate taken from the hide_value of the chosen extra stamp duty option; 0 means
     * none applies, and calculate then shows "--".
     */
    private int stampDutyHide=0;

    /**
     * Maps each picker list key to its selected index, so the picker reopens with the current
     * choice highlighted.
     */
    private Map<String, Integer> mortgageSelection = null;

    /**
     * Picker option lists keyed by list name; each entry is a map with id, value and key, plus
     * content and hide_value for the stamp duty list.
     */
    private Map<String, ArrayList<Map<String, String>>> dataMap = new HashMap<String, ArrayList<Map<String, String>>>();

    /**
     * 计算后滚动到结果区域的Handler
     */
    private Handler handler = new Handler() {
        // calculate posts what 100 after a 200 ms delay, so the result panel it has just made
        // visible has been measured; the target is the content height minus the panel height minus
        // three button heights, which leaves the button and the results in view.
        public void handleMessage(Message msg) {
            // 判断信息的类型
            if (msg.what == 100) {
                if (svLoans != null) {
                    svLoans.scrollTo(0,
                            llLoans.getMeasuredHeight()
                                    - llLoansBottom.getMeasuredHeight()
                                    - (btnCalc.getMeasuredHeight() * 3));
                }
            }
        };
    };

    /**
     * Lifecycle entry; the three init steps must run in this order, because initViews writes into
     * the selection map created in loadIntentData and initDetailViews needs the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loans_calculate);

        mContext = this;
        loadIntentData();
        initViews();
        initDetailViews();
        //房贷计算进入统计
        MobclickAgent.onEvent(mContext, "LoansCalculate", "come_in");
    }

    /**
     * Reads launch extras, rebuilds the picker option lists and creates the picker; any bad extra
     * is ignored, and the field defaults then stay in place.
     */
    private void loadIntentData() {
        Intent i = getIntent();
        String fromData = null;
        Bundle bundle = null;
        if (i != null) {
            bundle = i.getExtras();
            if (bundle != null) {
                // An int "money" extra replaces the default; a numeric "str_money" extra then
                // overrides it, and a parse failure keeps the earlier value.
                money = bundle.containsKey("money") ? bundle.getInt("money")
                        : money;
                try {
                    fromData = bundle.containsKey("str_money") ? bundle
                            .getString("str_money") : "";
                    if (!TextUtils.isEmpty(fromData)) {
                        money = Integer.parseInt(fromData);
                    }
                } catch (Exception e) {
                }

                try {
                    // The "ratio" extra is read as a down-payment percentage and turned into a
                    // loan percentage, e.g. 30 gives ratio 70; values outside 0 to 100 are
                    // ignored.
                    if (bundle.containsKey("ratio")) {
                        int fromRatio = bundle.getInt("ratio");
                        if (fromRatio >= 0 && fromRatio <= 100)
                            ratio = 100 - fromRatio;
                    }
                } catch (Exception e) {
                }
            }
        }

        if (dataMap == null) {
            dataMap = new HashMap<String, ArrayList<Map<String, String>>>();
        }

        // Clearing before refilling keeps a second call from duplicating entries.
        if (dataMap.size() > 0) {
            dataMap.clear();
        }

        // mortgage_ratio_list
        ArrayList<Map<String, String>> mortgageRates = new ArrayList<Map<String, String>>();
        // Ten loan-ratio options with ids 1 to 10 and values 10% to 90%, with 95% as the last one;
        // onItemSelected parses the value text, not the id, into ratio.
        for (int i1 = 1; i1 <= 10; i1++) {
            Map<String, String> localMap = new HashMap<String, String>();
            localMap.put("id", "" + i1);

            if (i1 == 10) {
                localMap.put("value", "95%");
            } else {
                localMap.put("value", "" + (i1 * 10) + "%");
            }

            localMap.put("key", "mortgage_ratio_list");
            mortgageRates.add(localMap);
        }
        dataMap.put("mortgage_ratio_list", mortgageRates);

        // mortgage_refund_list
        ArrayList<Map<String, String>> mortgageRefunds = new ArrayList<Map<String, String>>();
        // Thirty term options whose id is the month count, e.g. i2 = 20 gives id "240" and value
        // "20年 (240期)"; onItemSelected stores the id in refundMonths.
        for (int i2 = 1; i2 <= 30; i2++) {
            Map<String, String> localMap2 = new HashMap<String, String>();
            int j = i2 * 12;
            localMap2.put("id", "" + j);
            localMap2.put("value", "" + i2 + "年 (" + j + "期)");
            localMap2.put("key", "mortgage_refund_list");
            mortgageRefunds.add(localMap2);
        }
        dataMap.put("mortgage_refund_list", mortgageRefunds);

        // extra_stamp_duty_list
        ArrayList<Map<String, String>> extraStampDuties = new ArrayList<Map<String, String>>();

        // Four extra stamp duty options; content is the short text shown in the row, and
        // hide_value is the percentage copied into stampDutyHide.
        Map<String, String> localMap = new HashMap<String, String>();
        localMap.put("id", "1");
        localMap.put("value", "不適用");
        localMap.put("content", "不用適");
        localMap.put("key", "extra_stamp_duty_list");
        localMap.put("hide_value", "0");
        extraStampDuties.add(localMap);

        localMap = new HashMap<String, String>();
        localMap.put("id", "2");
        localMap.put("value", "業主持有期-6個月或以內(稅率20%)");
        localMap.put("content", "稅率20%");
        localMap.put("key", "extra_stamp_duty_list");
        localMap.put("hide_value", "20");
        extraStampDuties.add(localMap);

        localMap = new HashMap<String, String>();
        localMap.put("id", "3");
        localMap.put("value", "業主持有期-6至12個月以內(稅率15%)");
        localMap.put("content", "稅率15%");
        localMap.put("key", "extra_stamp_duty_list");
        localMap.put("hide_value", "15");
        extraStampDuties.add(localMap);

        localMap = new HashMap<String, String>();
        localMap.put("id", "4");
        localMap.put("value", "業主持有期-12至36個月以內(稅率10%)");
        localMap.put("content", "稅率10%");
        localMap.put("key", "extra_stamp_duty_list");
        localMap.put("hide_value", "10");
        extraStampDuties.add(localMap);

        dataMap.put("extra_stamp_duty_list", extraStampDuties);

        mortgageSelection = new HashMap<String, Integer>();

        // Created only once, so a repeated call reuses the dialog set up with the first dataMap
        // object; that map is cleared and refilled in place, not replaced.
        if (picker == null) {
            picker = new LoansDialog(this);
            picker.setup(this, dataMap, this);
        }
    }

    /**
     * Binds the input widgets, shows the starting values and the selector labels, and installs the
     * listeners that keep money and the loan label in step with typing.
     */
    private void initViews() {

        llHouse = (LinearLayout) findViewById(R.id.ll_house);
        llHouse.setVisibility(View.GONE);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        tvMonthlyContrast = (TextView) findViewById(R.id.tv_monthly_contrast);
        tvMonthlyContrast.setOnClickListener(this);
        llLoans = (LinearLayout) findViewById(R.id.ll_loans);
        svLoans = (ScrollView) findViewById(R.id.loans_scroll_view);
        etBuildingPrice = (EditText) findViewById(R.id.et_building_price);
        etMortgageYear = (EditText) findViewById(R.id.et_mortgage_year);

        etBuildingPrice.setText(money + "");
        // The default annual rate shown at start is 2.15%; calculate falls back to the same figure
        // when the rate text can't be parsed.
        etMortgageYear.setText(2.15f + "");
        tvMortgageRatio = (TextView) findViewById(R.id.tv_mortgage_ratio);
        tvMortgageRefund = (TextView) findViewById(R.id.tv_mortgage_refund);
        tvMortgageYear = (TextView) findViewById(R.id.tv_mortgage_year);
        tvExtraStampDuty = (TextView) findViewById(R.id.tv_extra_stamp_duty);

        // With the defaults money 100 and ratio 70, the label reads "70% (70萬)".
        updateRatioText();

        tvMortgageRefund.setText((refundMonths / 12) + "年 (" + refundMonths + "期)");

        tvExtraStampDuty.setText("不適用");

        tvMortgageYear.setText("%");

        int selectIndex = 0;
        // Maps ratio to its index in mortgage_ratio_list. A ratio outside the list, e.g. 75 from a
        // launch ratio of 25, highlights index 6 (70%) while ratio itself stays 75.
        switch (ratio) {
            case 10:
                selectIndex = 0;
                break;
            case 20:
                selectIndex = 1;
                break;
            case 30:
                selectIndex = 2;
                break;
            case 40:
                selectIndex = 3;
                break;
            case 50:
                selectIndex = 4;
                break;
            case 60:
                selectIndex = 5;
                break;
            case 70:
                selectIndex = 6;
                break;
            case 80:
                selectIndex = 7;
                break;
            case 90:
                selectIndex = 8;
                break;
            case 95:
                selectIndex = 9;
                break;
            default:
                selectIndex = 6;
                break;
        }
        mortgageSelection.put("mortgage_ratio_list", selectIndex);
        // 21 - 2 = 19 is the index of the "20年 (240期)" entry (i2 = 20), which matches the default
        // refundMonths of 240.
        mortgageSelection.put("mortgage_refund_list", 21 - 2);
        // Index 0 is the "不適用" option, which matches stampDutyHide starting at 0.
        mortgageSelection.put("extra_stamp_duty_list", 0);

        scSellerStampDuty = (SwitchCompat) findViewById(R.id.sc_seller_stamp_duty_icon);

        scDoubleStampDuty = (SwitchCompat) findViewById(R.id.sc_double_stamp_duty_icon);
        scSellerStampDuty.setChecked(false);
        scDoubleStampDuty.setChecked(false);
        btnCalc = (Button) findViewById(R.id.btn_calc);
        btnCalc.setOnClickListener(this);

        rlMortgageRatio = (RelativeLayout) findViewById(R.id.rl_mortgage_ratio);
        rlMortgageRefund = (RelativeLayout) findViewById(R.id.rl_mortgage_refund);
        rlExtraStampDuty = (RelativeLayout) findViewById(R.id.rl_extra_stamp_duty);
        rlMortgageRatio.setOnClickListener(this);
        rlMortgageRefund.setOnClickListener(this);
        rlExtraStampDuty.setOnClickListener(this);

        // Done hides the keyboard through hideKeyboard and returns false, so default handling
        // still runs; Go hides it directly and returns true to consume the action.
        etBuildingPrice
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            hideKeyboard();
                            return false;
                        } else if (actionId == EditorInfo.IME_ACTION_GO) {
                            InputMethodManager inputMethodManager = (InputMethodManager) v
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            // 如果开启
                            if (inputMethodManager.isActive()) {
                                // 关闭软键盘
                                inputMethodManager.hideSoftInputFromWindow(v
                                        .getApplicationWindowToken(), 0);
                            }
                            return true;
                        }
                        return false;
                    }
                });

        // Each edit strips one leading zero and parses the whole text into money. A text that is
        // not a number, e.g. "1.5" or an overlong value, throws, the exception is swallowed, and
        // money keeps its last value.
        etBuildingPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        // 判断该输入框的长度是否大于1
                        if (s.toString().trim().length() > 1) {
                            // 截取该输入框的数据
                            String num = s.subSequence(0, 1).toString();
                            // 判断首字符是否为0
                            if (num.equals("0")) {
                                // setText calls this watcher again with the shortened text, e.g.
                                // "05" becomes "5", which is then parsed; a lone "0" has length 1,
                                // is left as is, and sets money to 0.
                                etBuildingPrice.setText(s.subSequence(1,
                                        s.length()));
                            }
                        }
                        int n = Integer.parseInt(s.toString());
                        money = n;
                        // Keeps the loan amount in the ratio label in step with the new price.
                        updateRatioText();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText in onTextChanged moves the cursor to the start; this puts it back at the
                // end after every change.
                if (etBuildingPrice != null) {
                    etBuildingPrice.setSelection(etBuildingPrice.getText()
                            .length());
                }
            }
        });

        // etMortgageYear
        etMortgageYear.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        // 判断该输入框的长度是否大于1
                        if (s.toString().trim().length() > 1 && !s.toString().contains(".")) {
                            // 截取该输入框的数据
                            String num = s.subSequence(0, 1).toString();
                            // 判断首字符是否为0
                            if (num.equals("0")) {
                                etMortgageYear.setText(s.subSequence(1,
                                        s.length()));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etMortgageYear != null) {
                    etMortgageYear.setSelection(etMortgageYear.getText()
                            .length());
                }
            }
        });

    }

    /**
     * Inflates one label/value row per string-array entry, up to 4 mortgage rows and 7 cost rows,
     * and keeps each value TextView by index; slots past the end of a shorter array stay null.
     */
    private void initDetailViews() {
        llLoansBottom = (LinearLayout) findViewById(R.id.ll_loans_bottom);
        // Hidden until the first successful calculate.
        llLoansBottom.setVisibility(View.GONE);
        // + cal mortgage
        llContainsMortgageDetail = (LinearLayout) findViewById(R.id.ll_contains_mortgage_detail);
        mortgageDetailViews = new TextView[4];
        String[] mortgageDetails = getResources().getStringArray(
                R.array.mortgage_details);
        for (int i = 0; i < mortgageDetailViews.length; i++) {
            if (mortgageDetails != null && mortgageDetails.length > i) {
                View mortgageDetailView = LayoutInflater.from(this).inflate(
                        R.layout.item_loans_bottom_detail, null);
                TextView tvDetailName = (TextView) mortgageDetailView
                        .findViewById(R.id.tv_detail_name);
                tvDetailName.setText(mortgageDetails[i]);
                mortgageDetailViews[i] = (TextView) mortgageDetailView
                        .findViewById(R.id.tv_detail_value);
                llContainsMortgageDetail.addView(mortgageDetailView);
            }
        }
        // - cal mortgage

        // + cal other
        llContainsOtherDetail = (LinearLayout) findViewById(R.id.ll_contains_other_detail);
        otherDetailViews = new TextView[7];
        String[] otherDetails = getResources().getStringArray(
                R.array.other_expend_details);
        for (int i = 0; i < otherDetailViews.length; i++) {
            if (otherDetails != null && otherDetails.length > i) {
                View otherDetailView = LayoutInflater.from(this).inflate(
                        R.layout.item_loans_bottom_detail, null);
                TextView tvDetailName = (TextView) otherDetailView
                        .findViewById(R.id.tv_detail_name);
                tvDetailName.setText(otherDetails[i]);
                otherDetailViews[i] = (TextView) otherDetailView
                        .findViewById(R.id.tv_detail_value);

                llContainsOtherDetail.addView(otherDetailView);
            }
        }
        // - cal other
    }

    /**
     * Validates the inputs, shows the results panel, starts the nearby-price search and fills
     * every result row from money, ratio, refundMonths, stampDutyHide and the two switches. The
     * figures use the fields, not the price text, which the watcher has already parsed into money.
     */
    private void calculate() {
        String strMoney = "" + etBuildingPrice.getText().toString();
        if (TextUtils.isEmpty(strMoney)) {
            CustomToast.createToast(mContext, "請先填寫樓盤價格!").show();
            return;
        }

        String financing = "" + etMortgageYear.getText().toString();
        if (TextUtils.isEmpty(financing)) {
            CustomToast.createToast(mContext, "請先填寫按揭年息!").show();
            return;
        }

        // 判断年息
        float x = 2.15f;
        // An unparseable rate such as "." keeps 2.15; only a parsed rate of 10 or more is rejected
        // with a toast.
        try {
            x = Float.parseFloat(financing);
        } catch (Exception e) {
        }
        if (x >= 10) {
            CustomToast.createToast(mContext, "按揭年息不能超出10%!").show();
            return;
        }

        // Shown before the values are set, so the delayed scroll at the end can measure it.
        llLoansBottom.setVisibility(View.VISIBLE);
        InputMethodManager inputMethodManager = (InputMethodManager) etBuildingPrice
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // 如果开启
        if (inputMethodManager.isActive()) {
            // 关闭软键盘
            inputMethodManager.hideSoftInputFromWindow(etBuildingPrice
                    .getApplicationWindowToken(), 0);
        }

        // Saved before the task starts, because requestSamePriceHouses reads this field off the UI
        // thread.
        price = strMoney;
        new SamePriceTask().execute();

        int loanAmout, downPayments, loanInterest, monthlyRepayment;
        // Integer arithmetic in 萬 truncates toward zero; with money 100 and ratio 70 the down
        // payment is 30萬 and the loan 70萬.
        downPayments = money * (100 - ratio) / 100;// 首期数
        mortgageDetailViews[0].setText(downPayments + "萬元");

        loanAmout = money * ratio / 100;
        mortgageDetailViews[1].setText(loanAmout + "萬元");

        // Annuity payment P·(r + r/((1+r)^n − 1)), with P in 元 (money·ratio·100, e.g. 700000), r
        // the monthly rate and (1+r)^n built by repeated float multiplication. At 2.15% over 240
        // months, r ≈ 0.0017917 and idx ≈ 1.5367, which gives about 3590元 a month.
        float monthRate = x / 12 / 100;// 每月利率
        int financeAm = money * ratio * 100;
        float idx = 1;
        for (int i = 0; i < refundMonths; i++) {
            idx = idx * (1 + monthRate);
        }
        monthlyRepayment = (int) (financeAm * (monthRate + monthRate
                / (idx - 1)));
        mortgageDetailViews[3].setText(monthlyRepayment + "元");// 每月供款

        // Interest is total repaid in 萬 minus the loan, truncated: 3590 × 240 / 10000 ≈ 86.2,
        // minus 70, gives 16萬.
        loanInterest = (int) ((monthlyRepayment * refundMonths) / 10000.0f
                - loanAmout);
        mortgageDetailViews[2].setText(loanInterest + "萬元");// 利息

        int totalPrice, registrationFee;
        totalPrice = money * 10000;
        // Only one of rows 0 and 6 gets a figure, chosen by the double stamp duty switch; the
        // other shows "--". Each table alternates flat percentages of the whole price with bands
        // charging 10% (or 20%) of the amount above a threshold plus a fixed sum. Unchecked
        // examples: 1000000 gives 100元, 2500000 gives 0.015 × price = 37500元, and 3000000 gives
        // 45000元.
        if (!scDoubleStampDuty.isChecked()) {
            if (totalPrice >= 21739120) {
                otherDetailViews[0].setText((int) (0.0425 * totalPrice) + "元");
            } else if (totalPrice >= 20000000) {
                otherDetailViews[0].setText((int) ((totalPrice - 20000000)
                        * 0.10 + 750000)
                        + "元");
            } else if (totalPrice >= 6720000) {
                otherDetailViews[0].setText((int) (0.0375 * totalPrice) + "元");
            } else if (totalPrice >= 6000000) {
                otherDetailViews[0].setText((int) ((totalPrice - 6000000)
                        * 0.10 + 180000)
                        + "元");
            } else if (totalPrice >= 4428570) {
                otherDetailViews[0].setText((int) (0.03 * totalPrice) + "元");
            } else if (totalPrice >= 4000000) {
                otherDetailViews[0].setText((int) ((totalPrice - 4000000)
                        * 0.10 + 90000)
                        + "元");
            } else if (totalPrice >= 3290320) {
                otherDetailViews[0].setText((int) (0.0225 * totalPrice) + "元");
            } else if (totalPrice >= 3000000) {
                otherDetailViews[0].setText((int) ((totalPrice - 3000000)
                        * 0.10 + 45000)
                        + "元");
            } else if (totalPrice >= 2351760) {
                otherDetailViews[0].setText((int) (0.015 * totalPrice) + "元");
            } else if (totalPrice >= 2000000) {
                otherDetailViews[0].setText((int) ((totalPrice - 2000000)
                        * 0.10 + 100)
                        + "元");
            } else {
                otherDetailViews[0].setText("100元");
            }

            otherDetailViews[6].setText("--");
        } else {
            // The checked table compares with strict greater-than, so a price exactly on a
            // threshold falls to the band below; e.g. 3000000 is not above 3000000 but is above
            // 2176470, so 0.03 × 3000000 = 90000元.
            if (totalPrice > 21739130) {
                otherDetailViews[6].setText((int) (0.085 * totalPrice) + "元");
            } else if (totalPrice > 20000000) {
                otherDetailViews[6].setText((int) ((totalPrice - 20000000)
                        * 0.20 + 1500000)
                        + "元");
            } else if (totalPrice > 6720000) {
                otherDetailViews[6].setText((int) (0.075 * totalPrice) + "元");
            } else if (totalPrice > 6000000) {
                otherDetailViews[6].setText((int) ((totalPrice - 6000000)
                        * 0.20 + 360000)
                        + "元");
            } else if (totalPrice > 4428580) {
                otherDetailViews[6].setText((int) (0.06 * totalPrice) + "元");
            } else if (totalPrice > 4000000) {
                otherDetailViews[6].setText((int) ((totalPrice - 4000000)
                        * 0.20 + 180000)
                        + "元");
            } else if (totalPrice > 3290330) {
                otherDetailViews[6].setText((int) (0.045 * totalPrice) + "元");
            } else if (totalPrice > 3000000) {
                otherDetailViews[6].setText((int) ((totalPrice - 3000000)
                        * 0.20 + 90000)
                        + "元");
            } else if (totalPrice > 2176470) {
                otherDetailViews[6].setText((int) (0.03 * totalPrice) + "元");
            } else if (totalPrice > 2000000) {
                otherDetailViews[6].setText((int) ((totalPrice - 2000000)
                        * 0.20 + 30000)
                        + "元");
            } else {
                otherDetailViews[6].setText((int) (0.015 * totalPrice) + "元");
            }

            otherDetailViews[0].setText("--");
        }

        // Row 1 is a fixed step fee by price band; a price of exactly 1000000 is not above 1000000
        // and gets the 1500元 step.
        if (totalPrice > 10000000) {
            otherDetailViews[1].setText("3000" + "元");
        } else if (totalPrice > 5000000) {
            otherDetailViews[1].setText("2500" + "元");
        } else if (totalPrice > 2000000) {
            otherDetailViews[1].setText("2000" + "元");
        } else if (totalPrice > 1000000) {
            otherDetailViews[1].setText("1750" + "元");
        } else if (totalPrice > 500000) {
            otherDetailViews[1].setText("1500" + "元");
        } else if (totalPrice > 250000) {
            otherDetailViews[1].setText("1250" + "元");
        } else if (totalPrice > 100000) {
            otherDetailViews[1].setText("1000" + "元");
        } else {
            otherDetailViews[1].setText("800" + "元");
        }

        // Row 2 is a sliding fee: the amount above each lower bound times a per-ten-thousand rate,
        // plus a base. 6000000 gives 1000000 × 25 / 10000 + 30000 = 32500元, and 1000000 gives
        // 10000元. The top band subtracts a long, so that product is computed in long before the
        // cast back to int.
        if (totalPrice >= 5000000) {
            registrationFee = (int) ((totalPrice - 5000000L) * 25 / 10000 + 30000);
            otherDetailViews[2].setText(registrationFee + "元");
        } else if (totalPrice >= 1000000) {
            registrationFee = (totalPrice - 1000000) * 50 / 10000 + 10000;
            otherDetailViews[2].setText(registrationFee + "元");
        } else if (totalPrice >= 500000) {
            registrationFee = (totalPrice - 500000) * 75 / 10000 + 6250;
            otherDetailViews[2].setText(registrationFee + "元");
        } else if (totalPrice >= 250000) {
            registrationFee = (totalPrice - 250000) * 100 / 10000 + 3750;
            otherDetailViews[2].setText(registrationFee + "元");
        } else if (totalPrice >= 200000) {
            otherDetailViews[2].setText("3750" + "元");
        } else if (totalPrice >= 150000) {
            otherDetailViews[2].setText("3100" + "元");
        } else if (totalPrice >= 100000) {
            otherDetailViews[2].setText("2450" + "元");
        } else {
            otherDetailViews[2].setText("1800" + "元");
        }

        // Row 3 is 1% of the price; registrationFee is only reused as a scratch variable here.
        registrationFee = (int) (0.01 * totalPrice);
        otherDetailViews[3].setText(registrationFee + "元");

        // + cal extra stamp duty
        if (stampDutyHide == 0) {
            otherDetailViews[4].setText("--");
        } else {
            otherDetailViews[4].setText(totalPrice * stampDutyHide / 100 + "元");
        }
        // - cal extra stamp duty

        // + cal seller stamp duty
        if (!scSellerStampDuty.isChecked()) {
            otherDetailViews[5].setText("--");
        } else {
            otherDetailViews[5].setText((int) (0.15 * totalPrice) + "元");
        }
        // - cal seller stamp duty

        handler.sendEmptyMessageDelayed(100, 200);
        //房贷计算
        MobclickAgent.onEvent(mContext, "LoansCalculate", "do_calc");
    }

    /**
     * Shows the loan amount in 萬, truncated toward zero, e.g. money 155 and ratio 95 give 147.25,
     * shown as "95% (147萬)".
     */
    private void updateRatioText() {
        double temp = money * ratio;
        int rm = (int) (temp * 0.01);
        tvMortgageRatio.setText("" + ratio + "% (" + rm + "萬)");
    }

    /**
     * 关闭虚拟键盘
     */
    private void hideKeyboard() {
        // Focus goes to the price field first, so its window token is the one passed to
        // hideSoftInputFromWindow.
        if (etBuildingPrice != null) {
            etBuildingPrice.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etBuildingPrice.getWindowToken(),
                        0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the screen returns to the foreground.
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        Bundle b;
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            // Opens the comparison screen with the fixed values 100, 70, 240 and 2.15 rather than
            // the current inputs.
            case R.id.tv_monthly_contrast:
                intent = new Intent();
                intent.setClass(mContext, MMContrastActivity.class);
                b = new Bundle();
                b.putInt("money", 100);
                b.putInt("mortgage_ratio", 70);
                b.putInt("mortgage_refund", 240);
                b.putFloat("mortgage_year", (float) 2.15);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case R.id.btn_calc:
                calculate();
                break;
            // Each selector row opens the shared picker anchored on the back button, with its list
            // key, a title, the current loan amount in 萬 as text, and the saved selection index,
            // or -1 when none is stored.
            case R.id.rl_mortgage_ratio:
                int tm = (int) (money * ratio * 0.01f);
                picker.showWithData(
                        ibBack,
                        "mortgage_ratio_list",
                        "按揭比例",
                        tm + "",
                        mortgageSelection
                                .containsKey("mortgage_ratio_list") ? mortgageSelection
                                .get("mortgage_ratio_list") : -1);
                break;
            case R.id.rl_mortgage_refund:
                int td = (int) (money * (ratio * 0.01f));
                picker.showWithData(
                        ibBack,
                        "mortgage_refund_list",
                        "按揭還款期",
                        td + "",
                        mortgageSelection
                                .containsKey("mortgage_refund_list") ? mortgageSelection
                                .get("mortgage_refund_list") : -1);
                break;
            case R.id.rl_extra_stamp_duty:
                int t = (int) (money * (ratio * 0.01f));
                picker.showWithData(
                        ibBack,
                        "extra_stamp_duty_list",
                        "額外印花稅",
                        t + "",
                        mortgageSelection
                                .containsKey("extra_stamp_duty_list") ? mortgageSelection
                                .get("extra_stamp_duty_list") : -1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open picker first and leaves the screen only when no picker is showing.
        if (picker != null && picker.isShowing()) {
            picker.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies a picker choice to the field that the entry's "key" names and records the chosen
     * index; shown results change only on the next calculate. An entry without a key matches no
     * branch and only dismisses the picker.
     */
    @Override
    public void onItemSelected(Map<String, String> map, int position) {
        String key = "";
        if (map.containsKey("key")) {
            key = map.get("key");
        }

        String value = "";
        if (map.containsKey("value")) {
            value = map.get("value");
        }

        if (key.equals("mortgage_ratio_list")) {
            // Turns "95%" into 95; a value without digits would throw here, since this parse is
            // not inside a try.
            ratio = Integer.parseInt(value.replace("%", ""));
            updateRatioText();
            mortgageSelection.put("mortgage_ratio_list", position);
        } else if (key.equals("mortgage_refund_list")) {
            try {
                // The id carries the month count; a missing id falls back to "360", and a bad one
                // leaves refundMonths unchanged.
                String id = map.containsKey("id") ? map.get("id") : "360";
                refundMonths = Integer.parseInt(id);
            } catch (Exception e) {
            }

            tvMortgageRefund.setText(value);
            mortgageSelection.put("mortgage_refund_list", position);
        } else if (key.equals("extra_stamp_duty_list")) {
            String content = map.containsKey("content") ? map.get("content")
                    : "";
            tvExtraStampDuty.setText(content);
            mortgageSelection.put("extra_stamp_duty_list", position);
            try {
                // hide_value is the percentage rate; a missing one counts as "0", and a bad one
                // keeps the previous rate.
                String hidevalue = map.containsKey("hide_value") ? map
                        .get("hide_value") : "0";
                stampDutyHide = Integer.parseInt(hidevalue);
            } catch (Exception e) {
            }
        }

        picker.dismissIfShowing();
    }

    /**
     * Turns a loan amount typed in the picker, in 萬, back into a ratio by truncating the
     * down-payment share. money 300 and value 100 give 200 × 100 / 300 = 66.67, cut to 66, so
     * ratio becomes 34. A value above the price is refused with a toast and the picker stays open.
     * mortgageSelection is not updated here.
     */
    @Override
    public void onMoneyEntered(int value) {
        if (value <= money) {
            picker.dismissIfShowing();
            int temp = money - value;
            int c = 100 - (int) (temp * 100.0f / money);
            ratio = c;
            updateRatioText();
        } else {
            CustomToast.createToast(mContext, "按揭金額不能超出樓盤價格!").show();
        }
    }

    /**
     * Fetches listings priced near the calculated price. The base URL is built when the task
     * object is created and carries the app version, the SDK level and the current user's access
     * token; onPostExecute hands the parsed map to handleResponse on the UI thread.
     */
    public class SamePriceTask extends AsyncTask<String, String, Map<String, Object>> {

        String url = "https://www.housing-portal.example/Api/House/samePriceRecom/?device=android&version="
                + AppInfo.getInstance().getVersionName() + "&sdk="
                + Build.VERSION.SDK
                + "&access_token="
                + ((BaseApplication) getApplication()).getUserInfo().getAccessToken();

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            return this.requestSamePriceHouses(params);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            this.handleResponse(result);
        }

        /**
         * Returns null when offline or when no price is set; otherwise it appends type=2 and the
         * price, signs the full URL with SignatureUtils and returns the map that
         * JsonParser.parseToMap makes from it.
         */
        protected Map<String, Object> requestSamePriceHouses(String... params) {
            Map<String, Object> response = null;

            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                return null;
            }

            if (TextUtils.isEmpty(price)) {
                return null;
            }

            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("&type=2&price=" + price);
            response = JsonParser.parseToMap(SignatureUtils
                    .sign(urlBuilder.toString()));

            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @SuppressWarnings("unchecked")
        protected void handleResponse(Map<String, Object> response) {
            // The offline toast shows even when a null response follows.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }

            // Only a response whose status is the string "1" updates the list; any other status or
            // a null response leaves the panel as it was, and a missing "data" becomes an empty
            // map.
            if (null != response && !response.equals("null")
                    && !response.equals("") && response.containsKey("status")) {
                String status = (String) response.get("status");
                HashMap<String, Object> data = response.containsKey("data") ? (HashMap<String, Object>) response
                        .get("data") : new HashMap<String, Object>();
                if (status.equals("1")) {
                    showSamePriceHouses(data);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            // An earlier result stays visible while a new search runs; the panel is hidden only
            // when nothing has been shown yet.
            if (houses == null || houses.size() <= 0) {
                llHouse.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showSamePriceHouses(HashMap<String, Object> data) {
        TextView tvMore = (TextView) findViewById(R.id.tv_more);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, HouseListActivity.class);
                Bundle b = new Bundle();
                b.putString("channelId", "2");
                b.putString("fromCalPrice", price);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        List<HashMap<String, Object>> items = data.containsKey("items") ? (List<HashMap<String, Object>>) data
                .get("items") : new ArrayList<HashMap<String, Object>>();
        FixedListView lvHouseList = (FixedListView) findViewById(R.id.lv_2);
        // 已读房源高亮
        ArticleReadHelper mArticleReadHelper = new ArticleReadHelper(mContext);
        HouseListAdapter houseListAdapter = new HouseListAdapter(mContext,
                mArticleReadHelper);
        houseListAdapter.setListView(lvHouseList);
        lvHouseList.setAdapter(houseListAdapter);
        lvHouseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView titleTextView = (TextView) view
                        .findViewById(R.id.title);
                // The House is read from the title view's tag, which getView sets only for
                // non-video rows; rows without it do nothing on tap.
                House house = (House) titleTextView.getTag();
                if (null == house) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(mContext,
                        DetailStateStore.getInstance(mContext)
                                .isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);

                Bundle bundle = new Bundle(); // 传递房源数据
                bundle.putSerializable("house", house);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                // 埋点
                HashMap<String, String> par = new HashMap<String, String>();
                par.put("type", "area_house_item");
                par.put("action", "view");
                MobclickAgent.onEvent(mContext, "Price_View_House", par);
            }
        });
        // convertHouses keeps at most the first four items.
        houses = (ArrayList<House>) houseListAdapter.convertHouses(items, false);
        houseListAdapter.setData(houses);
        LinearLayout lvHouse = (LinearLayout) findViewById(R.id.ll_house);
        if (houses.size() > 0) {
            lvHouse.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Sends the leave-screen analytics event that pairs with the one in onCreate.
        super.onDestroy();
        //房贷计算统计
        MobclickAgent.onEvent(mContext, "LoansCalculate", "get_out");
    }

    /**
     * Adapter for the nearby-price list. It builds House objects from the raw response maps and
     * binds them to item_house_list rows with tags, a VIP badge, a price colour by type and
     * read-state highlighting. picUrl is the VIP badge image URL read once from the icon config.
     */
    public class HouseListAdapter extends BaseListAdapter<House> {

        private ArticleReadHelper highlighter;
        private LayoutInflater inflater = null;
        private String houseType = "";

        // vip图片地址
        private String picUrl = "";

        public HouseListAdapter(Context paramContext, ArticleReadHelper highlighter) {
            super(paramContext);
            this.highlighter = highlighter;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.picUrl = (String) IconJsonParser.getIconInfo(paramContext,
                    "vipPic").get("pic_url");
        }

        /**
         * Holds a row's child views so they are looked up once per inflated row and reused when
         * the row is recycled.
         */
        class ViewHolder {
            public TextView tvPrice;
            public TextView tvArea;
            public TextView tvAddress;
            public TextView tvPriceUnit;
            public TextView tvTitle;
            public ImageView ivMvip;
            public ImageView ivImage;
            public TextView tvTag1;
            public TextView tvTag2;
            public TextView tvTag3;
            public LinearLayout llItem;
            public RelativeLayout rlItem;
        }

        /**
         * Builds at most four House objects from the response items, with fallbacks of "" for
         * price_unit, "0" for isvip and "-1" for ownerid. Non-blank tags fill the three tag slots
         * in order and blank ones are skipped, so ["", "A", " ", "B"] gives "A", "B", "". Tags
         * after the third are dropped.
         */
        public List<House> convertHouses(List<HashMap<String, Object>> itemList,
                                         boolean isStar) {
            List<House> houseList = new ArrayList<House>();
            ArrayList<String> tagStrings;
            if (null != itemList && itemList.size() > 0) {

                for (int i = 0; i < itemList.size() && i < 4; i++) {
                    int index = 0; // 标签数组不确定多少，记住保存在house的索引
                    HashMap<String, Object> item = itemList.get(i);

                    House house = new House();
                    house.setStarred(isStar);
                    house.setHouseCode((String) item.get("houseid")); // 房子编号
                    house.setTitle((String) item.get("title")); // 标题
                    house.setPrice((String) item.get("price"));
                    String priceUnit = item.containsKey("price_unit") ? (String) item
                            .get("price_unit") : "";
                    house.setPriceUnit(priceUnit);
                    house.setArea((String) item.get("area"));
                    house.setAddress((String) item.get("address")); // 地址
                    house.setIsMvip(item.containsKey("isvip") ? (String) item
                            .get("isvip") : "0");
                    house.setOwnerId(item.containsKey("ownerid") ? (String) item
                            .get("ownerid") : "-1");
                    house.setCoverSrc((String) item.get("cover_src"));

                    // 标签
                    house.setTagArr1("");
                    house.setTagArr2("");
                    house.setTagArr3("");
                    if (item.containsKey("tagArr")) {
                        tagStrings = (ArrayList<String>) item.get("tagArr");
                    } else {
                        tagStrings = null;
                    }
                    if (tagStrings != null) {
                        for (int j = 0; j < tagStrings.size(); j++) {
                            String t = tagStrings.get(j);
                            if (!TextUtils.isEmpty(t)
                                    && !t.trim().equals("")) {
                                switch (index) {
                                    case 0:
                                        house.setTagArr1(t);
                                        break;
                                    case 1:
                                        house.setTagArr2(t);
                                        break;
                                    case 2:
                                        house.setTagArr3(t);
                                        break;
                                    default:
                                        break;
                                }
                                index++;
                            }
                        }
                    }
                    houseList.add(house);
                }
            }
            return houseList;
        }

        /**
         * Binds one row. The first letter of the house code picks the layout: "R" and "S" keep the
         * normal layout, any other letter becomes "N", and an empty code gives "". Video houses
         * show only llItem and skip all other binding, including the title tag.
         */
        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            ViewHolder viewHolder;
            House house = (House) this.items.get(paramInt);
            String houseCode = house.getHouseCode();
            String tag = "";
            if (houseCode != null && houseCode.length() > 0) {
                tag = houseCode.substring(0, 1);
            }
            if (tag.length() > 0 && !tag.equals("R") && !tag.equals("S")) {
                tag = "N";
            }

            if (paramView == null) {

                paramView = this.inflater.inflate(R.layout.item_house_list,
                        null);
                viewHolder = new ViewHolder();

                viewHolder.rlItem = (RelativeLayout) paramView
                        .findViewById(R.id.rl_house_list_item);

                viewHolder.llItem = (LinearLayout) paramView
                        .findViewById(R.id.item_ll_house_list_item);
                viewHolder.tvPrice = (TextView) paramView.findViewById(R.id.price);

                viewHolder.tvArea = (TextView) paramView
                        .findViewById(R.id.view_list_view_item);
                viewHolder.tvAddress = (TextView) paramView
                        .findViewById(R.id.commAndAddress);
                viewHolder.tvPriceUnit = (TextView) paramView
                        .findViewById(R.id.price_unit);
                viewHolder.tvTitle = (TextView) paramView.findViewById(R.id.title);
                viewHolder.ivMvip = (ImageView) paramView
                        .findViewById(R.id.is_mvip);
                viewHolder.ivImage = (ImageView) paramView.findViewById(R.id.image);
                viewHolder.tvTag1 = (TextView) paramView
                        .findViewById(R.id.tag_arr_1);
                viewHolder.tvTag2 = (TextView) paramView
                        .findViewById(R.id.tag_arr_2);
                viewHolder.tvTag3 = (TextView) paramView
                        .findViewById(R.id.tag_arr_3);
                paramView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) paramView.getTag();
            }

            if (house.isHasVideo()) {
                viewHolder.llItem.setVisibility(View.VISIBLE);
                viewHolder.rlItem.setVisibility(View.GONE);
            } else {
                viewHolder.llItem.setVisibility(View.GONE);
                viewHolder.rlItem.setVisibility(View.VISIBLE);
                viewHolder.tvPrice.setText(house.getPrice().trim());
                viewHolder.tvPriceUnit.setText(house.getPriceUnit());
                viewHolder.tvArea.setText(house.getArea().trim());
                viewHolder.tvAddress.setText(house.getAddress().trim());
                viewHolder.tvTitle.setText(house.getTitle().trim());
                // The VIP badge is loaded from picUrl, with the bundled drawable as placeholder,
                // only when isvip is "1".
                if (house.getIsMvip().equals("1")) {
                    ImageLoader.getInstance().loadUrlWithPlaceholder(
                            picUrl, viewHolder.ivMvip,
                            R.drawable.ic_house_mvip);
                    viewHolder.ivMvip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivMvip.setVisibility(View.GONE);
                }
                // The price colour follows the region name: the "sale" and "housing" entries of
                // LookupTables.typeEnglishNames get their own colours, and anything else uses the
                // rent colour.
                if (house.getRegionName().equals(
                        LookupTables.typeEnglishNames.get("sale"))) {
                    ColorStateList colorStateList = context.getResources()
                            .getColorStateList(R.color.price_sale);
                    viewHolder.tvPrice.setTextColor(colorStateList);
                    viewHolder.tvPriceUnit.setTextColor(colorStateList);
                } else if (house.getRegionName().equals(
                        LookupTables.typeEnglishNames.get("housing"))) {
                    ColorStateList colorStateList = context.getResources()
                            .getColorStateList(R.color.price_housing);
                    viewHolder.tvPrice.setTextColor(colorStateList);
                    viewHolder.tvPriceUnit.setTextColor(colorStateList);
                } else {
                    ColorStateList colorStateList = context.getResources()
                            .getColorStateList(R.color.price_rent);
                    viewHolder.tvPrice.setTextColor(colorStateList);
                    viewHolder.tvPriceUnit.setTextColor(colorStateList);
                }
                String coverSrc = house.getCoverSrc();
                ImageLoader.getInstance().loadUrlWithDefault(coverSrc,
                        viewHolder.ivImage);
                // 标签
                if (!TextUtils.isEmpty(house.getTagArr1())
                        && !house.getTagArr1().trim().equals("")) {
                    viewHolder.tvTag1.setText(house.getTagArr1().trim());
                    viewHolder.tvTag1.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvTag1.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(house.getTagArr2())
                        && !house.getTagArr2().trim().equals("")) {
                    viewHolder.tvTag2.setText(house.getTagArr2().trim());
                    viewHolder.tvTag2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvTag2.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(house.getTagArr3())
                        && !house.getTagArr3().trim().equals("")) {
                    viewHolder.tvTag3.setText(house.getTagArr3().trim());
                    viewHolder.tvTag3.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvTag3.setVisibility(View.GONE);
                }

                // For "N" codes the fields shift: area gets its unit, the address line shows the
                // unit price, the price line shows the total price, and the real address moves to
                // a second line. Remark "2" or "3" shows one of two badges. houseType keeps its ""
                // value in this class, so the is_new_house badge stays hidden here.
                if (tag.equals("N")) {
                    viewHolder.tvArea.setText(house.getArea().trim()
                            + house.getAreaUnit().trim());

                    viewHolder.tvAddress.setText(house.getPrice().trim()
                            + house.getPriceUnit().trim());

                    viewHolder.tvPrice.setText(house.getTotalPrice().trim());

                    viewHolder.tvPriceUnit.setText(house.getTotalUnit());

                    TextView tvAddress2 = (TextView) paramView
                            .findViewById(R.id.commAndAddress2222);
                    tvAddress2.setText(house.getAddress().trim());
                    tvAddress2.setVisibility(View.VISIBLE);

                    if (houseType != null && houseType.equals("2")) {
                        ImageView isNewHouse = (ImageView) paramView
                                .findViewById(R.id.is_new_house);
                        isNewHouse.setVisibility(View.VISIBLE);
                    } else {
                        ImageView isNewHouse = (ImageView) paramView
                                .findViewById(R.id.is_new_house);
                        isNewHouse.setVisibility(View.GONE);
                    }

                    if (house.getRemark().equals("2")) {
                        ImageView isNewHouse2 = (ImageView) paramView
                                .findViewById(R.id.is_new_house_2);
                        isNewHouse2.setVisibility(View.VISIBLE);
                        ImageView isNewHouse3 = (ImageView) paramView
                                .findViewById(R.id.is_new_house_3);
                        isNewHouse3.setVisibility(View.GONE);
                    } else if (house.getRemark().equals("3")) {
                        ImageView isNewHouse2 = (ImageView) paramView
                                .findViewById(R.id.is_new_house_2);
                        isNewHouse2.setVisibility(View.GONE);
                        ImageView isNewHouse3 = (ImageView) paramView
                                .findViewById(R.id.is_new_house_3);
                        isNewHouse3.setVisibility(View.VISIBLE);
                    } else {
                        ImageView isNewHouse2 = (ImageView) paramView
                                .findViewById(R.id.is_new_house_2);
                        isNewHouse2.setVisibility(View.GONE);
                        ImageView isNewHouse3 = (ImageView) paramView
                                .findViewById(R.id.is_new_house_3);
                        isNewHouse3.setVisibility(View.GONE);
                    }

                } else {
                    // Recycled rows may have shown the "N" extras, so each one is reset to hidden
                    // here.
                    TextView tvAddress2 = (TextView) paramView
                            .findViewById(R.id.commAndAddress2222);
                    tvAddress2.setText(house.getAddress().trim());
                    tvAddress2.setVisibility(View.GONE);

                    ImageView isNewHouse = (ImageView) paramView
                            .findViewById(R.id.is_new_house);
                    isNewHouse.setVisibility(View.GONE);

                    ImageView isNewHouse2 = (ImageView) paramView
                            .findViewById(R.id.is_new_house_2);
                    isNewHouse2.setVisibility(View.GONE);

                    ImageView isNewHouse3 = (ImageView) paramView
                            .findViewById(R.id.is_new_house_3);
                    isNewHouse3.setVisibility(View.GONE);
                }

                // The click listener in showSamePriceHouses reads the House back from this tag.
                viewHolder.tvTitle.setTag(house);

                // 已读房源高亮
                if (highlighter != null) {
                    // Titles of houses already opened turn grey (#ff666666), and all others stay
                    // black.
                    boolean isViewed = highlighter.isArticleRead(highlighter,
                            house.getHouseCode());
                    if (isViewed) {
                        viewHolder.tvTitle.setTextColor(Color
                                .parseColor("#ff666666"));
                    } else {
                        viewHolder.tvTitle.setTextColor(Color.parseColor("#000000"));
                    }
                }
            }
            return paramView;
        }

    }

}
