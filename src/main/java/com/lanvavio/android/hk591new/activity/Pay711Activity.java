/*
 * Lets the user enter an amount to pay at a convenience store, shows the fee and total as it
 * changes, and posts the amount with the order id to a payment endpoint. The order id and an
 * optional fixed amount arrive as intent extras, and a fixed amount is written into the input and
 * locks it. Each edit passes through the text watcher, which caps the value, and then
 * refreshAmounts recomputes the labels. On submit, a reply with status 1 and a url opens
 * Pay711ResultActivity with that url and closes this screen, while status 0 shows the server
 * message or a not-logged-in notice.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.android.baselib.util.DeviceInfo;

import java.util.HashMap;

public class Pay711Activity extends BaseAppCompatActivity {

    /**
     * Amount passed in by the caller; when non-empty it is shown and the input is disabled. Stays
     * null if the intent has no extras.
     */
    private String payMoney;
    /**
     * Order id sent as oid on submit; empty when the extra is missing, null when there are no
     * extras at all.
     */
    private String orderId;
    private EditText payMoneyInput;
    /**
     * Label for the formatted total from user_plan_text_money, rewritten after each edit.
     */
    private TextView totalView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_711);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            payMoney = bundle.containsKey("payMoney") ? bundle.getString("payMoney") : "";
            orderId = bundle.containsKey("orderId") ? bundle.getString("orderId") : "";
        }

        // Views must be bound first, because setText on the input below fires the watcher, whose
        // refreshAmounts needs totalView.
        initViews();

        setupToolbar();

        // Setting the text runs the watcher, so the fee and totals match the fixed amount before
        // the field is disabled.
        if (payMoney != null && !payMoney.equals("")) {
            payMoneyInput.setText(payMoney);
            payMoneyInput.setEnabled(false);
        }
    }

    private void initViews() {
        // Both totals start at 0 until the user types; refreshAmounts overwrites them later.
        totalView = (TextView) findViewById(R.id.tv_cal_total);
        // 總實付金額
        String text = String.format(context.getResources().getString(R.string.user_plan_text_money), "0");
        totalView.setText(Html.fromHtml(text));

        TextView realPay = (TextView) findViewById(R.id.tv_pay_money);
        realPay.setText(Html.fromHtml("<font color=\"#ff0000\">" + "0" + "</font>元"));

        // 實付金額
        payMoneyInput = (EditText) findViewById(R.id.et_pay_money);
        payMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When the field holds a number, the cursor is kept at the end of the text.
                String input = s.toString();
                if (input != null && !input.equals("")) {
                    if (input.length() > 9 || Integer.parseInt(input) >= 0) {
                        payMoneyInput.setSelection(payMoneyInput.getText().toString().length());
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                if (input != null && !input.equals("")) {
                    // More than 9 digits is rejected before parseInt, so the value stays inside
                    // int range. Example: typing 5 after 499 gives 4995, which is cut back to 499
                    // with a toast.
                    if (input.length() > 9 || Integer.parseInt(input) > 4993) { // 單次繳費上限為4993元, 超出則刪去最後輸入的一位
                        // This setText re-enters the watcher with the shortened text, which then
                        // passes the check; the next line puts the cursor back at the end.
                        payMoneyInput.setText(input.subSequence(0, input.length() - 1));
                        payMoneyInput.setSelection(payMoneyInput.getText().toString().length());
                        Toast.makeText(context, "單次繳費金額不可超4993元", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the truncation above, so the labels follow
                // the final text.
                refreshAmounts();
            }
        });

        // 提交繳費
        Button submit = (Button) findViewById(R.id.btn_user_pay);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read from the field at click time, not from the payMoney member,
                // so an edited amount is what gets sent.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    String payMoney = payMoneyInput.getText().toString();
                    // Empty, zero or negative amounts are refused with a toast and no request is
                    // made.
                    if (payMoney == null || payMoney.equals("") || Integer.parseInt(payMoney) <= 0) {
                        Toast.makeText(context, "轉入金額不能為空", Toast.LENGTH_SHORT).show();
                    } else {
                        // progressDialog comes from the base activity; it is cancelable, so
                        // onResult checks isShowing before dismissing it.
                        progressDialog = ProgressDialog.show(context, "", "正在提交資訊...", true);
                        progressDialog.setCancelable(true);
                        // Request body: device tag, app version, the logged-in user's access
                        // token, the amount as typed in actual_amt, and the order id as oid.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("device", "android");
                        params.put("version", DeviceInfo.getInstance(context).getAppVersion());
                        params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                        params.put("actual_amt", payMoney);
                        params.put("oid", orderId);
                        HttpRequestManager.getInstance().post("https://www.property-portal.example/Api/seven/request?",
                                params, new ResponseCallback() {
                            @Override
                            public void onResult(String jsonObjectString) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // An empty reply only closes the dialog, with no message to the
                                // user.
                                if (!TextUtils.isEmpty(jsonObjectString)) {
                                    HashMap<String, Object> map = JsonParser.parse(jsonObjectString);
                                    if (map != null && !map.equals("null") && !map.equals("")) {
                                        // 預期json數據正常
                                        if (map.containsKey("status")) {
                                            // status is read as a string: "1" with a non-empty
                                            // data.url is success, "0" is failure, and any other
                                            // value is ignored.
                                            String status = map.containsKey("status") ? (String)map.get("status") : "0";
                                            // A missing data object becomes an empty map, so the
                                            // url is empty and the success branch is skipped.
                                            HashMap<String, Object> dataMap = map.containsKey("data") ? (HashMap<String, Object>) map.get("data") : new HashMap<String, Object>();
                                            String urlPath = dataMap.containsKey("url") ? (String) dataMap.get("url") : "";

                                            if (status.equals("1") && !urlPath.equals("")) {
                                                Intent intent = new Intent();
                                                intent.setClass(Pay711Activity.this, Pay711ResultActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", urlPath);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                // finish() drops this form from the back stack, so
                                                // Back from the result screen skips it.
                                                finish();
                                            } else if (status.equals("0")) {
                                                String msg = dataMap.containsKey("msg") ? (String) dataMap.get("msg") : "";
                                                String errorCode = dataMap.containsKey("error_code") ? (String) dataMap.get("error_code") : null;
                                                // error_code "nologin" shows the app's not-logged-in
                                                // text instead of data.msg.
                                                if (errorCode != null && errorCode.equals("nologin")) {
                                                    Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 刷新各類繳費金額
     * */
    private void refreshAmounts() {
        // Recomputes amount, fee and amount plus fee from the current text, and writes them to the
        // deposit, fee and pay labels and to the formatted total.
        String input = payMoneyInput.getText().toString();
        TextView tipsView = (TextView) findViewById(R.id.tv_deposit_money);
        TextView feeView = (TextView) findViewById(R.id.tv_pay_fee);
        TextView realPay = (TextView) findViewById(R.id.tv_pay_money);
        int totalInputAmount = 0;
        int feeAmount = 0;
        int totalAmount = 0;
        // Empty or zero input leaves all three values at 0, so every label shows 0元.
        if (input != null && input.length() > 0 && Integer.parseInt(input) > 0) {
            // Worked tiers: 1496 gives fee 4 and total 1500; 1500 gives fee 6 and total 1506;
            // 4993, the watcher's cap, gives fee 7 and total 5000.
            totalInputAmount = Integer.parseInt(input);
            // 7-Eleven手續費為1-1496時為4元, 1497—2994為6元, 2995以上為7元
            if (Integer.parseInt(input) > 0 && Integer.parseInt(input) <= 1496) {
                feeAmount = 4;
            } else if (Integer.parseInt(input) > 1496 && Integer.parseInt(input) <= 2994) {
                feeAmount = 6;
            } else {
                int ii = Integer.parseInt(input);
                if (Integer.parseInt(input) > 2994) {
                    feeAmount = 7;
                }
            }
            totalAmount = totalInputAmount + feeAmount;
        }
        tipsView.setText(totalInputAmount + "元");
        feeView.setText(feeAmount + "元");
        realPay.setText(Html.fromHtml("<font color=\"#ff0000\">" + totalAmount + "</font>元"));

        // Fills the user_plan_text_money placeholder with the total, as initViews does with 0.
        String text = String.format(context.getResources().getString(R.string.user_plan_text_money), totalAmount + "");
        totalView.setText(Html.fromHtml(text));
    }

    /**
     * Uses the toolbar as the action bar, with a back arrow, no default title and a centred custom
     * title; the arrow closes the screen.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // WRAP_CONTENT with CENTER gravity places the title view in the middle of the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        toolbarTitle.setLayoutParams(layoutParams);
        toolbarTitle.setText("7-Eleven便利店繳費");

        //添加事件监听器
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
