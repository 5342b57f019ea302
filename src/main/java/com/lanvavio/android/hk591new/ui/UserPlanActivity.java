/*
 * Drives a purchase screen for listing plans: the user sets counts for five plan types (two post
 * types and three showcase tiers), and the screen shows the running price and then places an
 * order. onCreate reads the starting counts and the rent/sale channel from the intent extras and
 * builds the views. It then calls loadPlanInfo, whose server reply replaces the built-in prices
 * and fills in the gift, invite, first-purchase and balance values. Every count change, whether
 * typed or made with the +/- buttons, goes through a TextWatcher into updateTotal, which
 * recomputes the deductions and stores payMoney. The pay button sends the counts and
 * userGiftDeduction to the order endpoint and, on success, either finishes or opens
 * UserPayActivity.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * All pricing state lives in the fields below and is shared by updateTotal, loadPlanInfo and the
 * pay handler. Each field keeps its built-in value until a successful loadPlanInfo reply
 * overwrites it.
 */
public class UserPlanActivity extends BaseAppCompatActivity {
    private LinearLayout giftLayout;
    private TextView giftMoneyText;
    private LinearLayout inviteRegLayout;
    private TextView inviteRegMoneyText;
    /**
     * Set only by loadPlanInfo from is_first_buy equal to "1". When false, updateTotal never
     * applies the first-purchase discount.
     */
    private boolean isFirstBuy;
    private LinearLayout firstPayLayout;
    private TextView firstPayMoneyText;
    private TextView userMoneyText;

    /**
     * Amount due after gift, invite and first-purchase deductions but before the account balance,
     * as written by updateTotal. The order callback falls back to it when the server returns no
     * positive order amount.
     */
    private String payMoney;
    /**
     * Sent as the type parameter on both requests and used to pick the highlighted tab and the
     * first-purchase tier order. Stays null when the activity starts without extras.
     */
    private String channelId;

    private EditText generalEditText;//普通编辑框
    private EditText vippostEditText;//vip编辑框
    private EditText baseEditText;//基本版编辑框
    private EditText advancedEditText;//高级版编辑框
    private EditText superEditText;//超版编辑框

    /**
     * List prices per unit. They are shown struck through and are multiplied by the count only for
     * display, never for the payable total.
     */
    private int priceGeneral = 600;//普通
    private int priceVippost = 1500;//VIP
    /**
     * Discounted per-unit prices. These are the values updateTotal multiplies by the counts to
     * build the payable total.
     */
    private int priceGeneralOff = 300;//普通优惠后金额
    private int priceVippostOff = 900;//VIP优惠后金额
    private int priceBase = 1800;//基本
    private int priceAdvanced = 3600;//高级
    private int priceSuper = 7200;//超版
    private int priceBaseOff = 550;//基本
    private int priceAdvancedOff = 1000;//高级
    private int priceSuperOff = 1700;//超版
    /**
     * Gift amount that the latest updateTotal took off the post subtotal. It is reset to 0 on
     * every call and sent as userGiftMoney when ordering.
     */
    private int userGiftDeduction = 0;//用户礼金抵扣金额
    /**
     * Value of one gift and the number of gifts held, both kept as decimal strings. updateTotal
     * multiplies them to get the full gift amount, for example "100" and "3" give 300.
     */
    private String giftMoneyValue = "0";//礼金
    private String giftMoneyNums = "0";//礼金数量
    /**
     * Starting text for the five count fields, taken from intent extras when they are present.
     * Strings must be empty or parse as int, because the watchers and updateTotal call
     * Integer.parseInt on them.
     */
    private String defaultGeneral = "1";
    private String defaultVippost = "0";
    private String defaultBase = "1";
    private String defaultAdvanced = "0";
    private String defaultSuper = "0";

