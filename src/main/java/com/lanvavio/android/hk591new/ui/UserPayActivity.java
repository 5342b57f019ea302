/*
 * Lets a signed-in user choose one payment option for an order and sends the order to the server
 * to be checked before payment continues. onCreate reads the order's amounts and identifiers from
 * the launching Intent into string fields. initPayViews then wires the option rows and the pay
 * button to those fields. The selected option's code lives in selectedPayType and the row tags,
 * and it decides which follow-up screen opens when the server answers status "1". A status "0"
 * reply shows a message or starts an automatic login instead. The back key asks for confirmation
 * before leaving, while the toolbar arrow closes the screen at once.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.Pay711Activity;
import com.lanvavio.android.hk591new.activity.PayBankActivity;
import com.lanvavio.android.hk591new.activity.PayPersonActivity;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.android.baselib.util.DeviceInfo;

import java.util.HashMap;

public class UserPayActivity extends BaseAppCompatActivity {
    /**
     * All values arrive as strings from the Intent extras. selectedPayType holds one PayType code,
     * or "" when the user has switched every option off.
     */
    private String orderId, orderMoney, userMoney, payMoney, selectedPayType, postType, orderType, postId;

    /**
     * Maps each payment option to the code sent as bankStyle. The same codes are compared against
     * selectedPayType when the server's reply is handled.
     */
    public enum PayType {
        visa("1"), paypal("4"), serven("6"), person("7"), bank("5");
        private String code;

        PayType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }

    /**
     * The money fields must hold integer strings before initPayViews runs, because it parses them.
     * Without any extras the fields stay null and Integer.parseInt throws. mContext is set before
     * initPayViews because the click listeners use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pay);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key falls back to a default: "" for the order id and "0" for every other
            // field.
            orderId = extras.containsKey("oid") ? extras.getString("oid") : "";
            orderMoney = extras.containsKey("order_money") ? extras.getString("order_money") : "0";
            userMoney = extras.containsKey("user_money") ? extras.getString("user_money") : "0";
            payMoney = extras.containsKey("pay_money") ? extras.getString("pay_money") : "0";
            postType = extras.containsKey("post_type") ? extras.getString("post_type") : "0";
            orderType = extras.containsKey("type") ? extras.getString("type") : "0";
            postId = extras.containsKey("post_id") ? extras.getString("post_id") : "0";
        }

        initPayViews();
        initToolbar();
    }

    /**
     * Builds the screen in three parts. Four option rows behave as a single-choice group whose
     * state is kept in each row's tag ("on"/"off") and in selectedPayType. The three amount labels
     * are filled from the extras. The pay button runs local checks, then posts the order for a
     * server check and routes the user on the reply.
     */
    private void initPayViews() {
        TextView tvNotice = (TextView) findViewById(R.id.tv_notice);
        tvNotice.setText(Html.fromHtml(this.getResources().getString(R.string.pay_visa_text_pay_notice)));

        final LinearLayout llVisa = (LinearLayout) findViewById(R.id.ll_pay_visa);
        final LinearLayout llPaypal = (LinearLayout) findViewById(R.id.ll_pay_paypal);
        final LinearLayout llSeven = (LinearLayout) findViewById(R.id.ll_pay_711);
        final LinearLayout llBank = (LinearLayout) findViewById(R.id.ll_pay_bank);

        final ImageView imgVisa = (ImageView) findViewById(R.id.iv_pay_visa);
        final ImageView imgPaypal = (ImageView) findViewById(R.id.iv_pay_paypal);
        final ImageView imgSeven = (ImageView) findViewById(R.id.iv_pay_711);
        final ImageView imgBank = (ImageView) findViewById(R.id.iv_pay_bank);

        // Visa starts selected. Its tag is "on" and every other row is "off", so that the first
        // tap on another row turns that row on.
        selectedPayType = PayType.visa.getCode();
        imgVisa.setVisibility(View.VISIBLE);
        llVisa.setTag("on");

        imgPaypal.setVisibility(View.GONE);
        llPaypal.setTag("off");
        imgSeven.setVisibility(View.GONE);
        llSeven.setTag("off");
        imgBank.setVisibility(View.GONE);
        llBank.setTag("off");

        llVisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag of "off" becomes "on", and "on" or a missing tag becomes "off". For
                // example, tapping the already-selected Visa row turns it off and sets
                // selectedPayType to "", so no option is chosen.
                String status = view.getTag() != null && ((String) view.getTag()).equals("off") ? "on" : "off";
                // Turning this row on clears the tag and check image of every other row, so at
                // most one row is ever "on".
                if (status.equals("on")) {
                    selectedPayType = PayType.visa.getCode();
                    imgVisa.setVisibility(View.VISIBLE);

                    llPaypal.setTag("off");
                    imgPaypal.setVisibility(View.GONE);

                    llSeven.setTag("off");
                    imgSeven.setVisibility(View.GONE);

                    llBank.setTag("off");
                    imgBank.setVisibility(View.GONE);
                } else {
                    selectedPayType = "";
                    imgVisa.setVisibility(View.GONE);
                }
                // The tag is written last so that the next tap reads the state set by this one.
                llVisa.setTag(status);
            }
        });

        // Same toggle rule as the Visa row, selecting the paypal code "4".
        llPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = view.getTag() != null && ((String) view.getTag()).equals("off") ? "on" : "off";
                if (status.equals("on")) {
                    selectedPayType = PayType.paypal.getCode();
                    imgPaypal.setVisibility(View.VISIBLE);

                    llVisa.setTag("off");
                    imgVisa.setVisibility(View.GONE);

                    llSeven.setTag("off");
                    imgSeven.setVisibility(View.GONE);

                    llBank.setTag("off");
                    imgBank.setVisibility(View.GONE);
                } else {
                    selectedPayType = "";
                    imgPaypal.setVisibility(View.GONE);
                }
                llPaypal.setTag(status);
            }
        });

        // Same toggle rule, selecting the serven code "6", which opens Pay711Activity after a
        // successful check.
        llSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = view.getTag() != null && ((String) view.getTag()).equals("off") ? "on" : "off";
                if (status.equals("on")) {
                    selectedPayType = PayType.serven.getCode();
                    imgSeven.setVisibility(View.VISIBLE);

                    llVisa.setTag("off");
                    imgVisa.setVisibility(View.GONE);

                    llPaypal.setTag("off");
                    imgPaypal.setVisibility(View.GONE);

                    llBank.setTag("off");
                    imgBank.setVisibility(View.GONE);
                } else {
                    selectedPayType = "";
                    imgSeven.setVisibility(View.GONE);
                }
                llSeven.setTag(status);
            }
        });

        // Same toggle rule, selecting the bank code "5", which opens PayBankActivity after a
        // successful check.
        llBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String status = view.getTag() != null && ((String) view.getTag()).equals("off") ? "on" : "off";
                if (status.equals("on")) {
                    selectedPayType = PayType.bank.getCode();
                    imgBank.setVisibility(View.VISIBLE);

                    llVisa.setTag("off");
                    imgVisa.setVisibility(View.GONE);

                    llPaypal.setTag("off");
                    imgPaypal.setVisibility(View.GONE);

                    llSeven.setTag("off");
                    imgSeven.setVisibility(View.GONE);
                } else {
                    selectedPayType = "";
                    imgBank.setVisibility(View.GONE);
                }
                llBank.setTag(status);
            }
        });

        TextView tvOrderMoney = (TextView) findViewById(R.id.tv_order_money);
        // Each amount replaces the layout's text only when it parses above zero, so "0" leaves the
        // default text in place. A decimal such as "10.5" makes parseInt throw.
        if (Integer.parseInt(orderMoney) > 0) {
            tvOrderMoney.setText(orderMoney);
        }

        TextView tvUserMoney = (TextView) findViewById(R.id.tv_user_money);
        if (Integer.parseInt(userMoney) > 0) {
            tvUserMoney.setText(userMoney);
        }

        TextView tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        if (Integer.parseInt(payMoney) > 0) {
            tvPayMoney.setText(payMoney);
        }

        Button btnPay = (Button) findViewById(R.id.btn_user_pay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check network
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // check payMoney
                if (payMoney == null || payMoney.equals("") || Integer.parseInt(payMoney) <= 0) {
                    Toast.makeText(mContext, "儲值金額錯誤！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // check the order with the server
                HashMap<String, String> params = new HashMap<>();
                params.put("device", "android");
                params.put("version", DeviceInfo.getInstance(mContext).getAppVersion());
                params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                params.put("android_check", "1");
                params.put("bankStyle", selectedPayType);
                params.put("oid", orderId);
                params.put("money", payMoney);
                params.put("post_type", postType);
                params.put("type", orderType);
                params.put("post_id", postId);

                // android_check=1 marks this as the check request. The follow-up browser URL sends
                // 0 instead.
                String url = "https://www.listings.example/Api/money/chk?";
                url += "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
                url += "&device=android";
                url += "&version=" + DeviceInfo.getInstance(mContext).getAppVersion();
                url += "&android_check=1";
                url += "&bankStyle=" + selectedPayType;
                url += "&oid=" + orderId;
                url += "&money=" + payMoney;
                url += "&post_type=" + postType;
                url += "&type=" + orderType;
                url += "&post_id=" + postId;

                // The reply handler captures params, orderId, payMoney and the other fields, and
                // reads selectedPayType only when the reply arrives. A selection changed while
                // waiting therefore decides the route.
                HttpRequestManager.getInstance().post(url, params, new ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        // An empty reply or one without a "status" key is dropped with no message,
                        // and the button can simply be tapped again.
                        if (!TextUtils.isEmpty(result)) {
                            HashMap<String, Object> objs = JsonParser.parse(result);
                            if (objs != null && !objs.equals("null") && !objs.equals("") && objs.containsKey("status")) {
                                String status;
                                if (objs.containsKey("status")) {
                                    status = (String) objs.get("status");
                                } else {
                                    status = "0";
                                }
                                // An empty map stands in for a missing "data" object, so the msg
                                // and error_code lookups in case "0" find nothing instead of
                                // failing.
                                HashMap<String, Object> data;
                                if (objs.containsKey("data")) {
                                    data = (HashMap<String, Object>) objs.get("data");
                                } else {
                                    data = new HashMap<>();
                                }

                                // Only "1" (go on to pay) and "0" (show an error) are handled. Any
                                // other status does nothing.
                                switch (status) {
                                    case "1":
                                        // The route depends on the selected code. Code "6" opens
                                        // Pay711Activity with payMoney and orderId, "7" opens
                                        // PayPersonActivity and "5" opens PayBankActivity, both
                                        // with payMoney only. Each branch finishes this screen so
                                        // that back does not return to it.
                                        if (selectedPayType.equals(PayType.serven.getCode())) {
                                            // 7-11 Pay
                                            Intent intPayWay = new Intent();
                                            intPayWay.setClass(UserPayActivity.this, Pay711Activity.class);
                                            Bundle bunPayWay = new Bundle();
                                            bunPayWay.putString("payMoney", payMoney);
                                            bunPayWay.putString("orderId", orderId);
                                            intPayWay.putExtras(bunPayWay);
                                            startActivity(intPayWay);
                                            finish();
                                        } else if (selectedPayType.equals(PayType.person.getCode())) {
                                            // 個人轉帳
                                            Intent intPayPerson = new Intent();
                                            intPayPerson.setClass(UserPayActivity.this, PayPersonActivity.class);
                                            Bundle bunPayPerson = new Bundle();
                                            bunPayPerson.putString("payMoney", payMoney);
                                            intPayPerson.putExtras(bunPayPerson);
                                            startActivity(intPayPerson);
                                            finish();
                                        } else if (selectedPayType.equals(PayType.bank.getCode())) {
                                            // 銀行付帳
                                            Intent intPayBank = new Intent();
                                            intPayBank.setClass(UserPayActivity.this, PayBankActivity.class);
                                            Bundle bunPayBank = new Bundle();
                                            bunPayBank.putString("payMoney", payMoney);
                                            intPayBank.putExtras(bunPayBank);
                                            startActivity(intPayBank);
                                            finish();
                                        } else {
                                            // other payment types continue in the browser
                                            String url = "https://www.listings.example/Api/money/request?";
                                            url += "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
                                            url += "&device=android";
                                            url += "&version=" + DeviceInfo.getInstance(mContext).getAppVersion();
                                            url += "&android_check=0";
                                            url += "&bankStyle=" + selectedPayType;
                                            url += "&oid=" + orderId;
                                            url += "&money=" + payMoney;
                                            url += "&post_type=" + postType;
                                            url += "&type=" + orderType;
                                            url += "&post_id=" + postId;
                                            params.put("device", "android");
                                            params.put("version", DeviceInfo.getInstance(mContext).getAppVersion());
                                            params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                                            params.put("android_check", "0");
                                            params.put("bankStyle", selectedPayType);
                                            params.put("oid", orderId);
                                            params.put("money", payMoney);
                                            params.put("post_type", postType);
                                            params.put("type", orderType);
                                            params.put("post_id", postId);
                                            Intent intPayWay = new Intent();
                                            intPayWay.setClass(UserPayActivity.this, BrowserActivity.class);
                                            Bundle bunPayWay = new Bundle();
                                            bunPayWay.putString("url", url);
                                            bunPayWay.putString("title", "信用卡繳費");
                                            intPayWay.putExtras(bunPayWay);
                                            startActivity(intPayWay);
                                            finish();
                                        }
                                        break;
                                    case "0":
                                        // msg defaults to "", so a reply with no message shows an
                                        // empty toast.
                                        String msg = data.containsKey("msg") ? (String) data.get("msg") : "";
                                        String errorCode = data.containsKey("error_code") ? (String) data.get("error_code") : null;
                                        // For "nologin" the user sees a notice while autoLogin
                                        // runs without a callback and the timeout is tracked.
                                        // Nothing retries the payment, so the user has to tap pay
                                        // again.
                                        if (errorCode != null && errorCode.equals("nologin")) {
                                            Toast.makeText(mContext, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                                            LoginManager.getInstance(mContext).autoLogin((LoginManager.LoginCallback) null);
                                            AnalyticsTracker.trackLoginTimeout("用戶儲值", "error_code:" + errorCode);
                                        } else {
                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The navigation arrow calls finish() directly and skips the confirmation that the back key
     * shows.
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height. Gravity.CENTER
        // centres the title inside the toolbar.
        Toolbar.LayoutParams layout = new Toolbar.LayoutParams(-2, -2, Gravity.CENTER);
        toolbarTitle.setLayoutParams(layout);
        toolbarTitle.setText("我要繳費");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only the confirm button closes the screen. The cancel button's empty handler just lets the
     * dialog dismiss, leaving the selection and the amounts as they were.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("溫馨提示")
                .setMessage("操作尚未完成，確定放棄？")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Returning true consumes the back key, so the default finish never runs and the dialog
     * decides. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