    /**
     * Flat invite credit taken off the whole total (posts plus showcases) after gifts. A value of
     * 0 disables it.
     */
    private int inviteRegMoney = 0;//邀请金额
    /**
     * Percentage of one unit price used as the first-purchase discount. The default of 100 means
     * one full unit's discounted price.
     */
    private int firstPayOffPercent = 100;//首付优惠百分比
    /**
     * Account balance, only raised from 0 by a positive server value. updateTotal subtracts it
     * last and switches the total label to a balance message when it covers everything.
     */
    private int userMoney = 0;//用户余额


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_plan);


        // With no extras at all, channelId stays null; otherwise it defaults to "1" when the key
        // is missing. Count keys that are absent keep the field defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            defaultGeneral = bundle.containsKey("defaultPlanGeneral")?bundle.getString("defaultPlanGeneral"):defaultGeneral;
            defaultVippost = bundle.containsKey("defaultPlanVippost")?bundle.getString("defaultPlanVippost"):defaultVippost;
            defaultBase = bundle.containsKey("defaultEtBase")?bundle.getString("defaultEtBase"):defaultBase;
            defaultAdvanced = bundle.containsKey("defaultEtAdvanced")?bundle.getString("defaultEtAdvanced"):defaultAdvanced;
            defaultSuper = bundle.containsKey("defaultEtSuper")?bundle.getString("defaultEtSuper"):defaultSuper;
            channelId = bundle.containsKey("channelId")?bundle.getString("channelId"):"1";
        }

        // Order matters. initViews must bind the views and listeners first, because
        // updatePriceLabels and the loadPlanInfo callback write into those views, and the
        // callback's updateTotal reads the edit-text fields.
        initViews();
        setupToolbar();
        updatePriceLabels();
        loadPlanInfo();
    }

    /**
     * Binds the tabs, the count rows and the pay button. The edit texts get their starting text
     * before their TextWatchers are attached, so no updateTotal runs until the first real edit or
     * the loadPlanInfo reply.
     */
    private void initViews() {
        //租房选项卡
        final LinearLayout rent = (LinearLayout) findViewById(R.id.ll_user_plan_rent);
        // Switching channel restarts this activity with only a channelId extra and finishes the
        // current one. Prices are reloaded for the new type, and the counts revert to the field
        // defaults.
        rent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelId != null && channelId.equals("1")) return;//租房状态点击自己 直接return

                Intent intent = new Intent();
                intent.setClass(UserPlanActivity.this, UserPlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("channelId", "1");//租房
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        //售房选项卡
        final LinearLayout sale = (LinearLayout) findViewById(R.id.ll_user_plan_sale);
        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelId != null && channelId.equals("2")) return;//售房状态点击自己 直接return

                Intent intent = new Intent();
                intent.setClass(UserPlanActivity.this, UserPlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("channelId", "2");//售房
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        TextView tvRent = (TextView) rent.getChildAt(0);
        TextView tvSale = (TextView) sale.getChildAt(0);
        // The selected tab gets the first colour and the other tab the dim one. Any channelId
        // other than "2", including null, highlights the rent tab.
        if (channelId != null && channelId.equals("2")) {
            tvRent.setTextColor(0xff6d6c6c);
            tvSale.setTextColor(0xfffe6200);
        }else{
            tvRent.setTextColor(0xfffe6200);
            tvSale.setTextColor(0xff6d6c6c);
        }

        // The tips banner stays hidden until loadPlanInfo finds a non-empty tips value.
        findViewById(R.id.ll_ad_wrapper).setVisibility(View.GONE);

        userMoneyText = (TextView) findViewById(R.id.tv_user_money);
        firstPayLayout = (LinearLayout) findViewById(R.id.ll_first_pay_money);
        firstPayMoneyText = (TextView) findViewById(R.id.tv_first_pay_money);

        giftLayout = (LinearLayout) findViewById(R.id.ll_user_gift);
        giftMoneyText = (TextView) findViewById(R.id.tv_use_gift_money);
        inviteRegLayout = (LinearLayout) findViewById(R.id.ll_invite_reg_money);
        inviteRegMoneyText = (TextView) findViewById(R.id.tv_invite_reg_money);

        final LinearLayout loadFrame = (LinearLayout) findViewById(R.id.body_loading_layout);
        final LinearLayout bodyContent = (LinearLayout) findViewById(R.id.rl_body_content);
        //显示加载框隐藏内容
        loadFrame.setVisibility(View.VISIBLE);
        bodyContent.setVisibility(View.GONE);

        final Button baseAddBtn = (Button) findViewById(R.id.btn_add_base);
        final Button baseSubBtn = (Button) findViewById(R.id.btn_sub_base);
        final Button advancedAddBtn = (Button) findViewById(R.id.btn_add_advanced);
        final Button advancedSubBtn = (Button) findViewById(R.id.btn_sub_advanced);
        final Button superAddBtn = (Button) findViewById(R.id.btn_add_super);
        final Button superSubBtn = (Button) findViewById(R.id.btn_sub_super);
        // All ten +/- buttons share countClickListener, which finds its row from the view id and
        // its direction from the view tag.
        baseAddBtn.setOnClickListener(countClickListener);
        baseSubBtn.setOnClickListener(countClickListener);
        advancedAddBtn.setOnClickListener(countClickListener);
        advancedSubBtn.setOnClickListener(countClickListener);
        superAddBtn.setOnClickListener(countClickListener);
        superSubBtn.setOnClickListener(countClickListener);

        baseEditText = (EditText) findViewById(R.id.et_base);
        advancedEditText = (EditText) findViewById(R.id.et_advanced);
        superEditText = (EditText) findViewById(R.id.et_super);

        // Set before addTextChangedListener below, so these assignments do not trigger updateTotal
        // while other fields are still unbound.
        baseEditText.setText(defaultBase);
        advancedEditText.setText(defaultAdvanced);
        superEditText.setText(defaultSuper);

        // Placing the caret at the end on focus lets typed digits append to the existing count.
        baseEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) baseEditText.setSelection(baseEditText.getText().length());
            }
        });
        advancedEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) advancedEditText.setSelection(advancedEditText.getText().length());
            }
        });
        superEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) superEditText.setSelection(superEditText.getText().length());
            }
        });

        baseEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String s = charSequence.toString();
                // Runs on the text before the edit. Empty text is skipped, and a number of zero or
                // more keeps the caret at the end.
                if (null != s && !s.equals("") && Integer.parseInt(s) >= 0) {
                    baseEditText.setSelection(baseEditText.getText().toString().length());
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including setText from the +/- buttons, recomputes the total and
                // refreshes all price labels.
                updateTotal();
            }
        });

        advancedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String s = charSequence.toString();
                if (null != s && !s.equals("") && Integer.parseInt(s) >= 0) {
                    advancedEditText.setSelection(advancedEditText.getText().toString().length());
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotal();
            }
        });

        superEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String s = charSequence.toString();
                if (null != s && !s.equals("") && Integer.parseInt(s) >= 0) {
                    superEditText.setSelection(superEditText.getText().toString().length());
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotal();
            }
        });

        TextView calTotal = (TextView) findViewById(R.id.tv_cal_total);
        // Initial placeholder of 0, replaced by updateTotal once the plan info arrives or a count
        // changes.
        calTotal.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_money), "0")));

        final Button generalAddBtn = (Button) findViewById(R.id.btn_add_general);
        final Button generalSubBtn = (Button) findViewById(R.id.btn_sub_general);
        final Button vippostAddBtn = (Button) findViewById(R.id.btn_add_vippost);
        final Button vippostSubBtn = (Button) findViewById(R.id.btn_sub_vippost);
        generalAddBtn.setOnClickListener(countClickListener);
        generalSubBtn.setOnClickListener(countClickListener);
        vippostAddBtn.setOnClickListener(countClickListener);
        vippostSubBtn.setOnClickListener(countClickListener);

        generalEditText = (EditText) findViewById(R.id.et_general);
        vippostEditText = (EditText) findViewById(R.id.et_vippost);

        // The post counts are filled before their watchers are attached, so this causes no
        // recomputation either.
        generalEditText.setText(defaultGeneral);
        vippostEditText.setText(defaultVippost);

        generalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) generalEditText.setSelection(generalEditText.getText().length());
            }
        });

        vippostEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) vippostEditText.setSelection(vippostEditText.getText().length());
            }
        });

        generalEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String s = charSequence.toString();
                if (null != s && !s.equals("") && Integer.parseInt(s) >= 0) {
                    generalEditText.setSelection(generalEditText.getText().toString().length());
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotal();
            }
        });

        vippostEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String s = charSequence.toString();
                if (null != s && !s.equals("") && Integer.parseInt(s) >= 0) {
                    vippostEditText.setSelection(vippostEditText.getText().toString().length());
                }

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotal();
            }

        });

        Button housePay = (Button) findViewById(R.id.btn_house_pay);
        housePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the order is not sent and only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                String base = baseEditText.getText().toString();
                String advanced = advancedEditText.getText().toString();
                String superDev = superEditText.getText().toString();
                String general = generalEditText.getText().toString();
                String vippost = vippostEditText.getText().toString();

                int showCaseA = 0;
                int showCaseB = 0;
                int showCaseC = 0;
                int normal = 0;
                int vipnum = 0;

                // An empty field counts as 0. Any other text must parse as an int.
                if (null != base && !base.equals("")) showCaseA = Integer.parseInt(base);
                if (null != advanced && !advanced.equals("")) showCaseB = Integer.parseInt(advanced);
                if (null != superDev && !superDev.equals("")) showCaseC = Integer.parseInt(superDev);
                if (null != general && !general.equals("")) normal = Integer.parseInt(general);
                if (null != vippost && !vippost.equals("")) vipnum = Integer.parseInt(vippost);


                // The order sends raw counts only. The server prices them, while the client passes
                // the gift deduction it computed and the channel type.
                HashMap<String, String> httpParams = new HashMap<>();
                httpParams.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                httpParams.put("device", "android");
                httpParams.put("version", AppInfo.getInstance().getVersionName());
                httpParams.put("normal", "" + normal);
                httpParams.put("vipnum", "" + vipnum);
                httpParams.put("upgrade", "");
                httpParams.put("showCaseA", "" + showCaseA);
                httpParams.put("showCaseB", "" + showCaseB);
                httpParams.put("showCaseC", "" + showCaseC);
                //礼金抵扣金额
                httpParams.put("userGiftMoney", "" + userGiftDeduction);
                //租房卖房
                httpParams.put("type", channelId);
                HttpRequestManager.getInstance().request(ApiUrls.planOrderUrl, httpParams, new ResponseCallback() {
                    @Override
                    public void onResult(String results) {
                        if (!TextUtils.isEmpty(results)) {
                            HashMap<String, Object> maps = JsonParser.parse(results);
                            // Only replies that parse to a map holding status are handled. Any
                            // other reply, or a status other than "1" or "0", leaves the screen
                            // unchanged with no message.
                            if (null != maps && !maps.equals("null") && !maps.equals("") && maps.containsKey("status")) {
                                String status = (String) maps.get("status");
                                HashMap<String, Object> datas = maps.containsKey("data") ? (HashMap<String, Object>) maps.get("data") : new HashMap<String, Object>();
                                if (status.equals("1")) {//成功
                                    String oid = datas.containsKey("oid") ? (String) datas.get("oid") : "";
                                    String usePoint = datas.containsKey("usePointPay") ? (String) datas.get("usePointPay") : "0";//1是使用积分全额付款
                                    String money = datas.containsKey("money") ? (String) datas.get("money") : "";//订单金额
                                    // This local payMoney hides the field of the same name, so the
                                    // field is reached only through UserPlanActivity.this.payMoney
                                    // just below.
                                    String payMoney = datas.containsKey("pay_money") ? (String) datas.get("pay_money") : "";//实际支付金额
                                    String userMoney = datas.containsKey("user_money") ? (String) datas.get("user_money") : "";


                                    // An empty, zero or negative order amount is replaced by the
                                    // client-side payMoney from the last updateTotal, for example
                                    // "850" for one general post plus one base showcase at the
                                    // default prices.
                                    if (null == money || money.equals("") || Integer.parseInt(money) <= 0)
                                        money = UserPlanActivity.this.payMoney;

                                    boolean isPointPay = false;
                                    if (null != usePoint && usePoint.equals("1")) {//使用积分全额付款
                                        isPointPay = true;//true 使用积分
                                    }
                                    // A full payment with points completes the purchase on the
                                    // server side, so the screen just confirms and closes.
                                    if (isPointPay) {
                                        Toast.makeText(context, "購買成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if (oid.equals("") || money.equals("")) {
                                        Toast.makeText(context, "購買失敗", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // UserPayActivity receives the order id and three amounts
                                        // as strings: the order amount, the server's pay_money and
                                        // the server's user_money.
                                        Intent intent = new Intent();
                                        intent.setClass(UserPlanActivity.this, UserPayActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("oid", oid);
                                        bundle.putString("order_money", money);
                                        bundle.putString("pay_money", payMoney);
                                        bundle.putString("user_money", userMoney);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    }

                                } else if (status.equals("0")) {//失败
                                    String error = datas.containsKey("msg") ? (String) datas.get("msg") : "購買失敗";
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the built-in prices before the server reply arrives. Each row gets a struck-through
     * list price and a discounted price with its saving as a whole percent, for example base
     * (1800-550)/1800 = 0.694, formatted as "69%".
     */
    private void updatePriceLabels() {
        DecimalFormat df = new DecimalFormat("0%");
        //勾选基本 高级 超级 时 实际显示金额 没有可用优惠券时的显示金额
        TextView prunchPriceBase = (TextView) findViewById(R.id.tv_pay_new_base);
        prunchPriceBase.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView actualPriceBase = (TextView) findViewById(R.id.tv_pay_new_base_off);
        prunchPriceBase.setText(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price), "" + priceBase));
        actualPriceBase.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price_off), df.format((priceBase - priceBaseOff) * 1.0 / priceBase), "" + priceBaseOff)));

        //勾选基本 高级 超级 时 实际显示金额 没有可用优惠券时的显示金额
        TextView prunchPriceAdvanced = (TextView) findViewById(R.id.tv_pay_new_advanced);
        prunchPriceAdvanced.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView actualPriceAdvanced = (TextView) findViewById(R.id.tv_pay_new_advanced_off);
        prunchPriceAdvanced.setText(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price), "" + priceAdvanced));
        actualPriceAdvanced.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price_off), df.format((priceAdvanced - priceAdvancedOff) * 1.0 / priceAdvanced), "" + priceAdvancedOff)));

        //勾选基本 高级 超级 时 实际显示金额 没有可用优惠券时的显示金额
        TextView prunchPriceSuper = (TextView) findViewById(R.id.tv_pay_new_super);
        prunchPriceSuper.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView actualPriceSuper = (TextView) findViewById(R.id.tv_pay_new_super_off);
        prunchPriceSuper.setText(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price), "" + priceSuper));
        actualPriceSuper.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price_off), df.format((priceSuper - priceSuperOff) * 1.0 / priceSuper), "" + priceSuperOff)));

        TextView prunchPriceGeneral = (TextView) findViewById(R.id.tv_pay_new_general);
        prunchPriceGeneral.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView actualPriceGeneral = (TextView) findViewById(R.id.tv_pay_new_general_off);
        prunchPriceGeneral.setText(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price), "" + priceGeneral));
        actualPriceGeneral.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price_off), df.format((priceGeneral - priceGeneralOff) * 1.0 / priceGeneral), "" + priceGeneralOff)));

        TextView prunchPriceVippost = (TextView) findViewById(R.id.tv_pay_new_vippost);
        prunchPriceVippost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView actualPriceVippost = (TextView) findViewById(R.id.tv_pay_new_vippost_off);
        prunchPriceVippost.setText(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price), "" + priceVippost));
        actualPriceVippost.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price_off), df.format((priceVippost - priceVippostOff) * 1.0 / priceVippost), "" + priceVippostOff)));

    }

    /**
     * Shared by loadPlanInfo and updateTotal to fill one row. The two prices may already be
     * multiplied by a count.
     */
    private void setPriceLabels(int prunchPrice,int prunchPriceId, int actualPriceOff, int actualPriceId) {
        DecimalFormat df = new DecimalFormat("0%");
        //勾选基本 高级 超级 时 实际显示金额 没有可用优惠券时的显示金额
        TextView prunchPriceTv = (TextView) findViewById(prunchPriceId);
        TextView actualPriceTv = (TextView) findViewById(actualPriceId);

        prunchPriceTv.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price), "" + prunchPrice)));
        // The percent is the saving relative to the first price. For example, 2 advanced units
        // give list 7200 and discounted 2000, so (7200-2000)/7200 = 0.72 is shown as "72%".
        actualPriceTv.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.user_plan_text_pay_new_price_off), df.format((prunchPrice - actualPriceOff) * 1.0 / prunchPrice), "" + actualPriceOff)));

        // Equal prices mean no discount. The strike-through bit is cleared from the current flags
        // and the discounted text is hidden, and the else branch restores both.
        if (prunchPrice == actualPriceOff) {//如果原售价 和 现在售价一样 则不画横线
            prunchPriceTv.getPaint().setFlags(prunchPriceTv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            actualPriceTv.setVisibility(View.GONE);
        } else {//如果原售价 和 现在售价不一样 则画横线
            prunchPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            actualPriceTv.setVisibility(View.VISIBLE);
        }


    }


    /**
     * A null or empty value keeps whatever text the layout already has. Otherwise the value is
     * rendered as HTML.
     */
    private void setHtmlText(String value, int id) {
        TextView textView = (TextView) findViewById(id);
        if (null != value && !value.equals("")) textView.setText(Html.fromHtml(value));
    }

    /**
     * 加载方案信息
     */
    private void loadPlanInfo() {
        // Requests the user's plan data for the current channel with from=buy. The reply supplies
        // prices, texts, gift, invite, first-purchase, balance and tips.
        HashMap<String, String> httpParams = new HashMap<>();
        httpParams.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
        httpParams.put("device", "android");
        httpParams.put("version", AppInfo.getInstance().getVersionName());
        httpParams.put("from", "buy");
        httpParams.put("type", channelId);

        HttpRequestManager.getInstance().request(ApiUrls.userIndexUrl, httpParams, new ResponseCallback() {
            @Override
            public void onResult(String results) {
                if (!TextUtils.isEmpty(results)) {
                    HashMap<String, Object> maps = JsonParser.parse(results);


                    // status is already known to be present here, so the "0" fallback on the next
                    // line is never taken.
                    if (null != maps && !maps.equals("null") && !maps.equals("") && maps.containsKey("status")) {
                        String status = maps.containsKey("status") ? (String) maps.get("status") : "0";
                        HashMap<String, Object> datas = maps.containsKey("data") ? (HashMap<String, Object>) maps.get("data") : new HashMap<String, Object>();
                        if (status.equals("1")) {
                            //金额信息
                            String pricePerBase = datas.containsKey("price_per_base") ? (String) datas.get("price_per_base") : "";
                            String pricePerBaseOff = datas.containsKey("price_per_base_off") ? (String) datas.get("price_per_base_off") : "";
                            String pricePerAdvanced = datas.containsKey("price_per_advanced") ? (String) datas.get("price_per_advanced") : "";
                            String pricePerAdvancedOff = datas.containsKey("price_per_advanced_off") ? (String) datas.get("price_per_advanced_off") : "";
                            String pricePerSuper = datas.containsKey("price_per_super") ? (String) datas.get("price_per_super") : "";
                            String pricePerSuperOff = datas.containsKey("price_per_super_off") ? (String) datas.get("price_per_super_off") : "";
                            String pricePerGeneral = datas.containsKey("price_per_general") ? (String) datas.get("price_per_general") : "";
                            String pricePerGeneralOff = datas.containsKey("price_per_general_off") ? (String) datas.get("price_per_general_off") : "";
                            String pricePerVippost = datas.containsKey("price_per_vippost") ? (String) datas.get("price_per_vippost") : "";
                            String pricePerVippostOff = datas.containsKey("price_per_vippost_off") ? (String) datas.get("price_per_vippost_off") : "";

                            // Each price replaces the default only when the server sends a
                            // non-empty string. Non-numeric strings would make parseInt throw.
                            priceGeneral = !pricePerGeneral.equals("") ? Integer.parseInt(pricePerGeneral) : priceGeneral;
                            priceGeneralOff = !pricePerGeneralOff.equals("") ? Integer.parseInt(pricePerGeneralOff) : priceGeneralOff;
                            priceVippost = !pricePerVippost.equals("") ? Integer.parseInt(pricePerVippost) : priceVippost;
                            priceVippostOff = !pricePerVippostOff.equals("") ? Integer.parseInt(pricePerVippostOff) : priceVippostOff;

                            priceBase = !pricePerBase.equals("") ? Integer.parseInt(pricePerBase) : priceBase;
                            priceBaseOff = !pricePerBaseOff.equals("") ? Integer.parseInt(pricePerBaseOff) : priceBaseOff;
                            priceAdvanced = !pricePerAdvanced.equals("") ? Integer.parseInt(pricePerAdvanced) : priceAdvanced;
                            priceAdvancedOff = !pricePerAdvancedOff.equals("") ? Integer.parseInt(pricePerAdvancedOff) : priceAdvancedOff;
                            priceSuper = !pricePerSuper.equals("") ? Integer.parseInt(pricePerSuper) : priceSuper;
                            priceSuperOff = !pricePerSuperOff.equals("") ? Integer.parseInt(pricePerSuperOff) : priceSuperOff;


                            // Rows show unit prices here. updateTotal, called at the end of this
                            // callback, redraws them scaled by the current counts.
                            setPriceLabels(priceBase, R.id.tv_pay_new_base, priceBaseOff, R.id.tv_pay_new_base_off);
                            setPriceLabels(priceAdvanced, R.id.tv_pay_new_advanced, priceAdvancedOff, R.id.tv_pay_new_advanced_off);
                            setPriceLabels(priceSuper, R.id.tv_pay_new_super, priceSuperOff, R.id.tv_pay_new_super_off);
                            setPriceLabels(priceGeneral, R.id.tv_pay_new_general, priceGeneralOff, R.id.tv_pay_new_general_off);
                            setPriceLabels(priceVippost, R.id.tv_pay_new_vippost, priceVippostOff, R.id.tv_pay_new_vippost_off);

                            //选项显示文案
                            String textPayAgent = datas.containsKey("text_pay_agent_title") ? (String) datas.get("text_pay_agent_title") : "";
                            String textPayNormal = datas.containsKey("text_pay_normal_title") ? (String) datas.get("text_pay_normal_title") : "";
                            String textPayBase = datas.containsKey("text_pay_base_note") ? (String) datas.get("text_pay_base_note") : "";
                            String textPayAdvanced = datas.containsKey("text_pay_advanced_note") ? (String) datas.get("text_pay_advanced_note") : "";
                            String textPaySuper = datas.containsKey("text_pay_super_note") ? (String) datas.get("text_pay_super_note") : "";
                            setHtmlText(textPayAgent, R.id.tv_pay_agent_title);
                            setHtmlText(textPayNormal, R.id.tv_pay_normal_title);
                            setHtmlText(textPayBase, R.id.tv_pay_new_base_note);
                            setHtmlText(textPayAdvanced, R.id.tv_pay_new_advanced_note);
                            setHtmlText(textPaySuper, R.id.tv_pay_new_super_note);

                            //补充标题信息
                            String textTitleBase = datas.containsKey("text_base_title_desc") ? (String) datas.get("text_base_title_desc") : "";
                            String textTitleAdvanced = datas.containsKey("text_advanced_title_desc") ? (String) datas.get("text_advanced_title_desc") : "";
                            String textTitleSuper = datas.containsKey("text_super_title_desc") ? (String) datas.get("text_super_title_desc") : "";
                            String textTitleGeneral = datas.containsKey("text_general_title_desc") ? (String) datas.get("text_general_title_desc") : "";
                            String textTitleVippost = datas.containsKey("text_vippost_title_desc") ? (String) datas.get("text_vippost_title_desc") : "";
                            setHtmlText(textTitleBase, R.id.tv_pay_new_base_title_desc);
                            setHtmlText(textTitleAdvanced, R.id.tv_pay_new_advanced_title_desc);
                            setHtmlText(textTitleSuper, R.id.tv_pay_new_super_title_desc);
                            setHtmlText(textTitleGeneral, R.id.tv_pay_new_general_title_desc);
                            setHtmlText(textTitleVippost, R.id.tv_pay_new_vippost_title_desc);


                            //礼金用户信息
                            String userGiftValue = datas.containsKey("user_gift_money_value") ? (String) datas.get("user_gift_money_value") : "0";
                            String userGiftNums = datas.containsKey("user_gift_money_nums") ? (String) datas.get("user_gift_money_nums") : "0";
                            if (!userGiftNums.equals("") && (Integer.parseInt(userGiftNums) > 0) && (Integer.parseInt(userGiftNums) > 0)) {
                                giftMoneyValue = userGiftValue;
                                giftMoneyNums = userGiftNums;
                                // This row is shown only briefly. updateTotal at the end of the
                                // callback hides it again and shows it only if a deduction
                                // actually applies to the current counts.
                                int giftTotal = Integer.parseInt(giftMoneyValue) * Integer.parseInt(giftMoneyNums);
                                giftLayout.setVisibility(View.VISIBLE);
                                giftMoneyText.setText("-" + giftTotal + "元");//使用的礼金显示
                            } else {
                                giftLayout.setVisibility(View.GONE);
                                giftMoneyText.setText("0元");
                            }

                            //获取邀请金额
                            String inviteGetMoney = datas.containsKey("invite_reg_money") ? (String) datas.get("invite_reg_money") : "0";
                            if (!inviteGetMoney.equals("") && Integer.parseInt(inviteGetMoney) > 0) {
                                inviteRegMoney = Integer.parseInt(inviteGetMoney);
                                inviteRegLayout.setVisibility(View.VISIBLE);
                                inviteRegMoneyText.setText("-" + inviteGetMoney + "元");
                            } else {
                                inviteRegLayout.setVisibility(View.GONE);
                                inviteRegMoneyText.setText("0元");
                            }

                            // first_pay_off defaults to "100" when missing, but it is parsed only
                            // when is_first_buy is "1".
                            String textIsFirstBuy = datas.containsKey("is_first_buy") ? (String) datas.get("is_first_buy") : "0";//是否首次购买
                            String textFirstPayOffPercent = datas.containsKey("first_pay_off") ? (String) datas.get("first_pay_off") : "100";//首付优惠百分比

                            isFirstBuy = (!textIsFirstBuy.equals("") && textIsFirstBuy.equals("1"));
                            if (isFirstBuy) {
                                // The row set here is overwritten by updateTotal, which shows the
                                // actual discount taken from the selected tier.
                                firstPayOffPercent = Integer.parseInt(textFirstPayOffPercent);
                                firstPayLayout.setVisibility(View.VISIBLE);
                                firstPayMoneyText.setText("-" + inviteGetMoney + "元");
                            } else {
                                firstPayLayout.setVisibility(View.GONE);
                                firstPayMoneyText.setText("0元");
                            }

                            // A zero, negative or missing balance leaves userMoney unchanged. The
                            // label shows the stored value either way.
                            String textUserMoney = datas.containsKey("user_money") ? (String) datas.get("user_money") : "0";//用户余额
                            if (!textUserMoney.equals("") && Integer.parseInt(textUserMoney) > 0) {
                                userMoney = Integer.parseInt(textUserMoney);
                            }
                            userMoneyText.setText(userMoney + "");


                            // A non-empty tips text is shown in the banner, and an empty one keeps
                            // the banner hidden.
                            String textAD = datas.containsKey("tips") ? (String) datas.get("tips") : "";
                            TextView ad = (TextView) findViewById(R.id.tv_ad);
                            if (!textAD.equals("")) {//为空则不显示
                                ad.setText(textAD);
                                findViewById(R.id.ll_ad_wrapper).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.ll_ad_wrapper).setVisibility(View.GONE);
                            }

                        } else if (status.equals("0")) {
                            //失败时不做处理
                        }

                    }

                    // Runs for any non-empty reply, even when parsing fails or status is not "1",
                    // so the content is revealed with the prices at hand. After the swap,
                    // updateTotal runs to apply the loaded values to the current counts.
                    LinearLayout loadFrame = (LinearLayout) findViewById(R.id.body_loading_layout);
                    LinearLayout bodyContent = (LinearLayout) findViewById(R.id.rl_body_content);
                    loadFrame.setVisibility(View.GONE);
                    bodyContent.setVisibility(View.VISIBLE);

                    //加载完成后 立即重新计算总金额
                    updateTotal();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press that lands outside the focused edit text, the soft keyboard is hidden and any
        // focused count field loses focus before normal dispatch continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isTouchOutsideEditText returns false for a null or non-EditText focus, so v is only
            // used here when it is an EditText.
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (baseEditText.isFocused()) baseEditText.clearFocus();
                if (advancedEditText.isFocused()) advancedEditText.clearFocus();
                if (superEditText.isFocused()) superEditText.clearFocus();
                if (generalEditText.isFocused()) generalEditText.clearFocus();
                if (vippostEditText.isFocused()) vippostEditText.clearFocus();

            }
            return super.dispatchTouchEvent(event);
        }

        // Events other than ACTION_DOWN go straight to the window and fall back to onTouchEvent
        // when the window does not consume them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Compares the touch point with the view's bounds in window coordinates. The inequalities are
     * strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            return !(motionEvent.getX() > left && motionEvent.getX() < right && motionEvent.getY() > top && motionEvent.getY() < bottom);
        }
        return false;
    }

    //计数按钮点击事件
    private View.OnClickListener countClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Array order fixes the position mapping: 0 base, 1 advanced, 2 super, 3 general, 4
            // vippost.
            final EditText[] editTexts = new EditText[]{baseEditText, advancedEditText, superEditText, generalEditText, vippostEditText};

            // A view that matches no known button id falls through to position 0, the base field.
            int position = 0;

            if (null != view && view instanceof Button) {
                if (view.getId() == R.id.btn_add_base || view.getId() == R.id.btn_sub_base)
                    position = 0;
                else if (view.getId() == R.id.btn_add_advanced || view.getId() == R.id.btn_sub_advanced)
                    position = 1;
                else if (view.getId() == R.id.btn_add_super || view.getId() == R.id.btn_sub_super)
                    position = 2;
                else if (view.getId() == R.id.btn_add_general || view.getId() == R.id.btn_sub_general)
                    position = 3;
                else if (view.getId() == R.id.btn_add_vippost || view.getId() == R.id.btn_sub_vippost)
                    position = 4;
            }

            // The button only writes new text. The field's TextWatcher then calls updateTotal.
            String val = editTexts[position].getText().toString();
            if (null != val && !val.equals("")) {
                int intVal = Integer.parseInt(val);
                // The direction comes from the button tag, which must be "+" or "-". A decrement
                // from 0 gives -1, which is not written, so counts never go below zero through the
                // buttons.
                if (view.getTag().equals("+")) {
                    intVal = intVal + 1;
                    if (intVal >= 0)
                        editTexts[position].setText(String.valueOf(intVal));
                } else if (view.getTag().equals("-")) {
                    intVal = intVal - 1;
                    if (intVal >= 0)
                        editTexts[position].setText(String.valueOf(intVal));
                }
            } else {
                // An empty field becomes "0" whichever button was pressed.
                editTexts[position].setText("0");
            }
        }
    };

    /**
     * Recomputes the payable amount in a fixed order. The gift comes off the post subtotal, then
     * showcases are added, the invite credit is taken, the first-purchase discount is taken, and
     * the balance is applied last. The total label and all five price rows are rewritten on each
     * call.
     */
    private void updateTotal() {
        TextView calTotal = (TextView) findViewById(R.id.tv_cal_total);
        // The gift and invite rows are hidden first, so only deductions that apply to the current
        // counts become visible again below.
        giftLayout.setVisibility(View.GONE);
        giftMoneyText.setText("-0元");
        inviteRegLayout.setVisibility(View.GONE);
        inviteRegMoneyText.setText("-0元");
        //当前选中的个数
        String general = generalEditText.getText().toString();
        String vippost = vippostEditText.getText().toString();
        String base = baseEditText.getText().toString();
        String advanced = advancedEditText.getText().toString();
        String superDev = superEditText.getText().toString();
        int normal = 0;
        int vipnum = 0;
        int showCaseA = 0;
        int showCaseB = 0;
        int showCaseC = 0;

        if (null != general && !general.equals("")) normal = Integer.parseInt(general);
        if (null != vippost && !vippost.equals("")) vipnum = Integer.parseInt(vippost);
        if (null != base && !base.equals("")) showCaseA = Integer.parseInt(base);
        if (null != advanced && !advanced.equals("")) showCaseB = Integer.parseInt(advanced);
        if (null != superDev && !superDev.equals("")) showCaseC = Integer.parseInt(superDev);

        userGiftDeduction = 0;//默认礼金额度为0
        // Gifts apply only to this post subtotal, before showcases are added. For example, 1
        // general at 300 gives 300.
        int total = priceGeneralOff * normal + priceVippostOff * vipnum;
        if (null != giftMoneyNums && !giftMoneyNums.equals("") && (Integer.parseInt(giftMoneyNums) > 0)) {
            // With value 100 and 3 gifts, max is 300 and one-less is 200. A subtotal of 300 is not
            // above 300 but is above 200, so 200 is deducted and 100 remains. With a single gift,
            // one-less is 0, so any positive subtotal not above the gift value takes the second
            // branch with a zero deduction.
            int ginoneMax = Integer.parseInt(giftMoneyValue) * Integer.parseInt(giftMoneyNums);
            int giftOneLess = Integer.parseInt(giftMoneyValue) * (Integer.parseInt(giftMoneyNums) - 1);
            //总金额大于礼金总数则抵扣全部礼金，否则若大于少一张礼金的总额 则抵扣少一张的礼金总额
            if (total > ginoneMax) {
                total = total - ginoneMax;//减掉全部礼金
                userGiftDeduction = ginoneMax;
                giftLayout.setVisibility(View.VISIBLE);
                giftMoneyText.setText("-" + userGiftDeduction + "元");//使用的礼金显示
            } else if (total > giftOneLess) {
                total = total - giftOneLess;//减掉少一张的礼金总额
                userGiftDeduction = giftOneLess;
                giftLayout.setVisibility(View.VISIBLE);
                giftMoneyText.setText("-" + userGiftDeduction + "元");
            }
        }
        // Showcase costs are added after the gift step. For example, 100 left from posts plus 1
        // base at 550 gives 650.
        total += priceBaseOff * showCaseA + priceAdvancedOff * showCaseB + priceSuperOff * showCaseC;

        boolean isInviteRegPay = false;//默认不使用邀请码
        // The invite credit applies only to a positive total and stops at 0. For example, 650 with
        // a 100 credit gives 550, and a 700 credit gives 0.
        if (total > 0 && inviteRegMoney > 0) {
            isInviteRegPay = true;
            if (inviteRegMoney >= total) {
                total = 0;
            } else {
                total = total - inviteRegMoney;
            }
            inviteRegLayout.setVisibility(View.VISIBLE);
            inviteRegMoneyText.setText("-" + inviteRegMoney + "元");
        }

        // The first-purchase discount is based on one unit of the most expensive selected tier,
        // not on the quantity. For example, super at 1700 with a percent of 50 gives 1700*50/100 =
        // 850, using integer division.
        int firstPayOffMoney = 0;
        // Rent checks only the showcase tiers. A null or unknown channelId leaves the discount at
        // 0.
        if (channelId != null && channelId.equals("1")) {//租房
            if (showCaseC > 0) {
                firstPayOffMoney = priceSuperOff * firstPayOffPercent / 100;
            } else if (showCaseB > 0) {
                firstPayOffMoney = priceAdvancedOff * firstPayOffPercent / 100;
            } else if (showCaseA > 0) {
                firstPayOffMoney = priceBaseOff * firstPayOffPercent / 100;
            }
        } else if (channelId != null && channelId.equals("2")) {//售房
            if (showCaseC > 0) {
                firstPayOffMoney = priceSuperOff * firstPayOffPercent / 100;
            } else if (showCaseB > 0) {
                firstPayOffMoney = priceAdvancedOff * firstPayOffPercent / 100;
            } else if (showCaseA > 0) {
                firstPayOffMoney = priceBaseOff * firstPayOffPercent / 100;
            } else if (vipnum > 0) {
                firstPayOffMoney = priceVippostOff * firstPayOffPercent / 100;
            } else if (normal > 0) {
                firstPayOffMoney = priceGeneralOff * firstPayOffPercent / 100;
            }
        }

        // The discount is clamped so the total never goes negative.
        if (isFirstBuy && firstPayOffMoney > 0) {//如果是首次购买 抵扣掉
            total = Math.max(0, total - firstPayOffMoney);
            firstPayLayout.setVisibility(View.VISIBLE);
            firstPayMoneyText.setText("-" + firstPayOffMoney + "元");
        } else {
            firstPayLayout.setVisibility(View.GONE);
            firstPayMoneyText.setText("-0元");
        }

        //勾选基本 高级 超级 时 实际显示金额 没有可用优惠券时的显示金额
        DecimalFormat df = new DecimalFormat("0%");
        // With a count above zero, both prices are scaled by it, so a row shows the line cost.
        // With zero it shows the unit prices.
        setPriceLabels(showCaseA > 0 ? priceBase * showCaseA : priceBase, R.id.tv_pay_new_base, showCaseA > 0 ? showCaseA * priceBaseOff : priceBaseOff, R.id.tv_pay_new_base_off);


        setPriceLabels(showCaseB > 0 ? priceAdvanced * showCaseB : priceAdvanced, R.id.tv_pay_new_advanced, showCaseB > 0 ? showCaseB * priceAdvancedOff : priceAdvancedOff, R.id.tv_pay_new_advanced_off);
        setPriceLabels(showCaseC > 0 ? priceSuper * showCaseC : priceSuper, R.id.tv_pay_new_super, showCaseC > 0 ? showCaseC * priceSuperOff : priceSuperOff, R.id.tv_pay_new_super_off);
        setPriceLabels(normal > 0 ? priceGeneral * normal : priceGeneral, R.id.tv_pay_new_general, normal > 0 ? normal * priceGeneralOff : priceGeneralOff, R.id.tv_pay_new_general_off);
        setPriceLabels(vipnum > 0 ? priceVippost * vipnum : priceVippost, R.id.tv_pay_new_vippost, vipnum > 0 ? vipnum * priceVippostOff : priceVippostOff, R.id.tv_pay_new_vippost_off);


        // Recorded before the balance is applied, so the pay handler's fallback and the balance
        // message both use the amount owed before the account balance.
        payMoney = "" + total;
        boolean isUserMoneyPay = false;//默认不使用余额
        // When the balance covers the whole amount the total becomes 0 and the balance message is
        // used. A partial balance only lowers the displayed total, for example 850 with a balance
        // of 300 shows 550.
        if (total > 0 && userMoney > 0) {
            if (userMoney >= total) {
                total = 0;
                isUserMoneyPay = true;
            } else {
                total = total - userMoney;
            }
        }
        // Each applied deduction is added as a highlighted HTML note ahead of the formatted total.
        String htmlText = "";
        if (userGiftDeduction > 0) {
            htmlText += "<font color=\"#f74400\">" + "已抵扣" + userGiftDeduction + "元" + "</font>" + "           ";
        }
        if (isInviteRegPay) {
            htmlText += "<font color=\"#f74400\">" + "邀請券" + inviteRegMoney + "元" + "</font>" + "           ";
        }
        if (isFirstBuy && firstPayOffMoney > 0) {
            htmlText += "<font color=\"#f74400\">" + "首次購買折扣" + firstPayOffMoney + "元" + "</font>" + "           ";
        }
        htmlText += String.format(context.getResources().getString(R.string.user_plan_text_money), "" + total);
        calTotal.setText(Html.fromHtml(htmlText));
        // When the balance covers everything, this replaces the label just set with a message
        // showing payMoney.
        if (isUserMoneyPay) calTotal.setText(Html.fromHtml("使用餘額付費" + "<font color=\"#f74400\">" + payMoney + "</font>" + "元"));


    }

    /**
     * Installs the toolbar as the action bar with a back arrow and a centred custom title in place
     * of the default title.
     */
    private void setupToolbar() {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        Toolbar.LayoutParams titleParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        titleTv.setLayoutParams(titleParam);
        titleTv.setText("購買方案");

        // The arrow finishes the screen directly. onOptionsItemSelected covers the home item in
        // the same way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
